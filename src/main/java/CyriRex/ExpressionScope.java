package CyriRex;

/**	Where the names of an expression are looked up: a query and its enclosing queries. */
public interface ExpressionScope
{
}
