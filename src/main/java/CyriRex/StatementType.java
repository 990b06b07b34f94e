package CyriRex;

/**	The kind of a parsed statement; OTHER is sent as its text. */
public enum StatementType
{
	SELECT, INSERT, UPDATE, DELETE, OTHER
}
