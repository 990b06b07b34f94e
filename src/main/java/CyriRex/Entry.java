package CyriRex;

/**	Base of the entries of a tree or an archive. */
public class Entry implements Cloneable
{
	protected static final byte[] EMPTY_BYTES = Constants.EMPTY;

	public Entry()
	{
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
