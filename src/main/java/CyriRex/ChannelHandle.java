package CyriRex;

/**	A channel opened by a ConnectionAuthenticator. */
public interface ChannelHandle
{
}
