package CyriRex;

/**
 * A connection over its connection properties: {@link #open()} creates its state.
 */
public abstract class BaseConnection
{
	protected final ConnectionProperties config;
	protected ConnectionState state;

	public BaseConnection(ConnectionProperties config)
	{
		this.config = config;
	}

	/** The name of the product the connection reaches. */
	public abstract String getProductName();

	public void open()
		throws Exception
	{
		onOpen(true);
	}

	/** Called when the connection opens; the base creates the state. */
	protected void onOpen(boolean connected)
		throws Exception
	{
		state = createState();
	}

	protected ConnectionState createState()
	{
		return new ConnectionState();
	}
}
