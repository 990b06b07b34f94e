package CyriRex;

/** A request of the opcode protocol: its opcode and the stats the metrics record. */
class Request {
    private final int opcode;
    private final Object stats;

    public Request(final int opcode, final Object stats) {
        this.opcode = opcode;
        this.stats = stats;
    }

    public int getOpcode() {
        return this.opcode;
    }

    public Object getStats() {
        return this.stats;
    }
}
