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
		if (plan.getTree() instanceof RawStatement)
		{
			RawStatement s = (RawStatement) plan.getTree();
			Identifier kind = s.getCreate() != null ? s.getCreate() : s.getAlter() != null ? s.getAlter() : s.getDrop();
			if (kind != null && kind.getName().equals("LOCAL VIEW"))
			{
				String name = s.getTarget().getName().toLowerCase();
				if (s.getDrop() != null)
					LOCAL_VIEWS.remove(name);
				else
					LOCAL_VIEWS.put(name, s.getQuery());
				return new QueryResult(null, 0);
			}
		}
		ResultCursor cursor = connection.executeQuery(connection.createHandle(new ResultSpec(new Identifier(plan.getSql()), null, parameters, 0)), parameters, 0);
		return new QueryResult(cursor, cursor.getRowCount());
	}
}
