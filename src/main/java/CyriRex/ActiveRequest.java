package CyriRex;

/**	A request in flight that can be cancelled. */
interface ActiveRequest
{
	void cancel();
}
