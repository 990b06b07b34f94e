/*
 * Keeps a growing output buffer. Bytes arrive either as literal runs (appendBytes, appendChunk) or
 * as copies of earlier output at a back offset (copyMatch), and readers drain them in order
 * through readInto. writePos marks the end of written data and readPos the next byte to read.
 * writeLimit starts at 0 and caps every write, so extendLimit must be called before any write can
 * succeed.
 */
package CyriRex;

public class LzWindow {
	/**
	 * minMatch raises the count appendChunk needs; slack is the extra room copyMatch wants before
	 * it uses copyLoop.
	 */
	static int minMatch = 5;

	static int slack = 10;

	private long windowStart;

	private long writePos;

	private long writeLimit;

	private long readPos = 0;

	ByteBuffer buffer = new ByteBuffer();

	/**
	 * The limit is relative to the current write position: writePos 100 and extendIn 50 allow
	 * writes up to 150.
	 */
	public void extendLimit(long extendIn) {
		this.writeLimit = this.writePos + extendIn;
	}

	public int available() {
		return (int) (this.writePos - this.readPos);
	}

	public int readInto(byte[] buf, int offset, int count) {
		// Reads stop at writePos, so the returned count may be smaller than requested, and it is 0
		// when nothing is unread.
		int endReadPos = (int) (this.readPos + count);
		if (endReadPos > this.writePos)
			endReadPos = (int) this.writePos;
		byte[] subBuf = this.buffer.slice((int) this.readPos, endReadPos);
		System.arraycopy(subBuf, 0, buf, offset, subBuf.length);
		this.readPos += subBuf.length;
		return subBuf.length;
	}

	public boolean appendBytes(byte[] b, int offset, int count) {
		int position = (int) this.writePos;
		// The whole write is refused, leaving the state unchanged, if it would pass writeLimit.
		if (this.writeLimit - position < count)
			return false;
		writeAt(position, b, offset, count);
		this.writePos = (position + count);
		return true;
	}

	private static void copyLoop(byte[] src, int srcOffset, byte[] dest, int destOffset, int count) {
		for (int i = 0; i < count; i++)
			dest[destOffset + i] = src[srcOffset + i];
	}

	private void writeAt(int position, byte[] b, int offset, int count) {
		for (int i = 0; i < count; i++) {
			byte bt = b[offset + i];
			// Bytes inside the buffer are overwritten, which matters because the fast paths write
			// ahead of writePos; bytes past its end are appended.
			if (position + i >= this.buffer.length()) {
				this.buffer.appendByte(bt);
			} else {
				this.buffer.array()[position + i] = bt;
			}
		}
	}

	public LzWindow() {
		this.windowStart = 0L;
		this.writePos = 0L;
	}

	public boolean copyMatch(int offset, int count) {
		int position = (int) this.writePos;
		long available = this.writeLimit - position;
		assert position >= this.windowStart;
		// The offset must be positive and may reach no further back than the window start.
		if (offset <= 0 || position - this.windowStart < offset)
			return false;
		// Short matches with an offset of 8 or more copy a fixed 16 bytes in two 8-byte reads,
		// each taken from bytes already written. writePos still moves by only count, and later
		// writes overwrite the surplus; this path needs 16 bytes of room before writeLimit.
		if (count <= 16 && offset >= 8 && available >= 16L) {
			byte[] buf = new byte[8];
			copy8(this.buffer.array(), position - offset, buf, 0);
			writeAt(position, buf, 0, buf.length);
			copy8(this.buffer.array(), position - offset + 8, buf, 0);
			writeAt(position + 8, buf, 0, buf.length);
		} else {
			byte[] buf = this.buffer.array();
			// Zero-fills the buffer so that position plus count lies inside it before copying in
			// place.
			int newCapacity = position + count - this.buffer.length();
			if (newCapacity > 0) {
				this.buffer.appendAll(new byte[newCapacity]);
				buf = this.buffer.array();
			}
			// Both loops copy forward one byte at a time, so an offset smaller than count repeats
			// a pattern: offset 1 with count 4 repeats the last byte four times.
			if (available >= (count + slack)) {
				copyLoop(buf, position - offset, buf, position, count);
			} else if (available >= count)
				copyOverlap(buf, position - offset, buf, position, count);
			else {
				return false;
			}
		}
		this.writePos = (position + count);
		return true;
	}

	static void copyOverlap(byte[] src, int srcOffset, byte[] dest, int destOffset, int count) {
		assert count > 0;
		do {
			dest[destOffset++] = src[srcOffset++];
		} while (--count > 0);
	}

	/**
	 * Used only as a fast path, when fragmentChunkSize is at most 16, count is at least 16 +
	 * minMatch and 16 bytes of room remain. It copies 16 bytes but advances writePos by
	 * fragmentChunkSize; otherwise nothing is written and false is returned.
	 */
	public boolean appendChunk(byte[] buf, int offset, int count, int fragmentChunkSize) {
		int position = (int) this.writePos;
		long available = this.writeLimit - position;
		if (fragmentChunkSize <= 16 && count >= 16 + minMatch && available >= 16L) {
			byte[] tmp = new byte[8];
			copy8(buf, offset, tmp, 0);
			writeAt(position, tmp, 0, tmp.length);
			copy8(buf, offset + 8, tmp, 0);
			writeAt(position + 8, tmp, 0, tmp.length);
			this.writePos = (position + fragmentChunkSize);
			return true;
		}
		return false;
	}

	private static void copy8(byte[] src, int offset1, byte[] dst, int offset2) {
		System.arraycopy(src, offset1, dst, offset2, 8);
	}
}
