/*
 * Holds text builders for headers, values and a buffer, with a count and a dirty flag; only the
 * buffer text can be read here.
 */
package CyriRex;

public class ResultState implements Cloneable {
    private TextBuilder headers = new TextBuilder();
    private TextBuilder values = new TextBuilder();
    private long count;
    private boolean dirty;
    private TextBuilder buffer = new TextBuilder();

    public ResultState() {
        dirty = false;
        count = 0L;
    }

    public String getBufferText() {
        return buffer.getText();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Shallow copy: the clone shares the same TextBuilder objects with the original.
        return super.clone();
    }
}
