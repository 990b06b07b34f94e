package CyriRex;

/** Handles opcode 23, with the shared buffer pool. */
class Op23Handler extends OpHandler {
    public Op23Handler(final ServerContext context, final ServerOptions options, final BufferPool pool) {
        super(context, options, pool);
    }
}
