package CyriRex;

/**	Receives the status a command reports (a code and its text). */
public interface StatusReporter
{
	/**
	 * The code and its text arrive together in one call.
	 */
	void report(int code, String status);
}
