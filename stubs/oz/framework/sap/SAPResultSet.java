// Stand-in for the host program's base of SAP result sets.
package oz.framework.sap;

import oz.uds.OZMSIResultSet;

public abstract class SAPResultSet extends OZMSIResultSet {
}
