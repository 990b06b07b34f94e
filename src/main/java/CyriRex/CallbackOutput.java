package CyriRex;

/**	What a PrestoCallback hands back. */
public interface CallbackOutput
{
}
