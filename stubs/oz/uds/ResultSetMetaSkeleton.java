// Stand-in for the host program's result set metadata: column names and type names. What the
// host does not read is not rebuilt and says so.
package oz.uds;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

public class ResultSetMetaSkeleton implements ResultSetMetaData {
	private final String[] names;
	private final String[] typeNames;

	public ResultSetMetaSkeleton(String[] names, String[] typeNames) {
		this.names = names;
		this.typeNames = typeNames;
	}

	public int getColumnCount() { return names.length; }
	public String getColumnName(int column) { return names[column - 1]; }
	public String getColumnLabel(int column) { return names[column - 1]; }
	public String getColumnTypeName(int column) { return typeNames[column - 1]; }

	private static SQLException none() { return new SQLFeatureNotSupportedException("not in the stand-in host"); }
	public boolean isAutoIncrement(int column) throws SQLException { throw none(); }
	public boolean isCaseSensitive(int column) throws SQLException { throw none(); }
	public boolean isSearchable(int column) throws SQLException { throw none(); }
	public boolean isCurrency(int column) throws SQLException { throw none(); }
	public int isNullable(int column) throws SQLException { throw none(); }
	public boolean isSigned(int column) throws SQLException { throw none(); }
	public int getColumnDisplaySize(int column) throws SQLException { throw none(); }
	public String getSchemaName(int column) throws SQLException { throw none(); }
	public int getPrecision(int column) throws SQLException { throw none(); }
	public int getScale(int column) throws SQLException { throw none(); }
	public String getTableName(int column) throws SQLException { throw none(); }
	public String getCatalogName(int column) throws SQLException { throw none(); }
	public int getColumnType(int column) throws SQLException { throw none(); }
	public boolean isReadOnly(int column) throws SQLException { throw none(); }
	public boolean isWritable(int column) throws SQLException { throw none(); }
	public boolean isDefinitelyWritable(int column) throws SQLException { throw none(); }
	public String getColumnClassName(int column) throws SQLException { throw none(); }
	public <T> T unwrap(Class<T> iface) throws SQLException { throw none(); }
	public boolean isWrapperFor(Class<?> iface) throws SQLException { throw none(); }
}
