package CyriRex;

/**	The part of an enum that runs once before the first pass. */
class BeforeTag extends BodyTag
{
	BeforeTag(TagFrame frame)
	{
		super(frame);
	}
}
