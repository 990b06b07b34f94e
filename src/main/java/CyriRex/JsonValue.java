package CyriRex;

import com.jayway.jsonpath.Configuration;

/**	A JSON object or array taken from a document; its text is the JSON. */
public class JsonValue
{
	private final Object document;

	JsonValue(Object document)
	{
		this.document = document;
	}

	Object getDocument()
	{
		return document;
	}

	@Override
	public String toString()
	{
		return Configuration.defaultConfiguration().jsonProvider().toJson(document);
	}
}
