/*
 * ValueHolder built from a value and a default, with flags set to 1.
 */
package CyriRex;

public class PrestoValueWrapper extends ValueHolder {
    public PrestoValueWrapper(Object value, Object defaultValue) {
        super(value, defaultValue);
        setFlags(1);
    }
}
