/*
 * Immutable holder of a parse context and two parse pairs, set once in the constructor and read
 * through getters.
 */
package CyriRex;

public final class TriplePair {
    private final ParseContext context;
    private final ParsePair first;
    private final ParsePair second;

    public TriplePair(ParseContext ctx, ParsePair first, ParsePair second) {
        this.context = ctx;
        this.first = first;
        this.second = second;
    }

    public ParsePair getFirst() {
        return this.first;
    }

    public ParsePair getSecond() {
        return this.second;
    }

    public ParseContext getContext() {
        return this.context;
    }
}
