package CyriRex;

import java.util.List;

/**	A pass over statement trees; a visitor it starts gets it as parent and shares its error list. */
public abstract class TreeVisitor
{
	protected final List<Exception> errors;

	protected TreeVisitor(TreeVisitor parent, List<Exception> errors)
	{
		this.errors = errors;
	}

	public abstract void visit(BaseStatement statement, VisitContext context, VisitOptions options) throws Exception;
}
