package oz.sap.jco;

/**
 * Names of the SAP client config file, whose properties are named "<SID>.<key>".
 */
public class OZSAPConst
{
	/**
	 * The keys that OZSAPClientManager reads after "<SID>.".
	 */
	private static final String[] KEYS = {
		"client",
		"user",
		"password",
		"language",
		"host",
		"sysno",
		"r3name",
		"group",
		"gwhost",
		"gwserv",
		"tpname",
		"tphost",
		"maxcnt",
		"initcnt",
		"timeout",
		"timeoutcheckperiod",
		"istrace",
		"doConnectionCheck",
		"user_encrypted",
		"password_encrypted"
	};

	/**
	 * Returns the SID that a config property belongs to: the part of its name before the last '.',
	 * or null when the name has no '.' or its key is not one that is read.
	 */
	public static String getSID(String propertyName)
	{
		// The last dot is used, so an SID may itself hold dots: "A.B.password_encrypted" gives
		// "A.B".
		int dot = propertyName.lastIndexOf('.');
		if (dot < 0) return null;
		String key = propertyName.substring(dot + 1);
		// A key outside KEYS gives null, as "DEV.color" does.
		for (int i = 0; i < KEYS.length; i++)
		{
			if (KEYS[i].equals(key)) return propertyName.substring(0, dot);
		}
		return null;
	}
}
