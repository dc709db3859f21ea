/*
 * Runs the SAP connector end to end against the in-memory JCo classes. Each test writes a config
 * file into a temporary folder, points PathProperties at it and builds an OZSAPClientManager,
 * which sets up one pool per alias. The tests then cover alias loading, rewriting the file when
 * pools are added, changed or removed, direct, pooled and bare connections, and running
 * Z_ORDER_SIMULATE through OZSAPJCO and reading its result sets. They also cover function and
 * parameter listing through OZSAPDataFactory, SID mapping, logon-form detection, date parsing and
 * error messages. PathProperties's instance and OZServer.isBareStandAlone are static and shared,
 * so resetHost clears both after every test.
 */
package oz.sap.jco;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;

import com.sap.mw.jco.JCO;

import oz.dm.meta.OZBasicDataField;
import oz.dm.meta.OZDataModule;
import oz.dm.meta.OZSAPDataStore;
import oz.framework.sap.SAPResultSet;
import oz.server.OZServer;
import oz.server.PathProperties;
import oz.util.OZAttributeList;
import oz.util.SortProperties;

public class OZSAPConnectorTest
{
	/**
	 * DEV is a host and sysno logon with a pool of 2. QAS is a host, r3name and group logon that
	 * gives user and password under the _encrypted keys, yet its user is expected back as the
	 * plain QATESTER.
	 */
	private static final String CONFIG = "DEV.client=100\nDEV.user=DEVELOPER\nDEV.password=secret\nDEV.language=EN\n"
			+ "DEV.host=localhost\nDEV.sysno=00\nDEV.maxcnt=2\n"
			+ "QAS.client=200\nQAS.user_encrypted=QATESTER\nQAS.password_encrypted=secret\nQAS.language=EN\n"
			+ "QAS.host=localhost\nQAS.r3name=QAS\nQAS.group=PUBLIC\nQAS.doConnectionCheck=true\n";
	private static final String FUNCTION = "Z_ORDER_SIMULATE";
	/**
	 * Import values as name and value pairs, with structure and table imports given as arrays of
	 * rows; the two items total 2 × 12.50 + 3 × 4.20 = 25.00 + 12.60 = 37.60.
	 */
	private static final String[][] ORDER = {
		{ "CUSTOMER", "C100" },
		{ "HEADER_IN", "[{\"DOC_DATE\":\"2026-12-01\",\"CURRENCY\":\"EUR\"}]" },
		{ "ITEMS_IN", "[{\"MATERIAL\":\"M-01\",\"QUANTITY\":\"2\",\"PRICE\":\"12.50\"},"
				+ "{\"MATERIAL\":\"M-02\",\"QUANTITY\":\"3\",\"PRICE\":\"4.20\"}]" } };

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private File configFile;

	@After
	public void resetHost()
	{
		PathProperties.setInstance(null);
		OZServer.isBareStandAlone = false;
	}

	/**
	 * Every call overwrites the same sapclient.properties, so manager(read()) builds a fresh
	 * manager over what the previous one wrote, showing what was persisted.
	 */
	private OZSAPClientManager manager(String config) throws Exception
	{
		configFile = new File(folder.getRoot(), "sapclient.properties");
		Files.write(configFile.toPath(), config.getBytes(StandardCharsets.UTF_8));
		PathProperties.setInstance(new PathProperties(configFile.getPath()));
		return new OZSAPClientManager();
	}

	/**
	 * A null sid with logon values asks for a direct connection; a sid alone takes a client from
	 * that alias's pool.
	 */
	private static OZSAPDataStore store(OZSAPClientManager manager, String sid, String... logon)
	{
		return new OZSAPDataStore(new OZSAPConnection(), manager, sid, logon);
	}

	private static OZAttributeList attributes(String... pairs)
	{
		OZAttributeList list = new OZAttributeList();
		for (int i = 0; i < pairs.length; i += 2) list.put(pairs[i], pairs[i + 1]);
		return list;
	}

	/**
	 * Consumes the cursor from its current position, so a set yields its rows only once this way.
	 */
	private static String[][] rows(SAPResultSet set) throws SQLException
	{
		ResultSetMetaData meta = set.getMetaData();
		Vector<String[]> rows = new Vector<String[]>();
		while (set.next())
		{
			String[] row = new String[meta.getColumnCount()];
			for (int i = 0; i < row.length; i++) row[i] = set.getString(i);
			rows.add(row);
		}
		return rows.toArray(new String[0][]);
	}

