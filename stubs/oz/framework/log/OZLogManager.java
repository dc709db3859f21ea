// Stand-in for the host program's log manager.
package oz.framework.log;

import com.forcs.log4oz.OZLog;

public class OZLogManager {
	public static OZLog getLogger(String name) {
		return new OZLog(name);
	}
}
