/*
 * Evaluates OCTET_LENGTH for one argument. Null gives null and a byte array gives its length. Any
 * other value is turned into a string and its octet length computed; a failure there becomes a
 * conversion error.
 */
package CyriRex;

import java.sql.Types;

/**
	Implements OCTET_LENGTH function.
*/
public class OctetLengthFunction extends Function
{
	/** Constructor. */
	public OctetLengthFunction()
	{
		super("OCTET_LENGTH", Types.INTEGER, 1, 1);
	}
	
	@Override
	public Object evaluate(EvalContext context, Object[] args) throws Exception
	{
		validateArgs(args);
		
		if (isNull(args[0]))
			return null;
		
		if (args[0] instanceof byte[])
			return ((byte[]) args[0]).length;
		String src = ValueConverter.asString(args[0], "");
		try
		{
			return SettingsUtil.octetLength(src);
		}
		catch (Exception e)
		{
			throw ErrorFactory.create("Function",
					MessageUtil.format("It doesn't support to convert the '{0}' to '{1}'.",
					new Object[] { args[0].getClass().toString(), "BINARY"}), new Object[0]);
		}
	}
}
