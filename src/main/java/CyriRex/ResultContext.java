package CyriRex;

/** The result a ResultListener is told about. */
public interface ResultContext
{
}
