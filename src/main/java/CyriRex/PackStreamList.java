/*
 * An ArrayList of DataSink items with no members of its own.
 */
package CyriRex;

import java.util.ArrayList;

class PackStreamList extends ArrayList<DataSink>
{
}
