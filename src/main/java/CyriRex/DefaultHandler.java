package CyriRex;

/** Handles the opcodes that have no handler of their own: it refuses them. */
class DefaultHandler extends OpHandler {
    public DefaultHandler(final ServerContext context, final ServerOptions options) {
    }

    @Override
    public Response handle(final Request req) throws Exception {
        throw ErrorFactory.create(ErrorCategory.CORE, "Unsupported opcode {0}", new Object[]{req.getOpcode()});
    }
}
