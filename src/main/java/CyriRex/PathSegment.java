package CyriRex;

import java.util.ArrayList;
import java.util.List;

/**
	A cursor over the steps of a path such as "/a/b[@k='x/y']/c[2]"; getName() returns the current step and moves on.
	A '/' inside brackets or quotes does not split.
*/
class PathSegment
{
	private final List<String> steps = new ArrayList<String>();
	private int position = 0;

	PathSegment(String path)
	{
		int depth = 0, start = 0;
		char quote = 0;
		// The loop runs one past the end and treats that as a '/', so the last step is stored.
		for (int i = 0; i <= path.length(); i++)
		{
			char c = i < path.length() ? path.charAt(i) : '/';
			if (quote != 0)
			{
				// Inside quotes only the same quote character closes them, so brackets and slashes
				// there are plain text.
				quote = c == quote ? 0 : quote;
			}
			else if (c == '\'' || c == '"')
			{
				quote = c;
			}
			else if (c == '[' || c == ']')
			{
				depth += c == '[' ? 1 : -1;
			}
			else if (c == '/' && depth == 0)
			{
				// Empty steps, as from a leading '/' or from '//', are dropped.
				if (i > start)
				{
					steps.add(path.substring(start, i));
				}
				start = i + 1;
			}
		}
	}

	public String getName()
	{
		// Past the last step this returns the empty text and does not throw.
		return position < steps.size() ? steps.get(position++) : "";
	}

	public boolean hasMore()
	{
		return position < steps.size();
	}
}
