package CyriRex;

/** Where an error reported to a ResultListener happened. */
public interface ErrorContext
{
}
