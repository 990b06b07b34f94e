package CyriRex;

/** Handles opcode 25, with the shared buffer pool. */
class Op25Handler extends OpHandler {
    public Op25Handler(final ServerContext context, final ServerOptions options, final BufferPool pool) {
        super(context, options, pool);
    }
}
