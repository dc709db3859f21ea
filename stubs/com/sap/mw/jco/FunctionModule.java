// Stand-in for the SAP R/3 system behind JCo: its function modules, each with its parameter
// metadata and a body that computes its exports and tables from its imports.
package com.sap.mw.jco;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.function.Consumer;

class FunctionModule implements IFunctionTemplate {
	private static final TreeMap<String, FunctionModule> MODULES = new TreeMap<String, FunctionModule>();

	private final String name;
	private final JCO.MetaData imports, exports, tables;
	private final Consumer<JCO.Function> body;

	private FunctionModule(String name, JCO.MetaData imports, JCO.MetaData exports, JCO.MetaData tables,
			Consumer<JCO.Function> body) {
		this.name = name;
		this.imports = imports;
		this.exports = exports;
		this.tables = tables;
		this.body = body;
		MODULES.put(name, this);
	}

	static FunctionModule get(String name) {
		return MODULES.get(name);
	}

	static void execute(JCO.Function function) {
		MODULES.get(function.name).body.accept(function);
	}

	public JCO.Function getFunction() {
		return new JCO.Function(name, list(imports), list(exports), list(tables));
	}

	private static JCO.ParameterList list(JCO.MetaData meta) {
		return meta == null ? null : new JCO.ParameterList(meta);
	}

	private static JCO.MetaData fields(String name, int type) {
		return new JCO.MetaData(name, type);
	}

	static {
		// Here RFC_FUNCTION_SEARCH has only FUNCNAME as import and only FUNCNAME in each FUNCTIONS
		// row, fewer than the SAP function module of that name, so reading any other field of it
		// throws in this stub.
		new FunctionModule("RFC_FUNCTION_SEARCH", fields("IMPORT", 0).add("FUNCNAME", JCO.TYPE_CHAR), null,
				fields("TABLES", 0).add(fields("FUNCTIONS", JCO.TYPE_TABLE).add("FUNCNAME", JCO.TYPE_CHAR)),
				FunctionModule::search);
		new FunctionModule("Z_ORDER_SIMULATE",
				fields("IMPORT", 0).add("CUSTOMER", JCO.TYPE_CHAR)
						.add(fields("HEADER_IN", JCO.TYPE_STRUCTURE).add("DOC_DATE", JCO.TYPE_DATE).add("CURRENCY", JCO.TYPE_CHAR))
						.add(fields("ITEMS_IN", JCO.TYPE_TABLE).add("MATERIAL", JCO.TYPE_CHAR).add("QUANTITY", JCO.TYPE_INT)
								.add("PRICE", JCO.TYPE_BCD)),
				fields("EXPORT", 0)
						.add(fields("HEADER", JCO.TYPE_STRUCTURE).add("CUSTOMER", JCO.TYPE_CHAR).add("DOC_DATE", JCO.TYPE_DATE)
								.add("CURRENCY", JCO.TYPE_CHAR).add("NET_VALUE", JCO.TYPE_BCD))
						.add(fields("RETURN", JCO.TYPE_STRUCTURE).add("TYPE", JCO.TYPE_CHAR).add("MESSAGE", JCO.TYPE_CHAR))
						.add("NET_VALUE", JCO.TYPE_BCD).add("ITEM_COUNT", JCO.TYPE_INT),
				fields("TABLES", 0)
						.add(fields("ITEMS", JCO.TYPE_TABLE).add("MATERIAL", JCO.TYPE_CHAR).add("QUANTITY", JCO.TYPE_INT)
								.add("PRICE", JCO.TYPE_BCD).add("AMOUNT", JCO.TYPE_BCD)
								.add(fields("SCHEDULE", JCO.TYPE_TABLE).add("DELIV_DATE", JCO.TYPE_DATE).add("QUANTITY", JCO.TYPE_INT))
								.add(fields("CONDITION", JCO.TYPE_STRUCTURE).add("CURRENCY", JCO.TYPE_CHAR)))
						.add(fields("RETURN", JCO.TYPE_TABLE).add("TYPE", JCO.TYPE_CHAR).add("MESSAGE", JCO.TYPE_CHAR)),
				FunctionModule::simulateOrder);
	}

	/** FUNCNAME is a pattern in which '*' matches any run of characters. */
	private static void search(JCO.Function function) {
		String pattern = function.getImportParameterList().getString("FUNCNAME");
		String regex = "\\Q" + pattern.replace("*", "\\E.*\\Q") + "\\E";
		JCO.Table found = function.getTableParameterList().getTable("FUNCTIONS");
		for (String name : MODULES.keySet()) {
			if (!name.matches(regex)) continue;
			found.appendRow();
			found.setValue(name, "FUNCNAME");
		}
	}

	/** The items are the rows of ITEMS_IN followed by those given in ITEMS, which is rewritten. */
	private static void simulateOrder(JCO.Function function) {
		JCO.ParameterList in = function.getImportParameterList();
		JCO.ParameterList out = function.getExportParameterList();
		String customer = in.getString("CUSTOMER");
		JCO.Structure headerIn = in.getStructure("HEADER_IN");
		String date = headerIn.getString("DOC_DATE");
		JCO.Table items = function.getTableParameterList().getTable("ITEMS");

		List<String[]> given = new ArrayList<String[]>();
		for (JCO.Table table : new JCO.Table[] { in.getTable("ITEMS_IN"), items }) {
			for (int i = 0; i < table.getNumRows(); i++) {
				table.setRow(i);
				given.add(new String[] { table.getString("MATERIAL"), table.getString("QUANTITY"), table.getString("PRICE") });
			}
		}
		items.rows.clear();
		BigDecimal net = BigDecimal.ZERO;
		for (String[] item : given) {
			BigDecimal amount = number(item[1]).multiply(number(item[2]));
			net = net.add(amount);
			items.appendRow();
			items.setValue(item[0], "MATERIAL");
			items.setValue(item[1], "QUANTITY");
			items.setValue(item[2], "PRICE");
			items.setValue(amount.toPlainString(), "AMOUNT");
			JCO.Table schedule = items.getTable("SCHEDULE");
			schedule.appendRow();
			schedule.setValue(date, "DELIV_DATE");
			schedule.setValue(item[1], "QUANTITY");
			items.getStructure("CONDITION").setValue(headerIn.getString("CURRENCY"), "CURRENCY");
		}

		JCO.Structure header = out.getStructure("HEADER");
		header.setValue(customer, "CUSTOMER");
		header.setValue(date, "DOC_DATE");
		header.setValue(headerIn.getString("CURRENCY"), "CURRENCY");
		header.setValue(net.toPlainString(), "NET_VALUE");
		out.setValue(net.toPlainString(), "NET_VALUE");
		out.setValue(String.valueOf(given.size()), "ITEM_COUNT");

		String message = "Order of customer " + customer + " simulated";
		out.getStructure("RETURN").setValue("S", "TYPE");
		out.getStructure("RETURN").setValue(message, "MESSAGE");
		JCO.Table messages = function.getTableParameterList().getTable("RETURN");
		messages.appendRow();
		messages.setValue("S", "TYPE");
		messages.setValue(message, "MESSAGE");
	}

	private static BigDecimal number(String value) {
		return value.trim().length() == 0 ? BigDecimal.ZERO : new BigDecimal(value.trim());
	}
}
