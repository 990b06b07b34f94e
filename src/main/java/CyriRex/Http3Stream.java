package CyriRex;

/**	A QUIC stream: its id, whose two low bits are its type (3 = server unidirectional), and its FIN state. */
public class Http3Stream
{
	private final long id;
	private volatile boolean finished;

	Http3Stream(long id)
	{
		this.id = id;
	}

	public int getType()
	{
		return (int) (id & 3);
	}

	public boolean isFinished()
	{
		return finished;
	}

	void setFinished()
	{
		finished = true;
	}
}
