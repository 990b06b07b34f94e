/*
 * Callbacks a document processor reports its events to, one method per event kind; most take the
 * uri of the document or element the event concerns.
 */
package CyriRex;

/**	Callbacks of a document processor. */
interface Listener
{
	void onStart(String uri);

	void onEnd(String uri);

	void onElement(String uri, String localName, String qName, boolean endMark);

	void onText(String text);

	void notify(int messageCode, String uri);

	void onList(String uri, String[] elements);

	void onRaw(String uri);

	void onFlush(String uri);

	void onGroup(String uri);

	void onPair(String uri, String qName);

	void onMarked(String localName, String qName, String atts, boolean endMark);

	void onValue(String uri, String value);
}
