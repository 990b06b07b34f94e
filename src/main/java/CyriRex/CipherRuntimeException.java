package CyriRex;

/**	Unchecked wrapper of a cipher engine's error. */
public class CipherRuntimeException extends RuntimeException
{
	public CipherRuntimeException(XmlException cause)
	{
		super(cause.getMessage(), cause);
	}
}
