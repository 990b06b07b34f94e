/*
 * Splits a path string into a name pattern, an optional @key='value' attribute test and an
 * optional positive depth, the last two written inside square brackets. parse starts with reset
 * and then fills the shared buffers, returning 0 on success or 1 on a malformed path. The getters
 * and the matchesAttribute and matchesPattern tests read whatever the last parse left in those
 * buffers.
 */
package CyriRex;

/**
 * Parses a configuration path such as {@code name[@key='value']} or
 * {@code name[2]} into its path, attribute key/value and depth parts.
 */
class ConfigPathParser {

    private TextBuilder prefix;
    private TextBuilder suffix;
    private TextBuilder pathBuffer;
    /**
     * Stays -1 unless a bracketed positive integer was parsed, so hasDepth is false for every
     * other path.
     */
    private int depth;

    public ConfigPathParser() {
        this.prefix = new TextBuilder();
        this.suffix = new TextBuilder();
        this.pathBuffer = new TextBuilder();
        this.reset();
    }

    public void reset() {
        this.depth = -1;
        this.prefix.clear();
        this.suffix.clear();
        this.pathBuffer.clear();
    }

    private void trimRange(final TextBuilder tb, final int start, final int end) {
        tb.keepRange(start, end);
    }

    private void trimFrom(final TextBuilder tb, final int start) {
        tb.keepFrom(start);
    }

    /**
     * Traced: "name[2]" keeps "name" as the pattern, finds nothing after ']', and hands "2" to
     * parseDepth, which sets depth 2 and returns 0. A path that starts with '@' is read only as a
     * key/value pair, so it leaves the pattern empty.
     */
    public int parse(final String cp) {
        this.reset();
        final TextBuilder src = new TextBuilder();
        src.setText(cp);
        if (src.startsWith("@")) {
            return this.parseKeyValue(src.getText());
        }
        final int open = src.find("[");
        final int close = src.find("]");
        if (open >= 0 && close > open) {
            // pull out the middle, see what it looks like
            final TextBuilder middle = new TextBuilder();
            this.pathBuffer.setText(cp);
            this.trimRange(this.pathBuffer, 0, open);
            this.pathBuffer.trim();
            middle.setText(cp);
            this.trimRange(middle, open + 1, close);
            middle.trim();
            // Only whitespace may follow ']'. Anything else rejects the whole path and also drops
            // the name already copied into pathBuffer.
            this.trimFrom(src, close + 1);
            src.trim();
            if (src.length() > 0) {
                this.pathBuffer.clear();
                return 1;
            }
            // The bracket body is read as an attribute test when it starts with '@', and as a
            // depth otherwise.
            if (middle.startsWith("@")) {
                return this.parseKeyValue(middle.getText());
            }
            return this.parseDepth(middle.getText());
        }
        // A lone bracket, or a ']' that comes before the '[', makes the path malformed.
        if (open >= 0 || close >= 0) {
            return 1;
        }
        // Without brackets the whole trimmed string becomes the name pattern.
        this.pathBuffer.setText(cp);
        this.pathBuffer.trim();
        return 0;
    }

    public boolean hasDepth() {
        return this.depth > 0;
    }

    public boolean hasAttribute() {
        return this.prefix.length() > 0 && this.suffix.length() > 0;
    }

    /**
     * False after a bare "@..." path and after any bracketed path that was rejected.
     */
    public boolean isPatternRequired() {
        return this.pathBuffer.length() > 0;
    }

    public String getPattern() {
        return this.pathBuffer.getText();
    }

    public int getDepth() {
        return this.depth;
    }

    public boolean matchesAttribute(final Element e) {
        final TextBuilder value = new TextBuilder();
        return e.getAttribute(this.prefix.getText(), value) && value.isEqualTo(this.suffix.getText());
    }

    /**
     * Besides an exact match, a name matches when it ends with ':' followed by the pattern. So
     * "item" matches "ns:item" but not "myitem". The length check stops the prefixed form from
     * matching a name that is exactly ":item".
     */
    public boolean matchesPattern(final Element e) {
        if (this.pathBuffer.isEqualTo(e.getName())) {
            return true;
        }// Full Match
        final TextBuilder bigger = new TextBuilder();
        bigger.append(e.getName());
        final TextBuilder smaller = new TextBuilder();
        smaller.append(":"); // put a ':' before the pathBuffer
        smaller.append(this.pathBuffer.getText());

        if (smaller.length() < bigger.length() && bigger.endsWith(smaller.getText())) {
            return true;
        }
        return false;
    }

    /**
     * "@ key = 'v' " gives the key "key", taken between '@' and '=', and the value "v", taken
     * after '=' and trimmed. If there is no '=', both parts are cleared and 1 is returned.
     */
    private int parseKeyValue(final String text) {
        final TextBuilder kv = new TextBuilder();
        kv.setText(text);
        if (kv.startsWith("@")) {
            final int eq = kv.indexOf('=');
            if (eq > 0) {
                this.prefix.setText(kv.getText());
                this.suffix.setText(kv.getText());
                this.trimRange(this.prefix, 1, eq);
                this.trimFrom(this.suffix, eq + 1);
                this.prefix.trim();
                this.suffix.trim();
                // Only a pair of the same quote character at both ends is removed. A value like
                // "'v\"" is kept as written.
                if (this.suffix.startsWith("\"") && this.suffix.endsWith("\"")) {
                    this.suffix.strip('\"');
                }
                else if (this.suffix.startsWith("\'") && this.suffix.endsWith("\'")) {
                    this.suffix.strip('\'');
                }
                return 0;
            }
        }
        this.prefix.clear();
        this.suffix.clear();
        return 1;
    }

    /**
     * Any number that is not above zero resets depth to -1 and reports the path as malformed.
     */
    private int parseDepth(final String text) {
        final TextBuilder t = new TextBuilder();
        t.setText(text);
        this.depth = t.toInt();
        if (this.depth > 0) {
            return 0;
        }
        this.depth = -1;
        return 1;
    }

}
