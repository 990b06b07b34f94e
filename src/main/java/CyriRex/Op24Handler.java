package CyriRex;

/** Handles opcode 24; the dispatcher hands it the shared buffer pool. */
class Op24Handler extends OpHandler {
    public Op24Handler(final ServerContext context, final ServerOptions options, final BufferPool pool) {
    }
}
