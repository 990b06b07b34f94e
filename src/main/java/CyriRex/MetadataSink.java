/*
 * Receiver for database metadata records: table, index, column, unique, name, alias, source, view,
 * size, check, default, limit, statistics, type, key, foreign key, comment and trigger
 * information, plus a flag record. Each record arrives as a flat list of strings, numbers,
 * booleans and arrays rather than as an object. Many records end with an int array argument.
 */
package CyriRex;

public interface MetadataSink {
    void writeTableInfo(String arg0, int arg1, String arg2, int[] arg3, String[] arg4, String[] arg5, String[] arg6);

    void writeFlags(String arg0, int arg1, boolean[] arg2);

    /**
     * Shares its exact parameter shape with writeForeignInfo: three strings, an int, a long, two
     * strings, an int, three longs, two ints, a string, a boolean and an int array.
     */
    void writeIndexInfo(String arg0, String arg1, String arg2, int arg3, long arg4, String arg5, String arg6, int arg7, long arg8, long arg9, long arg10, int arg11, int arg12, String arg13, boolean arg14, int[] arg15);

    void writeColumnInfo(String arg0, String arg1, String arg2, boolean arg3, int[] arg4);

    void writeUniqueInfo(String arg0, String arg1, String arg2, boolean arg3, int[] arg4);

    void writeNameInfo(String arg0, int arg1, String arg2);

    void writeAliasInfo(String arg0, int arg1, String arg2);

    void writeSourceInfo(String arg0, String arg1, String arg2, String arg3, int[] arg4);

    /**
     * From its sixth parameter on, this follows the index record's shape, except that a String
     * array comes before the boolean; it also takes two extra ints after the first three strings.
     */
    void writeViewInfo(String arg0, String arg1, String arg2, int arg3, int arg4, int arg5, long arg6, String arg7, String arg8, int arg9, long arg10, long arg11, long arg12, int arg13, int arg14, String arg15, String[] arg16, boolean arg17, int[] arg18);

    void writeSizeInfo(String arg0, String arg1, String arg2, long arg3, int arg4, int[] arg5);

    void writeCheckInfo(String arg0, String arg1, String arg2, boolean arg3, int[] arg4);

    void writeDefaultInfo(String arg0, String arg1, String arg2, String arg3, int arg4, boolean arg5, int[] arg6);

    void writeLimitInfo(String arg0, String arg1, String arg2, long arg3, boolean arg4, int[] arg5);

    /**
     * Takes three strings and an int, followed by twelve arrays of int, long and String elements.
     */
    void writeStatsInfo(String arg0, String arg1, String arg2, int arg3, int[] arg4, long[] arg5, String[] arg6, String[] arg7, int[] arg8, long[] arg9, long[] arg10, long[] arg11, int[] arg12, int[] arg13, String[] arg14, int[] arg15);

    void writeTypeInfo(String arg0, int arg1, String arg2, String arg3);

    void writeKeyInfo(String arg0, String arg1, String arg2, int arg3, String[] arg4, int[] arg5);

    void writeForeignInfo(String arg0, String arg1, String arg2, int arg3, long arg4, String arg5, String arg6, int arg7, long arg8, long arg9, long arg10, int arg11, int arg12, String arg13, boolean arg14, int[] arg15);

    void writeComment(String arg0, String arg1);

    /**
     * Carries two boolean arrays and two String arrays between its string arguments.
     */
    void writeTriggerInfo(String arg0, String arg1, String arg2, String arg3, String arg4, boolean[] arg5, boolean[] arg6, String[] arg7, String[] arg8, String arg9);
}
