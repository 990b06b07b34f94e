package CyriRex;

/**	A value with its default and flags. */
public class ValueHolder
{
	protected final Object value;
	protected final Object defaultValue;
	protected int flags;

	public ValueHolder(Object value, Object defaultValue)
	{
		this.value = value;
		this.defaultValue = defaultValue;
	}

	protected void setFlags(int flags)
	{
		this.flags = flags;
	}
}
