/*
 * Holds the metadata and content of one tar entry: path, owner, group, modification time, sizes,
 * link target and a mode header built from three octal permission digits. Most members are plain
 * accessors; setMode validates and encodes permissions, setLevel also sets the flagged state,
 * getSize falls back to the file on disk, and openContentStream chooses between in-memory content
 * and an external source stream. clone copies the fields into a new entry.
 */
package CyriRex;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public class TarEntry extends Entry {

	public static byte[] encodeMode(byte[] input) {
		byte[] output = new byte[8];
		fillMode(input, output);
		return output;
	}

	/**
	 * Puts four fixed leading bytes first, the three input bytes at offsets 4 to 6 and a zero byte
	 * last; output needs at least 8 slots and input at least 3.
	 */
	public static void fillMode(byte[] input, byte[] output) {
		output[0] = 0x30;
		output[1] = 0x31;
		output[2] = 0x30;
		output[3] = 0x30;
		output[4] = input[0];
		output[5] = input[1];
		output[6] = input[2];
		output[7] = 0x00;
	}

	private boolean flagged = false;

	private int kind = 0;

	private String user = "";

	private long mtime = 0L;

	private String group = "";

	/**
	 * The value -1 marks the size as unset, which makes getSize look at the file on disk.
	 */
	private long declaredLength = -1L;

	private String path = "";

	private String linkTarget = "";

	private String prefix = "";

	private String userName = "";

	private int level = 0;

	private InputStream source = null;

	private boolean enabled = false;

	// Mode bytes built from the permission digits.
	private byte[] header = null;

	private int index = -1;

	private long fileSize = -1L;

	private long dataSize = 0L;

	private boolean finished = false;

	private boolean writable = true;

	private byte[] content = EMPTY_BYTES;

	// Stream over the content bytes, created on first use.
	private InputStream contentStream = null;

	private byte[] extraData = null;

	private byte[] extendedHeader = EMPTY_BYTES;

	private OutputStream sink = null;

	/**
	 * Starting from mode 644 means header is filled as soon as the entry exists.
	 */
	public TarEntry() {
		setMode("644");
	}

	public boolean isWritable() {
		return writable;
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public int getKind() {
		return kind;
	}

	public String getUser() {
		return user;
	}

	public long getMtime() {
		return mtime;
	}

	public String getGroup() {
		return group;
	}

	public long getDeclaredSize() {
		return declaredLength;
	}

	public int getIndex() {
		return index;
	}

	public long getDataSize() {
		return dataSize;
	}

	public String getPath() {
		return path;
	}

	/**
	 * A declared size wins whenever it is not -1, so a declared 0 returns 0 even if the file on
	 * disk is larger; otherwise the length of the file at path is returned, or -1 when no such
	 * file exists.
	 */
	public long getSize() {
		if (declaredLength != -1) {
			return declaredLength;
		}
		else {
			if (new File(path).exists()) {
				return new File(path).length();
			}
			else {
				return -1;
			}
		}
	}

	public int getLevel() {
		return level;
	}

	public String getLinkTarget() {
		return linkTarget;
	}

	public InputStream getSource() {
		return source;
	}

	public String getPrefix() {
		return prefix;
	}

	public boolean isEnabled() {
		return enabled;
	}

	// Returns the file permission as an octal number string.
	public String getModeString() {
		// Reads the three digit bytes that fillMode places at offsets 4 to 6 of the header.
		return SettingsUtil.readField(header, 4, 3);
	}

	public byte[] getHeader() {
		return header;
	}

	public byte[] getExtraData() {
		return extraData;
	}

	public String getUserName() {
		return userName;
	}

	public byte[] getContent() {
		return content;
	}

	public byte[] getExtendedHeader() {
		return extendedHeader;
	}

	public void setWritable(boolean value) {
		writable = value;
	}

	public void setFinished(boolean value) {
		finished = value;
	}

	public void setFlagged(boolean value) {
		flagged = value;
	}

	public void setKind(int value) {
		kind = value;
	}

	public void setUser(String value) {
		user = value;
	}

	public void setMtime(long value) {
		mtime = value;
	}

	public void setGroup(String value) {
		group = value;
	}

	public void setDeclaredSize(long value) {
		declaredLength = value;
	}

	public void setIndex(int value) {
		index = value;
	}

	public void setDataSize(long value) {
		dataSize = value;
	}

	public void setPath(String value) {
		path = value;
	}

	public void setFileSize(long value) {
		fileSize = value;
	}

	/**
	 * Level 1 clears flagged, levels 2 and 3 set it, and any other level leaves it as it was.
	 */
	public void setLevel(int value) {
		level = value;
		if (level == 1) {
			flagged = false;
		}
		if (level == 2) {
			flagged = true;
		}
		if (level == 3) {
			flagged = true;
		}
	}

	public void setLinkTarget(String value) {
		linkTarget = value;
	}

	public void setSource(InputStream value) {
		source = value;
	}

	public void setPrefix(String value) {
		// Null is stored as an empty string.
		prefix = ((value == null) ? "" : value);
	}

	public void setEnabled(boolean value) {
		enabled = value;
	}

	public void setHeader(byte[] value) {
		header = value;
	}

	// Sets the file permissions from a three digit octal number string (digits 0 to 7), as with Unix chmod.
	public void setMode(String input) {
		// The string must convert to exactly three bytes, each a digit 0 to 7: 644 passes, while
		// 64 or 648 throws error 129. header is assigned last, so a rejected string leaves the
		// previous mode in place.
		byte[] data = SettingsUtil.toBytes(input);

		// The input string must have 3 digits.
		if (data.length != 3) {
			throw new ParseException(129, "Invalid tar permissions format. Must be three digits from 0 to 7.");
		}

		// Check that the data contains only digits from 0 to 7.
		for (int index = 0; index < 3; index++) {
			if (data[index] < 0x30 || data[index] > 0x37) {
				throw new ParseException(129, "Invalid tar permissions format. Must be three digits from 0 to 7.");
			}
		}

		header = encodeMode(data);
	}

	public void setExtraData(byte[] value) {
		extraData = value;
	}

	public void setUserName(String value) {
		userName = value;
	}

	public void setContent(byte[] value) {
		content = value;
	}

	public void setExtendedHeader(byte[] value) {
		// Null is ignored and the old value kept, so getExtendedHeader never returns null.
		if (value != null) {
			extendedHeader = value;
		}
	}

	public String getExtendedHeaderString() {
		return SettingsUtil.toText(SettingsUtil.copyOf(8, extendedHeader));
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// The constructor first sets mode 644, which setHeader then replaces. setFlagged runs
		// after setLevel, so the copied flag wins over the one setLevel derives. Only header
		// passes through copyBytes; content, extended header, extra data and the source stream are
		// handed over as the same references, and contentStream is not carried over, so the new
		// entry builds its own.
		TarEntry newEntry = new TarEntry();
		newEntry.setKind(kind);
		newEntry.setUser(user);
		newEntry.setMtime(mtime);
		newEntry.setGroup(group);
		newEntry.setDeclaredSize(declaredLength);
		newEntry.setPath(path);
		newEntry.setFileSize(fileSize);
		newEntry.setSource(source);
		newEntry.setHeader(SettingsUtil.copyBytes(header));
		newEntry.setUserName(userName);
		newEntry.setLevel(level);
		newEntry.setPrefix(prefix);
		newEntry.setFlagged(flagged);
		newEntry.setContent(content);
		newEntry.setWritable(writable);
		newEntry.setFinished(finished);
		newEntry.setExtendedHeader(extendedHeader);
		newEntry.setLinkTarget(linkTarget);
		newEntry.setIndex(index);
		newEntry.setDataSize(dataSize);
		newEntry.setEnabled(enabled);
		newEntry.setExtraData(extraData);
		return newEntry;
	}

	/**
	 * With null or empty content the external source stream is returned. Otherwise one stream over
	 * content is created on the first call and returned again on later calls, so a second caller
	 * continues from where the previous reads stopped.
	 */
	InputStream openContentStream() {
		if (content == null || content.length <= 0) {
			return getSource();
		}
		else {
			if (contentStream == null) {
				contentStream = new ByteArrayInputStream(content);
			}
			return contentStream;
		}
	}

	public OutputStream getSink() {
		return sink;
	}
}
