package CyriRex;

import java.util.ArrayList;

/**	The values bound to a statement's parameters, in order. */
public class ParamBindings extends ArrayList<BoundValue>
{
	/**	The value bound to a parameter named name ("@" and case ignored), or to the n-th "?" for the name n; else null. */
	BoundValue find(String name)
	{
		String key = name != null && name.startsWith("@") ? name.substring(1) : name;
		for (BoundValue v : this)
		{
			if (SettingsUtil.equalsIgnoreCase(v.getName(), key))
			{
				return v;
			}
		}
		int n = key != null && key.matches("[0-9]+") ? Integer.parseInt(key) : 0;
		return n > 0 && n <= size() ? get(n - 1) : null;
	}
}
