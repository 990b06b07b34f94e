package CyriRex;

/**	The key stream of the ZIP traditional (PKWARE) cipher: cipher = plain ^ nextByte(), then update(plain). */
class KeyStream
{
	private int key0 = 0x12345678;
	private int key1 = 0x23456789;
	private int key2 = 0x34567890;

	KeyStream(byte[] password)
	{
		for (byte b : password)
		{
			update(b);
		}
	}

	int nextByte()
	{
		int t = key2 | 2;
		return ((t * (t ^ 1)) >>> 8) & 0xff;
	}

	void update(byte plain)
	{
		key0 = crc32(key0, plain);
		key1 = (key1 + (key0 & 0xff)) * 134775813 + 1;
		key2 = crc32(key2, (byte) (key1 >>> 24));
	}

	private static int crc32(int crc, byte b)
	{
		crc ^= b & 0xff;
		for (int i = 0; i < 8; i++)
		{
			crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xedb88320 : crc >>> 1;
		}
		return crc;
	}
}
