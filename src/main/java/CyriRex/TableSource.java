package CyriRex;

/**	A FROM item as the PIVOT/UNPIVOT parser rebuilds it: a table reference with its columns, hints, options and pivot. */
public class TableSource extends TableRef
{
	private NodeList<Expression> columns;
	private String hints;
	private String options;
	private PivotParser.PivotSpec pivot;

	private TableSource(String catalog, String schema, String table)
	{
		super(catalog, schema, table);
	}

	public static Builder builder(String catalog, String schema, String table)
	{
		return new Builder(new TableSource(catalog, schema, table));
	}

	public String getTable()
	{
		return getTableName();
	}

	/**	The table's name; NESTED_QUERY for a derived table. */
	public String getName()
	{
		return getSubQuery() != null ? "NESTED_QUERY" : getTableName();
	}

	public NodeList<Expression> getColumns()
	{
		return columns;
	}

	public String getHints()
	{
		return hints;
	}

	public String getOptions()
	{
		return options;
	}

	public PivotParser.PivotSpec getPivot()
	{
		return pivot;
	}

	/**	A pivoted source is kept whole: its columns come from the pivot. */
	@Override
	public boolean isVirtual()
	{
		return pivot != null || super.isVirtual();
	}

	public static class Builder extends TableRef.Builder
	{
		private final TableSource source;

		Builder(TableSource source)
		{
			super(source);
			this.source = source;
		}

		@Override
		public Builder alias(String alias)
		{
			super.alias(alias);
			return this;
		}

		@Override
		public Builder subQuery(SelectableNode subQuery)
		{
			super.subQuery(subQuery);
			return this;
		}

		public Builder columns(NodeList<Expression> columns)
		{
			source.columns = columns;
			return this;
		}

		public Builder hints(String hints)
		{
			source.hints = hints;
			return this;
		}

		public Builder options(String options)
		{
			source.options = options;
			return this;
		}

		public Builder joinClause(Join join)
		{
			super.join(join);
			return this;
		}

		public Builder pivot(PivotParser.PivotSpec pivot)
		{
			source.pivot = pivot;
			return this;
		}

		@Override
		public TableSource build()
		{
			return source;
		}
	}
}
