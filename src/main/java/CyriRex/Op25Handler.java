package CyriRex;

/** Handles opcode 25; the dispatcher hands it the shared buffer pool. */
class Op25Handler extends OpHandler {
    public Op25Handler(final ServerContext context, final ServerOptions options, final BufferPool pool) {
    }
}
