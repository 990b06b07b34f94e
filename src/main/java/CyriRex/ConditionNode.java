package CyriRex;

/**	Marks the tag of an if block, under which an else may sit. */
public interface ConditionNode
{
}
