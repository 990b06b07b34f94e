/*
 * Evaluates JSON_EXTRACT on a JSON value or JSON text and a path string; a null document gives
 * null, and failures while reading or extracting are caught and logged, giving null instead of an
 * error.
 */
package CyriRex;

import java.sql.Types;

/**
	Implements JSON_EXTRACT function.
*/
public class JsonExtractFunction extends Function
{
	public JsonExtractFunction()
	{
		super("JSON_EXTRACT", Types.VARCHAR, 2, 2);
	}
	
	@Override
	public Object evaluate(EvalContext context, Object[] args) throws Exception
	{	
		validateArgs(args);
		
		try
		{
			JsonPath document = null;
			
			if (args[0] instanceof JsonValue)
				document = JsonPath.of((JsonValue)args[0]);
			else if (args[0] == null)
				return null;
			else
				document = JsonPath.parse((String)args[0]);
			
			return document.extract((String)args[1]);
		}
		catch (Exception e)
		{
			// Logging needs both a session and its logger; without either, the failure is dropped
			// silently.
			if (context.getSession() != null && context.getSession().getLogger() != null)
				context.getSession().getLogger().log(3, LogLevel.FUNCTION_FAILED, "{0}: {1}", "JSON_EXTRACT", ExceptionFormatter.format(e));
		}
		
		return null;
	}
	
}
