package CyriRex;

/** An error as the protocol reports it; {@link #INSTANCE} maps a formatted exception to one. */
class MappedError {
    public static final MappedError INSTANCE = new MappedError(null);

    private final String message;

    private MappedError(final String message) {
        this.message = message;
    }

    public MappedError map(final String text) {
        return new MappedError(text);
    }

    public String getMessage() {
        return this.message;
    }
}
