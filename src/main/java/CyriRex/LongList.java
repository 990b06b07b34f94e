/*
 * An ArrayList of Long values with no members of its own.
 */
package CyriRex;

import java.util.ArrayList;

class LongList extends ArrayList<Long>
{
}
