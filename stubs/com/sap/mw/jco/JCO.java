// Stand-in for SAP JCo 2's client library: clients, pools, repositories, and functions with their
// parameter records, kept in memory. Clients run their functions on the stand-in SAP system's
// function modules in FunctionModule.java, in this process; it takes any logon.
package com.sap.mw.jco;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class JCO {
	public static final int TYPE_CHAR = 0, TYPE_DATE = 1, TYPE_BCD = 2, TYPE_TIME = 3, TYPE_BYTE = 4, TYPE_TABLE = 5,
			TYPE_NUM = 6, TYPE_FLOAT = 7, TYPE_INT = 8, TYPE_INT2 = 9, TYPE_INT1 = 10, TYPE_STRUCTURE = 17,
			TYPE_STRING = 29, TYPE_XSTRING = 30;

	public static String getTypeAsString(int type) {
		switch (type) {
		case TYPE_STRUCTURE:
			return "STRUCTURE";
		case TYPE_STRING:
			return "STRING";
		case TYPE_XSTRING:
			return "XSTRING";
		default:
			return "CHAR DATE BCD TIME BYTE TABLE NUM FLOAT INT INT2 INT1".split(" ")[type];
		}
	}

	public static Client createClient(String client, String user, String password, String language, String ashost,
			String sysnr) {
		// The password is dropped and never checked, unlike JCo, whose connect logs on with it;
		// the application server host is also used as the host that connect needs.
		return new Client(ashost, client, user, language, ashost, null, sysnr, null);
	}

	public static Client createClient(String client, String user, String password, String language, String mshost,
			String r3name, String group) {
		return new Client(mshost, client, user, language, null, mshost, null, group);
	}

	public static Client createClient(String client, String user, String password, String language, String ashost,
			String sysnr, String gwhost, String gwserv) {
		// The gateway host and service are ignored here, so this gives the same client as the
		// six-argument form.
		return createClient(client, user, password, language, ashost, sysnr);
	}

	public static Client createClient(String gwhost, String gwserv, String tpname) {
		// Only the gateway host is kept, as the host that connect needs; the service and program
		// name are ignored, and the client has no logon values.
		return new Client(gwhost, null, null, null, null, null, null, null);
	}

	public static Client createClient(String gwhost, String gwserv, String tpname, String tphost) {
		return createClient(gwhost, gwserv, tpname);
	}

	public static PoolManager createPoolManager(String name) {
		return new PoolManager();
	}

	public static Repository createRepository(String name, String poolName, PoolManager manager) {
		// The name, pool name and manager are ignored, and the metadata comes from the in-process
		// modules, whereas a JCo repository looks functions up in the SAP system through the pool.
		return new Repository(name, null);
	}

	public static Repository createRepository(String name, Client client) {
		return new Repository(name, client);
	}

	public static class Exception extends RuntimeException {
		public Exception(String msg) {
			super(msg);
		}
	}

	public static class Client {
		private final String host, client, user, language, ashost, mshost, sysnr, group;
		private boolean connected;
		Pool pool;

		Client(String host, String client, String user, String language, String ashost, String mshost, String sysnr,
				String group) {
			this.host = host;
			this.client = client;
			this.user = user;
			this.language = language;
			this.ashost = ashost;
			this.mshost = mshost;
			this.sysnr = sysnr;
			this.group = group;
		}

		Client copy() {
			return new Client(host, client, user, language, ashost, mshost, sysnr, group);
		}

		public void connect() {
			if (host == null || host.length() == 0) throw new Exception("no host to connect to");
			connected = true;
		}

		public void disconnect() {
			connected = false;
		}

		public void execute(Function function) {
			if (!connected) throw new Exception("client is not connected");
			FunctionModule.execute(function);
		}

		public boolean isPooled() {
			return pool != null;
		}

		public String getClient() { return client; }
		public String getUser() { return user; }
		public String getLanguage() { return language; }
		public String getASHost() { return ashost; }
		public String getMSHost() { return mshost; }
		public String getSystemNumber() { return sysnr; }
		public String getGroup() { return group; }
	}

	public static class Pool {
		private final String name;
		private final int max;
		private final Client logon;
		private int used, maxUsed;
		private long connectionTimeout, timeoutCheckPeriod;
		private boolean trace;

		Pool(String name, int max, Client logon) {
			this.name = name;
			this.max = max;
			this.logon = logon;
		}

		Client take() {
			// Fails at once when all connections are in use, where a JCo pool can wait for one to
			// be released.
			if (used >= max) throw new Exception("all " + max + " connections of pool " + name + " are in use");
			// Every take builds and connects a fresh copy of the logon client instead of reusing a
			// released one.
			Client client = logon.copy();
			client.connect();
			client.pool = this;
			maxUsed = Math.max(maxUsed, ++used);
			return client;
		}

		public String getName() { return name; }
		public int getMaxConnections() { return max; }
		public int getMaxPoolSize() { return max; }
		public int getNumUsed() { return used; }
		public int getMaxUsed() { return maxUsed; }
		public long getConnectionTimeout() { return connectionTimeout; }
		public void setConnectionTimeout(long timeout) { connectionTimeout = timeout; }
		public long getTimeoutCheckPeriod() { return timeoutCheckPeriod; }
		public void setTimeoutCheckPeriod(long period) { timeoutCheckPeriod = period; }
		/**
		 * The flag is stored but has no effect in this stub.
		 */
		public void setTrace(boolean trace) { this.trace = trace; }
	}

	public static class PoolManager {
		private final Hashtable<String, Pool> pools = new Hashtable<String, Pool>();

		public void addClientPool(String name, int max, String client, String user, String password, String language,
				String ashost, String sysnr) {
			pools.put(name, new Pool(name, max, createClient(client, user, password, language, ashost, sysnr)));
		}

		public void addClientPool(String name, int max, String client, String user, String password, String language,
				String mshost, String r3name, String group) {
			pools.put(name, new Pool(name, max, createClient(client, user, password, language, mshost, r3name, group)));
		}

		public void addClientPool(String name, int max, String client, String user, String password, String language,
				String ashost, String sysnr, String gwhost, String gwserv) {
			pools.put(name, new Pool(name, max, createClient(client, user, password, language, ashost, sysnr, gwhost, gwserv)));
		}

		public void addClientPool(String name, int max, String gwhost, String gwserv, String tpname) {
			pools.put(name, new Pool(name, max, createClient(gwhost, gwserv, tpname)));
		}

		public void addClientPool(String name, int max, String gwhost, String gwserv, String tpname, String tphost) {
			pools.put(name, new Pool(name, max, createClient(gwhost, gwserv, tpname, tphost)));
		}

		public Pool getPool(String name) {
			return pools.get(name);
		}

		public void removeClientPool(String name) {
			pools.remove(name);
		}

		/** Null when there is no such pool. */
		public Client getClient(String name) {
			Pool pool = getPool(name);
			return pool == null ? null : pool.take();
		}

		public void releaseClient(Client client) {
			// Only the use count drops; the client stays connected and is not handed back for
			// reuse, unlike a JCo pool, which keeps it for the next getClient.
			client.pool.used--;
		}
	}

	public static class Repository implements IRepository {
		public Repository(String name, Client client) {
		}

		/** Null for a function the SAP system does not have. */
		public IFunctionTemplate getFunctionTemplate(String name) {
			return FunctionModule.get(name);
		}
	}

	public static class Function {
		final String name;
		private final ParameterList imports, exports, tables;

		Function(String name, ParameterList imports, ParameterList exports, ParameterList tables) {
			this.name = name;
			this.imports = imports;
			this.exports = exports;
			this.tables = tables;
		}

		public ParameterList getImportParameterList() { return imports; }
		public ParameterList getExportParameterList() { return exports; }
		public ParameterList getTableParameterList() { return tables; }
	}

	/** The fields of a record; a table or structure field has its own. */
	static class MetaData implements IMetaData {
		final String name;
		final int type;
		private final List<String> names = new ArrayList<String>();
		private final List<Integer> types = new ArrayList<Integer>();
		private final List<MetaData> subs = new ArrayList<MetaData>();

		MetaData(String name, int type) {
			this.name = name;
			this.type = type;
		}

		MetaData add(String field, int type) {
			names.add(field);
			types.add(type);
			subs.add(null);
			return this;
		}

		MetaData add(MetaData sub) {
			add(sub.name, sub.type);
			subs.set(subs.size() - 1, sub);
			return this;
		}

		public int getFieldCount() { return names.size(); }
		public String getName(int i) { return names.get(i); }
		public int getType(int i) { return types.get(i); }
		public String getTypeAsString(int i) { return JCO.getTypeAsString(getType(i)); }

		int index(String field) {
			int i = names.indexOf(field);
			if (i < 0) throw new Exception("no field " + field + " in " + name);
			return i;
		}

		Object[] newRow() {
			Object[] row = new Object[names.size()];
			for (int i = 0; i < row.length; i++) {
				int type = getType(i);
				row[i] = type == TYPE_TABLE ? new Table(subs.get(i)) : type == TYPE_STRUCTURE ? new Structure(subs.get(i)) : "";
			}
			return row;
		}
	}

	public static class Record {
		final MetaData meta;
		final List<Object[]> rows = new ArrayList<Object[]>();
		int row = -1;

		Record(MetaData meta) {
			this.meta = meta;
		}

		void add() {
			rows.add(meta.newRow());
			row = rows.size() - 1;
		}

		Object[] current() {
			if (row < 0 || row >= rows.size()) throw new Exception("no row " + row + " in " + meta.name);
			return rows.get(row);
		}

		public String getName() { return meta.name; }
		public IMetaData getMetaData() { return meta; }
		public int getFieldCount() { return meta.getFieldCount(); }
		public Field getField(int i) { return new Field(this, i); }
		public FieldIterator fields() { return new FieldIterator(this); }
		public String getString(int i) { return String.valueOf(current()[i]); }
		public String getString(String field) { return getString(meta.index(field)); }
		public Table getTable(String field) { return (Table) current()[meta.index(field)]; }
		public Structure getStructure(String field) { return (Structure) current()[meta.index(field)]; }

		public void setValue(String value, String field) {
			current()[meta.index(field)] = value;
		}
	}

	public static class ParameterList extends Record {
		ParameterList(MetaData meta) {
			super(meta);
			add();
		}

		public boolean isTable(String field) { return meta.getType(meta.index(field)) == TYPE_TABLE; }
		public boolean isStructure(String field) { return isStructure(meta.index(field)); }
		public boolean isStructure(int i) { return meta.getType(i) == TYPE_STRUCTURE; }

		public void setValue(Record value, String field) {
			current()[meta.index(field)] = value;
		}
	}

	public static class Structure extends Record {
		Structure(MetaData meta) {
			super(meta);
			add();
		}
	}

	public static class Table extends Record {
		Table(MetaData meta) {
			super(meta);
		}

		public int getNumRows() { return rows.size(); }
		public void setRow(int i) { row = i; }
		public void appendRow() { add(); }

		public boolean nextRow() {
			if (row + 1 >= rows.size()) return false;
			row++;
			return true;
		}
	}

	public static class Field {
		private final Record record;
		private final int index;

		Field(Record record, int index) {
			this.record = record;
			this.index = index;
		}

		public String getName() { return record.meta.getName(index); }
		public int getType() { return record.meta.getType(index); }
		public String getTypeAsString() { return record.meta.getTypeAsString(index); }
		public String getString() { return record.getString(index); }
		public Table getTable() { return (Table) record.current()[index]; }
		public Structure getStructure() { return (Structure) record.current()[index]; }
	}

	public static class FieldIterator {
		private final Record record;
		private int next;

		FieldIterator(Record record) {
			this.record = record;
		}

		public boolean hasNextFields() { return next < record.getFieldCount(); }
		public Field nextField() { return record.getField(next++); }
	}
}
