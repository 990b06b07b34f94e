package CyriRex;

/**
 * This class represents the statements used to truncate existing tables in order to remove all the rows.
 */
public class TruncateStatement extends QueryStatement {
  /** Executes this statement. */
  @Override
  public QueryResult execute() throws Exception {
    // The context carries only the connection and session; its other two parts are left null for
    // TRUNCATE.
    PlanContext local_context = new PlanContext(connection, session, null, null);
    QueryPlanner planner = getPlanner();
    // The plan is kept in the statement's field before it runs.
    plan = createPlan(planner, local_context);
    return planner.run(plan, statementType, parameters);
  }

  /** Checks that the data source supports TRUNCATE. */
  @Override
  public void validate() throws Exception {
    super.validate();

    // Tracking happens before the capability check, so an unsupported TRUNCATE is still tracked.
    if (trackingEnabled) {    
      if (null != connection.getTracker()) {
        track(1, "TRUNCATE");
      }
    }

    if (!capabilities.supports("truncate"))
      throw ErrorFactory.create(ErrorCategory.STMT, "The query cannot be executed: [TRUNCATE] is not supported.");
  }
}
