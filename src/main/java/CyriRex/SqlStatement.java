package CyriRex;

/** A statement being executed, as ResultListener sees it. */
public interface SqlStatement
{
}
