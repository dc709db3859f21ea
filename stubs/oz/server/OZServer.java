// Stand-in for the host program (the report server) that loads this connector. Its main does the
// host's part for one RFC call: usage
// <config file> <SID> <function> <result set> [NAME=VALUE ...]
package oz.server;

import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;

import oz.dm.meta.OZDataModule;
import oz.dm.meta.OZSAPDataStore;
import oz.sap.jco.OZSAPClientManager;
import oz.sap.jco.OZSAPConnection;
import oz.sap.jco.OZSAPJCO;
import oz.uds.OZMSIResultSet;

public class OZServer {
	/** True when the host runs bare, with no config file: aliases are then loaded by hand. */
	public static boolean isBareStandAlone;

	public static void main(String[] args) throws Throwable {
		if (args.length < 4) {
			System.err.println("usage: <config file> <SID> <function> <result set> [NAME=VALUE ...]");
			System.exit(2);
		}
		PathProperties.setInstance(new PathProperties(args[0]));
		OZSAPClientManager manager = new OZSAPClientManager();
		OZDataModule module = new OZDataModule();
		module.addDataStore(args[1], new OZSAPDataStore(new OZSAPConnection(), manager, args[1]));
		OZSAPDataStore store = (OZSAPDataStore) module.getDataStore(args[1]);

		String[][] imports = new String[args.length - 4][];
		for (int i = 4; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			imports[i - 4] = new String[] { args[i].substring(0, eq), args[i].substring(eq + 1) };
		}
		OZMSIResultSet set;
		store.init();
		try {
			set = new OZSAPJCO().getResultSet(store, args[2] + ":" + args[3], args[2], imports, "OZServer", args[3]);
		} finally {
			store.free();
		}
		if (set == null) {
			System.err.println("no result set " + args[2] + ":" + args[3]);
			System.exit(1);
		}
		print(set, "");
	}

	/** Prints the columns, then each row with the rows of its detail sets under it. */
	private static void print(OZMSIResultSet set, String indent) throws Exception {
		ResultSetMetaData meta = set.getMetaData();
		StringBuilder line = new StringBuilder(indent);
		for (int i = 1; i <= meta.getColumnCount(); i++) line.append(i > 1 ? "\t" : "").append(meta.getColumnName(i));
		System.out.println(line);
		List<String> rows = new ArrayList<String>();
		while (set.next()) {
			line = new StringBuilder(indent);
			for (int i = 0; i < meta.getColumnCount(); i++) line.append(i > 0 ? "\t" : "").append(set.getString(i));
			rows.add(line.toString());
		}
		// Each row adds the same number of detail sets, one for each nested column, in row order.
		List<OZMSIResultSet> details = set.getDetailResultSets();
		int perRow = rows.isEmpty() ? 0 : details.size() / rows.size();
		for (int row = 0; row < rows.size(); row++) {
			System.out.println(rows.get(row));
			for (int d = row * perRow; d < (row + 1) * perRow; d++) {
				System.out.println(indent + "  " + details.get(d).getName() + ":");
				print(details.get(d), indent + "    ");
			}
		}
	}
}
