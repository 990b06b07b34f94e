/*
 * Mutable column description: an owner that can be reassigned, a prefix that defaults to empty
 * text, a name, a label, and an enabled flag that defaults to true.
 */
package CyriRex;

public class ColumnSpec {
    private ColumnOwner owner;
    public String prefix = "";
    public String name;
    public boolean enabled = true;
    public String label;

    public ColumnSpec(ColumnOwner owner) {
        this.owner = owner;
    }

    public ColumnOwner getOwner() {
        return owner;
    }

    public void setOwner(ColumnOwner owner) {
        this.owner = owner;
    }
}
