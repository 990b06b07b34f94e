package CyriRex;

import java.io.PrintWriter;
import java.io.StringWriter;

/** The full detail of an unexpected exception, for the log. */
class ErrorDetails {
    /** The stack trace as text. */
    public static Object of(final Throwable e) {
        final StringWriter out = new StringWriter();
        e.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
