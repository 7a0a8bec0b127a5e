/*
 * Answers JDBC metadata questions for one SocketDriverConnection. Capability questions get fixed
 * values, or values read from the connection. Each catalog query pairs a column layout built in
 * the method with a row list from the matching get…Rows call on the connection, and wraps both in
 * a CachedResultSet. getProcedures, getTables, getColumns, getPrimaryKeys and getImportedKeys
 * first clear the schema filter when it is the very same String object as the catalog argument.
 * The import, export and cross-reference queries share one 14-column layout from
 * importedKeyColumns. The supertype, supertable, attribute and client-info queries return empty
 * row lists without calling the connection.
 */
package com.valsalia.sql.remote;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.sql.CachedResultSet;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

/**
 * Metadata for a SocketDriverConnection. Every result set here is built in memory from column
 * descriptors plus rows fetched through the connection. Every column carries the catalog given at
 * construction, not the catalog argument of the call.
 */
public class RemoteDatabaseMetaData extends com.dorlafen.sql.BaseDatabaseMetaData {
	/**
	 * The owning connection. Every row fetch, the read-only flag, the version text and the driver
	 * name come from it, and getConnection and getBaseConnection return this same object. It is
	 * private and assigned only in the constructor.
	 */
	private SocketDriverConnection connection = null;
	/**
	 * Catalog string fixed at construction. Each ResultColumn and each CachedResultSet built here
	 * receives this value, not the catalog2 argument a caller passes to a query method.
	 */
	private String catalog = null;

	/**
	 * Hook for the base metadata class. It returns the same object as getConnection, so the base
	 * class and this subclass read from one connection.
	 */
	@Override
	protected com.dorlafen.sql.BaseConnection getBaseConnection() {
		return connection;
	}

	// -----------------------------构造函数-------------------------------------------------------------

	/***************************************************************************************************
	 * 构造函数
	 * 
	 * @param connection
	 *            the owning connection
	 * @param catalog
	 *            the catalog passed to every result column
	 **************************************************************************************************/
	RemoteDatabaseMetaData(SocketDriverConnection connection,
			String catalog) {
		// The connection must be non-null. Nearly every method here dereferences it directly and
		// does no check of its own.
		this.connection = connection;
		this.catalog = catalog;
	}

	/*****************************************************************************************************
	 * 测试:[读/写]模式.
	 * 
	 * @return boolean
	 *         <ul>
	 *         <li>true 只读模式
	 *         <li>false 读写模式
	 *         </ul>
	 ****************************************************************************************************/
	public boolean isReadOnly() throws SQLException {
		// Read from the connection on every call; nothing is cached in this class.
		return this.connection.isReadOnly();
	}

	/**
	 * Derives a name from the connection's package path: it takes the text between the first and
	 * the last dot of the runtime class name and upper-cases it.
	 */
	public String getDatabaseProductName() throws SQLException {
		// This is the runtime class, so a subclass of the connection in another package yields a
		// different product name.
		String s = connection.getClass().getName();
		// indexOf returns -1 when there is no dot, so from becomes 0 in that case; otherwise from
		// is the index just past the first dot.
		int from = s.indexOf('.') + 1;
		int end = s.lastIndexOf('.');
		// No dot at all: the whole class name is upper-cased, so Conn gives CONN.
		if (end < 0) {
			return s.toUpperCase();
		}
		// With exactly one dot, from lands past end. For a.Conn, from is 2 and end is 1; resetting
		// from to 0 keeps substring from throwing and yields A.
		if (from > end) {
			from = 0;
		}
		// General case: a.b.c.Conn gives from 2 and end 5, so the substring is b.c and the result
		// is B.C.
		return s.substring(from, end).toUpperCase();
	}

	/**
	 * Product name plus a space plus the connection's version text. getDriverVersion returns the
	 * same version text without the prefix, so a change to either part shows here.
	 */
	public String getDatabaseProductVersion() throws SQLException {
		return getDatabaseProductName() + " " + connection.getVersionText();
	}

	/**
	 * Delegated to the connection on each call.
	 */
	public String getDriverName() throws SQLException {
		return connection.getDriverNameText();
	}

	public String getDriverVersion() throws SQLException {
		return connection.getVersionText();
	}

	/**
	 * The driver and database version numbers all read row 0 of DriverRegistry.emptyTable, with
	 * column 0 for major and column 1 for minor. getDriverMajorVersion and getDatabaseMajorVersion
	 * therefore return the same expression.
	 */
	public int getDriverMajorVersion() {
		return com.dorlafen.sql.DriverRegistry.emptyTable[0][0];
	}

	/**
	 * Minor counterpart of the method above: column 1 of the same row. It matches
	 * getDatabaseMinorVersion.
	 */
	public int getDriverMinorVersion() {
		return com.dorlafen.sql.DriverRegistry.emptyTable[0][1];
	}

	/**
	 * Fixed answer, not derived from the connection or its configuration.
	 */
	public boolean usesLocalFiles() throws SQLException {
		return true;
	}

	/**
	 * Fixed answer, paired with usesLocalFiles.
	 */
	public boolean usesLocalFilePerTable() throws SQLException {
		return true;
	}

	/**
	 * Returns the field as is. Callers get the live connection object, not a copy.
	 */
	public Connection getConnection() throws SQLException {
		return connection;
	}

	/**
	 * Fixed constant. It does not ask the connection for its current isolation level.
	 */
	public int getDefaultTransactionIsolation() throws SQLException {
		return java.sql.Connection.TRANSACTION_READ_UNCOMMITTED;
	}

