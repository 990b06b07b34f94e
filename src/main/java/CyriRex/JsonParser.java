package CyriRex;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonStreamContext;
import com.fasterxml.jackson.core.JsonToken;

/**
	Event parser for JSON text, on jackson-core's streaming parser. flush() reports the buffered document to the
	handler: an object or array as its bracket tokens ("{" ... "}", "[" ... "]"), an object member as its key around
	the value's events (ending after the value's closing bracket), a scalar array element inside an empty-named
	element, and a scalar as its raw JSON text (strings with their quotes and escapes).
*/
class JsonParser
{
	private static final JsonFactory FACTORY = new JsonFactory();

	private final JsonHandler handler;
	private final StringBuilder input = new StringBuilder();
	private int valueType;

	public JsonParser(JsonHandler handler)
	{
		this.handler = handler;
	}

	public void setBuildDom(boolean buildDom)
	{
	}

	/**	The event order above is fixed; settings are accepted as they are. */
	public void config(String setting)
	{
	}

	public void input(char[] buffer, int offset, int length)
	{
		input.append(buffer, offset, length);
	}

	/**	The type of the last scalar: 2 string, 3 number, 4 boolean, 5 null. */
	public int getValueType()
	{
		return valueType;
	}

	public void reset()
	{
		input.setLength(0);
	}

	/**	Parses the buffered text as one document and reports its events. */
	public void flush() throws Exception
	{
		String text = input.toString();
		input.setLength(0);
		handler.onStartDocument();
		try (com.fasterxml.jackson.core.JsonParser p = FACTORY.createParser(text))
		{
			JsonToken t;
			while ((t = p.nextToken()) != null)
			{
				switch (t)
				{
					case FIELD_NAME:
						handler.onStartElement(p.currentName());
						break;
					case START_OBJECT:
						handler.onStartElement("{");
						break;
					case START_ARRAY:
						handler.onStartElement("[");
						break;
					case END_OBJECT:
						handler.onEndElement("}");
						endMember(p);
						break;
					case END_ARRAY:
						handler.onEndElement("]");
						endMember(p);
						break;
					default:
						valueType = t == JsonToken.VALUE_STRING ? 2 : t == JsonToken.VALUE_NULL ? 5
							: t == JsonToken.VALUE_TRUE || t == JsonToken.VALUE_FALSE ? 4 : 3;
						boolean element = p.getParsingContext().inArray();
						if (element)
						{
							handler.onStartElement("");
						}
						handler.onCharacters(valueType == 2 ? SettingsUtil.quote(SettingsUtil.escape(p.getText(), true)) : p.getText());
						if (element)
						{
							handler.onEndElement("");
						}
						else
						{
							endMember(p);
						}
				}
			}
		}
		handler.onEndDocument();
	}

	private void endMember(com.fasterxml.jackson.core.JsonParser p)
	{
		JsonStreamContext ctx = p.getParsingContext();
		if (ctx.inObject())
		{
			handler.onEndElement(ctx.getCurrentName());
		}
	}
}
