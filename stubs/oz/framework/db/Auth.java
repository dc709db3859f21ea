// Stand-in for the host program's credential cipher, which is not rebuilt: denc hands the value on
// unchanged in element [1].
package oz.framework.db;

public class Auth {
	public static String[] denc(String value) {
		return new String[] { "", value };
	}
}
