package CyriRex;

/** A handler of one opcode: it acknowledges the request with a response for that opcode. */
class OpHandler implements RequestHandler {
    protected final ServerContext context;
    protected final ServerOptions options;
    protected final BufferPool pool;

    protected OpHandler(final ServerContext context, final ServerOptions options, final BufferPool pool) {
        this.context = context;
        this.options = options;
        this.pool = pool;
    }

    @Override
    public Response handle(final Request req) throws Exception {
        return new Response(req.getOpcode());
    }
}
