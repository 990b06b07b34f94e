package CyriRex;

import java.util.ArrayList;

/**	A list of strings. */
class StringVector extends ArrayList<String>
{
	public int count()
	{
		return size();
	}
}
