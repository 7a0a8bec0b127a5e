package com.syvilia.bridges.ea.core.internal.jdbc;

import com.syvilia.bridges.ea.core.jdbc.IDatabaseAccess;
import com.syvilia.interop.enterprise.architect.EAConnectionString;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A database driver for EA models, contributed through the 'dbAccess' extension point. Drivers
 * for the same kind of database are tried in the order of {@link #COMPARATOR}, highest priority
 * first.
 */
public interface IDBDriver {

	Comparator<IDBDriver> COMPARATOR = Comparator.comparingInt(IDBDriver::getPriority).reversed();

	/** A column name that needs no more than quoting. */
	Pattern PLAIN_COLUMN = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

	int getPriority();

	String getLabel();

	/**
	 * @return the EA database type (DBType of a connection string) served, -1 for files
	 */
	int getDBType();

	/**
	 * @return <code>null</code> if the JDBC driver can be loaded, else the message why not
	 */
	String checkDriverAvailability();

	Connection createConnection(EAConnectionString connectionString, String username, String password, Map<Object, Object> options)
			throws ClassNotFoundException, SQLException;

	/**
	 * @return whether the connection was closed
	 */
	boolean closeConnection(Connection connection) throws SQLException;

	/**
	 * @return an SQL expression for the position of needle in text
	 */
	String sqlIndexOf(String text, String needle);

	String sqlColumnAsString(String column, int strSize);

	String formatDate(IDatabaseAccess access, Date date);

	boolean isComplexQueryError(SQLException e);

	String escapeColumn(String column);

	/**
	 * Puts a plain column name in quotes; an expression, such as "COUNT(x) as n", stays as it is.
	 */
	default String escapeColumn(String column, char quote) {
		if (column == null || !PLAIN_COLUMN.matcher(column).matches()) {
			return column;
		}
		return quote + column + quote;
	}
}
