package CyriRex;

/** Formats an exception as one line of text. */
class ExceptionFormatter {
    /** The message, or the class name when there is none. */
    public static String format(final Throwable e) {
        return SettingsUtil.isNullOrEmpty(e.getMessage()) ? e.getClass().getName() : e.getMessage();
    }
}
