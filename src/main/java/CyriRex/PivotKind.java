package CyriRex;

/**	The kind of a pivot clause. */
public enum PivotKind
{
	PIVOT, UNPIVOT
}
