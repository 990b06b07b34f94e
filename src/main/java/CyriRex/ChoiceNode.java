package CyriRex;

/**	Marks the tag of a select block, under which an else may sit. */
public interface ChoiceNode
{
}
