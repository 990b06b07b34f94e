package CyriRex;

/**	A catalog row of this kind; Presto reports none. */
public class IndexInfo
{
}
