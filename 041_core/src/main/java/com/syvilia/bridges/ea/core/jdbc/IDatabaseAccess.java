package com.syvilia.bridges.ea.core.jdbc;

import com.syvilia.bridges.ea.core.utils.JoinStr;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * SQL access to the database of an EA model. Rows are maps from column (or alias) to value; NULL
 * values have no entry. Where conditions are SQL text, written in the dialect of the current
 * driver.
 */
public interface IDatabaseAccess {

	List<Map<String, Object>> select(String table, String where, String... columns) throws SQLException;

	List<Map<String, Object>> select(String table, Where where, String... columns) throws SQLException;

	List<Map<String, Object>> selectOrdered(String table, String where, String[] orderColumns, String... columns) throws SQLException;

	List<Map<String, Object>> selectDistinct(String table, String where, String... columns) throws SQLException;

	List<Map<String, Object>> selectDistinctOrdered(String table, String where, String[] orderColumns, String... columns) throws SQLException;

	<T> T selectSingle(String table, String where, String column) throws SQLException;

	<T> T selectSingleOrdered(String table, String where, String[] orderColumns, String column) throws SQLException;

	Map<String, Object> selectSingleRow(String table, String where, String... columns) throws SQLException;

	<T> List<T> selectList(String table, String where, String column) throws SQLException;

	<T> List<T> selectList(String table, Where where, String column) throws SQLException;

	<T> List<T> selectListOrdered(String table, String where, String[] orderColumns, String column) throws SQLException;

	/**
	 * @return the number of rows changed
	 */
	int update(String table, String where, Map<String, Object> updates) throws SQLException;

	/**
	 * @return the id of the new row, 0 without an id column
	 */
	int insert(String table, String idColumnName, Map<String, Object> insertion) throws SQLException;

	/**
	 * Inserts one row for each list of values, in the order of the columns.
	 * 
	 * @return the ids of the new rows, <code>null</code> without an id column
	 */
	int[] insert(String table, String idColumnName, List<String> columns, List<List<Object>> values) throws SQLException;

	void delete(String table, String where) throws SQLException;

	void delete(String table, Where where) throws SQLException;

	/**
	 * Runs the statements in order.
	 * 
	 * @return the first row of the last statement's result, with the given columns
	 */
	Map<String, Object> executeSql(String[] sql, String... columns) throws SQLException;

	String escapeColumn(String column);

	/**
	 * @return the label of the database driver in use
	 */
	String getCurrentDriver();

	/**
	 * @return an SQL expression for the position of needle in text
	 */
	String sqlIndexOf(String text, String needle);

	String sqlColumnAsString(String column);

	String sqlColumnAsString(String column, int strSize);

	boolean isSqlExceptionTooComplexQuery(SQLException e);

	boolean isReplication();

	boolean isReadOnly();

	/**
	 * @return the date as SQL literal text of the current driver
	 */
	String formatDate(Date date);

	/**
	 * A where condition with many similar parts, such as an IN list, which can be run in chunks
	 * when the server finds the whole too complex.
	 */
	class Where {
		/** A format string with one %s, e.g. "ea_guid IN ('%s')" */
		public final String where;
		public final List<?> conditions;
		public final String delimiter;

		public Where(String where, List<?> conditions, String delimiter) {
			this.where = where;
			this.conditions = conditions;
			this.delimiter = delimiter;
		}

		public int getConditionCount() {
			return conditions.size();
		}

		@Override
		public String toString() {
			return String.format(where, JoinStr.join(delimiter, conditions));
		}
	}
}
