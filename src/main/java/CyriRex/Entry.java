package CyriRex;

/**	Base of the archive and document entries (TarEntry, XmlNode). */
public class Entry
{
	static final byte[] EMPTY_BYTES = Constants.EMPTY;
}
