/*
 * Upper-cases the first character when it is a letter and returns the rest unchanged, so "abc"
 * gives "Abc" and "1abc" stays as it is; empty input gives "".
 */
package CyriRex;

public class CapitalizeFunction extends BaseFunction implements ScriptFormatter
{
	@Override
	public String evaluate(String input, String[] arguments)
		throws ParseFailureException
	{
		if (SettingsUtil.isEmpty(input))
			return "";

		char first = input.charAt(0);
		if (Character.isLetter(first))
			first = Character.toUpperCase(first);

		return first + input.substring(1);
	}
}
