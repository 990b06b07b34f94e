/*
 * Receiver for diagnostics in several shapes: errors and warnings with a numeric field, coded
 * messages, key-value pairs, details, notes, hints, single lines, summaries and a full error
 * record, plus a flush call.
 */
package CyriRex;

public interface ErrorSink {
    void writeError(String arg0, String arg1, int arg2, String arg3);

    void writeMessage(String arg0, String arg1, String arg2);

    void flush();

    void writeWarning(String arg0, String arg1, int arg2, String arg3);

    void writeCode(int arg0, String arg1);

    void writePair(String arg0, String arg1);

    void writeDetail(String arg0, String arg1, String arg2, String arg3);

    void writeNote(String arg0, String arg1, String arg2);

    void writeHint(String arg0, String arg1, String arg2);

    void writeLine(String arg0);

    void writeSummary(String arg0, String arg1, String arg2, String arg3);

    void writeFullError(int arg0, String arg1, int arg2, String arg3, String arg4, String arg5, String arg6, int arg7);
}
