package CyriRex;

/**	The operators of a BinaryExpression. */
public enum ArithmeticOperator
{
	PLUS, MINUS, MULTIPLY, DIVIDE, MODULUS, CONCAT, BitwiseAND
}
