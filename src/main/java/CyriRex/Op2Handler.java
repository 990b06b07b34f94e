/*
 * Opcode 2 handler; constructor arguments are ignored, handle comes from OpHandler.
 */
package CyriRex;

/** Handles opcode 2. */
class Op2Handler extends OpHandler {
    public Op2Handler(final ServerContext context, final ServerOptions options) {
    }
}
