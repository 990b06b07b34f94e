package CyriRex;

/** The kind of a message reported to a ResultListener. */
public interface MessageKind
{
}
