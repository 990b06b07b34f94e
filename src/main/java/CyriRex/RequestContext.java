package CyriRex;

/**	Network settings of one request, filled from the connection by ConfigParser.apply. */
class RequestContext
{
	/**	Seconds to wait for an answer; 0 waits without end. */
	int timeout;
}
