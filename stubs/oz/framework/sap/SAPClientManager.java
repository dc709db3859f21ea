// Stand-in for the host program's base of SAP client managers.
package oz.framework.sap;

import com.forcs.log4oz.OZLog;

import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public abstract class SAPClientManager {
	protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".SAPClientManager");
}
