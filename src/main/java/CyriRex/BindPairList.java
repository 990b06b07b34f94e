/*
 * An ArrayList of BindPair links, each joining an output to an input.
 */
package CyriRex;

import java.util.ArrayList;

class BindPairList extends ArrayList<BindPair>
{
}
