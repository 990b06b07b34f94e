/*
 * Connection subclass that reports its product name and, after the base open step, replaces its
 * state with a fresh one in auto-commit mode. A static helper recognises URLs that mention the
 * product or its driver class, ignoring case.
 */
package CyriRex;

public class Dynamics365Connection extends BaseConnection
{
	public Dynamics365Connection(ConnectionProperties config)
	{
		super(config);
	}

	@Override
	public String getProductName()
	{
		return "Dynamics365";
	}

	@Override
	protected void onOpen(boolean connected)
		throws Exception
	{
		// The base open runs first, so initDefaults then replaces whatever state it left.
		super.onOpen(connected);

		initDefaults();
	}

	public static boolean isDynamics365Url(String url)
	{
		if (SettingsUtil.isEmpty(url))
			return false;

		return SettingsUtil.containsIgnoreCase(url, "Dynamics365") ||
			SettingsUtil.containsIgnoreCase(url, "cdata.jdbc.dynamics365.Dynamics365Driver");
	}

	private void initDefaults()
	{
		state = createState();
		state.autoCommit = true;
	}
}
