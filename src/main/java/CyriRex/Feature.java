package CyriRex;

/**	The clause a rewrite rule is applied to. */
public enum Feature
{
	HAVING, ORDER_BY
}
