// Stand-in for the host program's result set with a name and detail sets; the host reads it back
// through the members below.
package oz.uds;

import java.sql.ResultSetMetaData;
import java.util.Vector;

public abstract class OZMSIResultSet {
	private String name;
	private final Vector<OZMSIResultSet> details = new Vector<OZMSIResultSet>();

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addDetailResultSet(OZMSIResultSet detail) {
		details.add(detail);
	}

	public Vector<OZMSIResultSet> getDetailResultSets() {
		return details;
	}

	public abstract boolean next();

	public abstract String getString(int column);

	public abstract ResultSetMetaData getMetaData();
}
