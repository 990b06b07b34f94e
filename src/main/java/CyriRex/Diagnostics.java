package CyriRex;

/**	Where a reader may report diagnostic details. */
public interface Diagnostics
{
}
