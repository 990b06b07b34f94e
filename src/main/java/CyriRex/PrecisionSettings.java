package CyriRex;

/**	Precision parameters of a numeric value type, and a mode; nothing reads the parameters back, so they are not kept. */
abstract class PrecisionSettings
{
	protected int mode;

	protected void init(int precision, int scale, boolean exact)
	{
	}
}