	private static SAPResultSet run(OZSAPDataStore store, String set, String[][] tables) throws Throwable
	{
		// init takes the connection before the call, and free in finally hands it back even when
		// getResultSet throws, so pool counts drop to 0 afterwards.
		store.init();
		try
		{
			// The result-set key is FUNCTION:set and the requested set is set; an unknown set name
			// gives null, as the NONE case shows.
			return new OZSAPJCO().getResultSet(store, FUNCTION + ":" + set, FUNCTION, ORDER, tables, "test", set);
		}
		finally
		{
			store.free();
		}
	}

	@Test
	public void loadsOnePoolPerSidFromTheConfigFile() throws Exception
	{
		OZSAPClientManager manager = manager(CONFIG);
		assertEquals(new HashSet<Object>(Arrays.asList("DEV", "QAS")), manager.getAliasList().keySet());
		assertEquals("QATESTER", ((SAPClientInfo) manager.getAliasList().get("QAS")).getUser());
		// getSID matches all eight logon values, so the empty strings must stand exactly for the
		// settings the alias leaves unset.
		assertEquals("DEV", manager.getSID("100", "DEVELOPER", "secret", "EN", "localhost", "00", "", ""));
		assertEquals("QAS", manager.getSID("200", "QATESTER", "secret", "EN", "localhost", "", "QAS", "PUBLIC"));

		JCO.Client bySid = manager.getSAPClient("DEV");
		JCO.Client byLogon = manager.getSAPClient("100", "DEVELOPER", "secret", "EN", "localhost", "00");
		assertTrue(bySid.isPooled() && byLogon.isPooled());
		// Both clients come from the DEV pool, whose maxcnt is 2, so it is now full and a third
		// take would fail.
		assertEquals(2, manager.m_manager.getPool("DEV").getNumUsed());
		JCO.Client qas = manager.getSAPClient("200", "QATESTER", "secret", "EN", "localhost", "QAS", "PUBLIC");
		assertEquals("PUBLIC", qas.getGroup());
		assertEquals(1, manager.m_manager.getPool("QAS").getNumUsed());
	}

	@Test
	public void addModifyAndRemoveRewriteTheConfigFile() throws Exception
	{
		OZSAPClientManager manager = manager(CONFIG);
		// maxcnt 3 is persisted and read back as getClientCnt 3 by a second manager over the same
		// file.
		manager.addClientPool("PRD", "TYPE1", attributes("client", "300", "user", "OPS", "password", "pw", "language",
				"EN", "host", "localhost", "sysno", "01", "maxcnt", "3"));
		assertEquals("01", manager.getSAPClient("PRD").getSystemNumber());
		SAPClientInfo added = (SAPClientInfo) manager(read()).getAliasList().get("PRD");
		assertEquals("OPS", added.getUser());
		assertEquals(3, added.getClientCnt());

		// Renaming PRD to PRD2 with the TYPE2 form drops the old pool and the old file entries;
		// sysno is not given, so it reads back as empty.
		manager.modifyClientPool("PRD", "PRD2", "TYPE2", attributes("client", "300", "user", "OPS", "password", "pw",
				"host", "localhost", "r3name", "PRD", "group", "SPACE"));
		assertNull(manager.m_manager.getPool("PRD"));
		assertEquals("SPACE", manager.getSAPClient("PRD2").getGroup());
		Hashtable aliases = manager(read()).getAliasList();
		assertFalse(aliases.containsKey("PRD"));
		assertEquals("SPACE", ((SAPClientInfo) aliases.get("PRD2")).getGroup());
		assertEquals("", ((SAPClientInfo) aliases.get("PRD2")).getSystemNO());

		manager.removeClientPool("PRD2");
		// After removal only the two aliases of CONFIG remain in the file.
		assertEquals(new HashSet<Object>(Arrays.asList("DEV", "QAS")), manager(read()).getAliasList().keySet());
	}

