/*
 * Keeps the decoder's dynamic table as a list of name-value pairs plus a count of evicted entries,
 * so absolute indices stay fixed as old entries drop off. applyEncoderStream fills that table and
 * queues Insert Count Increments on the decoder stream. decodeHeaders then resolves field lines
 * against it and the static table, queuing a Section Acknowledgment when the section used dynamic
 * entries. configure(true, ...) is expected before decoding, since the Required Insert Count
 * decode uses our maximum capacity. All reads go through FrameBuffer, whose
 * IndexOutOfBoundsException marks input that has not fully arrived.
 */
package CyriRex;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Vector;

/**
	QPACK (RFC 9204) field sections of an HTTP/3 connection. Decoding handles the static table,
	Huffman strings and the dynamic table that the peer's encoder stream fills, and answers on the
	decoder stream (Insert Count Increment, Section Acknowledgment). Encoding uses the static table
	and plain literals only, so the peer never waits on our encoder stream; names are sent lower-case.
*/
class HeaderCodec
{
	/**
	 * Indexed from 0 in the order the static indices of field lines refer to; encoder and decoder
	 * both index it directly.
	 */
	private static final String[][] STATIC = {
		{":authority", ""}, {":path", "/"}, {"age", "0"}, {"content-disposition", ""}, {"content-length", "0"},
		{"cookie", ""}, {"date", ""}, {"etag", ""}, {"if-modified-since", ""}, {"if-none-match", ""}, {"last-modified", ""},
		{"link", ""}, {"location", ""}, {"referer", ""}, {"set-cookie", ""}, {":method", "CONNECT"}, {":method", "DELETE"},
		{":method", "GET"}, {":method", "HEAD"}, {":method", "OPTIONS"}, {":method", "POST"}, {":method", "PUT"},
		{":scheme", "http"}, {":scheme", "https"}, {":status", "103"}, {":status", "200"}, {":status", "304"},
		{":status", "404"}, {":status", "503"}, {"accept", "*/*"}, {"accept", "application/dns-message"},
		{"accept-encoding", "gzip, deflate, br"}, {"accept-ranges", "bytes"},
		{"access-control-allow-headers", "cache-control"}, {"access-control-allow-headers", "content-type"},
		{"access-control-allow-origin", "*"}, {"cache-control", "max-age=0"}, {"cache-control", "max-age=2592000"},
		{"cache-control", "max-age=604800"}, {"cache-control", "no-cache"}, {"cache-control", "no-store"},
		{"cache-control", "public, max-age=31536000"}, {"content-encoding", "br"}, {"content-encoding", "gzip"},
		{"content-type", "application/dns-message"}, {"content-type", "application/javascript"},
		{"content-type", "application/json"}, {"content-type", "application/x-www-form-urlencoded"},
		{"content-type", "image/gif"}, {"content-type", "image/jpeg"}, {"content-type", "image/png"},
		{"content-type", "text/css"}, {"content-type", "text/html; charset=utf-8"}, {"content-type", "text/plain"},
		{"content-type", "text/plain;charset=utf-8"}, {"range", "bytes=0-"},
		{"strict-transport-security", "max-age=31536000"},
		{"strict-transport-security", "max-age=31536000; includesubdomains"},
		{"strict-transport-security", "max-age=31536000; includesubdomains; preload"}, {"vary", "accept-encoding"},
		{"vary", "origin"}, {"x-content-type-options", "nosniff"}, {"x-xss-protection", "1; mode=block"}, {":status", "100"},
		{":status", "204"}, {":status", "206"}, {":status", "302"}, {":status", "400"}, {":status", "403"},
		{":status", "421"}, {":status", "425"}, {":status", "500"}, {"accept-language", ""},
		{"access-control-allow-credentials", "FALSE"}, {"access-control-allow-credentials", "TRUE"},
		{"access-control-allow-headers", "*"}, {"access-control-allow-methods", "get"},
		{"access-control-allow-methods", "get, post, options"}, {"access-control-allow-methods", "options"},
		{"access-control-expose-headers", "content-length"}, {"access-control-request-headers", "content-type"},
		{"access-control-request-method", "get"}, {"access-control-request-method", "post"}, {"alt-svc", "clear"},
		{"authorization", ""}, {"content-security-policy", "script-src 'none'; object-src 'none'; base-uri 'none'"},
		{"early-data", "1"}, {"expect-ct", ""}, {"forwarded", ""}, {"if-range", ""}, {"origin", ""}, {"purpose", "prefetch"},
		{"server", ""}, {"timing-allow-origin", "*"}, {"upgrade-insecure-requests", "1"}, {"user-agent", ""},
		{"x-forwarded-for", ""}, {"x-frame-options", "deny"}, {"x-frame-options", "sameorigin"}
	};

