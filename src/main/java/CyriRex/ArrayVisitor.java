package CyriRex;

/**	Marker of the callbacks that receive a range of an array. */
public interface ArrayVisitor
{
}
