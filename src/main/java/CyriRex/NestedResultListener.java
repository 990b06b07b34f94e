package CyriRex;

/** A listener of a statement run inside another; {@link TransactionRunner} does not notify it. */
public interface NestedResultListener extends ResultListener
{
}
