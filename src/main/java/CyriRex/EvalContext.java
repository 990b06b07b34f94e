package CyriRex;

/**	What a function evaluates in: the connection's properties and converter, the case rule and the session that logs failures. */
public class EvalContext
{
	private final ConnectionProperties properties;
	private final DefaultValueConverter converter;
	private final boolean caseSensitive;
	private final Session session;

	public EvalContext(ConnectionProperties properties, boolean caseSensitive, Session session)
	{
		this.properties = properties;
		// Built once here, so getConverter, getValueConverter and getNumberConverter always return
		// this same instance.
		this.converter = DefaultValueConverter.fromClientProperties(this.properties);
		this.caseSensitive = caseSensitive;
		this.session = session;
	}

	public ConnectionProperties getProperties()
	{
		return properties;
	}

	public ValueConverter getConverter()
	{
		return converter;
	}

	public DefaultValueConverter getValueConverter()
	{
		return converter;
	}

	public DefaultValueConverter getNumberConverter()
	{
		return converter;
	}

	public boolean isCaseSensitive()
	{
		return caseSensitive;
	}

	public Session getSession()
	{
		return session;
	}

	/**	The session a function runs in. */
	public interface Session
	{
		Logger getLogger();
	}

	/**	Takes log lines: a verbosity level, a code and a {0}-style message with its arguments. */
	public interface Logger
	{
		/**
		 * level is the verbosity; code is passed separately from it.
		 */
		void log(int level, LogLevel code, String fmt, Object... args);
	}
}
