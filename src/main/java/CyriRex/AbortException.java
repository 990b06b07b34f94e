package CyriRex;

/**	Raised when the user stops a running job; passed on unchanged by the decoders. */
public class AbortException extends RuntimeException
{
}
