package CyriRex;

import java.util.Vector;

/**
	Script text with [name] and [item.name] references, each replaced by the attribute's first value ("" when missing).
	Run as a tag, it writes its value to the output.
*/
public class ScriptExpression implements RunnableTag
{
	private final String text;

	public ScriptExpression(String text, TagFrame frame)
	{
		this.text = text;
	}

	public String evaluate(ScriptContext ctx) throws ParseFailureException
	{
		StringBuilder out = new StringBuilder();
		int pos = 0, open;
		while ((open = text.indexOf('[', pos)) >= 0 && text.indexOf(']', open) > 0)
		{
			int close = text.indexOf(']', open);
			Vector values = ctx.getValues(text.substring(open + 1, close).trim(), ctx.getCurrentItem());
			out.append(text, pos, open).append(values == null ? "" : (String) values.get(0));
			pos = close + 1;
		}
		return out.append(text.substring(pos)).toString();
	}

	@Override
	public void execute(ScriptContext ctx) throws ParseFailureException
	{
		ctx.write(evaluate(ctx));
	}
}