	/**	Huffman code lengths of symbols 0-256 (RFC 7541 B) as 'A' + length - 5; the code is canonical. */
	private static final String HUFFMAN_LENGTHS =
		"ISXXXXXXXTZXXZXXXXXXXXZXXXXXXXXXBFFHIBDGFFDGDBBBAAABBBBBBBCDKBHFIBCCCCCCCCCCCCCCCCCCCCCCDCDIOIJBKABABABBBACCBBBABCBAABCCCCCKGJIXPRPPRRRSRSSSSSTSTTRSTSSSSQRSRSSTRQPRRSSQSRRTQRSSQQRQSRSSPRRRSRRSVVPORSRUVVVWWVTUOQVWWVWTQQVVXWWWPTPQRQQSRRUUTTVSVWVVWWWWWXWWWWWVZ";

	/**
	 * Dynamic entries, oldest first; position i holds absolute index dropped + i.
	 */
	private final ArrayList<String[]> table = new ArrayList<String[]>();
	/**
	 * Number of entries evicted from the front so far.
	 */
	private long dropped;
	/**
	 * Set by the peer's Set Dynamic Table Capacity instruction; insert keeps the summed entry
	 * sizes within it.
	 */
	private long capacity;
	/**
	 * Our own limit, used only to decode the Required Insert Count.
	 */
	private long maxCapacity;

	HeaderCodec(Http3Connection connection)
	{
	}

	/**	Takes our (local) or the peer's QPACK settings; our table capacity bounds the peer's inserts. */
	public void configure(boolean local, long maxTableCapacity, long maxBlockedStreams)
	{
		// Peer settings are not kept, since the encoder never inserts into the peer's table.
		if (local)
		{
			maxCapacity = maxTableCapacity;
		}
	}

	/**
	 * headers alternates names and values, and a lone trailing name is skipped; the section goes
	 * to out and nothing is written to encoderStream.
	 */
	public void encodeHeaders(Vector headers, ByteBuffer encoderStream, ByteBuffer out)
	{
		// Required Insert Count 0 and Delta Base 0: the section references no dynamic entries.
		out.appendByte((byte) 0);
		out.appendByte((byte) 0);
		for (int i = 0; i + 1 < headers.size(); i += 2)
		{
			String name = ((String) headers.get(i)).toLowerCase();
			String value = (String) headers.get(i + 1);
			int nameIndex = -1;
			// Scans from the highest index down, so nameIndex ends at the lowest index with the
			// name unless an exact name-value match is met first, which stops the scan.
			for (int s = STATIC.length - 1; s >= 0; s--)
			{
				if (STATIC[s][0].equals(name))
				{
					nameIndex = s;
					if (STATIC[s][1].equals(value))
					{
						break;
					}
				}
			}
			if (nameIndex >= 0 && STATIC[nameIndex][1].equals(value))
			{
				// Indexed field line from the static table: pattern 1, T bit 0x40, 6-bit index
				// prefix.
				writeInt(out, 0xC0, 6, nameIndex);
				continue;
			}
			if (nameIndex >= 0)
			{
				// Literal with static name reference: pattern 01, N bit clear, T bit 0x10, 4-bit
				// index prefix.
				writeInt(out, 0x50, 4, nameIndex);
			}
			else
			{
				// Literal name with a 3-bit length prefix and the Huffman bit clear.
				writeString(out, 0x20, 3, name);
			}
			// Value as a plain literal with a 7-bit length prefix and the Huffman bit clear.
			writeString(out, 0, 7, value);
		}
	}

