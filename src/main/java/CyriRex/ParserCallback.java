/*
 * Events ParserEngine reports; for each entry, add calls onStart, onName, onPair, onEnd and
 * onCount in that order, and no other method is called there.
 */
package CyriRex;

/**	The events a ParserEngine reports. */
public interface ParserCallback
{
	void onStart(int event);

	void onName(int event, String text);

	void onFlags(int event, int code, boolean[] flags);

	void onPair(String name, String text);

	void onTriple(int event, String name, String type);

	void onRange(int event, long count, long size, int flags);

	void onBytes(byte[] bytes, String first, String middle, String last, boolean[] flags);

	void onEnd(String text);

	void onCount(int count);

	void onBlock(int event, long id, int size, byte[] bytes);
}
