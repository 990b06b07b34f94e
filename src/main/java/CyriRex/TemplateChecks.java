package CyriRex;

/**	Checks on where a script tag sits. */
class TemplateChecks
{
	/**	Nothing to check here: every tag of a parsed script sits inside another (the script's own body at least). */
	static void verify(TagFrame parent)
	{
	}
}
