package CyriRex;

/**
 * Specifies the bound used by a window frame clause.
 */
public enum WindowFrameBound
{
	/**
	 * Code using ordinal() depends on this declaration order.
	 */
	UNBOUNDED_PRECEDING,
	UNBOUNDED_FOLLOWING,
	CURRENT_ROW,
	PRECEDING,
	FOLLOWING;
}
