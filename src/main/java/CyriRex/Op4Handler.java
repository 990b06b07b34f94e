/*
 * Opcode 4 handler; constructor arguments are ignored, handle comes from OpHandler.
 */
package CyriRex;

/** Handles opcode 4. */
class Op4Handler extends OpHandler {
    public Op4Handler(final ServerContext context, final ServerOptions options) {
    }
}
