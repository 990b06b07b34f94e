package CyriRex;

/**	The part of an enum that runs once after the last pass. */
class AfterTag extends BodyTag
{
	AfterTag(TagFrame frame)
	{
		super(frame);
	}
}
