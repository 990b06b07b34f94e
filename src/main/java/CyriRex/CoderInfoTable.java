package CyriRex;

import java.util.ArrayList;

/**	The CoderInfo of each packed stream, by packed stream index. */
class CoderInfoTable extends ArrayList<CoderInfo>
{
}