	private String read() throws IOException
	{
		return new String(Files.readAllBytes(configFile.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void opensDirectPooledAndBareConnections() throws Throwable
	{
		OZSAPClientManager manager = manager(CONFIG);
		// Logon values without a SID open an unpooled client, so the DEV pool stays at 0 used even
		// though the values equal DEV's.
		OZSAPDataStore direct = store(manager, null, "100", "DEVELOPER", "secret", "EN", "localhost", "00");
		direct.init();
		OZSAPConnection connection = (OZSAPConnection) direct.getConnection();
		assertFalse(connection.getConnection().isPooled());
		assertEquals("localhost", connection.getConnection().getASHost());
		assertEquals(0, manager.m_manager.getPool("DEV").getNumUsed());
		direct.free();

		OZSAPDataStore pooled = store(manager, "DEV");
		pooled.init();
		assertTrue(((OZSAPConnection) pooled.getConnection()).getConnection().isPooled());
		assertEquals(1, manager.m_manager.getPool("DEV").getNumUsed());
		pooled.free();
		assertEquals(0, manager.m_manager.getPool("DEV").getNumUsed());

		// In bare stand-alone mode the manager reads no file and starts with no aliases, and
		// loadProperties then adds only DEV from the given properties.
		OZServer.isBareStandAlone = true;
		OZSAPClientManager bare = new OZSAPClientManager();
		assertTrue(bare.getAliasList().isEmpty());
		SortProperties props = new SortProperties();
		props.load(new ByteArrayInputStream(CONFIG.getBytes(StandardCharsets.UTF_8)));
		bare.loadProperties(props, "DEV");
		assertEquals(1, bare.getAliasList().size());
		SAPResultSet set = run(store(bare, "DEV"), "SimpleFieldSet", new String[0][0]);
		// One row: the net value 37.60 and the item count 2 from ORDER's two items.
		assertArrayEquals(new String[][] { { "37.60", "2" } }, rows(set));
	}

	@Test
	public void runsAFunctionAndRegistersEveryResultSet() throws Throwable
	{
		OZSAPDataStore store = store(manager(CONFIG), "DEV");
		// These rows are passed in the ITEMS table and appended after ITEMS_IN, giving three items
		// and a net of 37.60 + 4 × 5 = 57.60; M-03's amount is 20 because 4 × 5 keeps BigDecimal
		// scale 0.
		String[][] tables = { { "ITEMS", "[{\"MATERIAL\":\"M-03\",\"QUANTITY\":\"4\",\"PRICE\":\"5\"}]" } };
		SAPResultSet items = run(store, "ITEMS", tables);
		assertArrayEquals(new String[][] { { "M-01", "2", "12.50", "25.00" }, { "M-02", "3", "4.20", "12.60" },
				{ "M-03", "4", "5", "20" } }, rows(items));
		// Six sets are registered by the one call; entries 4 and 5 are ITEMS's nested SCHEDULE
		// table and CONDITION structure, here holding the last item's values (M-03 with quantity
		// 4).
		assertEquals(6, items.getDetailResultSets().size());
		SAPResultSet schedule = (SAPResultSet) items.getDetailResultSets().get(4);
		assertEquals("SCHEDULE", schedule.getName());
		assertArrayEquals(new String[][] { { "2026-12-01", "4" } }, rows(schedule));
		SAPResultSet condition = (SAPResultSet) items.getDetailResultSets().get(5);
		assertEquals("CONDITION", condition.getName());
		assertArrayEquals(new String[][] { { "EUR" } }, rows(condition));

		// The other sets of the same call stay in the store under FUNCTION:name and are read
		// without running the function again.
		assertArrayEquals(new String[][] { { "57.60", "3" } }, rows(store.getResultSet(FUNCTION + ":SimpleFieldSet")));
		assertArrayEquals(new String[][] { { "C100", "2026-12-01", "EUR", "57.60" } },
				rows(store.getResultSet(FUNCTION + ":HEADER")));
		assertEquals("S", rows(store.getResultSet(FUNCTION + ":RETURN"))[0][0]);
		assertNull(run(store, "NONE", tables));
	}

	@Test
	public void readsRowsColumnsAndTypes() throws Throwable
	{
		OZSAPResultSet items = (OZSAPResultSet) run(store(manager(CONFIG), "DEV"), "ITEMS", new String[0][0]);
		// No tables are passed, so ITEMS has only the two ITEMS_IN rows, and the second next lands
		// on M-02.
		assertTrue(items.next() && items.next());
		assertEquals("M-02", items.getString("MATERIAL"));
		// An unknown column name gives null rather than an exception.
		assertNull(items.getString("NONE"));
		assertFalse(items.next());
		assertTrue(items.first());
		assertEquals("25.00", items.getString("AMOUNT"));
		ResultSetMetaData meta = items.getMetaData();
		assertEquals(4, meta.getColumnCount());
		assertEquals("QUANTITY", meta.getColumnName(2));
		// The column types follow the JCo field types: CHAR stays CHAR, INT becomes INTEGER and
		// BCD becomes DECIMAL.
		assertEquals(Arrays.asList("CHAR", "INTEGER", "DECIMAL", "DECIMAL"), Arrays.asList(meta.getColumnTypeName(1),
				meta.getColumnTypeName(2), meta.getColumnTypeName(3), meta.getColumnTypeName(4)));
	}

	@Test
	public void listsFunctionsParametersAndFields() throws Exception
	{
		OZSAPClientManager manager = manager(CONFIG);
		OZDataModule module = new OZDataModule();
		module.addDataStore("DEV", store(manager, "DEV"));
		OZSAPDataFactory factory = new OZSAPDataFactory();
		// 'Z_*' matches only the Z function, while an empty pattern yields every function in name
		// order.
		assertEquals(Arrays.asList(FUNCTION), factory.getFunctions(module, "DEV", "Z_*"));
		assertEquals(Arrays.asList("RFC_FUNCTION_SEARCH", FUNCTION), factory.getFunctions(module, "DEV", ""));

		OZAttributeList[] inputs = new OZAttributeList[1];
		Hashtable[] outputs = new Hashtable[1];
		factory.getFunctionParameters(module, "DEV", FUNCTION, inputs, outputs);
		// Imports come first, then one OZSAPDATASET per output; the scalar exports NET_VALUE and
		// ITEM_COUNT are grouped into SimpleFieldSet.
		assertEquals("CUSTOMER=CHAR HEADER_IN=STRUCTURE ITEMS_IN=TABLE ITEMS=OZSAPDATASET HEADER=OZSAPDATASET "
				+ "SimpleFieldSet=OZSAPDATASET", text(inputs[0]));
		assertEquals(new HashSet<Object>(Arrays.asList("ITEMS", "HEADER", "SimpleFieldSet")), outputs[0].keySet());
		OZBasicDataField[] simple = (OZBasicDataField[]) outputs[0].get("SimpleFieldSet");
		assertEquals("ITEM_COUNT", simple[1].getFieldName());
		assertEquals(java.sql.Types.INTEGER, simple[1].getFieldType());
		assertEquals(java.sql.Types.DECIMAL, ((OZBasicDataField[]) outputs[0].get("ITEMS"))[3].getFieldType());
		// The Ex variant names table outputs OZSAPTABLESET instead.
		factory.getFunctionParametersEx(module, "DEV", FUNCTION, inputs, outputs);
		assertTrue(text(inputs[0]).contains("ITEMS=OZSAPTABLESET"));

		assertEquals("MATERIAL=CHAR QUANTITY=INT PRICE=BCD", text(factory.getTableParameters(module, "DEV", FUNCTION,
				"ITEMS_IN")));
		assertEquals("DOC_DATE=DATE CURRENCY=CHAR", text(factory.getTableParameters(module, "DEV", FUNCTION,
				"HEADER_IN")));
		// Lower-case items still finds the ITEMS table, and its nested table and structure are
		// listed as fields.
		assertEquals("MATERIAL=CHAR QUANTITY=INT PRICE=BCD AMOUNT=BCD SCHEDULE=TABLE CONDITION=STRUCTURE", text(factory.getTableParameters(
				module, "DEV", FUNCTION, "items")));
		// Listing metadata leaves no pooled client in use.
		assertEquals(0, manager.m_manager.getPool("DEV").getNumUsed());
	}

	private static String text(OZAttributeList list)
	{
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.length(); i++) text.append(i > 0 ? " " : "").append(list.getKey(i) + "=" + list.getValue(i));
		return text.toString();
	}

	@Test
	public void mapsPropertyNamesToSids()
	{
		assertEquals("DEV", OZSAPConst.getSID("DEV.client"));
		// The SID is everything before the last dot, so it may itself contain dots.
		assertEquals("A.B", OZSAPConst.getSID("A.B.password_encrypted"));
		assertNull(OZSAPConst.getSID("DEV.color"));
		assertNull(OZSAPConst.getSID("client"));
	}

	@Test
	public void tellsTheLogonFormBySettingsAndSuffix() throws Exception
	{
		OZSAPClientManager manager = manager("T1.host=localhost\nT1.sysno=00\n"
				+ "T2.host=localhost\nT2.r3name=PRD\nT2.group=SPACE\n"
				+ "T3.host=localhost\nT3.sysno=00\nT3.gwhost=gateway\nT3.gwserv=sapgw00\n"
				+ "T4.gwhost=gateway\nT4.gwserv=sapgw00\nT4.tpname=program\n"
				+ "T5.gwhost=gateway\nT5.gwserv=sapgw00\nT5.tpname=program\nT5.tphost=tphost\n"
				+ "T0.host=localhost\nT0.client=100\n");
		Hashtable aliases = manager.getAliasList();
		// Alias Tn is built to give form n, and only form 0 gets no pool.
		for (int type = 0; type <= 5; type++)
		{
			assertEquals(type, SAPClientInfo.getConnectionType((SAPClientInfo) aliases.get("T" + type)));
			assertEquals(type > 0, manager.m_manager.getPool("T" + type) != null);
		}
		assertEquals("", ((SAPClientInfo) aliases.get("T5")).getHost());
		assertEquals("tphost", ((SAPClientInfo) aliases.get("T5")).getTPHost());
		assertError("[T0] need more arguments", () -> manager.createClient("T0"));
	}

	@Test
	public void readsDatesAndTimestamps() throws SQLException
	{
		// SAP's zero date and zero timestamp read as time 0; a slash date, or a date-only value
		// read as a timestamp, throws SQLException.
		String[][] values = { { "2026-12-01", "2026-12-01 10:20:30.5", "0000-00-00", "0000-00-00 00:00:00", "2026/12/01" } };
		OZSAPResultSet set = new OZSAPResultSet("T", values, new String[] { "D", "TS", "ZD", "ZTS", "BAD" }, new int[5]);
		set.next();
		assertEquals("2026-12-01", set.getDate("D").toString());
		Timestamp stamp = set.getTimestamp("TS");
		assertEquals("2026-12-01 10:20:30.5", stamp.toString());
		// The .5 seconds are 500000000 nanoseconds.
		assertEquals(500000000, stamp.getNanos());
		assertEquals(0L, set.getDate("ZD").getTime());
		assertEquals(0L, set.getTimestamp("ZTS").getTime());
		assertThrows(SQLException.class, () -> set.getDate("BAD"));
		assertThrows(SQLException.class, () -> set.getTimestamp("D"));
	}

	@Test
	public void reportsErrors() throws Exception
	{
		// A config path with no file behind it makes the constructor fail.
		PathProperties.setInstance(new PathProperties(new File(folder.getRoot(), "missing.properties").getPath()));
		assertError("Can't find property file", () -> new OZSAPClientManager());
		OZSAPClientManager manager = manager(CONFIG);
		assertError("SID is null", () -> manager.getRepository("NOPE"));
		assertError("SID is null", () -> manager.getSAPClient("100", "NOBODY", "x", "EN", "localhost", "00"));
		// An empty host makes connect fail, which is reported with this message.
		assertError("Fail to connect to SAP", () -> store(manager, null, "100", "U", "P", "EN", "", "00").init());
		assertError("[DEV] alias name is exits.", () -> manager.addClientPool("DEV", "TYPE1", attributes("host", "h")));
		OZDataModule module = new OZDataModule();
		assertError("Illegal data store", () -> new OZSAPDataFactory().getFunctions(module, "NOPE", "*"));
	}

	/**
	 * Only the start of the message is compared, so messages may carry more detail after it.
	 */
	private static void assertError(String message, ThrowingRunnable call)
	{
		String actual = assertThrows(Exception.class, call).getMessage();
		assertTrue(actual, actual.startsWith(message));
	}
}
