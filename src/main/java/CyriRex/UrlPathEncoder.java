/*
 * Encodes a string for a URI path. Its UTF-8 bytes go through the encoder, the output is decoded
 * back, and the text is then adjusted character by character. The listener callbacks are empty
 * except notify.
 */
package CyriRex;

/**
	Provides methods for encoding the path portion of a URI.
*/
public class UrlPathEncoder extends ProcessorBase implements Listener
{
	/**	Encodes the given string into a URI path part. */
	public static String urlEncode(String source) throws XmlException
	{
		Encoder encoder = new Encoder(null, new Object());
		
		encoder.setInput(SettingsUtil.encodeUtf8(source));
		encoder.setMode(3);
		encoder.setFormat(2);

		String result = SettingsUtil.decodeUtf8(encoder.encode());
		StringBuffer finArr = new StringBuffer();
		
		for (int i = 0; i < result.length(); i++)
		{
			char c = result.charAt(i);
			
			// Asterisks are escaped as %2a after the encoder has run.
			if (c == '*')
			{
				finArr.append("%2a");
			}
			else if ((i <= result.length() - 3) && (c == '%') && (result.charAt(i + 1) == '2') && (result.charAt(i + 2) == '0'))
			{
				// A %20 sequence becomes a plain space, and i skips its two digits, so a%20b gives
				// a b; the bound check keeps charAt(i + 2) in range.
				finArr.append(' ');
				i += 2;
			}
			else if (i == result.length() - 1 && c == '.')
			{
				// A trailing dot is encoded as hex.
				finArr.append("%2E");
			}
			else
			{
				// Other characters pass through; a dot is escaped only in the last position, so
				// a.b stays while file. becomes file%2E.
				finArr.append(c);
			}
		}
		
		return finArr.toString();
	}
	
	@Override
	public void onStart(String uri)
	{
	}
	
	@Override
	public void onEnd(String uri)
	{
	}
	
	@Override
	public void onElement(String uri, String localName, String qName, boolean endMark)
	{
	}
	
	@Override
	public void onText(String text)
	{
	}
	
	@Override
	public void notify(int messageCode, String uri)
	{
		// Forwards the code and URI only when a logger is set; otherwise the message is dropped.
		if (listener != null) listener.log(messageCode, uri);
	}
	
	@Override
	public void onList(String uri, String[] elements)
	{
	}
	
	@Override
	public void onRaw(String uri)
	{
	}
	
	@Override
	public void onFlush(String uri)
	{
	}
	
	@Override
	public void onGroup(String uri)
	{
	}
	
	@Override
	public void onPair(String uri, String qName)
	{
	}
	
	@Override
	public void onMarked(String localName, String qName, String atts, boolean endMark)
	{
	}
	
	@Override
	public void onValue(String uri, String value)
	{
	}
	
	/** Target listener. */
	private MessageLogger listener;
}
