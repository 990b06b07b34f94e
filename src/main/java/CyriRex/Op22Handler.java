package CyriRex;

/** Handles opcode 22; the dispatcher hands it the shared buffer pool. */
class Op22Handler extends OpHandler {
    public Op22Handler(final ServerContext context, final ServerOptions options, final BufferPool pool) {
    }
}
