package CyriRex;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**	Reads values out of a JSON document by path; "/json" is the root, e.g. "/json/error/errorCode". */
class JsonReader
{
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private String text;
	private JsonNode root;
	private JsonNode selected;

	/**	Strings are always read as their text; settings are accepted as they are. */
	public void configure(String setting)
	{
	}

	public void load(String json)
	{
		text = json;
	}

	/**	Parsing always checks the syntax. */
	public void setValidate(boolean validate)
	{
	}

	public void parse() throws Exception
	{
		root = MAPPER.readTree(text);
	}

	public boolean exists(String path)
	{
		return !node(path).isMissingNode();
	}

	public void select(String path)
	{
		selected = node(path);
	}

	/**	The selected value as text (numbers too); null for JSON null. */
	public String getString()
	{
		return selected.isNull() ? null : selected.asText();
	}

	private JsonNode node(String path)
	{
		return root.at(path.substring("/json".length()));
	}
}
