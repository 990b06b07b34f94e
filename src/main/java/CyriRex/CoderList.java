/*
 * Turns each compression spec into one Coder, chosen by its codec name, appended in the specs'
 * order: Copy passes input through unchanged, LZMA and BZip2 wrap it in library decoders, Deflate
 * adds a DeflateTask.
 */
package CyriRex;

import java.util.ArrayList;
import java.util.List;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.tukaani.xz.LZMAInputStream;

/**	The coders of a folder, in coder index order. */
class CoderList extends ArrayList<Coder>
{
	/**	Creates the coder of each spec by its method. */
	void build(List<CompressionSettings> specs)
	{
		for (CompressionSettings spec : specs)
		{
			byte[] p = spec.payload;
			switch (spec.codec)
			{
				case "Copy":
					add(new StreamCoder(spec.key, (in, size) -> in));
					break;
				case "LZMA":
					// Bytes 1 to 4 of the properties are a little-endian dictionary size; bytes 00
					// 00 01 00 give 1 << 16 = 65536.
					int dictSize = (p[1] & 0xff) | (p[2] & 0xff) << 8 | (p[3] & 0xff) << 16 | (p[4] & 0xff) << 24;
					add(new StreamCoder(spec.key, (in, size) -> new LZMAInputStream(in, size, p[0], dictSize)));
					break;
				case "BZip2":
					add(new StreamCoder(spec.key, (in, size) -> new BZip2CompressorInputStream(in)));
					break;
				case "Deflate":
					add(new DeflateTask(false));
					break;
				default:
					// Coders added before the unknown name stay in the list.
					throw new XmlException("Unsupported coder: " + spec.codec);
			}
		}
	}
}
