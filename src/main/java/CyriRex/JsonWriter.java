/*
 * Builds JSON text incrementally, using a stack of open containers. Type codes are 1 to open an
 * array, 2 to close it, 3 to open an object and 4 to close it. The constructor opens the root
 * container. writeItem opens a nested container or writes a key; writeRaw appends a value and adds
 * a separating comma inside arrays; endContainer closes the innermost container. Each frame counts
 * the items written so far, so a comma goes before all items but the first.
 */
package CyriRex;

import java.util.ArrayList;

class JsonWriter {
    private final StringBuilder buffer = new StringBuilder();
    private final ArrayList<JsonFrame> stack = new ArrayList<JsonFrame>();

    public JsonWriter(int type) {
        this.beginContainer(type, false);
    }

    public void writeItem(String key, int type) {
        switch (type) {
            case 1:
            case 3:
                // Container types open a nested container without writing a key.
                this.beginContainer(type, true);
                break;
            default:
                if (!this.needsComma()) this.writeKey(key); // an array element has no key
        }
    }

    public void writeRaw(String str) {
        if (this.needsComma()) {
            // Inside an object no comma is added here, because writeKey already placed one before
            // the key.
            this.writeComma();
        }

        this.buffer.append(str);
    }

    public void endContainer(int type) throws ParseFailureException {
        switch (type) {
            case 2:
            case 4:
                this.writeBracket(type);
                // The closing bracket is written before the frame is popped; types 1 and 3 do
                // nothing here.
                this.stack.remove(this.stack.size() - 1);
            default:
        }
    }

    public boolean isEmpty() {
        // True only once the root container has been closed as well.
        return this.stack.size() == 0;
    }

    public String getJson() {
        return this.buffer.toString();
    }

    private void beginContainer(int type, boolean item) {
        if (item && this.needsComma()) {
            this.writeComma();
        }

        this.writeBracket(type);
        this.stack.add(new JsonFrame(type));
    }

    private void writeKey(String key) {
        JsonFrame f = this.peek();
        if (f.count > 0) {
            this.buffer.append(',');
        }

        // The key is escaped and quoted, followed by a colon; raising the count makes the next key
        // start with a comma.
        this.buffer.append(SettingsUtil.quote(SettingsUtil.escape(key, true))).append(':');
        ++f.count;
    }

    private void writeComma() {
        JsonFrame f = this.peek();
        if (f.count > 0) {
            this.buffer.append(',');
        }

        ++f.count;
    }

    // inside an array, each value after the first needs a separator
    private boolean needsComma() {
        // True when the innermost open container is an array.
        return this.stack.size() > 0 && this.peek().type == 1;
    }

    private JsonFrame peek() {
        return this.stack.get(this.stack.size() - 1);
    }

    private void writeBracket(int type) {
        switch (type) {
            case 1:
                this.buffer.append('[');
                break;
            case 2:
                this.buffer.append(']');
                break;
            case 3:
                this.buffer.append('{');
                break;
            case 4:
                this.buffer.append('}');
        }

    }
}
