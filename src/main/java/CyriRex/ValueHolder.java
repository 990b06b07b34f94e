package CyriRex;

/**	A value with its default and flags; nothing reads them back, so they are not kept. */
public class ValueHolder
{
	public ValueHolder(Object value, Object defaultValue)
	{
	}

	protected void setFlags(int flags)
	{
	}
}
