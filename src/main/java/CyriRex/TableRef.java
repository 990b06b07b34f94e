package CyriRex;

/**
	A FROM item or DML target: [catalog.][schema.]table, a derived table (subQuery) or a parenthesized
	join group (inner), with an alias and the first link of its join chain.
*/
public class TableRef implements Cloneable
{
	private String catalog;
	private String schema;
	private String tableName;
	private String alias;
	private Join join;
	private TableRef inner;
	private SelectableNode subQuery;
	private TableSource source;

	protected TableRef()
	{
	}

	protected TableRef(String catalog, String schema, String tableName)
	{
		this.catalog = catalog;
		this.schema = schema;
		this.tableName = tableName;
	}

	public static Builder builder(String catalog, String schema, String tableName)
	{
		return new Builder(new TableRef(catalog, schema, tableName));
	}

	public String getCatalog()
	{
		return catalog;
	}

	public String getSchema()
	{
		return schema;
	}

	public String getTableName()
	{
		return tableName;
	}

	public String getAlias()
	{
		return alias;
	}

	public Join getJoin()
	{
		return join;
	}

	public TableRef getInner()
	{
		return inner;
	}

	public boolean isNested()
	{
		return inner != null;
	}

	public SelectableNode getSubQuery()
	{
		return subQuery;
	}

	public boolean isTableFunction()
	{
		return false;
	}

	/**	A derived table or a table function: no catalog table to qualify. */
	public boolean isVirtual()
	{
		return subQuery != null || isTableFunction();
	}

	public boolean isResolved()
	{
		return source != null;
	}

	public static class Builder
	{
		private final TableRef ref;

		protected Builder(TableRef ref)
		{
			this.ref = ref;
		}

		public Builder alias(String alias)
		{
			ref.alias = alias;
			return this;
		}

		public Builder join(Join join)
		{
			ref.join = join;
			return this;
		}

		public Builder inner(TableRef inner)
		{
			ref.inner = inner;
			return this;
		}

		public Builder subQuery(SelectableNode subQuery)
		{
			ref.subQuery = subQuery;
			return this;
		}

		public Builder source(TableSource source)
		{
			ref.source = source;
			return this;
		}

		public TableRef build()
		{
			return ref;
		}
	}
}
