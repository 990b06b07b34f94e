package CyriRex;

/**	A statement the tree does not model (DDL, SHOW, START TRANSACTION, ...): sent as its text. */
public class RawStatement extends BaseStatement
{
	private final String text;

	public RawStatement(String text)
	{
		this.text = text;
	}

	public String getText()
	{
		return text;
	}
}
