package CyriRex;

/** Formats an exception as one line of text. */
class ExceptionFormatter {
    /** The message, or the class name when there is none. */
    public static String format(final Throwable e) {
        return XmlException.messageOf(e);
    }
}