	/**
	 * Reads block as a whole; a truncated block throws IndexOutOfBoundsException out of this
	 * method.
	 */
	public void decodeHeaders(byte[] block, Vector out, long streamId, FrameBuffer decoderStream)
	{
		FrameBuffer in = new FrameBuffer(block);
		long required = readInt(in, in.readByte(), 8);
		if (required != 0)
		{
			// Unwraps the encoded count: with maxCapacity 4096 there are 128 max entries and
			// fullRange 256; at insertCount 10 an encoded 11 gives maxValue 138 and required 0 *
			// 256 + 11 - 1 = 10.
			long fullRange = 2 * (maxCapacity / 32);
			long maxValue = insertCount() + maxCapacity / 32;
			required = maxValue / fullRange * fullRange + required - 1;
			if (required > maxValue)
			{
				required -= fullRange;
			}
		}
		int b = in.readByte();
		long delta = readInt(in, b, 7);
		// Sign bit set puts the base below the Required Insert Count: required 10, sign set, delta
		// 2 gives base 7.
		long base = (b & 0x80) != 0 ? required - delta - 1 : required + delta;
		while (in.remaining() > 0)
		{
			b = in.readByte();
			String[] entry;
			// Indexed field line; a dynamic relative index counts back from base, so index 0 is
			// absolute base - 1.
			if ((b & 0x80) != 0)
			{
				long index = readInt(in, b, 6);
				entry = (b & 0x40) != 0 ? staticEntry(index) : entry(base - 1 - index);
			}
			else if ((b & 0x40) != 0)
			{
				// Literal with name reference: 4-bit index and T bit 0x10; the N bit 0x20 is not
				// read.
				long index = readInt(in, b, 4);
				entry = new String[] { ((b & 0x10) != 0 ? staticEntry(index) : entry(base - 1 - index))[0], readString(in, in.readByte(), 7) };
			}
			else if ((b & 0x20) != 0)
			{
				// Literal with literal name: 3-bit name length, Huffman bit 0x08.
				entry = new String[] { readString(in, b, 3), readString(in, in.readByte(), 7) };
			}
			else if ((b & 0x10) != 0)
			{
				// Indexed field line with post-base index: absolute base + index.
				entry = entry(base + readInt(in, b, 4));
			}
			else
			{
				// Literal with post-base name reference, 3-bit index prefix.
				entry = new String[] { entry(base + readInt(in, b, 3))[0], readString(in, in.readByte(), 7) };
			}
			out.add(entry[0]);
			out.add(entry[1]);
		}
		if (required > 0)
		{
			// Section Acknowledgment for this stream, sent only when the section depended on
			// dynamic entries.
			write(decoderStream, 0x80, 7, streamId);
		}
	}

	/**	Applies the peer's encoder-stream instructions; an incomplete one stays in the buffer. */
	public void applyEncoderStream(FrameBuffer in, FrameBuffer decoderStream)
	{
		// Counts inserts and duplicates but not capacity changes, for the single Insert Count
		// Increment sent at the end.
		int inserted = 0;
		while (in.remaining() > 0)
		{
			// Restored if the bytes run out midway; an instruction is applied only after all its
			// bytes are read, so none is applied twice.
			int start = in.consumed();
			try
			{
				int b = in.readByte();
				if ((b & 0x80) != 0)
				{
					// Insert with name reference; relative index 0 is the newest entry.
					long index = readInt(in, b, 6);
					String name = ((b & 0x40) != 0 ? staticEntry(index) : entry(insertCount() - 1 - index))[0];
					insert(name, readString(in, in.readByte(), 7));
				}
				else if ((b & 0x40) != 0)
				{
					// Insert with literal name; for a 5-bit prefix the Huffman bit is 0x20.
					String name = readString(in, b, 5);
					insert(name, readString(in, in.readByte(), 7));
				}
				else if ((b & 0x20) != 0)
				{
					// Set Dynamic Table Capacity; insert(null, null) only evicts to fit the new
					// capacity.
					capacity = readInt(in, b, 5);
					insert(null, null);
					continue;
				}
				else
				{
					// Duplicate: re-inserts an existing entry as the newest.
					String[] entry = entry(insertCount() - 1 - readInt(in, b, 5));
					insert(entry[0], entry[1]);
				}
				inserted++;
			}
			catch (IndexOutOfBoundsException ex)
			{
				in.setOffset(start);
				break;
			}
		}
		if (inserted > 0)
		{
			// Insert Count Increment: pattern 00 with a 6-bit prefix.
			write(decoderStream, 0, 6, inserted);
		}
	}

	/**	Reads the peer's decoder-stream instructions; we never insert, so there is nothing to act on. */
	public void applyDecoderStream(FrameBuffer in)
	{
		while (in.remaining() > 0)
		{
			int start = in.consumed();
			try
			{
				int b = in.readByte();
				// Section Acknowledgment has a 7-bit prefix; the other two instructions have 6.
				readInt(in, b, (b & 0x80) != 0 ? 7 : 6);
			}
			catch (IndexOutOfBoundsException ex)
			{
				in.setOffset(start);
				break;
			}
		}
	}

	private long insertCount()
	{
		// Absolute index of the next insert: 3 dropped and 2 kept gives 5.
		return dropped + table.size();
	}

	/**	Adds an entry (none for null) and evicts the oldest ones beyond the capacity. */
	private void insert(String name, String value)
	{
		if (name != null)
		{
			table.add(new String[] { name, value });
		}
		// Sums the whole table on each call, counting each entry as name length plus value length
		// plus 32.
		long size = 0;
		for (String[] e : table)
		{
			size += e[0].length() + e[1].length() + 32;
		}
		// Evicts oldest first and counts each in dropped so absolute indices stay put; with
		// capacity 0 the table empties.
		while (size > capacity && !table.isEmpty())
		{
			String[] e = table.remove(0);
			size -= e[0].length() + e[1].length() + 32;
			dropped++;
		}
	}

