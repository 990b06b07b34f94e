package CyriRex;

/**	An expression whose value comes from a wrapped operand. */
public interface Bindable
{
	Operand getExpressionValue();

	boolean hasValue();
}
