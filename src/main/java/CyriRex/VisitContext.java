package CyriRex;

/**	What a pass knows of its connection: the catalog and schema of unqualified tables. */
public class VisitContext
{
	private final String defaultCatalog;
	private final String defaultSchema;

	public VisitContext(String defaultCatalog, String defaultSchema)
	{
		this.defaultCatalog = defaultCatalog;
		this.defaultSchema = defaultSchema;
	}

	public String getDefaultCatalog()
	{
		return defaultCatalog;
	}

	public String getDefaultSchema()
	{
		return defaultSchema;
	}
}
