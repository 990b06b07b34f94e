/*
 * Runs each request through an OpcodeDispatcher created on first use, after recording the request
 * stats in the metrics. Any exception becomes an ErrorResult carrying the mapped error. Runtime
 * exceptions log their full details with the query text; other exceptions log only the mapped
 * message.
 */
package CyriRex;

class TracingQueryHandler extends QueryHandler {
   private OpcodeDispatcher dispatcher;
   private final TraceSink tracer;

   public TracingQueryHandler(ExecutionContext context, String query, ConfigSource configSource, TraceSink tracer) {
      super(context, query, configSource);
      this.tracer = tracer;
   }

   @Override
   protected Response execute(Request request) {
      // Lazy creation means one dispatcher serves every later request on this handler.
      if (null == this.dispatcher) {
         this.dispatcher = new OpcodeDispatcher(this.metrics, this.logger);
      }

      this.metrics.record(request.getStats());

      try {
         return this.dispatcher.handle(request);
      } catch (RuntimeException e) {
         MappedError error = MappedError.INSTANCE.map(ExceptionFormatter.format(e));
         this.logger.log(0, this.queryText, ErrorDetails.of(e));
         return new ErrorResult(this.metrics, error);
      } catch (Exception e) {
         MappedError error = MappedError.INSTANCE.map(ExceptionFormatter.format(e));
         this.logger.log(0, this.queryText, error.getMessage());
         return new ErrorResult(this.metrics, error);
      }
   }
}
