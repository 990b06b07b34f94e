/*
 * Receiver for query output pieces: a numbered code, argument lists, pairs, details, counts, a
 * single name, and a flag record with a long and two ints.
 */
package CyriRex;

public interface QueryEmitter {
    void emitCode(int arg0, String arg1);

    void emitArgs(String arg0, String arg1, String arg2, String[] arg3);

    void emitPair(String arg0, String arg1, String arg2);

    void emitDetail(String arg0, String arg1, String arg2, String arg3);

    void emitCount(String arg0, String arg1, int arg2);

    void emitName(String arg0);

    void emitFlags(long arg0, int arg1, int arg2, boolean[] arg3);
}
