package CyriRex;

/**	What a PrestoCallback is given. */
public interface CallbackInput
{
}
