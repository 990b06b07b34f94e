package CyriRex;

/**	Constants shared by the byte-handling parts. */
public class Constants
{
	public static final byte[] EMPTY = new byte[0];
}
