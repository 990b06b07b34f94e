package CyriRex;

/**	Joins output inIndex of coder inCoder to input outIndex of coder outCoder. */
class BindPair
{
	int inCoder;
	int inIndex;
	int outCoder;
	int outIndex;

	BindPair(int inCoder, int inIndex, int outCoder, int outIndex)
	{
		this.inCoder = inCoder;
		this.inIndex = inIndex;
		this.outCoder = outCoder;
		this.outIndex = outIndex;
	}
}