	private String[] entry(long absolute)
	{
		// Rejects indices already evicted or not yet inserted.
		if (absolute < dropped || absolute >= insertCount())
		{
			throw new XmlException(0x200, "QPACK dynamic table has no entry " + absolute);
		}
		return table.get((int) (absolute - dropped));
	}

	private static String[] staticEntry(long index)
	{
		if (index >= STATIC.length)
		{
			throw new XmlException(0x200, "QPACK static table has no entry " + index);
		}
		return STATIC[(int) index];
	}

	/**	Reads a prefixed integer (RFC 7541 5.1) whose first byte b is already read. */
	private static long readInt(FrameBuffer in, int b, int prefix)
	{
		// Example with prefix 5: low bits 31 mean more follow, then 0x9A adds 26 and 0x0A adds 10
		// << 7, giving 31 + 26 + 1280 = 1337.
		long max = (1 << prefix) - 1;
		long value = b & max;
		if (value == max)
		{
			int shift = 0;
			do
			{
				b = in.readByte();
				value += (long) (b & 0x7F) << shift;
				shift += 7;
			}
			while ((b & 0x80) != 0);
		}
		return value;
	}

	private static String readString(FrameBuffer in, int b, int prefix)
	{
		// The length comes from the prefix integer; the Huffman flag is the bit just above the
		// prefix, 0x80 for a 7-bit prefix.
		byte[] bytes = in.readBytes((int) readInt(in, b, prefix));
		return (b & (1 << prefix)) != 0 ? huffmanDecode(bytes) : new String(bytes, StandardCharsets.ISO_8859_1);
	}

	private static void writeInt(ByteBuffer out, int flags, int prefix, long value)
	{
		int max = (1 << prefix) - 1;
		// A value equal to max does not fit the prefix: 31 with prefix 5 writes 0x1F then 0x00.
		if (value < max)
		{
			out.appendByte((byte) (flags | value));
			return;
		}
		out.appendByte((byte) (flags | max));
		for (value -= max; value >= 0x80; value >>>= 7)
		{
			out.appendByte((byte) (value & 0x7F | 0x80));
		}
		out.appendByte((byte) value);
	}

	private static void writeString(ByteBuffer out, int flags, int prefix, String text)
	{
		byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
		writeInt(out, flags, prefix, bytes.length);
		out.append(bytes);
	}

	private static void write(FrameBuffer out, int flags, int prefix, long value)
	{
		// Encodes into a ByteBuffer first, then copies its bytes to the FrameBuffer.
		ByteBuffer bytes = new ByteBuffer();
		writeInt(bytes, flags, prefix, value);
		out.writeBytes(bytes.array(), 0, bytes.length());
	}

	/**	Decodes canonical Huffman (RFC 7541 5.2); trailing padding bits are dropped. */
	static String huffmanDecode(byte[] bytes)
	{
		// Rebuilds the canonical tables on each call, starting with the number of codes per
		// length.
		int[] count = new int[31];
		for (int s = 0; s < 257; s++)
		{
			count[HUFFMAN_LENGTHS.charAt(s) - 'A' + 5]++;
		}
		int[] first = new int[31];
		int[] start = new int[31];
		// Each length's first code is the previous first code plus that length's count, shifted
		// left once; start is the slot of its first symbol.
		for (int len = 1, code = 0, index = 0; len <= 30; len++)
		{
			first[len] = code;
			start[len] = index;
			code = (code + count[len]) << 1;
			index += count[len];
		}
		int[] symbols = new int[257];
		int[] fill = start.clone();
		// Lists symbols by length, then by symbol value within a length, which is canonical order.
		for (int len = 5; len <= 30; len++)
		{
			for (int s = 0; s < 257; s++)
			{
				if (HUFFMAN_LENGTHS.charAt(s) - 'A' + 5 == len)
				{
					symbols[fill[len]++] = s;
				}
			}
		}
		StringBuilder out = new StringBuilder();
		int code = 0;
		int len = 0;
		for (byte b : bytes)
		{
			for (int bit = 7; bit >= 0; bit--)
			{
				// Bits are taken most significant first; a code is accepted when it falls among
				// the codes of its current length.
				code = (code << 1) | ((b >> bit) & 1);
				len++;
				int index = code - first[len];
				if (index >= 0 && index < count[len])
				{
					out.append((char) symbols[start[len] + index]);
					code = 0;
					len = 0;
				}
				else if (len == 30)
				{
					// No code is longer than 30 bits.
					throw new XmlException(0x200, "Bad Huffman code");
				}
			}
		}
		return out.toString();
	}
}
