/*
 * Wraps a table of string values, one row per array entry, as a result set that a caller moves
 * through with a row cursor. Column names and JCo type codes come from the caller. getString reads
 * the cell at the cursor, by index or by the first column whose name matches exactly. The metadata
 * pairs each name with an SQL type name mapped from its JCo code. getDate and getTimestamp parse a
 * named column's text into java.sql values and report any parse failure as SQLException.
 */
package oz.sap.jco;

import com.sap.mw.jco.JCO;

import java.sql.Date;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;

import oz.framework.sap.SAPResultSet;
import oz.uds.ResultSetMetaSkeleton;

public class OZSAPResultSet extends SAPResultSet {
	/**
	 * Indexed as [row][column]; the column order inside each row must match names for lookups by
	 * name to work.
	 */
	private String[][] values;
	private String[] names;
	private String[] types;
	private int row;

	public OZSAPResultSet(String name, String[][] values, String[] names,
			int[] jcoTypes) {
		// Starts before the first row, so the first next() moves to row 0.
		row = -1;
		this.values = values;
		this.names = names;
		types = getSQLTypeNames(jcoTypes);
		setName(name);
	}

	public String getString(int i) {
		return values[row][i];
	}

	public String getString(String column) {
		for (int i = 0; i < names.length; i++) {
			// Returns null for an unknown column name, which getDate and getTimestamp then return
			// as a null value.
			if (names[i].equals(column))
				return getString(i);
		}
		return null;
	}

	public void close() {
	}

	public boolean next() {
		// With two rows, the first two calls return true and the third returns false.
		row += 1;
		if (row >= values.length)
			return false;
		return true;
	}

	public boolean wasNull() {
		// Nulls are never tracked separately, so only a null string from getString marks a missing
		// value.
		return false;
	}

	public ResultSetMetaData getMetaData() {
		return new ResultSetMetaSkeleton(names, types);
	}

	public boolean first() {
		// Resets the cursor to row 0 so rows can be read again.
		row = 0;
		return true;
	}

	/**
	 * Produces one type name per column, in the same order as jcoTypes, so names and types line up
	 * by index for the metadata object.
	 */
	private String[] getSQLTypeNames(int[] jcoTypes) {
		String[] types = new String[jcoTypes.length];
		for (int i = 0; i < jcoTypes.length; i++) {
			types[i] = getSQLTypeName(jcoTypes[i]);
		}
		return types;
	}

	// Maps SAP field type codes to SQL type names
	private String getSQLTypeName(int jcoType) {
		switch (jcoType) {
		case JCO.TYPE_CHAR:
			return "CHAR";
		case JCO.TYPE_DATE:
			return "DATE";
		case JCO.TYPE_BCD:
			return "DECIMAL";
		case JCO.TYPE_TIME:
			return "TIME";
		case JCO.TYPE_BYTE:
			return "BINARY";
		case JCO.TYPE_NUM:
			return "NUMERIC";
		case JCO.TYPE_FLOAT:
			return "FLOAT";
		case JCO.TYPE_INT:
			return "INTEGER";
		case JCO.TYPE_INT2:
			return "SMALLINT";
		case JCO.TYPE_INT1:
			return "TINYINT";
		case JCO.TYPE_STRING:
			return "VARCHAR";
		case JCO.TYPE_XSTRING:
			return "VARBINARY";
		default:
			// Any code not listed gets an empty type name.
			return "";
		}
	}

