/*
 * An ArrayList of PipeStream items with no members of its own.
 */
package CyriRex;

import java.util.ArrayList;

class PipeStreamList extends ArrayList<PipeStream>
{
}
