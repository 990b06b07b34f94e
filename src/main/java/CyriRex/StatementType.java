package CyriRex;

/**	The kind of a parsed statement; TRUNCATE, RESET and LOCAL_VIEW are run by the engine, OTHER is sent as its text. */
public enum StatementType
{
	SELECT, INSERT, UPDATE, DELETE, TRUNCATE, RESET, LOCAL_VIEW, OTHER
}
