package CyriRex;

/** The answer to a request whose handling failed: the mapped error. */
class ErrorResult extends Response {
    private final MappedError error;

    public ErrorResult(final ServerContext metrics, final MappedError error) {
        super(0);
        this.error = error;
    }

    public MappedError getError() {
        return this.error;
    }
}
