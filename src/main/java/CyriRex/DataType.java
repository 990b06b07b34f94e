package CyriRex;

/**	The kind of a literal value. */
public enum DataType
{
	NULL, STRING, NUMBER, DATETIME, BOOLEAN
}
