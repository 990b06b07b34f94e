package CyriRex;

/**
	How a dialect writes names and parameters: the identifier format (%s = name) and the parameter format
	({0} = name). The first flag asks for quoted identifiers; the other five are not read.
*/
public class SyntaxOptions
{
	/**
	 * A String.format pattern with one %s. TextFormatter.quote doubles the character right after
	 * %s inside names.
	 */
	final String identifierFormat;
	final String parameterFormat;
	final boolean quoteIdentifiers;

	public SyntaxOptions(String identifierFormat, String parameterFormat, boolean quoteIdentifiers, boolean f2, boolean f3, boolean f4, boolean f5, boolean f6)
	{
		this.identifierFormat = identifierFormat;
		this.parameterFormat = parameterFormat;
		this.quoteIdentifiers = quoteIdentifiers;
	}
}
