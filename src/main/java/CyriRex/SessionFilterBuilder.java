package CyriRex;

/**
 * Builds a described filter value holding string, long, selector and
 * session-filter entries.
 */
class SessionFilterBuilder extends DescribedValue {


    public SessionFilterBuilder() {
        this.setDescriptor(ofULong(40L));
        this.setTypeCode(192);
    }

    /**
     * The string value goes at element position 0 and the long value at position 1. Selectors and
     * session filters are added as entries under 7.
     */
    public void addStringValue(final String stringValue) {
        this.setElement(ofString(stringValue), 0);
    }

    /**
     * Adds a long value to the filter.
     *
     * @param longValue the value to add
     */
    public void addLongValue(final long longValue) {
        this.setElement(ofUInt(longValue), 1);
    }

    /**
     * Adds a selector entry built from the given text.
     *
     * @param name the selector text
     */
    public void addSelector(final String name) {
        this.addEntries(this.buildSelector(name), 7);
    }

    /**
     * Adds a session-filter entry for the given session name.
     *
     * @param filterName
     *      the session name, or the text "null" for a null session
     */
    public void addSessionFilter(final String filterName) {
        this.addEntries(this.buildSessionFilter(filterName), 7);
    }

    /**
     * Creates a "selector" entry whose value carries the given text.
     *
     * @param name the selector text
     * @return the selector entry
     */
    private DescribedValue buildSelector(final String name) {
        final DescribedValue op = new DescribedValue();
        op.setTypeCode(193);
        op.setElement(ofSymbol("selector"), 0);
        final DescribedValue value = ofString(name);
        value.setDescriptor(ofULong(77567109365764L));
        op.setElement(value, 1);
        return op;
    }

    /**
     * Creates a session-filter entry.
     *
     * @param name the session name or the text "null"
     * @return the session filter entry
     */
    private DescribedValue buildSessionFilter(final String name) {
        final DescribedValue op = new DescribedValue();
        op.setTypeCode(193);
        op.setElement(ofSymbol("com.microsoft:session-filter"), 0);
        // The comparison ignores case, so "NULL" or "Null" also produces a null value. No session
        // can be named with that text.
        if (SettingsUtil.equalsIgnoreCase(name, "null")) {
            op.setElement(ofNull(), 1);
        } else {
            op.setElement(ofString(name), 1);
        }
        return op;
    }
}
