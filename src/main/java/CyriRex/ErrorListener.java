package CyriRex;

/**	Receives the errors a writer reports. */
public interface ErrorListener
{
	void onError(int code, String message);
}
