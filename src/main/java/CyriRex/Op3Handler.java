/*
 * Opcode 3 handler; constructor arguments are ignored, handle comes from OpHandler.
 */
package CyriRex;

/** Handles opcode 3. */
class Op3Handler extends OpHandler {
    public Op3Handler(final ServerContext context, final ServerOptions options) {
    }
}
