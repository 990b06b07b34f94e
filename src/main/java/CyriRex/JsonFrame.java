package CyriRex;

/**	One open container of a JsonWriter: its bracket type (1 array, 3 object) and how many items it holds. */
class JsonFrame
{
	final int type;
	int count;

	JsonFrame(int type)
	{
		this.type = type;
	}
}
