package CyriRex;

/** What a query handler runs with: the server's metrics and logger. */
class ExecutionContext {
    private final ServerContext metrics;
    private final ServerOptions logger;

    public ExecutionContext(final ServerContext metrics, final ServerOptions logger) {
        this.metrics = metrics;
        this.logger = logger;
    }

    public ServerContext getMetrics() {
        return this.metrics;
    }

    public ServerOptions getLogger() {
        return this.logger;
    }
}
