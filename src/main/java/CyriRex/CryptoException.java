package CyriRex;

/**	Error of a {@link SecureChannel}. */
public class CryptoException extends Exception
{
	public CryptoException(String message)
	{
		super(message);
	}
}
