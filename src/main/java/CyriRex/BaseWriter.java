package CyriRex;

import java.nio.charset.Charset;

/**
	Base of the writers: the output encoding, named parameters ("Name=value", or "Name" to query one) and error reporting.
*/
public class BaseWriter
{
	/**	The output encoding. */
	protected Codec codec;

	public BaseWriter(Object locale)
	{
	}

	public void setEncoding(String encoding)
	{
		this.codec = new Codec(encoding);
	}

	/**	Sets a parameter given as "Name=value", or returns the value of one given as "Name". */
	public String config(String parameter) throws XmlException
	{
		return handleParameter(new Parameters(parameter));
	}

	/**	Handles a parameter no subclass knows. */
	protected String handleParameter(Parameters params) throws XmlException
	{
		throw new XmlException("Unknown parameter \"" + params.name + "\".");
	}

	public void reportError(int code, String message)
	{
	}

	/**	Encodes text; keeps the encoding name as set, for the XML declaration. */
	protected static class Codec
	{
		private final String name;
		private final Charset charset;

		Codec(String name)
		{
			this.name = name;
			this.charset = Charset.forName(name);
		}

		public String getEncodingName()
		{
			return name;
		}

		public byte[] encode(String text)
		{
			return text.getBytes(charset);
		}
	}

	/**	One parameter: "Name=value" sets it, a bare "Name" queries it. */
	protected static class Parameters
	{
		private final String name;
		private final String value;

		Parameters(String text)
		{
			int eq = text.indexOf('=');
			this.name = (eq < 0 ? text : text.substring(0, eq)).trim();
			this.value = eq < 0 ? null : text.substring(eq + 1);
		}

		public boolean isNamed(String name)
		{
			return this.name.equalsIgnoreCase(name);
		}

		public boolean isQuery()
		{
			return value == null;
		}

		public boolean getBooleanValue()
		{
			return value.trim().equalsIgnoreCase("true") || value.trim().equals("1");
		}

		public String getStringValue()
		{
			return value;
		}
	}
}
