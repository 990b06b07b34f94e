package CyriRex;

/**	How one packed stream is stored: its 7z method id and that method's properties. */
class CoderInfo
{
	long method;
	byte[] properties = Constants.EMPTY;
}