	public Date getDate(String colname) throws SQLException {
		String dataString = getString(colname);
		if (wasNull() || (dataString == null) || dataString.equals(""))
			return null;
		try {
			if (dataString == null)
				throw new IllegalArgumentException();

			// For "12-3-4", firstDash is 2 and secondDash is 4, giving year 12 minus 1900, month 2
			// and day 4.
			int firstDash = dataString.indexOf('-');
			int secondDash = dataString.indexOf('-', firstDash + 1);
			if ((firstDash > 0) & (secondDash > 0)
					& (secondDash < dataString.length() - 1)) {
				int year = Integer.parseInt(dataString.substring(0, firstDash)) - 1900;
				int month = Integer.parseInt(dataString.substring(
						firstDash + 1, secondDash)) - 1;
				int day = Integer.parseInt(dataString
						.substring(secondDash + 1));
				// A zero-based month below zero or a day of zero or less yields the epoch date
				// instead of an error.
				if ((month >= 0) && (day > 0)) {
					return new Date(year, month, day);
				}
				return new Date(0L);
			}
			throw new IllegalArgumentException();
		} catch (Throwable t) {
			throw new SQLException(t.getMessage());
		}
	}

	public Timestamp getTimestamp(String colname) throws SQLException {
		String theString = getString(colname);
		if (wasNull() || (theString == null) || theString.equals(""))
			return null;
		try {
			String timeFormatString = "Timestamp format must be yyyy-mm-dd hh:mm:ss.fffffffff";

			String zeros = "000000000";
			int year = 0;
			int month = 0;
			int day = 0;
			int hour = 0;
			int minute = 0;
			int second = 0;
			int nano = 0;
			if (theString == null) {
				throw new IllegalArgumentException("null string");
			}
			String s = theString.trim();

			// Date and time are split at the first space after trimming, so text without a space
			// is rejected.
			int firstSpace = s.indexOf(' ');
			if (firstSpace > 0) {
				String date = s.substring(0, firstSpace);
				String time = s.substring(firstSpace + 1);

				int firstDash = date.indexOf('-');
				int secondDash = date.indexOf('-', firstDash + 1);
				if (time == null)
					throw new IllegalArgumentException(timeFormatString);

				int firstColon = time.indexOf(':');
				int secondColon = time.indexOf(':', firstColon + 1);
				int period = time.indexOf('.', secondColon + 1);

				if ((firstDash > 0) & (secondDash > 0)
						& (secondDash < date.length() - 1)) {
					year = Integer.parseInt(date.substring(0, firstDash)) - 1900;
					month = Integer.parseInt(date.substring(firstDash + 1, secondDash)) - 1;
					day = Integer.parseInt(date.substring(secondDash + 1));
				} else {
					throw new IllegalArgumentException(timeFormatString);
				}

				if ((month >= 0) && (day > 0)) {
					if ((firstColon > 0) & (secondColon > 0)
							& (secondColon < time.length() - 1)) {
						hour = Integer.parseInt(time.substring(0, firstColon));

						minute = Integer.parseInt(time.substring(
								firstColon + 1, secondColon));
						if ((period > 0) & (period < time.length() - 1)) {
							second = Integer.parseInt(time.substring(
									secondColon + 1, period));
							String nanoString = time.substring(period + 1);
							if (nanoString.length() > 9) {
								throw new IllegalArgumentException(
										timeFormatString);
							}
							if (!Character.isDigit(nanoString.charAt(0))) {
								throw new IllegalArgumentException(
										timeFormatString);
							}
							// Pads the fraction on the right to nine digits, so ".5" becomes
							// "500000000", or 500,000,000 nanoseconds.
							nanoString += zeros.substring(0,
									9 - nanoString.length());
							nano = Integer.parseInt(nanoString);
						} else {
							// A period with nothing after it is rejected; with no period at all,
							// the seconds are the rest of the time text.
							if (period > 0) {
								throw new IllegalArgumentException(
										timeFormatString);
							}
							second = Integer.parseInt(time
									.substring(secondColon + 1));
						}
					} else {
						throw new IllegalArgumentException();
					}
				} else {
					// As in getDate, a bad month or day gives the epoch timestamp.
					return new Timestamp(0L);

				}

			} else {
				throw new IllegalArgumentException(timeFormatString);
			}

			// This constructor takes the year minus 1900 and a zero-based month, which is why both
			// were adjusted above.
			return new Timestamp(year, month, day, hour, minute, second, nano);
		} catch (Throwable t) {
			throw new SQLException(t.getMessage());
		}
	}
}
