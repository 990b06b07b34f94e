package CyriRex;

/** Handles opcode 26, with the shared buffer pool. */
class Op26Handler extends OpHandler {
    public Op26Handler(final ServerContext context, final ServerOptions options, final BufferPool pool) {
        super(context, options, pool);
    }
}
