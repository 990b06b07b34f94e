package CyriRex;

/**	Where an error comes from: its code is prefixed with the category. */
public enum ErrorCategory
{
	CORE, SQL, STMT, OAUTH
}
