package CyriRex;

/**	A hook a converter can carry for formatting values; it has no members of its own. */
public interface ValueFormatter
{
}
