package CyriRex;

import java.util.ArrayList;

/**	One 7z folder: its coders, the sizes they unpack (in coder order) and its packed streams. */
class Folder
{
	ArrayList<CompressionSettings> coderSpecs = new ArrayList<>();
	LongList unpackSizes = new LongList();
	IntList packedStreams = new IntList();
	boolean encrypted;

	boolean isEncrypted()
	{
		return encrypted;
	}
}
