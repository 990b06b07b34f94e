/*
 * Holds a log text and a flag saying whether it belongs to detailed logging only. The fields are
 * final, so instances never change. Every method that changes the text returns a new instance that
 * keeps or sets the flag, so users never alter the shared constants.
 */
package CyriRex;

/**
	Log messages of the query engine.
*/
public class LogMessage
{
	// Constructors -------------------------------------------------------------------------------
	
	/**	Creates a log message. */
	public LogMessage(String message, boolean detailed)
	{
		this.message = message;
		this.detailed = detailed;
	}
	
	// Constants ----------------------------------------------------------------------------------
	
	public static final LogMessage ALIASES_REMOVED = new LogMessage("Aliases were removed from the original query", true);
	
	/**
	 * The trailing space lets the query text follow directly when the two are joined.
	 */
	public static final LogMessage COMPOSED_QUERY_TO_PUSH = new LogMessage("Composed query to push ", true);
	
	/**
	 * Holds only a colon and a line break, so it serves as a separator between joined texts.
	 */
	public static final LogMessage COLON_NEWLINE = new LogMessage(": \n", true);
	
	public static final LogMessage REENTERING_EXEC_MODEL = new LogMessage("(re-entering ExecModel for evaluation) ", true);
	
	public static final LogMessage SCHEMA_ONLY = new LogMessage("(schema only) ", true);
	
	public static final LogMessage CONTINUE_WITH_PENDING_SLICES = new LogMessage("Continue with pending slices", true);
	
	/**
	 * Starts with two tabs, so a column entry appended after it appears indented.
	 */
	public static final LogMessage SQL_COLUMN = new LogMessage("\t\tSqlColumn: ", true);
	
	public static final LogMessage EMPTY_SELECT_LIST_EXPANDED = new LogMessage("Empty SELECT list is expanded implicitly with:\"\n", true);
	
	public static final LogMessage EXEC_MODEL_EXECUTING_QUERY = new LogMessage("ExecModel is going to execute new query", true);
	
	/**
	 * Detailed is false here, so unlike most constants this message is not limited to detailed
	 * mode.
	 */
	public static final LogMessage EXECUTING_H_SLICED_QUERY = new LogMessage("Executing h-sliced query! Composing united result set with slices", false);
	
	public static final LogMessage FIX_UNIQUE_ALIAS_APPLIED = new LogMessage("FixUniqueAlias normalization was applied to the query.", true);
	
	public static final LogMessage IMPLICIT_COLUMN_REPLACED_WITH_NULL = new LogMessage("Implicitly queried column replaced with NULL constant.", true);
	
	public static final LogMessage INITIALIZING_SLICE_METADATA = new LogMessage("Initializing metadata for the slices", true);
	
	public static final LogMessage LOOKING_FOR_META_QUERY_CONTEXT = new LogMessage("Look for meta-query context with meta-query evaluation", true);
	
	public static final LogMessage MOCKED_QUERY_PART_PUSHED = new LogMessage("Part of the mocked query pushed directly to provider: ", true);
	
	public static final LogMessage MOCKING_WITH_EMPTY_NESTED_QUERY = new LogMessage("Mocking with nested query having an empty SELECT list.", true);
	
	public static final LogMessage NEWLINE = new LogMessage("\n", true);
	
	public static final LogMessage NO_PENDING_SLICES = new LogMessage("There are no pending slices", true);
	
	/**
	 * Ends with a line break and a tab, so text appended after it starts indented on its own line.
	 */
	public static final LogMessage PUSHED_QUERY_REPLACED_WITH_METADATA = new LogMessage("Pushed query replaced with metadata request:\n\t", false);
	
	public static final LogMessage PUSHED_QUERY_SCHEMA_ONLY = new LogMessage("Pushed query assigned with CCmdBehavior.SCHEMA_ONLY because the empty resultset is expected:\n\t", true);
	
	public static final LogMessage PUSHING_QUERY_RECURSIVELY = new LogMessage("Pushing query to the top IDataAccess recursively", true);
	
	public static final LogMessage PUSHING_SLICE_QUERY = new LogMessage("Pushing slice query to the driver", true);
	
	/**
	 * Pairs with MSEC: joined around a number such as 12, the two read Query has been evaluated in
	 * 12 msec.
	 */
	public static final LogMessage QUERY_EVALUATED_IN = new LogMessage("Query has been evaluated in ", true);
	
	public static final LogMessage MSEC = new LogMessage(" msec", true);
	
