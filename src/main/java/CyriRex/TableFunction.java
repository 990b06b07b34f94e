/*
 * A FROM item that calls a function with arguments, built when a name is followed by parentheses;
 * it reports itself as a table function, so isVirtual is true.
 */
package CyriRex;

/**	A table function in FROM: name(arguments), e.g. NativeQuery('...'). */
public class TableFunction extends TableRef
{
	private final String name;
	private final NodeList<Operand> arguments;

	public TableFunction(String name, NodeList<Operand> arguments)
	{
		this.name = name;
		this.arguments = arguments;
	}

	public String getName()
	{
		return name;
	}

	public NodeList<Operand> getArguments()
	{
		return arguments;
	}

	@Override
	public boolean isTableFunction()
	{
		return true;
	}
}
