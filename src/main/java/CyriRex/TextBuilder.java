package CyriRex;

/**	A mutable text buffer with the editing steps the path parsers use. */
class TextBuilder
{
	private final StringBuilder text = new StringBuilder();

	public void clear()
	{
		text.setLength(0);
	}

	public String getText()
	{
		return text.toString();
	}

	public int length()
	{
		return text.length();
	}

	public void setText(String value)
	{
		clear();
		// A null value leaves the text empty.
		append(value);
	}

	public void append(String value)
	{
		if (value != null)
		{
			text.append(value);
		}
	}

	public boolean startsWith(String value)
	{
		return getText().startsWith(value);
	}

	public boolean endsWith(String value)
	{
		return getText().endsWith(value);
	}

	/**	The index of the first occurrence, or -1. */
	public int find(String value)
	{
		return text.indexOf(value);
	}

	public int indexOf(char c) { return find(String.valueOf(c)); }

	/**	Keeps the characters from start up to (not including) end. */
	public void keepRange(int start, int end)
	{
		// Indexes out of range throw StringIndexOutOfBoundsException.
		setText(text.substring(start, end));
	}

	public void keepFrom(int start)
	{
		setText(text.substring(start));
	}

	public void trim()
	{
		setText(getText().trim());
	}

	/**	Removes one c from each end, where there is one. */
	public void strip(char c)
	{
		// The end is checked first, so a lone "c" is removed once and the text becomes empty.
		// "\"a\"" stripped of '"' gives "a".
		if (length() > 0 && text.charAt(length() - 1) == c)
		{
			text.setLength(length() - 1);
		}
		if (length() > 0 && text.charAt(0) == c)
		{
			text.deleteCharAt(0);
		}
	}

	/**	The text as an int, or 0 when it is not one. */
	public int toInt()
	{
		int[] value = new int[1];
		// Text that is not an int also gives 0, so it reads the same as "0".
		return NumberUtils.tryParseInt(getText().trim(), value) ? value[0] : 0;
	}

	public boolean isEqualTo(String value)
	{
		return getText().equals(value);
	}
}
