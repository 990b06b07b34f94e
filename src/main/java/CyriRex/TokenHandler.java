package CyriRex;

/**	Handles tokens for an OAuth flow (none is set in this driver). */
public interface TokenHandler
{
}
