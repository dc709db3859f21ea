package oz.sap.jco;

/**
 * String helpers of the connector.
 */
public class OZStringUtil
{
	/**
	 * Null counts as empty, so callers need no separate null check.
	 */
	public static boolean isNullOrEmpty(String s)
	{
		return s == null || s.length() == 0;
	}
}
