package CyriRex;

/** Answers one kind of request of the opcode protocol. */
interface RequestHandler {
    Response handle(Request req) throws Exception;
}
