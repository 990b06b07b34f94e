package CyriRex;

/**	The context a TriplePair was parsed in. */
public class ParseContext
{
}
