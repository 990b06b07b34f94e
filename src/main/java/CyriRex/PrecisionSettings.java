package CyriRex;

/**	Precision parameters of a numeric value type, and a mode. */
abstract class PrecisionSettings
{
	protected int precision;
	protected int scale;
	protected boolean exact;
	protected int mode;

	protected void init(int precision, int scale, boolean exact)
	{
		this.precision = precision;
		this.scale = scale;
		this.exact = exact;
	}
}
