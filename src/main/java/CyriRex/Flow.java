package CyriRex;

/** What an action of {@link TransactionRunner} hands back: where execution goes on. Opaque here. */
public class Flow
{
}
