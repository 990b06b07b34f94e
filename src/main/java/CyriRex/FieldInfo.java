package CyriRex;

/**	What a name in a clause resolves to: here, whether it is a select-list alias. */
public class FieldInfo
{
	private final boolean alias;

	public FieldInfo(boolean alias)
	{
		this.alias = alias;
	}

	public boolean isAlias()
	{
		return alias;
	}
}
