package CyriRex;

import java.io.PrintWriter;

/** The server's logger: one line per message, "level text: detail". */
class ServerOptions {
    private final PrintWriter out;

    public ServerOptions(final PrintWriter out) {
        this.out = out;
    }

    public void log(final int level, final String text, final Object detail) {
        this.out.println(level + " " + text + ": " + detail);
        this.out.flush();
    }
}