	/**
	 * Opens a quote that QUOTE closes, giving Querying meta-data of table 'T' for a table name T
	 * placed between them.
	 */
	public static final LogMessage QUERYING_TABLE_METADATA = new LogMessage("Querying meta-data of table '", true);
	
	public static final LogMessage QUOTE = new LogMessage("'", true);
	
	public static final LogMessage RESOLVING_SUBQUERY = new LogMessage("Resolving sub-query:\n\t", true);
	
	/**
	 * Detailed is false here while the broader RESOLVING_SUBQUERY is detailed, so only the IN
	 * filter case shows outside detailed mode.
	 */
	public static final LogMessage RESOLVING_IN_SUBQUERY = new LogMessage("Resolving sub-query in IN (SELECT ...) filter", false);
	
	public static final LogMessage CONSUMED_BY_ALIAS = new LogMessage("consumed by alias: ", true);
	
	public static final LogMessage SHARED_RESULT_SET = new LogMessage("Shared result set for data source name: ", true);
	
	public static final LogMessage INSTANTIATED_FOR_ALIAS = new LogMessage("instantiated for alias: ", true);
	
	public static final LogMessage SEMICOLON = new LogMessage("; ", true);
	
	public static final LogMessage SLICED_QUERY_REPLACED_WITH_METADATA = new LogMessage("Sliced pushed query replaced with metadata request", false);
	
	public static final LogMessage SLICED_RESULT_FULLY_UNITED = new LogMessage("Sliced result set will be fully united [unknown key value to group by]", false);
	
	/**
	 * Ends with a space so a key value can follow, for example through appendMessage.
	 */
	public static final LogMessage SLICED_RESULT_GROUPED_BY_KEY = new LogMessage("Sliced result set will be grouped by key value: ", false);
	
	public static final LogMessage PARAMETERS_RESOLVED = new LogMessage("SQL engine resolved query parameters.", false);
	
	/**
	 * Ends with a colon and a space so further text can be appended.
	 */
	public static final LogMessage VERTICAL_SLICING_FAILED = new LogMessage("Slicing the pushed query vertically did not succeed: ", false);
	
	public static final LogMessage VERTICAL_SLICING = new LogMessage("Slicing the pushed query vertically: ", false);
	
	public static final LogMessage WHERE_OPTIMIZATION_EMPTY_FILTER = new LogMessage("WHERE optimization resulted to the empty filter", true);
	
	public static final LogMessage OLD_CRITERIA_PREFIX = new LogMessage("' [the old was '", true);
	
	/**
	 * Joined with OLD_CRITERIA_PREFIX and CLOSING_QUOTE_BRACKET around new text N and old text O,
	 * it reads ...as: 'N' [the old was 'O'].
	 */
	public static final LogMessage WHERE_CRITERIA_REARRANGED = new LogMessage("WHERE optimization rearranged the criteria chunk as: '", true);
	
	public static final LogMessage CLOSING_QUOTE_BRACKET = new LogMessage("']", true);
	
	// Properties ---------------------------------------------------------------------------------
	
	/**	Returns the message text. */
	public String getMessage()
	{
		return message;
	}
	
	/** Returns whether the message should be logged in detailed mode only. */
	public boolean getDetailed()
	{
		return detailed;
	}
	
	// Methods ------------------------------------------------------------------------------------
	
	/**	Creates a plain (non-detailed) log message. */
	public static LogMessage plain(String messageText)
	{
		return new LogMessage(messageText, false);
	}
	
	/**	Creates a detailed log message. */
	public static LogMessage detailedOf(String messageText)
	{
		// Sets detailed to true, as most of the constants above are built.
		return new LogMessage(messageText, true);
	}

	/**	Creates a copy of the message with replaced text field. */
	public LogMessage withMessage(String messageText)
	{
		// Keeps this message's detailed flag, so the new text is logged in the same mode as the
		// source.
		return new LogMessage(messageText, detailed);
	}
	
	/**	Creates a copy of the message with suffix appended. */
	public LogMessage appendMessage(String validationSuffix)
	{
		// Builds a new instance rather than changing this one, so a shared constant keeps its
		// text. For example, QUERY_EVALUATED_IN.appendMessage("12") yields Query has been
		// evaluated in 12, and the result is still detailed.
		return new LogMessage(message + validationSuffix, detailed);
	}
	
	// Attributes ---------------------------------------------------------------------------------
	
	/** Message text. */
	private final String message;
	
	/**	Whether the message should be logged in detailed mode only. */
	private final boolean detailed;
}
