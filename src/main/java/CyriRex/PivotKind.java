package CyriRex;

/**	The kind of a PIVOT/UNPIVOT clause in FROM. */
public enum PivotKind
{
	PIVOT,
	UNPIVOT
}
