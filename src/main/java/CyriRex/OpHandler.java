package CyriRex;

/** A handler of one opcode: it acknowledges the request with a response for that opcode. */
class OpHandler implements RequestHandler {
    @Override
    public Response handle(final Request req) throws Exception {
        return new Response(req.getOpcode());
    }
}
