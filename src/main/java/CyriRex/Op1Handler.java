/*
 * Opcode 1 handler; constructor arguments are ignored, handle comes from OpHandler.
 */
package CyriRex;

/** Handles opcode 1. */
class Op1Handler extends OpHandler {
    public Op1Handler(final ServerContext context, final ServerOptions options) {
    }
}
