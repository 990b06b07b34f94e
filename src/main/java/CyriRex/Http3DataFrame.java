/*
 * DATA frame whose payload is set through the base class setBytes; toString logs the payload
 * length and a hex dump of it.
 */
package CyriRex;

class Http3DataFrame extends Http3Frame
{
	public Http3DataFrame()
	{
		length = 0;
	}

	public byte[] getPayload()
	{
		return payload;
	}

	public void setPayload(byte[] bytes)
	{
		setBytes(bytes);
	}

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("[Http3.Data] Length(" + payload.length + "), Payload(" + SettingsUtil.hexString(payload) + ")");
        return builder.toString();
    }
}
