package CyriRex;

/**	What a criteria pass looks for in a statement's WHERE and HAVING. */
public enum CriteriaKind
{
	CriteriaWithNot,
	CriteriaWithSubQuery
}
