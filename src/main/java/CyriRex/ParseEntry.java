package CyriRex;

/**	A text handed to a ParserEngine, with its type and the lead and trail text around it. */
public class ParseEntry
{
	final int type;
	final String lead, text, trail;

	public ParseEntry(String text)
	{
		this(0, "", text, "");
	}

	public ParseEntry(int type, String lead, String text, String trail)
	{
		this.type = type;
		this.lead = lead;
		this.text = text;
		this.trail = trail;
	}
}
