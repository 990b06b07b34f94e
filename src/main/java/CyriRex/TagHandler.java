package CyriRex;

/**	A tag told of each child frame once the child's tag is built. */
public interface TagHandler
{
	/**
	 * Called for each child, and only after that child's tag exists.
	 */
	void onChildFrame(TagFrame childFrame);
}
