package CyriRex;

/** Handles opcode 26; the dispatcher hands it the shared buffer pool. */
class Op26Handler extends OpHandler {
    public Op26Handler(final ServerContext context, final ServerOptions options, final BufferPool pool) {
    }
}
