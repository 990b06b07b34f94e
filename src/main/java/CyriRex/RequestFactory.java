package CyriRex;

/**	Makes the per-request network context. */
class RequestFactory
{
	static RequestContext newContext()
	{
		return new RequestContext();
	}
}
