package CyriRex;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

/**
	The params of an authentication step, names compared without case, over the connection it serves
	(getObject("connection")). A multi-valued param holds its values separated by commas.
*/
public class ConnectionParams
{
	private final Hashtable<String, String> params = new Hashtable<String, String>();
	private final Hashtable<String, Object> objects = new Hashtable<String, Object>();
	private final ParamMap paramMap = new ParamMap();

	public ConnectionParams(Map<String, String> params, ConnectionHandle connection)
	{
		for (Map.Entry<String, String> e : params.entrySet())
		{
			setParam(e.getKey(), e.getValue());
		}
		objects.put("connection", connection);
	}

	public String getParam(String name)
	{
		return params.get(name.toLowerCase(Locale.ROOT));
	}

	public void setParam(String name, String value)
	{
		params.put(name.toLowerCase(Locale.ROOT), value);
	}

	public Hashtable getAllParams()
	{
		return params;
	}

	public Object getObject(String name)
	{
		return objects.get(name);
	}

	/**	The inputs handed to an operation. */
	public ParamMap getParamMap()
	{
		return paramMap;
	}

	public int countParams(String name)
	{
		return SettingsUtil.split(getParam(name), ",").length;
	}

	public String getParamAt(String name, int index)
	{
		String[] values = SettingsUtil.split(getParam(name), ",");
		return index < values.length ? values[index] : null;
	}

	/**	Runs the operation on the inputs; the sink gets its outputs, unless it had none. */
	public void execute(AuthRequest request, ParamMap inputs, ProtocolSupport sink) throws ParseFailureException
	{
		ParamMap outputs = request.execute(inputs);
		if (outputs != null)
		{
			sink.setParamMap(outputs);
		}
	}

	/**	Drops the inputs copied for operations (they hold the connection's secrets too). */
	public void finish()
	{
		paramMap.clear();
	}
}
