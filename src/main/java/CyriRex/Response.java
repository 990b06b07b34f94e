package CyriRex;

/** The answer to a request: the opcode it answers (0 when none). */
class Response {
    private final int opcode;

    public Response(final int opcode) {
        this.opcode = opcode;
    }

    public int getOpcode() {
        return this.opcode;
    }
}
