package CyriRex;

import com.jayway.jsonpath.DocumentContext;
import java.util.List;
import java.util.Map;

/**	A parsed JSON document; extract reads a value by a JSONPath expression ($.a.b[0]). Jayway JsonPath does the work. */
public class JsonPath
{
	private final DocumentContext document;

	private JsonPath(DocumentContext document)
	{
		this.document = document;
	}

	public static JsonPath of(JsonValue value)
	{
		return new JsonPath(com.jayway.jsonpath.JsonPath.parse(value.getDocument()));
	}

	public static JsonPath parse(String json)
	{
		return new JsonPath(com.jayway.jsonpath.JsonPath.parse(json));
	}

	/**	The value at the path: text, numbers, booleans and null as they are, an object or array as a JsonValue. */
	public Object extract(String path)
	{
		Object value = document.read(path);
		return value instanceof Map || value instanceof List ? new JsonValue(value) : value;
	}
}
