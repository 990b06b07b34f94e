package CyriRex;

/**	The connection as an authentication step sees it: values by name, the access token among them. */
public interface ConnectionHandle
{
	String get(String name);

	void put(String name, String value);
}
