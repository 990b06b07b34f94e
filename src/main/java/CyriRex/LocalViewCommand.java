/*
 * Runs a statement through the inherited execution and, when status reporting is on, reports which
 * local-view action it was. createPlan wraps the statement and SQL text in a request, plans it,
 * keeps the resulting plan id in planId and executes that plan with the current options and
 * context.
 */
package CyriRex;

class LocalViewCommand extends QueryCommand
{
	// Executes the current statement.
	@Override
	public void execute()
		throws Exception
	{
		super.execute();
		// Indicate action on local views.
		if (reportStatus)
		{
			String s = "Unknown";
			if (statement.getCreate() != null)
			{
				s = "CREATE LOCAL VIEW";
			}
			else if (statement.getAlter() != null)
			{
				s = "ALTER LOCAL VIEW";
			}
			else if (statement.getDrop() != null
				&&SettingsUtil.equalsIgnoreCase(statement.getDrop().getName(), "LOCAL VIEW"))
			{
				s = "DROP LOCAL VIEW";
			}

			// Reports code 4096 with the label; a statement with no create, no alter and no drop
			// named LOCAL VIEW is reported as Unknown.
			statusReporter.report(4096, s);
		}
	}

	// Plans the statement and executes the plan.
	@Override
	public QueryResult createPlan()
		throws Exception
	{
		QueryRequest request = new QueryRequest(statement, sqlText, null, null);

		QueryPlanner planner = getPlanner();
		planId = planner.plan(request);

		return planner.execute(planId, options, context);
	}
}
