// Stand-in for the host program's SAP data store: it opens its connection with a SID or logon
// values, and keeps the result sets registered on it by name.
package oz.dm.meta;

import java.util.Hashtable;

import oz.framework.sap.ISAPConnection;
import oz.framework.sap.SAPClientManager;
import oz.framework.sap.SAPResultSet;

public class OZSAPDataStore extends OZDataStore {
	private final ISAPConnection connection;
	private final SAPClientManager manager;
	private final String sid;
	private final String[] logon;
	private final Hashtable<String, SAPResultSet> resultSets = new Hashtable<String, SAPResultSet>();

	/** logon: system, user, password, language, host and system number, for a store without SID. */
	public OZSAPDataStore(ISAPConnection connection, SAPClientManager manager, String sid, String... logon) {
		this.connection = connection;
		this.manager = manager;
		this.sid = sid;
		this.logon = logon.length == 0 ? new String[6] : logon;
	}

	public void init() throws Exception {
		connection.setValue(manager, true, sid, logon[0], logon[1], logon[2], logon[3], logon[4], logon[5]);
	}

	public void free() {
		connection.release(sid);
	}

	public ISAPConnection getConnection() {
		return connection;
	}

	public void registResultSet(String name, SAPResultSet set) {
		resultSets.put(name, set);
	}

	public SAPResultSet getResultSet(String name) {
		return resultSets.get(name);
	}
}
