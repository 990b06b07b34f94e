/*
 * Round-trip tests for the package's compression, archive-header and codec-settings code. Most
 * tests push seeded, repetitive ASCII text through a package class and check the result against an
 * independent implementation: the JDK's Inflater and Deflater, Commons Compress, xz for Java,
 * zip4j, a brute-force match search, or the system tar command. Because text() is seeded, every
 * run sees the same bytes and a failure reproduces exactly. log only prints sizes. The tests share
 * no state. The tar test needs a tar executable on the path and a file system that supports POSIX
 * permissions and symbolic links.
 */
package CyriRex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.apache.commons.compress.compressors.snappy.SnappyCompressorOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.LZMAOutputStream;

class CompressionTest
{
	/**	Text with many repeats, as the compressors see in practice. */
	static byte[] text(int size, long seed)
	{
		// A seeded Random picks the words, and about one separator in nine is a newline. The loop
		// overshoots size by at most one word.
		String[] words = {"select", "from", "presto", "catalog", "schema", "where", "a", "zz", "order by", "limit"};
		Random random = new Random(seed);
		StringBuilder sb = new StringBuilder();
		while (sb.length() < size)
		{
			sb.append(words[random.nextInt(words.length)]).append(random.nextInt(9) == 0 ? "\n" : " ");
		}
		// substring cuts the overshoot, so the result is exactly size bytes. The words are ASCII,
		// so the char count equals the byte count.
		return sb.substring(0, size).getBytes(StandardCharsets.US_ASCII);
	}

	static byte[] inflateRaw(byte[] data) throws IOException
	{
		// Inflater(true) expects raw deflate, with no zlib header or trailing checksum, so this
		// check also fails if a wrapper is written.
		return new InflaterInputStream(new ByteArrayInputStream(data), new Inflater(true)).readAllBytes();
	}

