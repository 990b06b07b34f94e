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

	protected TableRef()
	{
	}

	public static Builder builder(String catalog, String schema, String tableName)
	{
		TableRef ref = new TableRef();
		ref.catalog = catalog;
		ref.schema = schema;
		ref.tableName = tableName;
		return new Builder(ref);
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

		public TableRef build()
		{
			return ref;
		}
	}
}
