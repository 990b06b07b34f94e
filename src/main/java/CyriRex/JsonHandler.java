/*
 * Callbacks that JsonParser.flush calls in document order, between onStartDocument and
 * onEndDocument.
 */
package CyriRex;

/**	Receives the events of a JsonParser. */
interface JsonHandler
{
	void onStartElement(String token);

	void onEndElement(String token);

	void onCharacters(String token);

	void onError(int code, String message);

	void onIgnorableWhitespace(String token);

	void onComment(String token);

	void onStartDocument();

	void onEndDocument();
}
