package CyriRex;

/**	The name of a FROM table, [catalog.][schema.]name, with the alias it is known by. */
public class TableIdentifier
{
	private String catalog;
	private String schema;
	private String name;
	private String alias;

	public TableIdentifier(String catalog, String schema, String name, String alias)
	{
		this.catalog = catalog;
		this.schema = schema;
		this.name = name;
		this.alias = alias;
	}

	/**	A builder starting from a copy of id. */
	public static Builder builder(TableIdentifier id)
	{
		return new Builder(new TableIdentifier(id.catalog, id.schema, id.name, id.alias));
	}

	public String getCatalog()
	{
		return catalog;
	}

	public String getSchema()
	{
		return schema;
	}

	public String getName()
	{
		return name;
	}

	public String getAlias()
	{
		return alias;
	}

	public boolean hasAlias()
	{
		return alias != null;
	}

	public static class Builder
	{
		private final TableIdentifier id;

		Builder(TableIdentifier id)
		{
			this.id = id;
		}

		public Builder name(String name)
		{
			id.name = name;
			return this;
		}

		public Builder alias(String alias)
		{
			id.alias = alias;
			return this;
		}

		public TableIdentifier build()
		{
			return id;
		}
	}
}
