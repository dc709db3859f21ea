// Stand-in for the host program's version class: the prefix of its logger names.
package oz.version;

public class OZSERVERFRAMEWORKVER {
	public static String getLogVer() {
		return "oz";
	}
}
