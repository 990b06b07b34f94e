package CyriRex;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**	The statement kinds a data source supports, by lower-case name. */
public class Capabilities
{
	private final Set<String> supported;

	public Capabilities(String... supported)
	{
		this.supported = new HashSet<String>(Arrays.asList(supported));
	}

	public boolean supports(String capability)
	{
		return supported.contains(capability);
	}
}
