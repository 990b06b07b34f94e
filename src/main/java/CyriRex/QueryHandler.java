package CyriRex;

/** Handles the requests of one query, with the server's metrics and logger. */
abstract class QueryHandler {
    protected final ServerContext metrics;
    protected final ServerOptions logger;
    protected final String queryText;

    /**
     * metrics holds the context's getMetrics() and logger its getLogger(), under the types
     * declared.
     */
    protected QueryHandler(final ExecutionContext context, final String query, final ConfigSource configSource) {
        this.metrics = context.getMetrics();
        this.logger = context.getLogger();
        this.queryText = query;
    }

    /**
     * Each subclass turns one request for queryText into its response.
     */
    protected abstract Response execute(Request request);
}
