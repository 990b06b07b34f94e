package CyriRex;

/**	An object that makes copies of itself. */
public interface Copyable
{
	Object clone();
}
