package CyriRex;

/** The state of an open connection. */
public class ConnectionState
{
	public boolean autoCommit;
}
