package CyriRex;

/**	One parsed pair of a TriplePair. */
public class ParsePair
{
}
