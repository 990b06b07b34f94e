package CyriRex;

/**	An attribute of a start-element event: prefix, local name, namespace URI and value. */
class Attribute
{
	private final String prefix, localName, uri, value;

	Attribute(String prefix, String localName, String uri, String value)
	{
		this.prefix = prefix;
		this.localName = localName;
		this.uri = uri;
		this.value = value;
	}

	public String getPrefix()
	{
		return prefix;
	}

	public String getLocalName()
	{
		return localName;
	}

	public String getUri()
	{
		return uri;
	}

	public String getValue()
	{
		return value;
	}
}
