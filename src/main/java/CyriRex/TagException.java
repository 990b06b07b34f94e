package CyriRex;

/**	A script error at a tag: the tag name is the code, the message ends with the tag's line. */
public class TagException extends ParseFailureException
{
	public TagException(String tagName, String message, TagFrame frame)
	{
		// Without a frame, the message gets no line suffix.
		super(tagName, frame == null ? message : message + " (line " + frame.location + ")");
	}
}