	/**
	 * Fixed pair with dataDefinitionIgnoredInTransactions: DDL is reported as committing the open
	 * transaction rather than being ignored inside it.
	 */
	public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
		return true;
	}

	public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
		return false;
	}

	/**
	 * Lists procedures. It builds eight descriptors, indexed 0 to 7, applies the shared-object
	 * schema rule, then fetches rows with getProcedureRows. The three middle slots carry the same
	 * label text, so address them by index rather than by label.
	 */
	public ResultSet getProcedures(String catalog2, String schemaPattern,
			String procedureNamePattern) throws SQLException {
		// The array length must equal the highest descriptor index plus one. Each descriptor's
		// second argument repeats its own slot number.
		com.dorlafen.sql.ResultColumn columns[] = new com.dorlafen.sql.ResultColumn[8];
		// Here the fifth argument is 1 for the catalog and schema columns and 0 for
		// PROCEDURE_NAME. When moving a column, keep that value with it.
		columns[0] = new com.dorlafen.sql.ResultColumn(null, 0, "PROCEDURE_CAT",
				java.sql.Types.VARCHAR, 1, 128, 0, 0, this.catalog);
		columns[1] = new com.dorlafen.sql.ResultColumn(null, 1,
				"PROCEDURE_SCHEM", java.sql.Types.VARCHAR, 1, 128, 0, 0,
				this.catalog);
		columns[2] = new com.dorlafen.sql.ResultColumn(null, 2, "PROCEDURE_NAME",
				java.sql.Types.VARCHAR, 0, 128, 0, 0, this.catalog);
		// Slots 3, 4 and 5 are built with identical arguments except for their index.
		columns[3] = new com.dorlafen.sql.ResultColumn(null, 3,
				"reserved for future use", java.sql.Types.VARCHAR, 1, 128, 0, 0,
				this.catalog);
		columns[4] = new com.dorlafen.sql.ResultColumn(null, 4,
				"reserved for future use", java.sql.Types.VARCHAR, 1, 128, 0, 0,
				this.catalog);
		columns[5] = new com.dorlafen.sql.ResultColumn(null, 5,
				"reserved for future use", java.sql.Types.VARCHAR, 1, 128, 0, 0,
				this.catalog);
		columns[6] = new com.dorlafen.sql.ResultColumn(null, 6, "REMARKS",
				java.sql.Types.VARCHAR, 0, 128, 0, 0, this.catalog);
		// Most SMALLINT columns in this class use size 6 and most INTEGER columns use 11. Those
		// are the character counts of -32768 and -2147483648.
		columns[7] = new com.dorlafen.sql.ResultColumn(null, 7, "PROCEDURE_TYPE",
				java.sql.Types.SMALLINT, 0, 6, 0, 0, this.catalog);

		// Reference comparison, not equals. Only when the caller passes the identical String
		// object as both catalog and schema is the schema filter set to null, leaving catalog as
		// the sole filter. Equal but distinct strings keep both filters, and a null schema stays
		// null.
		if (catalog2 == schemaPattern && schemaPattern != null)
			schemaPattern = null;

		// Apart from the schema step, the arguments reach the connection unchanged. The returned
		// list becomes the result body, labeled with this.catalog rather than catalog2.
		ObjectArrayList list = connection.getProcedureRows(catalog2, schemaPattern,
				procedureNamePattern);
		// A new CachedResultSet is built per call, so two calls never share a cursor.
		return new CachedResultSet(columns, list, this.catalog);

	}

	/**
	 * Lists procedure parameters in thirteen columns. Unlike getProcedures, it passes the schema
	 * pattern through even when it is the same object as the catalog.
	 */
	public ResultSet getProcedureColumns(String catalog2, String schemaPattern,
			String procedureNamePattern, String columnNamePattern)
			throws SQLException {
		com.dorlafen.sql.ResultColumn columns[] = new com.dorlafen.sql.ResultColumn[13];
		columns[0] = new com.dorlafen.sql.ResultColumn(null, 0, "PROCEDURE_CAT",
				java.sql.Types.VARCHAR, 1, 128, 0, 0, this.catalog);
		columns[1] = new com.dorlafen.sql.ResultColumn(null, 1,
				"PROCEDURE_SCHEM", java.sql.Types.VARCHAR, 1, 128, 0, 0,
				this.catalog);
		columns[2] = new com.dorlafen.sql.ResultColumn(null, 2, "PROCEDURE_NAME",
				java.sql.Types.VARCHAR, 0, 128, 0, 0, this.catalog);
		columns[3] = new com.dorlafen.sql.ResultColumn(null, 3, "COLUMN_NAME",
				java.sql.Types.VARCHAR, 0, 128, 0, 0, this.catalog);
		columns[4] = new com.dorlafen.sql.ResultColumn(null, 4, "COLUMN_TYPE",
				java.sql.Types.SMALLINT, 0, 6, 0, 0, this.catalog);
		columns[5] = new com.dorlafen.sql.ResultColumn(null, 5, "DATA_TYPE",
				java.sql.Types.SMALLINT, 0, 6, 0, 0, this.catalog);
		columns[6] = new com.dorlafen.sql.ResultColumn(null, 6, "TYPE_NAME",
				java.sql.Types.VARCHAR, 0, 128, 0, 0, this.catalog);
		// PRECISION and LENGTH are INTEGER with fifth argument 1, while SCALE, RADIX and NULLABLE
		// are SMALLINT with 0.
		columns[7] = new com.dorlafen.sql.ResultColumn(null, 7, "PRECISION",
				java.sql.Types.INTEGER, 1, 11, 0, 0, this.catalog);
		columns[8] = new com.dorlafen.sql.ResultColumn(null, 8, "LENGTH",
				java.sql.Types.INTEGER, 1, 11, 0, 0, this.catalog);
		columns[9] = new com.dorlafen.sql.ResultColumn(null, 9, "SCALE",
				java.sql.Types.SMALLINT, 0, 6, 0, 0, this.catalog);
		columns[10] = new com.dorlafen.sql.ResultColumn(null, 10, "RADIX",
				java.sql.Types.SMALLINT, 0, 6, 0, 0, this.catalog);
		columns[11] = new com.dorlafen.sql.ResultColumn(null, 11, "NULLABLE",
				java.sql.Types.SMALLINT, 0, 6, 0, 0, this.catalog);
		columns[12] = new com.dorlafen.sql.ResultColumn(null, 12, "REMARKS",
				java.sql.Types.VARCHAR, 0, 128, 0, 0, this.catalog);

		// All four filters go to the connection as given, including nulls.
		ObjectArrayList list = connection.getProcedureColumnRows(catalog2, schemaPattern,
				procedureNamePattern, columnNamePattern);
		return new CachedResultSet(columns, list, this.catalog);
	}

	/**
	 * Table listing. Unlike the other queries, its descriptors are not written out here.
	 */
	public ResultSet getTables(String catalog2, String schemaPattern,
			String tableNamePattern, String types[]) throws SQLException {
		// The descriptor set depends on the connection's database type, so the shape of the
		// tables result is decided by the connection, not by a fixed list here.
		com.dorlafen.sql.ResultColumn[] columns = com.dorlafen.sql.ResultColumn
				.createMetaColumns(21, (com.dorlafen.msg.ConnectionInfo) connection.getConfig(), this.catalog);

		// Same shared-object schema rule as getProcedures: the schema is dropped only if it is the
		// identical String instance as catalog2.
		if (catalog2 == schemaPattern && schemaPattern != null)
			schemaPattern = null;

		// The types array, including null, is handed to the connection without inspection or
		// copying here.
		ObjectArrayList data = connection.getTableRows(catalog2, schemaPattern,
				tableNamePattern, types);
		return new CachedResultSet(columns, data, this.catalog);
	}

	/**
	 * Passes null for both catalog and pattern. The two-argument overload passes the caller's
	 * values instead, and both use the same two-column layout.
	 */
	public ResultSet getSchemas() throws SQLException {
		com.dorlafen.sql.ResultColumn columns[] = new com.dorlafen.sql.ResultColumn[2];
		// TABLE_SCHEM comes before TABLE_CATALOG, so rows from getSchemaRows must use that column
		// order.
		columns[0] = new com.dorlafen.sql.ResultColumn(null, 0, "TABLE_SCHEM",
				java.sql.Types.VARCHAR, 1, 128, 0, 0, this.catalog);
		columns[1] = new com.dorlafen.sql.ResultColumn(null, 1, "TABLE_CATALOG",
				java.sql.Types.VARCHAR, 1, 128, 0, 0, this.catalog);
		return new CachedResultSet(columns, connection.getSchemaRows(null, null),
				this.catalog);
	}

	/**
	 * Single-column layout. The rows come from getCatalogRows, which takes no filter.
	 */
	public ResultSet getCatalogs() throws SQLException {
		com.dorlafen.sql.ResultColumn columns[] = new com.dorlafen.sql.ResultColumn[1];
		columns[0] = new com.dorlafen.sql.ResultColumn(null, 0, "TABLE_CAT",
				java.sql.Types.VARCHAR, 1, 128, 0, 0, this.catalog);
		// The catalogs listed come from the connection, while the descriptor catalog stays the
		// constructor value.
		return new CachedResultSet(columns, connection.getCatalogRows(), this.catalog);
	}

	/**
	 * Single-column layout. The fifth argument here is 0, unlike the 1 given to TABLE_CAT in
	 * getCatalogs.
	 */
	public ResultSet getTableTypes() throws SQLException {
		com.dorlafen.sql.ResultColumn[] columns = new com.dorlafen.sql.ResultColumn[1];
		columns[0] = new com.dorlafen.sql.ResultColumn(null, 0, "TABLE_TYPE",
				java.sql.Types.VARCHAR, 0, 128, 0, 0, this.catalog);
		// No filtering happens here; the connection decides which table types appear.
		return new CachedResultSet(columns, connection.getTableTypeRows(), this.catalog);
	}

	/**
	 * Column listing in eighteen descriptors. The rows from getColumnRows must line up with these
	 * slots in order.
	 */
	public ResultSet getColumns(String catalog2, String schemaPattern,
			String tableNamePattern, String columnNamePattern)
			throws SQLException {
		com.dorlafen.sql.ResultColumn columns[] = new com.dorlafen.sql.ResultColumn[18];
		columns[0] = new com.dorlafen.sql.ResultColumn(null, 0, "TABLE_CAT",
				java.sql.Types.VARCHAR, 1, 128, 0, 0, this.catalog);
		columns[1] = new com.dorlafen.sql.ResultColumn(null, 1, "TABLE_SCHEM",
				java.sql.Types.VARCHAR, 1, 128, 0, 0, this.catalog);
		columns[2] = new com.dorlafen.sql.ResultColumn(null, 2, "TABLE_NAME",
				java.sql.Types.VARCHAR, 0, 128, 0, 0, this.catalog);
		columns[3] = new com.dorlafen.sql.ResultColumn(null, 3, "COLUMN_NAME",
				java.sql.Types.VARCHAR, 0, 128, 0, 0, this.catalog);
		columns[4] = new com.dorlafen.sql.ResultColumn(null, 4, "DATA_TYPE",
				java.sql.Types.SMALLINT, 0, 6, 0, 0, this.catalog);
		columns[5] = new com.dorlafen.sql.ResultColumn(null, 5, "TYPE_NAME",
				java.sql.Types.VARCHAR, 0, 128, 0, 0, this.catalog);
		columns[6] = new com.dorlafen.sql.ResultColumn(null, 6, "COLUMN_SIZE",
				java.sql.Types.INTEGER, 1, 11, 0, 0, this.catalog);
		columns[7] = new com.dorlafen.sql.ResultColumn(null, 7, "BUFFER_LENGTH",
				java.sql.Types.INTEGER, 1, 11, 0, 0, this.catalog);
		columns[8] = new com.dorlafen.sql.ResultColumn(null, 8,
				"DECIMAL_DIGITS", java.sql.Types.SMALLINT, 1, 6, 0, 0,
				this.catalog);
		columns[9] = new com.dorlafen.sql.ResultColumn(null, 9, "NUM_PREC_RADIX",
				java.sql.Types.SMALLINT, 1, 6, 0, 0, this.catalog);
		columns[10] = new com.dorlafen.sql.ResultColumn(null, 10, "NULLABLE",
				java.sql.Types.SMALLINT, 0, 6, 0, 0, this.catalog);
		// REMARKS is sized 254 here, while most VARCHAR columns in this class use 128.
		columns[11] = new com.dorlafen.sql.ResultColumn(null, 11, "REMARKS",
				java.sql.Types.VARCHAR, 1, 254, 0, 0, this.catalog);
		columns[12] = new com.dorlafen.sql.ResultColumn(null, 12, "COLUMN_DEF",
				java.sql.Types.VARCHAR, 1, 128, 0, 0, this.catalog);
		columns[13] = new com.dorlafen.sql.ResultColumn(null, 13,
				"SQL_DATA_TYPE", java.sql.Types.SMALLINT, 0, 6, 0, 0,
				this.catalog);
		columns[14] = new com.dorlafen.sql.ResultColumn(null, 14,
				"SQL_DATETIME_SUB", java.sql.Types.SMALLINT, 1, 6, 0, 0,
				this.catalog);
		columns[15] = new com.dorlafen.sql.ResultColumn(null, 15,
				"CHAR_OCTET_LENGTH", java.sql.Types.INTEGER, 1, 11, 0, 0,
				this.catalog);
		columns[16] = new com.dorlafen.sql.ResultColumn(null, 16,
				"ORDINAL_POSITION", java.sql.Types.INTEGER, 0, 11, 0, 0,
				this.catalog);
		// IS_NULLABLE is the last slot, index 17, matching the array length of 18.
		columns[17] = new com.dorlafen.sql.ResultColumn(null, 17, "IS_NULLABLE",
				java.sql.Types.VARCHAR, 1, 128, 0, 0, this.catalog);

		// Shared-object schema rule again. It must run before getColumnRows so the cleared value
		// is what the connection sees.
		if ((catalog2 == schemaPattern) && schemaPattern != null)
			schemaPattern = null;
		// Table and column patterns are passed as given.
		ObjectArrayList list = connection.getColumnRows(catalog2, schemaPattern,
				tableNamePattern, columnNamePattern);
		return new CachedResultSet(columns, list, this.catalog);
	}

	/**
	 * Column privileges. Unlike getColumns, there is no schema-clearing step, so all four filters
	 * reach getColumnPrivilegeRows unchanged.
	 */
	public ResultSet getColumnPrivileges(String catalog2,String schemaPattern,String tableNamePattern,String columnNamePattern) throws SQLException {
			com.dorlafen.sql.ResultColumn columns[] = new com.dorlafen.sql.ResultColumn[8];
	        columns[0] = new com.dorlafen.sql.ResultColumn(null,0,"TABLE_CAT",java.sql.Types.VARCHAR,1,128, 0, 0,this.catalog);
	        columns[1] = new com.dorlafen.sql.ResultColumn(null,1,"TABLE_SCHEM",java.sql.Types.VARCHAR,1,128,0,0,this.catalog);
	        columns[2] = new com.dorlafen.sql.ResultColumn(null,2,"TABLE_NAME",java.sql.Types.VARCHAR,0,128,0,0,this.catalog);
	        columns[3] = new com.dorlafen.sql.ResultColumn(null,3,"COLUMN_NAME",java.sql.Types.VARCHAR,0,128,0,0,this.catalog);
	        // GRANTOR, GRANTEE and PRIVILEGE use size 64 here. getTablePrivileges sizes its
	        // matching columns at 128 and 254.
	        columns[4] = new com.dorlafen.sql.ResultColumn(null,4,"GRANTOR",java.sql.Types.VARCHAR,1,64,0,0,this.catalog);
	        columns[5] = new com.dorlafen.sql.ResultColumn(null,5,"GRANTEE",java.sql.Types.VARCHAR,0,64,0,0,this.catalog);
	        columns[6] = new com.dorlafen.sql.ResultColumn(null,6,"PRIVILEGE",java.sql.Types.VARCHAR,0,64,0,0,this.catalog);
	        // IS_GRANTABLE is sized 3 in this layout but 128 in getTablePrivileges.
	        columns[7] = new com.dorlafen.sql.ResultColumn(null,7,"IS_GRANTABLE",java.sql.Types.VARCHAR,1,3,0,0,this.catalog);
	           
		    // The rows must match the eight-slot order above.
		    ObjectArrayList list = connection.getColumnPrivilegeRows(catalog2,schemaPattern,tableNamePattern,columnNamePattern);
		    return new CachedResultSet(columns,list,this.catalog);
	    }

	/**
	 * Table privileges in seven columns, with no schema-clearing step before the fetch.
	 */
	public ResultSet getTablePrivileges(String catalog2, String schemaPattern,
			String tableNamePattern) throws SQLException {
		com.dorlafen.sql.ResultColumn columns[] = new com.dorlafen.sql.ResultColumn[7];
		columns[0] = new com.dorlafen.sql.ResultColumn(null, 0, "TABLE_CAT",
				java.sql.Types.VARCHAR, 1, 128,0, 0, this.catalog);
		columns[1] = new com.dorlafen.sql.ResultColumn(null, 1, "TABLE_SCHEM",
				java.sql.Types.VARCHAR, 1, 128,0, 0, this.catalog);
		columns[2] = new com.dorlafen.sql.ResultColumn(null, 2, "TABLE_NAME",
				java.sql.Types.VARCHAR, 0, 128, 0, 0,
				this.catalog);
		columns[3] = new com.dorlafen.sql.ResultColumn(null, 3, "GRANTOR",
				java.sql.Types.VARCHAR, 1, 128, 0, 0,
				this.catalog);
		// GRANTEE is sized 254, wider than the other VARCHAR columns in this layout.
		columns[4] = new com.dorlafen.sql.ResultColumn(null, 4, "GRANTEE",
				java.sql.Types.VARCHAR, 0, 254, 0, 0, this.catalog);
		columns[5] = new com.dorlafen.sql.ResultColumn(null, 5, "PRIVILEGE",
				java.sql.Types.VARCHAR, 0, 128, 0, 0,
				this.catalog);
		columns[6] = new com.dorlafen.sql.ResultColumn(null, 6, "IS_GRANTABLE",
				java.sql.Types.VARCHAR, 1, 128, 0, 0,
				this.catalog);

		// The three filters are passed through unchanged.
		ObjectArrayList list = connection.getTablePrivilegeRows(catalog2, schemaPattern,
				tableNamePattern);
		return new CachedResultSet(columns, list, this.catalog);
	}

	/**
	 * The layout starts with SCOPE rather than table columns. Both scope and nullable are
	 * forwarded to the connection, which decides how they filter the rows.
	 */
	public ResultSet getBestRowIdentifier(String catalog2, String schemaPattern,
			String tableNamePattern, int scope, boolean nullable)
			throws SQLException {
		com.dorlafen.sql.ResultColumn columns[] = new com.dorlafen.sql.ResultColumn[8];
		// SCOPE takes fifth argument 1, while the other SMALLINT columns in this layout take 0.
		columns[0] = new com.dorlafen.sql.ResultColumn(null, 0, "SCOPE",
				java.sql.Types.SMALLINT, 1, 6, 0, 0, this.catalog);
		columns[1] = new com.dorlafen.sql.ResultColumn(null, 1, "COLUMN_NAME",
				java.sql.Types.VARCHAR, 0, 128, 0, 0,
				this.catalog);
		columns[2] = new com.dorlafen.sql.ResultColumn(null, 2, "DATA_TYPE",
				java.sql.Types.SMALLINT, 0, 6, 0, 0, this.catalog);
		columns[3] = new com.dorlafen.sql.ResultColumn(null, 3, "TYPE_NAME",
				java.sql.Types.VARCHAR, 0, 128, 0, 0,
				this.catalog);
		columns[4] = new com.dorlafen.sql.ResultColumn(null, 4, "COLUMN_SIZE",
				java.sql.Types.INTEGER, 1, 11, 0, 0, this.catalog);
		columns[5] = new com.dorlafen.sql.ResultColumn(null, 5, "BUFFER_LENGTH",
				java.sql.Types.INTEGER, 1, 11, 0, 0, this.catalog);
		columns[6] = new com.dorlafen.sql.ResultColumn(null, 6,
				"DECIMAL_DIGITS", java.sql.Types.SMALLINT, 0, 6, 0, 0,
				this.catalog);
		columns[7] = new com.dorlafen.sql.ResultColumn(null, 7, "PSEUDO_COLUMN",
				java.sql.Types.SMALLINT, 0, 6, 0, 0, this.catalog);

		// No schema-clearing step here; the filters go through as the caller gave them.
		ObjectArrayList list = connection.getBestRowIdentifierRows(catalog2, schemaPattern,
				tableNamePattern, scope, nullable);
		return new CachedResultSet(columns, list, this.catalog);
	}

	/**
	 * Version columns. The eight descriptors repeat getBestRowIdentifier's layout argument for
	 * argument but are built separately, so a change to one layout must be copied to the other.
	 */
	public ResultSet getVersionColumns(String catalog2, String schemaPattern,
			String tableNamePattern) throws SQLException {
		com.dorlafen.sql.ResultColumn columns[] = new com.dorlafen.sql.ResultColumn[8];
		columns[0] = new com.dorlafen.sql.ResultColumn(null, 0, "SCOPE",
				java.sql.Types.SMALLINT, 1, 6, 0, 0, this.catalog);
		columns[1] = new com.dorlafen.sql.ResultColumn(null, 1, "COLUMN_NAME",
				java.sql.Types.VARCHAR, 0, 128, 0, 0,
				this.catalog);
		columns[2] = new com.dorlafen.sql.ResultColumn(null, 2, "DATA_TYPE",
				java.sql.Types.SMALLINT, 0, 6, 0, 0, this.catalog);
		columns[3] = new com.dorlafen.sql.ResultColumn(null, 3, "TYPE_NAME",
				java.sql.Types.VARCHAR, 0, 128, 0, 0,
				this.catalog);
		columns[4] = new com.dorlafen.sql.ResultColumn(null, 4, "COLUMN_SIZE",
				java.sql.Types.INTEGER, 1, 11, 0, 0, this.catalog);
		columns[5] = new com.dorlafen.sql.ResultColumn(null, 5, "BUFFER_LENGTH",
				java.sql.Types.INTEGER, 1, 11, 0, 0, this.catalog);
		columns[6] = new com.dorlafen.sql.ResultColumn(null, 6,
				"DECIMAL_DIGITS", java.sql.Types.SMALLINT, 0, 6, 0, 0,
				this.catalog);
		columns[7] = new com.dorlafen.sql.ResultColumn(null, 7, "PSEUDO_COLUMN",
				java.sql.Types.SMALLINT, 0, 6, 0, 0, this.catalog);

		// The three filters go to getVersionColumnRows unchanged.
		ObjectArrayList list = connection.getVersionColumnRows(catalog2, schemaPattern,
				tableNamePattern);
		return new CachedResultSet(columns, list, this.catalog);
	}

	/**
	 * Primary keys in six columns. KEY_SEQ gives each column's position within the key, and
	 * PK_NAME takes fifth argument 1.
	 */
	public ResultSet getPrimaryKeys(String catalog2, String schemaPattern,
			String tableNamePattern) throws SQLException {
		com.dorlafen.sql.ResultColumn columns[] = new com.dorlafen.sql.ResultColumn[6];
		columns[0] = new com.dorlafen.sql.ResultColumn(null, 0, "TABLE_CAT",
				java.sql.Types.VARCHAR, 1, 128, 0, 0,
				this.catalog);
		columns[1] = new com.dorlafen.sql.ResultColumn(null, 1, "TABLE_SCHEM",
				java.sql.Types.VARCHAR, 1, 128, 0, 0,
				this.catalog);
		columns[2] = new com.dorlafen.sql.ResultColumn(null, 2, "TABLE_NAME",
				java.sql.Types.VARCHAR, 0, 128, 0, 0,
				this.catalog);
		columns[3] = new com.dorlafen.sql.ResultColumn(null, 3, "COLUMN_NAME",
				java.sql.Types.VARCHAR, 0, 128, 0, 0,
				this.catalog);
		columns[4] = new com.dorlafen.sql.ResultColumn(null, 4, "KEY_SEQ",
				java.sql.Types.SMALLINT, 0, 6, 0, 0, this.catalog);
		columns[5] = new com.dorlafen.sql.ResultColumn(null, 5, "PK_NAME",
				java.sql.Types.VARCHAR, 1, 128, 0, 0,
				this.catalog);

		
	    // Shared-object schema rule, written with braces but with the same effect as in
	    // getProcedures.
	    if((catalog2==schemaPattern)&& schemaPattern!=null) {
	            
	     schemaPattern= null;
	    }

		
		
		// The fetch uses the possibly cleared schemaPattern.
		ObjectArrayList list = connection.getPrimaryKeyRows(catalog2, schemaPattern,
				tableNamePattern);
		return new CachedResultSet(columns, list, this.catalog);
	}

	/**
	 * Imported keys. The shared-object schema rule runs before anything else, and the descriptors
	 * come from importedKeyColumns.
	 */
	public ResultSet getImportedKeys(String catalog2, String schemaPattern,
			String tableNamePattern) throws SQLException {
		if((catalog2==schemaPattern)&& schemaPattern!=null) {
            
			schemaPattern= null;
		}
		
		// The rows must follow the fourteen-slot order that importedKeyColumns defines.
		ObjectArrayList list = connection.getImportedKeyRows(catalog2, schemaPattern,
				tableNamePattern);
		// The layout is built after the fetch. An exception from getImportedKeyRows therefore
		// skips building it.
		return new CachedResultSet(importedKeyColumns(this.catalog), list,
				this.catalog);
	}

	/**
	 * Shared layout for getImportedKeys, getExportedKeys and getCrossReference, so editing it
	 * changes all three results. Being static, it takes the catalog as a parameter instead of
	 * reading the field, and each call returns a freshly built array.
	 */
	private static com.dorlafen.sql.ResultColumn[] importedKeyColumns(
			String catalog) throws SQLException {
		// Fourteen slots: four primary-key columns, four foreign-key columns, then sequence,
		// rules, names and deferrability.
		com.dorlafen.sql.ResultColumn columns[] = new com.dorlafen.sql.ResultColumn[14];
		columns[0] = new com.dorlafen.sql.ResultColumn(null, 0, "PKTABLE_CAT",
				java.sql.Types.VARCHAR, 1, 128, 0, 0,
				catalog);
		columns[1] = new com.dorlafen.sql.ResultColumn(null, 1, "PKTABLE_SCHEM",
				java.sql.Types.VARCHAR, 1, 128, 0, 0,
				catalog);
		columns[2] = new com.dorlafen.sql.ResultColumn(null, 2, "PKTABLE_NAME",
				java.sql.Types.VARCHAR, 0, 128, 0, 0,
				catalog);
		columns[3] = new com.dorlafen.sql.ResultColumn(null, 3, "PKCOLUMN_NAME",
				java.sql.Types.VARCHAR, 0, 128, 0, 0,
				catalog);
		columns[4] = new com.dorlafen.sql.ResultColumn(null, 4, "FKTABLE_CAT",
				java.sql.Types.VARCHAR, 1, 128, 0, 0,
				catalog);
		columns[5] = new com.dorlafen.sql.ResultColumn(null, 5, "FKTABLE_SCHEM",
				java.sql.Types.VARCHAR, 1, 128, 0, 0,
				catalog);
		columns[6] = new com.dorlafen.sql.ResultColumn(null, 6, "FKTABLE_NAME",
				java.sql.Types.VARCHAR, 0, 128, 0, 0,
				catalog);
		columns[7] = new com.dorlafen.sql.ResultColumn(null, 7, "FKCOLUMN_NAME",
				java.sql.Types.VARCHAR, 0, 128, 0, 0,
				catalog);
		// KEY_SEQ, UPDATE_RULE, DELETE_RULE and DEFERRABILITY are SMALLINT with fifth argument 0.
		// The two name columns around them take 1.
		columns[8] = new com.dorlafen.sql.ResultColumn(null, 8, "KEY_SEQ",
				java.sql.Types.SMALLINT, 0, 6, 0, 0, catalog);
		columns[9] = new com.dorlafen.sql.ResultColumn(null, 9, "UPDATE_RULE",
				java.sql.Types.SMALLINT, 0, 6, 0, 0, catalog);
		columns[10] = new com.dorlafen.sql.ResultColumn(null, 10, "DELETE_RULE",
				java.sql.Types.SMALLINT, 0, 6, 0, 0, catalog);
		columns[11] = new com.dorlafen.sql.ResultColumn(null, 11, "PK_NAME",
				java.sql.Types.VARCHAR, 1, 128, 0, 0,
				catalog);
		columns[12] = new com.dorlafen.sql.ResultColumn(null, 12, "FK_NAME",
				java.sql.Types.VARCHAR, 1, 128, 0, 0,
				catalog);
		columns[13] = new com.dorlafen.sql.ResultColumn(null, 13, "DEFERRABILITY",
				java.sql.Types.SMALLINT, 0, 6, 0, 0, catalog);
		return columns;
	}

	/**
	 * Exported keys use the imported-key layout. Unlike getImportedKeys, the schema here is passed
	 * through even when it is the same object as the catalog.
	 */
	public ResultSet getExportedKeys(String catalog2, String schemaPattern,
			String tableNamePattern) throws SQLException {
		ObjectArrayList list = connection.getExportedKeyRows(catalog2, schemaPattern,
				tableNamePattern);
		return new CachedResultSet(importedKeyColumns(this.catalog), list,
				this.catalog);
	}

	/**
	 * All six filters go to getCrossReferenceRows unchanged, and the result reuses the
	 * imported-key layout.
	 */
	public ResultSet getCrossReference(String primaryCatalog,
			String primarySchema, String primaryTable,
			String foreignCatalog, String foreignSchema, String foreignTable)
			throws SQLException {
		ObjectArrayList list = connection.getCrossReferenceRows(primaryCatalog, primarySchema,
				primaryTable, foreignCatalog, foreignSchema, foreignTable);
		return new CachedResultSet(importedKeyColumns(this.catalog), list,
				this.catalog);
	}

	/**
	 * Type information in eighteen descriptors. Its rows come from getTypeInfoRows, which takes no
	 * arguments.
	 */
	public ResultSet getTypeInfo() throws SQLException {
		com.dorlafen.sql.ResultColumn columns[] = new com.dorlafen.sql.ResultColumn[18];
		columns[0] = new com.dorlafen.sql.ResultColumn(null, 0, "TYPE_NAME",
				java.sql.Types.VARCHAR, 0, 128, 0, 0,
				this.catalog);
		columns[1] = new com.dorlafen.sql.ResultColumn(null, 1, "DATA_TYPE",
				java.sql.Types.SMALLINT, 0, 6, 0, 0, this.catalog);
		columns[2] = new com.dorlafen.sql.ResultColumn(null, 2, "PRECISION",
				java.sql.Types.INTEGER, 0, 11, 0, 0, this.catalog);
		columns[3] = new com.dorlafen.sql.ResultColumn(null, 3,
				"LITERAL_PREFIX", java.sql.Types.VARCHAR, 1, 128, 0, 0,
				this.catalog);
		columns[4] = new com.dorlafen.sql.ResultColumn(null, 4,
				"LITERAL_SUFFIX", java.sql.Types.VARCHAR, 1, 128, 0, 0,
				this.catalog);
		columns[5] = new com.dorlafen.sql.ResultColumn(null, 5,
				"CREATE_PARAMS", java.sql.Types.VARCHAR, 1, 128, 0, 0,
				this.catalog);
		columns[6] = new com.dorlafen.sql.ResultColumn(null, 6, "NULLABLE",
				java.sql.Types.SMALLINT, 0, 6, 0, 0, this.catalog);
		// The BIT columns in this layout use size 1.
		columns[7] = new com.dorlafen.sql.ResultColumn(null, 7,
				"CASE_SENSITIVE", java.sql.Types.BIT, 0, 1, 0, 0, this.catalog);
		columns[8] = new com.dorlafen.sql.ResultColumn(null, 8, "SEARCHABLE",
				java.sql.Types.SMALLINT, 0, 6, 0, 0, this.catalog);
		columns[9] = new com.dorlafen.sql.ResultColumn(null, 9,
				"UNSIGNED_ATTRIBUTE", java.sql.Types.BIT, 1, 1, 0, 0,
				this.catalog);
		columns[10] = new com.dorlafen.sql.ResultColumn(null, 10,
				"FIXED_PREC_SCALE", java.sql.Types.BIT, 0, 1, 0, 0,
				this.catalog);
		columns[11] = new com.dorlafen.sql.ResultColumn(null, 11,
				"AUTO_INCREMENT", java.sql.Types.BIT, 1, 1, 0, 0, this.catalog);
		columns[12] = new com.dorlafen.sql.ResultColumn(null, 12,
				"LOCAL_TYPE_NAME", java.sql.Types.VARCHAR, 1, 128, 0, 0,
				this.catalog);
		columns[13] = new com.dorlafen.sql.ResultColumn(null, 13,
				"MINIMUM_SCALE", java.sql.Types.SMALLINT, 0, 6, 0, 0,
				this.catalog);
		columns[14] = new com.dorlafen.sql.ResultColumn(null, 14,
				"MAXIMUM_SCALE", java.sql.Types.SMALLINT, 0, 6, 0, 0,
				this.catalog);
		// The last three columns are INTEGER with fifth argument 1.
		columns[15] = new com.dorlafen.sql.ResultColumn(null, 15,
				"SQL_DATA_TYPE", java.sql.Types.INTEGER, 1, 11, 0, 0,
				this.catalog);
		columns[16] = new com.dorlafen.sql.ResultColumn(null, 16,
				"SQL_DATETIME_SUB", java.sql.Types.INTEGER, 1, 11, 0, 0,
				this.catalog);
		columns[17] = new com.dorlafen.sql.ResultColumn(null, 17,
				"NUM_PREC_RADIX", java.sql.Types.INTEGER, 1, 11, 0, 0,
				this.catalog);
		// The result shape is fixed here; the connection supplies only the type rows.
		return new CachedResultSet(columns, connection.getTypeInfoRows(), this.catalog);
	}

	/**
	 * Index information. The unique and approximate flags are forwarded to the connection, which
	 * applies them.
	 */
	public ResultSet getIndexInfo(String catalog2, String schemaPattern,
			String tableNamePattern, boolean unique, boolean approximate)
			throws SQLException {
		com.dorlafen.sql.ResultColumn columns[] = new com.dorlafen.sql.ResultColumn[13];
		columns[0] = new com.dorlafen.sql.ResultColumn(null, 0, "TABLE_CAT",
				java.sql.Types.VARCHAR, 1, 128, 0, 0, this.catalog);
		columns[1] = new com.dorlafen.sql.ResultColumn(null, 1, "TABLE_SCHEM",
				java.sql.Types.VARCHAR, 1, 128, 0, 0, this.catalog);
		columns[2] = new com.dorlafen.sql.ResultColumn(null, 2, "TABLE_NAME",
				java.sql.Types.VARCHAR, 0, 128, 0, 0,
				this.catalog);
		// NON_UNIQUE is a BIT column of size 1, the only BIT column in this layout.
		columns[3] = new com.dorlafen.sql.ResultColumn(null, 3, "NON_UNIQUE",
				java.sql.Types.BIT, 0, 1, 0, 0, this.catalog);
		columns[4] = new com.dorlafen.sql.ResultColumn(null, 4,
				"INDEX_QUALIFIER", java.sql.Types.VARCHAR, 1, 128, 0, 0,
				this.catalog);
		columns[5] = new com.dorlafen.sql.ResultColumn(null, 5, "INDEX_NAME",
				java.sql.Types.VARCHAR, 1, 128, 0, 0,
				this.catalog);
		columns[6] = new com.dorlafen.sql.ResultColumn(null, 6, "TYPE",
				java.sql.Types.SMALLINT, 0, 6, 0, 0, this.catalog);
		columns[7] = new com.dorlafen.sql.ResultColumn(null, 7,
				"ORDINAL_POSITION", java.sql.Types.SMALLINT, 1, 6, 0, 0,
				this.catalog);
		columns[8] = new com.dorlafen.sql.ResultColumn(null, 8, "COLUMN_NAME",
				java.sql.Types.VARCHAR, 1, 128, 0, 0,
				this.catalog);
		// ASC_OR_DESC has size 1, a single-character column.
		columns[9] = new com.dorlafen.sql.ResultColumn(null, 9, "ASC_OR_DESC",
				java.sql.Types.VARCHAR, 1, 1, 0, 0, this.catalog);
		columns[10] = new com.dorlafen.sql.ResultColumn(null, 10,
				"CARDINALITY", java.sql.Types.INTEGER, 1, 11, 0, 0,
				this.catalog);
		columns[11] = new com.dorlafen.sql.ResultColumn(null, 11, "PAGES",
				java.sql.Types.INTEGER, 1, 11, 0, 0, this.catalog);
		columns[12] = new com.dorlafen.sql.ResultColumn(null, 12,
				"FILTER_CONDITION", java.sql.Types.VARCHAR, 1, 128, 0, 0,
				this.catalog);

		// No schema-clearing step; all five arguments reach getIndexInfoRows as given.
		ObjectArrayList list = connection.getIndexInfoRows(catalog2, schemaPattern,
				tableNamePattern, unique, approximate);
		return new CachedResultSet(columns, list, this.catalog);
	}

	/**
	 * User-defined types in seven columns. The types int array is forwarded without inspection.
	 */
	public ResultSet getUDTs(String catalog2, String schemaPattern,
			String typeNamePattern, int types[]) throws SQLException {
		com.dorlafen.sql.ResultColumn columns[] = new com.dorlafen.sql.ResultColumn[7];

		columns[0] = new com.dorlafen.sql.ResultColumn(null, 0, "TYPE_CAT",
				java.sql.Types.VARCHAR, 1, 128, 0, 0, this.catalog);
		columns[1] = new com.dorlafen.sql.ResultColumn(null, 1, "TYPE_SCHEM",
				java.sql.Types.VARCHAR, 1, 128, 0, 0, this.catalog);
		columns[2] = new com.dorlafen.sql.ResultColumn(null, 2, "TYPE_NAME",
				java.sql.Types.VARCHAR, 0, 128, 0, 0, this.catalog);
		columns[3] = new com.dorlafen.sql.ResultColumn(null, 3, "CLASS_NAME",
				java.sql.Types.VARCHAR, 0, 128, 0, 0, this.catalog);
		// DATA_TYPE is declared VARCHAR in this layout, while other layouts here declare it
		// SMALLINT or INTEGER. Rows from getUDTRows must suit the declaration used here.
		columns[4] = new com.dorlafen.sql.ResultColumn(null, 4, "DATA_TYPE",
				java.sql.Types.VARCHAR, 0, 128, 0, 0, this.catalog);
		columns[5] = new com.dorlafen.sql.ResultColumn(null, 5, "REMARKS",
				java.sql.Types.VARCHAR, 0, 128, 0, 0, this.catalog);
		columns[6] = new com.dorlafen.sql.ResultColumn(null, 6, "BASE_TYPE",
				java.sql.Types.VARCHAR, 0, 128, 0, 0, this.catalog);

		// The four arguments, including a null types array, are passed through.
		ObjectArrayList list = connection.getUDTRows(catalog2, schemaPattern,
				typeNamePattern, types);
		return new CachedResultSet(columns, list, this.catalog);
	}

	/**
	 * Returns false for every type value; the parameter is not read.
	 */
	public boolean updatesAreDetected(int type) throws SQLException {
		return false;
	}

	/**
	 * This method and the three after it are fixed true answers that do not consult the
	 * connection.
	 */
	public boolean supportsSavepoints() throws SQLException {
		return true;
	};

	public boolean supportsNamedParameters() throws SQLException {
		return true;
	};

	public boolean supportsMultipleOpenResults() throws SQLException {
		return true;
	};

	public boolean supportsGetGeneratedKeys() throws SQLException {
		return true;
	};

	/**
	 * Supertypes: six descriptors and an empty list of capacity 0. The arguments are ignored and
	 * the connection is never called.
	 */
	public ResultSet getSuperTypes(String catalog2, String schemaPattern,
			String typeNamePattern) throws SQLException {
		com.dorlafen.sql.ResultColumn columns[] = new com.dorlafen.sql.ResultColumn[6];
		columns[0] = new com.dorlafen.sql.ResultColumn(null, 0, "TYPE_CAT",
				java.sql.Types.VARCHAR, 1, 128, 0, 0,
				this.catalog);
		columns[1] = new com.dorlafen.sql.ResultColumn(null, 1, "TYPE_SCHEM",
				java.sql.Types.VARCHAR, 1, 128, 0, 0,
				this.catalog);
		columns[2] = new com.dorlafen.sql.ResultColumn(null, 2, "TYPE_NAME",
				java.sql.Types.VARCHAR, 0, 128, 0, 0,
				this.catalog);
		columns[3] = new com.dorlafen.sql.ResultColumn(null, 3, "SUPERTYPE_CAT",
				java.sql.Types.VARCHAR, 1, 128, 0, 0,
				this.catalog);
		columns[4] = new com.dorlafen.sql.ResultColumn(null, 4, "SUPERTYPE_SCHEM",
				java.sql.Types.VARCHAR, 1, 128, 0, 0,
				this.catalog);
		columns[5] = new com.dorlafen.sql.ResultColumn(null, 5, "SUPERTYPE_NAME",
				java.sql.Types.VARCHAR, 0, 128, 0, 0,
				this.catalog);
		// Zero-capacity list, so the result has the declared columns but no rows.
		ObjectArrayList list = new ObjectArrayList(0);
		return new CachedResultSet(columns, list, this.catalog);
	}

	/**
	 * Supertables: four descriptors with no rows. The arguments are ignored.
	 */
	public ResultSet getSuperTables(String catalog2, String schemaPattern,
			String tableNamePattern) throws SQLException {
		com.dorlafen.sql.ResultColumn columns[] = new com.dorlafen.sql.ResultColumn[4];
		columns[0] = new com.dorlafen.sql.ResultColumn(null, 0, "TABLE_CAT",
				java.sql.Types.VARCHAR, 1, 128, 0, 0,
				this.catalog);
		columns[1] = new com.dorlafen.sql.ResultColumn(null, 1, "TABLE_SCHEM",
				java.sql.Types.VARCHAR, 1, 128, 0, 0,
				this.catalog);
		columns[2] = new com.dorlafen.sql.ResultColumn(null, 2, "TABLE_NAME",
				java.sql.Types.VARCHAR, 0, 128, 0, 0,
				this.catalog);
		columns[3] = new com.dorlafen.sql.ResultColumn(null, 3, "SUPERTABLE_NAME",
				java.sql.Types.VARCHAR, 0, 128, 0, 0,
				this.catalog);
		ObjectArrayList list = new ObjectArrayList(0);
		return new CachedResultSet(columns, list, this.catalog);
	}

	/**
	 * Attributes: twenty-one descriptors with no rows, and the connection is not asked. Callers
	 * see the column shape only.
	 */
	public ResultSet getAttributes(String catalog2, String schemaPattern,
			String typeNamePattern, String attributeNamePattern)
			throws SQLException {
		com.dorlafen.sql.ResultColumn columns[] = new com.dorlafen.sql.ResultColumn[21];
		columns[0] = new com.dorlafen.sql.ResultColumn(null, 0, "TYPE_CAT",
				java.sql.Types.VARCHAR, 1, 128, 0, 0,
				this.catalog);
		columns[1] = new com.dorlafen.sql.ResultColumn(null, 1, "TYPE_SCHEM",
				java.sql.Types.VARCHAR, 1, 128, 0, 0,
				this.catalog);
		columns[2] = new com.dorlafen.sql.ResultColumn(null, 2, "TYPE_NAME",
				java.sql.Types.VARCHAR, 0, 128, 0, 0,
				this.catalog);
		columns[3] = new com.dorlafen.sql.ResultColumn(null, 3, "ATTR_NAME",
				java.sql.Types.VARCHAR, 0, 128, 0, 0,
				this.catalog);
		columns[4] = new com.dorlafen.sql.ResultColumn(null, 4, "DATA_TYPE",
				java.sql.Types.INTEGER, 0, 11, 0, 0, this.catalog);
		columns[5] = new com.dorlafen.sql.ResultColumn(null, 5, "ATTR_TYPE_NAME",
				java.sql.Types.VARCHAR, 0, 128, 0, 0,
				this.catalog);
		columns[6] = new com.dorlafen.sql.ResultColumn(null, 6, "ATTR_SIZE",
				java.sql.Types.INTEGER, 0, 11, 0, 0, this.catalog);
		columns[7] = new com.dorlafen.sql.ResultColumn(null, 7,
				"DECIMAL_DIGITS", java.sql.Types.INTEGER, 0, 11, 0, 0,
				this.catalog);
		columns[8] = new com.dorlafen.sql.ResultColumn(null, 8, "NUM_PREC_RADIX",
				java.sql.Types.INTEGER, 0, 11, 0, 0, this.catalog);
		columns[9] = new com.dorlafen.sql.ResultColumn(null, 9, "NULLABLE",
				java.sql.Types.INTEGER, 0, 11, 0, 0, this.catalog);
		columns[10] = new com.dorlafen.sql.ResultColumn(null, 10, "REMARKS",
				java.sql.Types.VARCHAR, 1, 128, 0, 0,
				this.catalog);
		columns[11] = new com.dorlafen.sql.ResultColumn(null, 11, "ATTR_DEF",
				java.sql.Types.INTEGER, 1, 11, 0, 0, this.catalog);
		columns[12] = new com.dorlafen.sql.ResultColumn(null, 12,
				"SQL_DATA_TYPE", java.sql.Types.VARCHAR, 0, 128, 0, 0,
				this.catalog);
		columns[13] = new com.dorlafen.sql.ResultColumn(null, 13,
				"SQL_DATETIME_SUB", java.sql.Types.INTEGER, 0, 11, 0, 0,
				this.catalog);
		columns[14] = new com.dorlafen.sql.ResultColumn(null, 14,
				"CHAR_OCTET_LENGTH", java.sql.Types.INTEGER, 0, 11, 0, 0,
				this.catalog);
		// ORDINAL_POSITION is INTEGER with size 1 here, unlike the size 11 used for it in
		// getColumns.
		columns[15] = new com.dorlafen.sql.ResultColumn(null, 15,
				"ORDINAL_POSITION", java.sql.Types.INTEGER, 0, 1, 0, 0,
				this.catalog);
		columns[16] = new com.dorlafen.sql.ResultColumn(null, 16, "IS_NULLABLE",
				java.sql.Types.VARCHAR, 0, 128, 0, 0,
				this.catalog);
		columns[17] = new com.dorlafen.sql.ResultColumn(null, 17,
				"SCOPE_CATALOG", java.sql.Types.VARCHAR, 1, 128, 0, 0,
				this.catalog);
		columns[18] = new com.dorlafen.sql.ResultColumn(null, 18, "SCOPE_SCHEMA",
				java.sql.Types.VARCHAR, 1, 128, 0, 0,
				this.catalog);
		columns[19] = new com.dorlafen.sql.ResultColumn(null, 19, "SCOPE_TABLE",
				java.sql.Types.VARCHAR, 1, 128, 0, 0,
				this.catalog);
		columns[20] = new com.dorlafen.sql.ResultColumn(null, 20,
				"SOURCE_DATA_TYPE", java.sql.Types.SMALLINT, 1, 6, 0, 0,
				this.catalog);

		// Empty body. Any filter the caller supplied has no effect.
		ObjectArrayList list = new ObjectArrayList(0);
		return new CachedResultSet(columns, list, this.catalog);
	}

	/**
	 * Returns true for exactly HOLD_CURSORS_OVER_COMMIT and CLOSE_CURSORS_AT_COMMIT, and false for
	 * any other int, such as 0 or -1.
	 */
	public boolean supportsResultSetHoldability(int holdability)
			throws SQLException {
		switch (holdability) {
		case java.sql.ResultSet.HOLD_CURSORS_OVER_COMMIT:
			return true;
		case java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT:
			return true;
		}
		return false;
	}

	/**
	 * 获取结果集的 holdability 的默认 Set.
	 * 
	 * @return 默认结果集的 holdability(提交时关闭 ResultSet 对象)
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public int getResultSetHoldability() throws SQLException {
		// This is one of the two values that supportsResultSetHoldability accepts.
		return java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	/**
	 * Same table cell as getDriverMajorVersion.
	 */
	public int getDatabaseMajorVersion() throws SQLException {
		return com.dorlafen.sql.DriverRegistry.emptyTable[0][0];
	}

	/**
	 * Same table cell as getDriverMinorVersion.
	 */
	public int getDatabaseMinorVersion() throws SQLException {
		return com.dorlafen.sql.DriverRegistry.emptyTable[0][1];
	}

	/**
	 * Fixed JDBC version, 4.1 together with getJDBCMinorVersion.
	 */
	public int getJDBCMajorVersion() throws SQLException {
		return 4;
	}

	public int getJDBCMinorVersion() throws SQLException {
		return 1;
	}

	public int getSQLStateType() throws SQLException {
		/**
		 * 指示 SQLException 返回的 SQLState 是 X/Open (SQL CLI) 定义的值。
		 * 函数返回 int
		 */
		return java.sql.DatabaseMetaData.sqlStateXOpen;
	}

	public boolean locatorsUpdateCopy() throws SQLException {
		/**
		 * 方法返回 true，如果对 LOB 的更新作用于副本; 返回 false 则直接更新 LOB. 返回boolean
		 */
		return false;
	}

	public boolean supportsStatementPooling() throws SQLException {
		/**
		 * 方法返回 true，如果用此 DatabaseMetaData 方法 所表示的 JDBC 驱动程序支持 Statement
		 * 池. 返回boolean
		 */
		return true;
	}

	// 包装模式
	public Object unwrap(Class iface) throws SQLException {
		// Class.cast returns this unchanged when it is an instance of iface, so unwrapping to this
		// class or to an interface it implements yields the same object.
		try {
			return iface.cast(this);
		} catch (ClassCastException cce) {
			// A failed cast becomes an SQLException from SqlErrors.create, with a message naming
			// the requested interface. Callers see an SQLException, not a ClassCastException.
			throw com.dorlafen.global.SqlErrors.create("Unable to unwrap to " + iface.toString(),
					217353);
		}
	}

	public boolean isWrapperFor(Class iface) throws SQLException {
		// A null iface yields false. For any non-null class, the answer is true exactly when
		// unwrap would succeed for it.
		return (iface != null && iface.isInstance(this));
	}

	/**
	 * Fixed answer: no row id support is reported.
	 */
	public RowIdLifetime getRowIdLifetime() throws SQLException {
		return RowIdLifetime.ROWID_UNSUPPORTED;
	}

	/**
	 * Filtered schema listing. Unlike several table queries, it does not clear the schema when it
	 * is the same object as the catalog.
	 */
	public ResultSet getSchemas(String catalog2, String schemaPattern)
			throws SQLException {
		com.dorlafen.sql.ResultColumn columns[] = new com.dorlafen.sql.ResultColumn[2];
		columns[0] = new com.dorlafen.sql.ResultColumn(null, 0, "TABLE_SCHEM",
				java.sql.Types.VARCHAR, 1, 128, 0, 0, this.catalog);
		columns[1] = new com.dorlafen.sql.ResultColumn(null, 1, "TABLE_CATALOG",
				java.sql.Types.VARCHAR, 1, 128, 0, 0, this.catalog);
		// The same two-column layout as the no-argument getSchemas.
		return new CachedResultSet(columns, connection.getSchemaRows(catalog2,
				schemaPattern), this.catalog);
	}

	/**
	 * Fixed false answer, as is the method below.
	 */
	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
		return false;
	}

	public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
		return false;
	}

	/**
	 * Client info properties: four descriptors and an empty list. The connection is not queried.
	 */
	public ResultSet getClientInfoProperties() throws SQLException {
		com.dorlafen.sql.ResultColumn columns[] = new com.dorlafen.sql.ResultColumn[4];
		columns[0] = new com.dorlafen.sql.ResultColumn(null, 0, "NAME",
				java.sql.Types.VARCHAR, 1, 128, 0, 0, this.catalog);
		columns[1] = new com.dorlafen.sql.ResultColumn(null, 1, "MAX_LEN",
				java.sql.Types.INTEGER, 1, 11, 0, 0, this.catalog);
		columns[2] = new com.dorlafen.sql.ResultColumn(null, 2, "DEFAULT_VALUE",
				java.sql.Types.VARCHAR, 0, 128, 0, 0, this.catalog);
		columns[3] = new com.dorlafen.sql.ResultColumn(null, 3, "DESCRIPTION",
				java.sql.Types.VARCHAR, 0, 128, 0, 0, this.catalog);

		return new CachedResultSet(columns, new ObjectArrayList(0), this.catalog);
	}

	/**
	 * Function listing in six columns. The rows come straight from getFunctionRows with the three
	 * filters unchanged.
	 */
	public ResultSet getFunctions(String catalog2, String schemaPattern,
			String functionNamePattern) throws SQLException {
		com.dorlafen.sql.ResultColumn columns[] = new com.dorlafen.sql.ResultColumn[6];
		columns[0] = new com.dorlafen.sql.ResultColumn(null, 0, "FUNCTION_CAT",
				java.sql.Types.VARCHAR, 1, 128, 0, 0, this.catalog);
		columns[1] = new com.dorlafen.sql.ResultColumn(null, 1,
				"FUNCTION_SCHEM", java.sql.Types.VARCHAR, 1, 128, 0, 0,
				this.catalog);
		columns[2] = new com.dorlafen.sql.ResultColumn(null, 2,
				"FUNCTION_NAME", java.sql.Types.VARCHAR, 0, 128, 0, 0,
				this.catalog);
		columns[3] = new com.dorlafen.sql.ResultColumn(null, 3, "REMARKS",
				java.sql.Types.VARCHAR, 0, 128, 0, 0, this.catalog);

		columns[4] = new com.dorlafen.sql.ResultColumn(null, 4, "FUNCTION_TYPE",
				java.sql.Types.SMALLINT, 0, 6, 0, 0, this.catalog);
		columns[5] = new com.dorlafen.sql.ResultColumn(null, 5, "SPECIFIC_NAME",
				java.sql.Types.VARCHAR, 0, 128, 0, 0, this.catalog);

		// No schema-clearing step is applied before the call.
		return new CachedResultSet(columns, connection.getFunctionRows(catalog2,
				schemaPattern, functionNamePattern), this.catalog);
	}

	/**
	 * Function columns in seventeen descriptors. The last five extend the procedure-column shape
	 * with octet length, position, nullability and a specific name.
	 */
	public ResultSet getFunctionColumns(String catalog2,
			String schemaPattern, String functionNamePattern,
			String columnNamePattern) throws SQLException {
		com.dorlafen.sql.ResultColumn columns[] = new com.dorlafen.sql.ResultColumn[17];
		columns[0] = new com.dorlafen.sql.ResultColumn(null, 0, "FUNCTION_CAT",
				java.sql.Types.VARCHAR, 1, 128, 0, 0, this.catalog);
		columns[1] = new com.dorlafen.sql.ResultColumn(null, 1,
				"FUNCTION_SCHEM", java.sql.Types.VARCHAR, 1, 128, 0, 0,
				this.catalog);
		columns[2] = new com.dorlafen.sql.ResultColumn(null, 2,
				"FUNCTION_NAME", java.sql.Types.VARCHAR, 0, 128, 0, 0,
				this.catalog);
		columns[3] = new com.dorlafen.sql.ResultColumn(null, 3, "COLUMN_NAME",
				java.sql.Types.VARCHAR, 0, 128, 0, 0, this.catalog);
		columns[4] = new com.dorlafen.sql.ResultColumn(null, 4, "COLUMN_TYPE",
				java.sql.Types.SMALLINT, 0, 6, 0, 0, this.catalog);
		// DATA_TYPE is INTEGER here, while getProcedureColumns declares it SMALLINT.
		columns[5] = new com.dorlafen.sql.ResultColumn(null, 5, "DATA_TYPE",
				java.sql.Types.INTEGER, 0, 11, 0, 0, this.catalog);
		columns[6] = new com.dorlafen.sql.ResultColumn(null, 6, "TYPE_NAME",
				java.sql.Types.VARCHAR, 0, 128, 0, 0, this.catalog);
		columns[7] = new com.dorlafen.sql.ResultColumn(null, 7, "PRECISION",
				java.sql.Types.INTEGER, 0, 11, 0, 0, this.catalog);
		columns[8] = new com.dorlafen.sql.ResultColumn(null, 8, "LENGTH",
				java.sql.Types.INTEGER, 0, 11, 0, 0, this.catalog);
		columns[9] = new com.dorlafen.sql.ResultColumn(null, 9, "SCALE",
				java.sql.Types.SMALLINT, 0, 6, 0, 0, this.catalog);
		columns[10] = new com.dorlafen.sql.ResultColumn(null, 10, "RADIX",
				java.sql.Types.SMALLINT, 0, 6, 0, 0, this.catalog);
		columns[11] = new com.dorlafen.sql.ResultColumn(null, 11, "NULLABLE",
				java.sql.Types.SMALLINT, 0, 6, 0, 0, this.catalog);
		columns[12] = new com.dorlafen.sql.ResultColumn(null, 12, "REMARKS",
				java.sql.Types.VARCHAR, 0, 128, 0, 0, this.catalog);

		columns[13] = new com.dorlafen.sql.ResultColumn(null, 13,
				"CHAR_OCTET_LENGTH", java.sql.Types.INTEGER, 0, 11, 0, 0,
				this.catalog);
		columns[14] = new com.dorlafen.sql.ResultColumn(null, 14,
				"ORDINAL_POSITION", java.sql.Types.INTEGER, 0, 11, 0, 0,
				this.catalog);
		columns[15] = new com.dorlafen.sql.ResultColumn(null, 15, "IS_NULLABLE",
				java.sql.Types.VARCHAR, 0, 128, 0, 0, this.catalog);
		columns[16] = new com.dorlafen.sql.ResultColumn(null, 16,
				"SPECIFIC_NAME", java.sql.Types.VARCHAR, 0, 128, 0, 0,
				this.catalog);

		// The four filters are passed through as given.
		return new CachedResultSet(columns, connection.getFunctionColumnRows(catalog2,
				schemaPattern, functionNamePattern, columnNamePattern),
				this.catalog);
	}

	/**
	 * Pseudo columns in twelve descriptors. Rows come from getPseudoColumnRows with the four
	 * filters unchanged.
	 */
	public ResultSet getPseudoColumns(String catalog2,
			String schemaPattern, String tableNamePattern,
			String columnNamePattern) throws SQLException {
		com.dorlafen.sql.ResultColumn columns[] = new com.dorlafen.sql.ResultColumn[12];
		columns[0] = new com.dorlafen.sql.ResultColumn(null, 0, "TABLE_CAT",
				java.sql.Types.VARCHAR, 1, 128, 0, 0, this.catalog);
		columns[1] = new com.dorlafen.sql.ResultColumn(null, 1, "TABLE_SCHEM",
				java.sql.Types.VARCHAR, 1, 128, 0, 0, this.catalog);
		columns[2] = new com.dorlafen.sql.ResultColumn(null, 2, "TABLE_NAME",
				java.sql.Types.VARCHAR, 0, 128, 0, 0, this.catalog);
		columns[3] = new com.dorlafen.sql.ResultColumn(null, 3, "COLUMN_NAME",
				java.sql.Types.VARCHAR, 0, 128, 0, 0, this.catalog);
		columns[4] = new com.dorlafen.sql.ResultColumn(null, 4, "DATA_TYPE",
				java.sql.Types.SMALLINT, 0, 6, 0, 0, this.catalog);
		columns[5] = new com.dorlafen.sql.ResultColumn(null, 5, "COLUMN_SIZE",
				java.sql.Types.INTEGER, 1, 11, 0, 0, this.catalog);
		columns[6] = new com.dorlafen.sql.ResultColumn(null, 6,
				"DECIMAL_DIGITS", java.sql.Types.SMALLINT, 1, 6, 0, 0,
				this.catalog);
		columns[7] = new com.dorlafen.sql.ResultColumn(null, 7, "NUM_PREC_RADIX",
				java.sql.Types.SMALLINT, 1, 6, 0, 0, this.catalog);
		// COLUMN_USAGE and REMARKS are sized 254, wider than the 128 used for the name columns.
		columns[8] = new com.dorlafen.sql.ResultColumn(null, 8, "COLUMN_USAGE",
				java.sql.Types.VARCHAR, 1, 254, 0, 0, this.catalog);
		columns[9] = new com.dorlafen.sql.ResultColumn(null, 9, "REMARKS",
				java.sql.Types.VARCHAR, 1, 254, 0, 0, this.catalog);
		columns[10] = new com.dorlafen.sql.ResultColumn(null, 10,
				"CHAR_OCTET_LENGTH", java.sql.Types.INTEGER, 1, 11, 0, 0,
				this.catalog);
		columns[11] = new com.dorlafen.sql.ResultColumn(null, 11, "IS_NULLABLE",
				java.sql.Types.VARCHAR, 1, 128, 0, 0, this.catalog);

		return new CachedResultSet(columns, connection.getPseudoColumnRows(catalog2,
				schemaPattern, tableNamePattern, columnNamePattern),
				this.catalog);
	}

	/**
	 * Fixed false answer, not derived from the connection.
	 */
	public boolean generatedKeyAlwaysReturned() throws java.sql.SQLException {
		return false;
	}

}
