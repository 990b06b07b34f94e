/*
 * Classifies the os.name system property by substring, testing win, then mac, then linux, sunos or
 * bsd. A missing, empty or unmatched name gives an empty string.
 */
package CyriRex;

public class OsDetector {
	public static String getOsFamily() {
		String osName = SettingsUtil.getSystemProperty("os.name", null);
		if (osName == null || osName.length() == 0)
			return "";
		osName = osName.toLowerCase();
		if (osName.indexOf("win") > -1)
			return "Windows";
		if (osName.indexOf("mac") > -1)
			return "Mac";
		if (osName.indexOf("linux") > -1 || osName.indexOf("sunos") > -1 || osName.indexOf("bsd") > -1)
			return "Unix";
		return "";
	}
}