	static byte[] deflateRaw(byte[] data) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Closing the stream at the end of the try block finishes the deflate, so toByteArray
		// returns a complete raw stream at level 9.
		try (DeflaterOutputStream d = new DeflaterOutputStream(out, new Deflater(9, true)))
		{
			d.write(data);
		}
		return out.toByteArray();
	}

	static void log(String what, int in, int out)
	{
		System.out.println("CompressionTest: " + what + ": " + in + " bytes in, " + out + " bytes out");
	}

	/**
	 * First a plain deflate round trip. Then the same writer type encrypts a whole ZIP entry,
	 * which an unrelated library (zip4j) must open with the same password.
	 */
	@Test
	void deflateStreamWriterOutputInflatesAndDecryptsAsZipCrypto() throws Exception
	{
		byte[] data = text(20000, 1);
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		DeflateStreamWriter writer = new DeflateStreamWriter(new OutputTarget(plain));
		writer.setLevel(9);
		writer.deflateBuffer(data, 0, data.length);
		// finish runs before the check so that the final deflate block has been written to plain.
		writer.finish();
		assertArrayEquals(data, inflateRaw(plain.toByteArray()));
		log("deflate", data.length, plain.size());

		// A ZIP entry with the traditional cipher: 12-byte header ending in the CRC's high byte, then the data,
		// flushed half way.
		CRC32 crc = new CRC32();
		crc.update(data);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		writer = new DeflateStreamWriter(new OutputTarget(body));
		// zip4j decrypts the 12-byte header as part of the entry data, so the test expects
		// writeBytes to pass the header through the same key stream as the deflate output that
		// follows.
		writer.keyStream = new KeyStream("s3cret".getBytes(StandardCharsets.US_ASCII));
		byte[] header = new byte[12];
		new Random(2).nextBytes(header);
		// When decrypting, the last header byte is compared with the CRC's high byte to check the
		// password. That is why it is set from crc and not left random.
		header[11] = (byte) (crc.getValue() >>> 24);
		writer.writeBytes(header, 12);
		writer.deflateBuffer(data, 0, 7000);
		// The flush after 7000 bytes must push their compressed form into body. The assertion
		// below requires body to be past the 12 header bytes and still short of the finished
		// entry.
		writer.flush();
		int flushed = body.size();
		writer.deflateBuffer(data, 7000, data.length - 7000);
		writer.finish();
		assertTrue(flushed > 12 && flushed < body.size());

		// A local file header is written by hand, little-endian as ZIP requires: signature,
		// version 20, flag 1 (encrypted), method 8 (deflate), zero time and date, CRC, compressed
		// size, uncompressed size, name length 5 and extra length 0. The compressed size counts
		// the 12 header bytes. The 64 spare bytes cover the 30 fixed bytes plus the 5 name bytes.
		java.nio.ByteBuffer zip = java.nio.ByteBuffer.allocate(body.size() + 64).order(ByteOrder.LITTLE_ENDIAN);
		zip.putInt(0x04034b50).putShort((short) 20).putShort((short) 1).putShort((short) 8).putInt(0)
			.putInt((int) crc.getValue()).putInt(body.size()).putInt(data.length).putShort((short) 5).putShort((short) 0)
			.put("a.txt".getBytes(StandardCharsets.US_ASCII)).put(body.toByteArray());
		// zip.position() limits the input to the bytes actually written, because zip.array() is
		// larger.
		try (net.lingala.zip4j.io.inputstream.ZipInputStream in = new net.lingala.zip4j.io.inputstream.ZipInputStream(
			new ByteArrayInputStream(zip.array(), 0, zip.position()), "s3cret".toCharArray()))
		{
			assertEquals("a.txt", in.getNextEntry().getFileName());
			assertArrayEquals(data, in.readAllBytes());
		}
		log("deflate + ZipCrypto (zip4j decrypted)", data.length, body.size());
	}

	/**
	 * DeflateTask(true) compresses and DeflateTask(false) decompresses. The cast on each setStream
	 * picks the overload, so slot 0 is set once as a source and once as a sink.
	 */
	@Test
	void deflateTaskDeflatesAndInflatesItsStream() throws IOException
	{
		byte[] data = text(30000, 3);
		PipeStream in = new PipeStream("");
		in.write(data, 0, data.length);
		PipeStream packed = new PipeStream("");
		DeflateTask task = new DeflateTask(true);
		task.setStream(0, (ByteSource) in);
		task.setStream(0, (DataSink) packed);
		task.run();
		assertArrayEquals(data, inflateRaw(packed.toByteArray()));

		PipeStream out = new PipeStream("");
		task = new DeflateTask(false);
		// The inflating task reads back the same PipeStream that the first run filled.
		task.setStream(0, (ByteSource) packed);
		task.setStream(0, (DataSink) out);
		task.run();
		assertArrayEquals(data, out.toByteArray());
		log("DeflateTask deflate/inflate", data.length, packed.size());

		PipeStream bad = new PipeStream("");
		// The first byte 0xff sets BFINAL and block type 3. Deflate reserves that block type, so
		// inflating must fail at once.
		bad.write(new byte[] {(byte) 0xff, 1, 2, 3}, 0, 4);
		// Only the source is replaced, so the task still writes to out when it fails.
		task.setStream(0, (ByteSource) bad);
		assertThrows(ParseException.class, task::run);
	}

	static Folder folder(long... sizes)
	{
		// The folder has one packed stream at index 0 and one unpack size per coder, listed in
		// coder order. Callers add the coder specs.
		Folder folder = new Folder();
		folder.packedStreams.add(0);
		for (long size : sizes)
		{
			folder.unpackSizes.add(size);
		}
		return folder;
	}

	static CoderInfoTable packInfo()
	{
		// One default CoderInfo, for the single packed stream that folder() declares.
		CoderInfoTable table = new CoderInfoTable();
		table.add(new CoderInfo());
		return table;
	}

	static PipeStream decode(FolderDecoder decoder, Folder folder, byte[] packed)
	{
		// Each call decodes into a fresh PipeStream, so a failing decode leaves no output from an
		// earlier case behind.
		PipeStream out = new PipeStream("");
		decoder.decode(folder, packInfo(), new CryptoInfo(new ByteArrayInputStream(packed)), out);
		return out;
	}

	@Test
	void folderDecoderDecodesOneAndTwoCoderFolders() throws Exception
	{
		byte[] data = text(25000, 4);
		FolderDecoder decoder = new FolderDecoder();

		// One coder: BZip2, packed by Commons Compress.
		ByteArrayOutputStream bz = new ByteArrayOutputStream();
		try (BZip2CompressorOutputStream out = new BZip2CompressorOutputStream(bz))
		{
			out.write(data);
		}
		Folder folder = folder(data.length);
		// 0x040202 is the key that maps to BZip2, as compressionSettingsMapsMethodIds checks.
		folder.coderSpecs.add(CompressionSettings.forKey(0x040202L));
		assertArrayEquals(data, decode(decoder, folder, bz.toByteArray()).toByteArray());
		log("7z folder [BZip2]", bz.size(), data.length);

		// Two coders in 7z order: coder 1 (LZMA, xz for Java) reads the packed stream and feeds coder 0 (Deflate)
		// through a pipe; the unpack sizes are listed by coder.
		byte[] deflated = deflateRaw(data);
		LZMA2Options options = new LZMA2Options();
		options.setDictSize(1 << 16);
		ByteArrayOutputStream lz = new ByteArrayOutputStream();
		// The third argument false means no end marker. This constructor writes raw LZMA with no
		// .lzma header, so the decoder has to take the length from the unpack size
		// deflated.length.
		LZMAOutputStream lzma = new LZMAOutputStream(lz, options, false);
		lzma.write(deflated);
		lzma.finish();
		CompressionSettings lzmaSpec = CompressionSettings.forKey(0x030101L);
		// The 7z LZMA properties are the props byte followed by the dictionary size in 4
		// little-endian bytes. Here 0, 0, 1, 0 reads as 0x00010000, which is 1 << 16 and matches
		// setDictSize.
		lzmaSpec.payload = new byte[] {(byte) lzma.getProps(), 0, 0, 1, 0};
		Folder chain = folder(data.length, deflated.length);
		chain.coderSpecs.add(CompressionSettings.forKey(0x040108L));
		chain.coderSpecs.add(lzmaSpec);
		// reset drops the bind pairs of the previous folder. That is why the pair is added again
		// after each reset below.
		decoder.reset();
		decoder.addBindPair(1, 0, 0, 0);
		assertArrayEquals(data, decode(decoder, chain, lz.toByteArray()).toByteArray());
		log("7z folder [Deflate <- LZMA]", lz.size(), data.length);

		// Corrupt packed data: the coder's error, wrapped; for an encrypted folder the password error.
		byte[] corrupt = lz.toByteArray();
		// Forty bytes near the start of the LZMA data are overwritten, so decoding fails inside
		// the stream and not at the sizes.
		Arrays.fill(corrupt, 20, 60, (byte) 0x5a);
		decoder.reset();
		decoder.addBindPair(1, 0, 0, 0);
		XmlException ex = assertThrows(XmlException.class, () -> decode(decoder, chain, corrupt));
		assertNotNull(ex.getCause());
		chain.encrypted = true;
		decoder.reset();
		decoder.addBindPair(1, 0, 0, 0);
		assertEquals(105, assertThrows(XmlException.class, () -> decode(decoder, chain, corrupt)).getCode());

		// Too few unpack sizes for the coders.
		Folder shortSizes = folder(data.length);
		// Both coders are kept, but only one unpack size is listed, so the decoder must refuse the
		// folder.
		shortSizes.coderSpecs.addAll(chain.coderSpecs);
		decoder.reset();
		assertThrows(XmlException.class, () -> decode(decoder, shortSizes, lz.toByteArray()));
	}

	/**	Checks every findMatches result of a window against a direct search. */
	static void checkMatches(MatchFinder finder, byte[] data, int skipFrom, int skipCount, int minMatch, int exactFrom)
		throws IOException
	{
		// setStream and reset come first, so a finder reused on a new stream cannot report matches
		// into the old data. For each position the longest match is found by brute force, capped
		// at nice (32) and at the bytes left. The finder's pairs (length, distance - 1) must each
		// match byte for byte, with strictly rising lengths. From length exactFrom on, the last
		// pair must be the longest and nearest match.
		finder.setStream(new ByteArrayInputStream(data));
		finder.reset();
		// 600 ints leave room for 300 length/distance pairs.
		int[] matches = new int[600];
		int nice = 32;
		for (int pos = 0; pos < data.length; pos++)
		{
			if (pos == skipFrom)
			{
				finder.skipBytes(skipCount);
				// The loop's own pos++ adds the last skipped byte. With skipFrom 1000 and
				// skipCount 300, the next position searched is 1300.
				pos += skipCount - 1;
				continue;
			}
			int n = finder.findMatches(matches);
			int limit = Math.min(nice, data.length - pos);
			// With fewer than minMatch bytes left, for example 3 at the end of the data when
			// minMatch is 4, the finder must report nothing.
			if (limit < minMatch)
			{
				assertEquals(0, n);
				continue;
			}
			int best = 0;
			int bestDist = 0;
			// Distances are tried from 1 upward and only a strictly longer match replaces best, so
			// among equal lengths the nearest distance is kept.
			for (int dist = 1; dist <= pos; dist++)
			{
				int len = 0;
				// The compared ranges may overlap, as LZ77 allows. For example, at dist 1 a run of
				// equal bytes matches up to limit.
				while (len < limit && data[pos + len] == data[pos - dist + len])
				{
					len++;
				}
				if (len > best)
				{
					best = len;
					bestDist = dist;
				}
			}
			// Not even a 2-byte match exists here, so any pair the finder reports would be false.
			if (best < 2)
			{
				assertEquals(0, n, "at " + pos);
				continue;
			}
			for (int i = 0; i < n; i += 2)
			{
				int len = matches[i];
				// Distances are stored minus one, so matches[i + 1] == 0 means the byte just
				// before pos.
				int dist = matches[i + 1] + 1;
				assertTrue(i == 0 || len > matches[i - 2]);
				assertArrayEquals(Arrays.copyOfRange(data, pos - dist, pos - dist + len),
					Arrays.copyOfRange(data, pos, pos + len), "at " + pos);
			}
			if (best < exactFrom)
			{
				// Shorter matches come from hash heads, which a hash collision can overwrite.
				continue;
			}
			assertTrue(n > 0, "at " + pos);
			// The longest pair is the last one, since lengths rise along the array.
			assertEquals(best, matches[n - 2], "length at " + pos);
			assertEquals(bestDist, matches[n - 1] + 1, "distance at " + pos);
		}
	}

	@Test
	void matchFinderFindsLongestNearestMatchesWithBt4AndBt2() throws IOException
	{
		byte[] first = text(3000, 5);
		byte[] second = text(3000, 6);
		MatchFinder finder = new MatchFinder();
		finder.setLevel(4);
		// The same dictionary, nice and further sizes are used at levels 4 and 2. At level 2 (last
		// call below), a first argument of 1 << 30 is refused and setup returns false.
		assertTrue(finder.setup(1 << 16, 4096, 32, 274));
		checkMatches(finder, first, 1000, 300, 4, 4);
		// The same finder on a new stream.
		checkMatches(finder, second, 2000, 50, 4, 4);

		finder = new MatchFinder();
		finder.setLevel(2);
		assertTrue(finder.setup(1 << 16, 4096, 32, 274));
		// At level 2 every match of 2 bytes or more must be exact (exactFrom 2), while nothing is
		// expected when fewer than 3 bytes remain.
		checkMatches(finder, first, 500, 700, 3, 2);
		assertFalse(finder.setup(0x40000000, 4096, 32, 274));
	}

	@Test
	void lzWindowRebuildsSnappyBlockAndRefusesBadCopies() throws IOException
	{
		byte[] data = text(20000, 7);
		// A run of 60 equal bytes makes the compressor emit at least one copy that overlaps its
		// own output, which the count below requires.
		Arrays.fill(data, 100, 160, (byte) 'q');
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		// Commons Compress writes the raw Snappy block format: a varint length, then tagged
		// literals and copies.
		try (OutputStream out = new SnappyCompressorOutputStream(packed, data.length))
		{
			out.write(data);
		}
		byte[] in = packed.toByteArray();

		// The Snappy tag parser that drives the window (not in the repo).
		LzWindow window = new LzWindow();
		int p = 0;
		long length = 0;
		// The varint holds 7 bits per byte, low bits first, and a set high bit means another byte
		// follows. For example, 20000 is written as 0xA0 0x9C 0x01.
		for (int shift = 0; ; shift += 7)
		{
			length |= (long) (in[p] & 0x7f) << shift;
			if ((in[p++] & 0x80) == 0)
			{
				break;
			}
		}
		// The limit is the declared length, so the window refuses any output beyond it.
		window.extendLimit(length);
		int overlapping = 0;
		while (p < in.length)
		{
			int tag = in[p++] & 0xff;
			int len;
			int offset;
			// The low two tag bits select the element: 0 is a literal, 1 a copy with an 11-bit
			// offset, 2 a copy with a 2-byte offset, 3 a copy with a 4-byte offset.
			switch (tag & 3)
			{
				case 0:
					len = tag >>> 2;
					// Literal lengths 60 to 63 mean that 1 to 4 little-endian bytes follow,
					// holding the length minus one.
					if (len >= 60)
					{
						int extra = len - 59;
						len = 0;
						for (int i = 0; i < extra; i++)
						{
							len |= (in[p++] & 0xff) << (8 * i);
						}
					}
					len++;
					// appendChunk is offered all the remaining input. When it returns false,
					// appendBytes with exactly len bytes must succeed.
					if (!window.appendChunk(in, p, in.length - p, len))
					{
						assertTrue(window.appendBytes(in, p, len));
					}
					p += len;
					continue;
				case 1:
					// The length is 4 to 11, from three tag bits. The top three tag bits form the
					// high part of the 11-bit offset, above the next byte.
					len = 4 + ((tag >>> 2) & 7);
					offset = ((tag >>> 5) << 8) | (in[p++] & 0xff);
					break;
				case 2:
					len = (tag >>> 2) + 1;
					offset = (in[p] & 0xff) | (in[p + 1] & 0xff) << 8;
					p += 2;
					break;
				default:
					len = (tag >>> 2) + 1;
					offset = (in[p] & 0xff) | (in[p + 1] & 0xff) << 8 | (in[p + 2] & 0xff) << 16 | (in[p + 3] & 0xff) << 24;
					p += 4;
			}
			// An offset smaller than the length repeats bytes still being written. For example,
			// offset 1 with length 60 repeats one byte 60 times.
			overlapping += offset < len ? 1 : 0;
			assertTrue(window.copyMatch(offset, len));
		}
		assertTrue(overlapping > 0);
		byte[] out = new byte[window.available()];
		// Asking for 10 bytes more than available must return only the bytes held.
		assertEquals(out.length, window.readInto(out, 0, out.length + 10));
		assertArrayEquals(data, out);
		log("Snappy block through LzWindow", in.length, out.length);

		// A copy from before the start or from the write position itself, and output past the limit, are refused.
		window = new LzWindow();
		window.extendLimit(30);
		assertTrue(window.appendBytes("abcdefgh".getBytes(StandardCharsets.US_ASCII), 0, 8));
		// With 8 bytes held, offset 9 points before the start and offset 0 is the write position.
		// Offset 8 with length 20 repeats the 8 bytes to a total of 28. After that, 4 more bytes
		// would make 32, past the limit of 30.
		assertFalse(window.copyMatch(9, 4));
		assertFalse(window.copyMatch(0, 4));
		assertTrue(window.copyMatch(8, 20));
		assertFalse(window.copyMatch(2, 4));
		assertFalse(window.appendBytes(new byte[4], 0, 4));
		byte[] got = new byte[28];
		window.readInto(got, 0, 28);
		assertEquals("abcdefghabcdefghabcdefghabcd", new String(got, StandardCharsets.US_ASCII));
	}

	static void put(byte[] block, int offset, String value)
	{
		byte[] bytes = value.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(bytes, 0, block, offset, bytes.length);
	}

	/**	A ustar header block from the entry, its mode field as the entry encodes it. */
	static byte[] ustarHeader(TarEntry entry, char type)
	{
		// Fields sit at their ustar offsets. uid 0001750 and gid 0000062 are octal (1000 and 50).
		// The checksum field holds eight spaces while every unsigned byte is summed, then six
		// octal digits and a NUL overwrite it, leaving byte 155 as a space. The size is clamped at
		// zero before formatting.
		byte[] h = new byte[512];
		put(h, 0, entry.getPath());
		// The entry's 8-byte mode field is copied as the entry encodes it, so tar's listing shows
		// what TarEntry wrote.
		System.arraycopy(entry.getHeader(), 0, h, 100, 8);
		put(h, 108, "0001750\0" + "0000062\0" + String.format("%011o\0%011o\0        %c", Math.max(0, entry.getSize()),
			entry.getMtime(), type));
		put(h, 157, entry.getLinkTarget());
		put(h, 257, "ustar\0" + "00");
		put(h, 265, entry.getUser());
		put(h, 297, entry.getGroup());
		put(h, 345, entry.getPrefix());
		int sum = 0;
		for (byte b : h)
		{
			sum += b & 0xff;
		}
		put(h, 148, String.format("%06o\0", sum));
		return h;
	}

	static String run(Path dir, String... command) throws Exception
	{
		// TZ=UTC makes the times in the tar listing independent of the machine's zone. Merging
		// stderr into the output puts tar's message into the exit-code assertion.
		ProcessBuilder pb = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true);
		pb.environment().put("TZ", "UTC");
		Process process = pb.start();
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, process.waitFor(), out);
		return out;
	}

	static long octal(byte[] block, int offset, int length)
	{
		// tar pads numeric fields, so the text is trimmed and parsed in base 8. For example,
		// 00000000026 gives 22, the content length here.
		return Long.parseLong(SettingsUtil.readField(block, offset, length).trim(), 8);
	}

	@Test
	void tarEntryHeaderReadByGnuTarAndRealTarHeaderReadBack(@TempDir Path dir) throws Exception
	{
		byte[] content = "select 1 from presto;\n".getBytes(StandardCharsets.US_ASCII);
		TarEntry file = new TarEntry();
		assertEquals("644", file.getModeString());
		file.setMode("750");
		// The mode field stores the octal permissions after the regular-file bits 0100, as seven
		// digits and a NUL.
		assertArrayEquals("0100750\0".getBytes(StandardCharsets.US_ASCII), file.getHeader());
		file.setPrefix("docs");
		file.setPath("query.sql");
		file.setUser("alice");
		file.setGroup("staff");
		file.setMtime(1620284880L);
		file.setContent(content);
		file.setDeclaredSize(content.length);
		assertEquals(content.length, file.getSize());
		// The link starts as a clone, so it keeps the owner, group, prefix and mtime. Only the
		// path and target change, and its size is 0, as a symlink carries no data.
		TarEntry link = (TarEntry) file.clone();
		link.setPath("latest.sql");
		link.setLinkTarget("docs/query.sql");
		link.setDeclaredSize(0);

		ByteArrayOutputStream tar = new ByteArrayOutputStream();
		tar.write(ustarHeader(file, '0'));
		tar.write(file.openContentStream().readAllBytes());
		// The 22 content bytes are padded to a full 512-byte block. The two zero blocks written
		// below end the archive.
		tar.write(new byte[512 - content.length]);
		tar.write(ustarHeader(link, '2'));
		tar.write(new byte[1024]);
		Files.write(dir.resolve("made.tar"), tar.toByteArray());
		// replaceAll collapses tar's column padding to single spaces, so only the fields are
		// compared.
		assertEquals("-rwxr-x--- alice/staff " + content.length + " 2021-05-06 07:08 docs/query.sql\n"
			+ "lrwxr-x--- alice/staff 0 2021-05-06 07:08 docs/latest.sql -> docs/query.sql\n",
			run(dir, "tar", "-tvf", "made.tar").replaceAll(" +", " "));
		assertEquals("select 1 from presto;\n", run(dir, "tar", "-xOf", "made.tar", "docs/query.sql"));
		log("tar written from TarEntry, listed by GNU tar", content.length, tar.size());

		// A real archive from GNU tar, its headers read into TarEntry.
		Path real = Files.createDirectory(dir.resolve("real"));
		Files.write(real.resolve("notes.txt"), content);
		Files.setPosixFilePermissions(real.resolve("notes.txt"), PosixFilePermissions.fromString("rw-r-----"));
		Files.createSymbolicLink(real.resolve("link"), real.resolve("notes.txt").getFileName());
		// Owner, group and mtime are fixed on the command line, so the headers read back are the
		// same on every machine.
		run(real, "tar", "--format=ustar", "--owner=bob:1001", "--group=dev:50", "--mtime=@1620284880", "-cf",
			"../real.tar", "notes.txt", "link");
		byte[] archive = Files.readAllBytes(dir.resolve("real.tar"));
		TarEntry[] entries = new TarEntry[2];
		// Each entry starts 1024 bytes after the last: the file takes its header plus one data
		// block, and the link after it needs only its header.
		for (int i = 0, offset = 0; i < 2; i++, offset += 1024)
		{
			TarEntry entry = new TarEntry();
			entry.setPath(SettingsUtil.readField(archive, offset, 100));
			entry.setHeader(Arrays.copyOfRange(archive, offset + 100, offset + 108));
			entry.setDeclaredSize(octal(archive, offset + 124, 12));
			entry.setMtime(octal(archive, offset + 136, 12));
			entry.setLinkTarget(SettingsUtil.readField(archive, offset + 157, 100));
			entry.setUser(SettingsUtil.readField(archive, offset + 265, 32));
			entry.setGroup(SettingsUtil.readField(archive, offset + 297, 32));
			entry.setIndex(i);
			entries[i] = entry;
		}
		assertEquals("notes.txt", entries[0].getPath());
		// The rw-r----- permissions read back from the raw mode field give "640".
		assertEquals("640", entries[0].getModeString());
		assertEquals(content.length, entries[0].getSize());
		assertEquals(1620284880L, entries[0].getMtime());
		assertEquals("bob", entries[0].getUser());
		assertEquals("dev", entries[0].getGroup());
		TarEntry copy = (TarEntry) entries[1].clone();
		assertEquals("link", copy.getPath());
		assertEquals("notes.txt", copy.getLinkTarget());
		assertEquals(1, copy.getIndex());
		log("GNU tar headers read into TarEntry", archive.length, 2);

		// "7550" has four digits and "685" holds 8, which is not an octal digit. setMode rejects
		// both with code 129.
		assertEquals(129, assertThrows(ParseException.class, () -> file.setMode("7550")).getCode());
		assertEquals(129, assertThrows(ParseException.class, () -> file.setMode("685")).getCode());
	}

	@Test
	void compressionSettingsMapsMethodIds()
	{
		// A new CompressionSettings defaults to LZMA. A key with no known codec falls back to its
		// hex digits, as with 0x4f7777.
		assertEquals("LZMA", new CompressionSettings().codec);
		assertEquals("Deflate", CompressionSettings.forKey(0x040108L).codec);
		assertEquals("BZip2", CompressionSettings.forKey(0x040202L).codec);
		assertEquals("7zAES", CompressionSettings.forKey(0x06F10701L).codec);
		assertEquals("4f7777", CompressionSettings.forKey(0x4f7777L).codec);
	}
}
