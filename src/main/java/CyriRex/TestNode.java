package CyriRex;

/**	Marks a test tag, under which an else may sit. */
public interface TestNode
{
}
