package CyriRex;

/** Handles opcode 23; the dispatcher hands it the shared buffer pool. */
class Op23Handler extends OpHandler {
    public Op23Handler(final ServerContext context, final ServerOptions options, final BufferPool pool) {
    }
}
