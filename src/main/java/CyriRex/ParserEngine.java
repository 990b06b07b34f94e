package CyriRex;

import java.util.ArrayList;
import java.util.List;

/**
	The smallest engine CallbackDelegate drives. It keeps the entries added to it and reports each one to its
	callback: onStart(type), onName(type, text), onPair(lead, trail), onEnd(text), then onCount(entries so far).
	resolve(text) returns lead + text + trail of the latest entry with that text, or throws ParseException.
	The settings (enabled, name, mode, value, strict, level, timeout) are accepted and not used.
*/
public class ParserEngine
{
	public boolean initializing = false;
	private final ParserCallback callback;
	private final List<ParseEntry> entries = new ArrayList<ParseEntry>();

	public ParserEngine(ParserCallback callback, Object owner)
	{
		this.callback = callback;
	}

	public void setEnabled(boolean enabled)
	{
	}

	public void setName(String name)
	{
	}

	public void setMode(int mode)
	{
	}

	public void setValue(String value)
	{
	}

	public void setStrict(boolean strict)
	{
	}

	public void setLevel(int level)
	{
	}

	public void setTimeout(int timeout)
	{
	}

	public void add(ParseEntry entry) throws ParseException
	{
		entries.add(entry);
		callback.onStart(entry.type);
		callback.onName(entry.type, entry.text);
		callback.onPair(entry.lead, entry.trail);
		callback.onEnd(entry.text);
		callback.onCount(entries.size());
	}

	public String resolve(String text) throws ParseException
	{
		for (int i = entries.size() - 1; i >= 0; i--)
		{
			ParseEntry e = entries.get(i);
			if (e.text.equals(text))
			{
				return e.lead + e.text + e.trail;
			}
		}
		throw new ParseException("No entry for \"" + text + "\".");
	}
}
