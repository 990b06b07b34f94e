package CyriRex;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
	HMAC-SHA256 fed block by block: the first targetLen bytes fed are MACed, and the MAC is then
	written into target at outPos.
*/
class MacState
{
	private Mac mac;
	private byte[] target;
	private long remaining;
	private int outPos;

	void init(byte[] key, byte[] target, long targetLen, int outPos)
	{
		try
		{
			mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key, "HmacSHA256"));
		}
		catch (Exception ex)
		{
			throw new XmlException(ex);
		}
		this.target = target;
		this.remaining = targetLen;
		this.outPos = outPos;
	}

	void update(byte[] block) throws Exception
	{
		int n = (int) Math.min(block.length, remaining);
		mac.update(block, 0, n);
		remaining -= n;
		if (remaining == 0 && target != null)
		{
			mac.doFinal(target, outPos);
			target = null;
		}
	}
}
