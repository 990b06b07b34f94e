/*
 * An ArrayList of boxed Integer values; it adds no members.
 */
package CyriRex;

import java.util.ArrayList;

class IntList extends ArrayList<Integer>
{
}
