package CyriRex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**	Plans engine statements and runs the plans: local-view DDL on the view registry, other statements as SQL text through the connection. */
public class QueryPlanner
{
	/**	The local views by lower-case name: their query text. */
	static final Map<String, String> LOCAL_VIEWS = new ConcurrentHashMap<String, String>();

	private final MetadataStatement connection;
	private final List<QueryRequest> requests = new ArrayList<QueryRequest>();

	public QueryPlanner(MetadataStatement connection)
	{
		this.connection = connection;
	}

	/**	Keeps a request for execute; returns its plan id. */
	public int plan(QueryRequest request)
	{
		requests.add(request);
		return requests.size() - 1;
	}

	public QueryResult execute(int planId, VisitOptions options, VisitContext context) throws Exception
	{
		QueryRequest request = requests.get(planId);
		return run(request, null, request.getParameters());
	}

	public QueryResult run(Plan plan, String statementType, ParamBindings parameters) throws Exception
	{
		if (plan.getType() == StatementType.LOCAL_VIEW)
		{
			RawStatement s = (RawStatement) plan.getTree();
			String name = s.getTarget().getName().toLowerCase();
			if (s.getDrop() != null)
				LOCAL_VIEWS.remove(name);
			else
				LOCAL_VIEWS.put(name, s.getQuery());
			return new QueryResult(null, 0);
		}
		// the plan's text goes to the server as it is: the engine has run its part
		StatementHandle handle = connection.createHandle(new ResultSpec(new Identifier(plan.getSql()), null, parameters, 0));
		handle.setQuery(handle.getQuery().getBuilder().setDirect(true).build());
		ResultCursor cursor = connection.executeQuery(handle, parameters, 0);
		return new QueryResult(cursor, cursor.getRowCount());
	}

	/**	Puts the query of each local view that a statement's FROM names in the view's place, as a derived table. */
	static void expandLocalViews(BaseStatement statement) throws Exception
	{
		new SqlRewriter()
		{
			@Override
			protected TableRef rewriteTable(TableRef ref) throws Exception
			{
				String view = ref.getCatalog() == null && ref.getSchema() == null && ref.getTableName() != null
					? LOCAL_VIEWS.get(ref.getTableName().toLowerCase()) : null;
				if (view == null)
					return super.rewriteTable(ref);
				SelectableNode query = new StatementFactory(SqlDialect.INSTANCE).parse(view).getSelect();
				return super.rewriteTable(TableRef.builder(null, null, null).subQuery(query)
					.alias(ref.getAlias() != null ? ref.getAlias() : ref.getTableName()).join(ref.getJoin()).build());
			}
		}.rewrite(statement);
	}
}
