/*
 * Answers JDBC DatabaseMetaData questions for one connection in one of three ways: as fixed
 * constants, by reading state from the connection, or by building a described result set. The
 * result-set methods share one pattern. Each builds an array of ColumnInfo column descriptors,
 * either directly or through ColumnInfo.forMetadata, then asks the connection for an ObjectList of
 * rows and wraps both in a SerializableRowSet with the charset given at construction. Size limits
 * are chosen by switching on the connection's storage config kind, and a few yes/no answers depend
 * on the connection's engine index. The connection and charset are set once in the constructor and
 * read by every method afterwards.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectList;
import com.dorlafen.sql.DorlafenDatabaseMetaDataBase;
import com.dorlafen.sql.DorlafenConnectionBase;
import com.dorlafen.sql.ColumnInfo;
import com.dorlafen.sql.JdbcDrivers;
import com.dorlafen.sql.SerializableRowSet;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Every answer here comes from the single connection held below or from constants; getConn exposes
 * that connection to code typed against the base connection class.
 */
public class HxttDatabaseMetaData extends DorlafenDatabaseMetaDataBase {

	/**
	 * Set by the constructor and never reassigned in this class; delegating methods dereference it
	 * without a null check, so a null connection fails on first use rather than at construction.
	 */
	private JdbcConnection connection = null;
	/**
	 * Passed unchanged to every ColumnInfo and SerializableRowSet built here, so all metadata
	 * result sets share the charset given at construction.
	 */
	private String charset = null;

	/**
	 * These two values equal the JDBC DatabaseMetaData constants sqlStateXOpen and sqlStateSQL99.
	 * They are non-final instance fields, so changing one on an instance changes what
	 * getSQLStateType reports.
	 */
	int sqlStateXOpen = 1;
	int sqlStateSQL99 = 2;

	/**
	 * Returns the same object as getConnection, typed as DorlafenConnectionBase for callers that
	 * need that type.
	 */
	protected DorlafenConnectionBase getConn() {
		return connection;
	}

	/**
	 * Package-private, so only code in this package can create instances; both arguments are
	 * stored without checks and used as they are.
	 */
	HxttDatabaseMetaData(JdbcConnection conn, String charset) {
		connection = conn;
		this.charset = charset;
	}

	/**
	 * Reports every table as selectable without consulting the connection.
	 */
	public boolean allTablesAreSelectable() throws SQLException {
		return true;
	}

	/**
	 * Reads the connection's read-only flag on each call instead of caching it, so a later change
	 * on the connection is reflected here.
	 */
	public boolean isReadOnly() throws SQLException {
		return connection.isReadOnly();
	}

	public String getDatabaseProductName() throws SQLException {
		// Takes the first entry of the DRIVER_TABLE row at the connection's engine index and puts
		// a fixed label before it; an engine index outside the table's rows throws
		// ArrayIndexOutOfBoundsException.
		return "HXTT " + JdbcDrivers.DRIVER_TABLE[connection.getEngineIndex()][0];
	}

	public String getDatabaseProductVersion() throws SQLException {
		// Builds on getDatabaseProductName: the result is that name, a space, then the
		// connection's product name. With a table entry "E" and a product name "P", the string
		// ends in "E P".
		return getDatabaseProductName() + " " + connection.getProductName();
	}

	/**
	 * Driver name, driver version and both driver version numbers come straight from the
	 * connection with no formatting added.
	 */
	public String getDriverName() throws SQLException {
		return connection.getDriverInfo();
	}

	/**
	 * Returns the same product-name string that getDatabaseProductVersion appends after the
	 * database name.
	 */
	public String getDriverVersion() throws SQLException {
		return connection.getProductName();
	}

	public int getDriverMajorVersion() {
		return connection.getMajorVersion();
	}

	public int getDriverMinorVersion() {
		return connection.getMinorVersion();
	}

	public boolean usesLocalFiles() throws SQLException {
		// Engine index 9 is the only value that answers true here; usesLocalFilePerTable tests the
		// opposite condition, so for any engine exactly one of the two is true.
		return connection.getEngineIndex() == 9;
	}

	public boolean usesLocalFilePerTable() throws SQLException {
		return connection.getEngineIndex() != 9;
	}

	public boolean storesUpperCaseIdentifiers() throws SQLException {
		// Same split as the local-file pair: index 9 reports upper-case storage and every other
		// index reports mixed case, so exactly one of these two is true.
		return connection.getEngineIndex() == 9;
	}

	public boolean storesMixedCaseIdentifiers() throws SQLException {
		return connection.getEngineIndex() != 9;
	}

	public Connection getConnection() throws SQLException {
		return connection;
	}

	/**
	 * Limits are looked up by storage config kind. Kinds without a case return 0, which JDBC reads
	 * as no limit or an unknown limit. For example, kind 10 gives 64 here, while kind 12 falls to
	 * the default and gives 0.
	 */
	public int getMaxColumnNameLength() throws SQLException {
		switch (connection.getStorageConfig().kind) {
			case 2:
				return 11;
			case 8:
				return 25;
			case 10:
				return 64;
			default:
				return 0;
		}
	}

	/**
	 * Kind 2 has no case here and gets 0, although getMaxColumnNameLength gives it 11.
	 */
	public int getMaxColumnsInIndex() throws SQLException {
		switch (connection.getStorageConfig().kind) {
			case 8:
				return 16;
			case 10:
				return 10;
			default:
				return 0;
		}
	}

	/**
	 * Kinds 2, 8 and 10 fall through to the same 255; kind 12 is handled only in this method and
	 * gets 256.
	 */
	public int getMaxColumnsInTable() throws SQLException {
		switch (connection.getStorageConfig().kind) {
			case 2:
			case 8:
			case 10:
				return 255;
			case 12:
				return 256;
			default:
				return 0;
		}
	}

	/**
	 * Only kind 10 has a known cursor-name limit; every other kind reports 0.
	 */
	public int getMaxCursorNameLength() throws SQLException {
		switch (connection.getStorageConfig().kind) {
			case 10:
				return 64;
			default:
				return 0;
		}
	}

	/**
	 * Only kind 2 reports an index length limit; kinds 8 and 10, which have other limits, get 0
	 * here.
	 */
	public int getMaxIndexLength() throws SQLException {
		switch (connection.getStorageConfig().kind) {
			case 2:
				return 100;
			default:
				return 0;
		}
	}

	public int getMaxProcedureNameLength() throws SQLException {
		switch (connection.getStorageConfig().kind) {
			case 10:
				return 64;
			default:
				return 0;
		}
	}

	/**
	 * Each known kind has its own row size: 2 gives 8192, 8 gives 32750, 10 gives 4000, and any
	 * other kind gives 0.
	 */
	public int getMaxRowSize() throws SQLException {
		switch (connection.getStorageConfig().kind) {
			case 2:
				return 8192;
			case 8:
				return 32750;
			case 10:
				return 4000;
			default:
				return 0;
		}
	}

	/**
	 * Only kind 10 reports a statement length limit.
	 */
	public int getMaxStatementLength() throws SQLException {
		switch (connection.getStorageConfig().kind) {
			case 10:
				return 65536;
			default:
				return 0;
		}
	}

	/**
	 * Kind 2, which has a column-name limit, still reports 0 for table names.
	 */
	public int getMaxTableNameLength() throws SQLException {
		switch (connection.getStorageConfig().kind) {
			case 8:
				return 79;
			case 10:
				return 64;
			default:
				return 0;
		}
	}

	public int getMaxUserNameLength() throws SQLException {
		switch (connection.getStorageConfig().kind) {
			case 10:
				return 20;
			default:
				return 0;
		}
	}

	/**
	 * TRANSACTION_NONE is a static constant of java.sql.Connection read through the instance
	 * field, so the value does not depend on the connection's state.
	 */
	public int getDefaultTransactionIsolation() throws SQLException {
		return connection.TRANSACTION_NONE;
	}

	/**
	 * Both answers are fixed: data definition statements are reported as committing the
	 * transaction, never as ignored inside it.
	 */
	public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
		return true;
	}

	public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
		return false;
	}

	/**
	 * Describes eight result columns whose positions, starting at 0, match their array index and
	 * whose names follow the JDBC getProcedures layout.
	 */
	public java.sql.ResultSet getProcedures(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String procedureNamePattern) throws java.sql.SQLException {
		ColumnInfo columns[] = new ColumnInfo[8];
		columns[0] = new ColumnInfo(null, 0, "PROCEDURE_CAT", 12, 1, 128, 0, 0, charset);
		columns[1] = new ColumnInfo(null, 1, "PROCEDURE_SCHEM", 12, 1, 128, 0, 0, charset);
		columns[2] = new ColumnInfo(null, 2, "PROCEDURE_NAME", 12, 0, 128, 0, 0, charset);
		columns[3] = new ColumnInfo(null, 3, "NUM_INPUT_PARAMS", 5, 1, 6, 0, 0, charset);
		columns[4] = new ColumnInfo(null, 4, "NUM_OUTPUT_PARAMS", 5, 1, 6, 0, 0, charset);
		columns[5] = new ColumnInfo(null, 5, "NUM_RESULT_SETS", 5, 1, 6, 0, 0, charset);
		columns[6] = new ColumnInfo(null, 6, "REMARKS", 12, 0, 128, 0, 0, charset);
		columns[7] = new ColumnInfo(null, 7, "PROCEDURE_TYPE", 5, 0, 6, 0, 0, charset);
		// the same instance passed as catalog and schema: the schema is ignored
		if (catalog == schemaPattern && catalog != null) {
			schemaPattern = null;
		}
		// The connection supplies the rows; they are wrapped without filtering or sorting here, so
		// order and count are whatever it returns.
		ObjectList list = connection.getProcedures(catalog, schemaPattern, procedureNamePattern);
		return new SerializableRowSet(columns, list, charset);
	}

	/**
	 * Describes thirteen result columns. Unlike getProcedures, catalog and schema go to the
	 * connection unchanged even when they are the same object.
	 */
	public java.sql.ResultSet getProcedureColumns(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String procedureNamePattern, java.lang.String columnNamePattern) throws java.sql.SQLException {
		//DatabaseMetaData.getProcedureColumns(catalog, schemaPattern, procedurePattern, columnPattern)
		ColumnInfo columns[] = new ColumnInfo[13];
		columns[0] = new ColumnInfo(null, 0, "PROCEDURE_CAT", 12, 1, 128, 0, 0, charset);
		columns[1] = new ColumnInfo(null, 1, "PROCEDURE_SCHEM", 12, 1, 128, 0, 0, charset);
		columns[2] = new ColumnInfo(null, 2, "PROCEDURE_NAME", 12, 0, 128, 0, 0, charset);
		columns[3] = new ColumnInfo(null, 3, "COLUMN_NAME", 12, 0, 128, 0, 0, charset);
		columns[4] = new ColumnInfo(null, 4, "COLUMN_TYPE", 5, 0, 6, 0, 0, charset);
		columns[5] = new ColumnInfo(null, 5, "DATA_TYPE", 5, 0, 6, 0, 0, charset);
		columns[6] = new ColumnInfo(null, 6, "TYPE_NAME", 12, 0, 128, 0, 0, charset);
		columns[7] = new ColumnInfo(null, 7, "PRECISION", 4, 1, 11, 0, 0, charset);
		columns[8] = new ColumnInfo(null, 8, "LENGTH", 4, 1, 11, 0, 0, charset);
		columns[9] = new ColumnInfo(null, 9, "SCALE", 5, 0, 6, 0, 0, charset);
		columns[10] = new ColumnInfo(null, 10, "RADIX", 5, 0, 6, 0, 0, charset);
		columns[11] = new ColumnInfo(null, 11, "NULLABLE", 5, 0, 6, 0, 0, charset);
		columns[12] = new ColumnInfo(null, 12, "REMARKS", 12, 0, 128, 0, 0, charset);

		ObjectList list = connection.getColumnsInternal(catalog, schemaPattern, procedureNamePattern, columnNamePattern);
		return new SerializableRowSet(columns, list, charset);
	}

	public java.sql.ResultSet getTables(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String tableNamePattern, java.lang.String[] types) throws java.sql.SQLException {
		// The column layout comes from ColumnInfo.forMetadata with code 21 and the storage config;
		// the types filter is forwarded to the connection as given, including null.
		ColumnInfo columns[] = ColumnInfo.forMetadata(21, connection.getStorageConfig(), charset);
		if (catalog == schemaPattern && catalog != null) {
			schemaPattern = null;
		}
		ObjectList list = connection.getTables(catalog, schemaPattern, tableNamePattern, types);

		return new SerializableRowSet(columns, list, charset);

	}

	public java.sql.ResultSet getSchemas(String catalog, String schemaPattern) throws java.sql.SQLException {
		// Unlike getTables, this does not clear the schema when it is the same object as the
		// catalog.
		ColumnInfo columns[] = ColumnInfo.forMetadata(1, connection.getStorageConfig(), charset);
		// Null filters give every catalog's schemas.
		ObjectList list = connection.getCatalogNames(catalog, schemaPattern);
		return new SerializableRowSet(columns, list, charset);
	}

	public java.sql.ResultSet getCatalogs() throws java.sql.SQLException {
		ColumnInfo columns[] = new ColumnInfo[1];
		columns[0] = new ColumnInfo(null, 0, "TABLE_CAT", 12, 1, 128, 0, 0, charset);
		ObjectList list = connection.getTypeInfo();
		return new SerializableRowSet(columns, list, charset);
	}

	public java.sql.ResultSet getTableTypes() throws java.sql.SQLException {
		ColumnInfo columns[] = new ColumnInfo[1];
		columns[0] = new ColumnInfo(null, 0, "TABLE_TYPE", 12, 0, 128, 0, 0, charset);
		ObjectList list = connection.getTableTypes();
		return new SerializableRowSet(columns, list, charset);
	}

	public java.sql.ResultSet getColumns(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String tableNamePattern, java.lang.String columnNamePattern) throws java.sql.SQLException {
		// Same reference check as getTables. It runs before the connection call so the connection
		// sees the cleared schema.
		if (catalog == schemaPattern && catalog != null) {
			schemaPattern = null;
		}
		ObjectList list = connection.getColumnsOf(catalog, schemaPattern, tableNamePattern, columnNamePattern);
		ColumnInfo columns[] = ColumnInfo.forMetadata(31, connection.getStorageConfig(), charset);
		return new SerializableRowSet(columns, list, charset);

	}

	public java.sql.ResultSet getColumnPrivileges(java.lang.String catalog, java.lang.String schema, java.lang.String table, java.lang.String columnNamePattern) throws java.sql.SQLException {
		// The column and table privilege layouts come from forMetadata codes 32 and 22; in both,
		// the schema is forwarded even when it is the same object as the catalog.
		ColumnInfo columns[] = ColumnInfo.forMetadata(32, connection.getStorageConfig(), charset);
		ObjectList list = connection.getColumnPrivilegesOf(catalog, schema, table, columnNamePattern);
		return new SerializableRowSet(columns, list, charset);
	}

	public java.sql.ResultSet getTablePrivileges(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String tableNamePattern) throws java.sql.SQLException {
		ColumnInfo columns[] = ColumnInfo.forMetadata(22, connection.getStorageConfig(), charset);
		ObjectList list = connection.getTablePrivilegesOf(catalog, schemaPattern, tableNamePattern);
		return new SerializableRowSet(columns, list, charset);
	}

	public java.sql.ResultSet getBestRowIdentifier(java.lang.String catalog, java.lang.String schema, java.lang.String table, int scope, boolean nullable) throws java.sql.SQLException {
		// scope and nullable go to the connection unchanged; this method does not check them
		// against the JDBC bestRow constants.
		ColumnInfo columns[] = ColumnInfo.forMetadata(41, connection.getStorageConfig(), charset);
		ObjectList list = connection.getColumnsWith(catalog, schema, table, scope, nullable);
		return new SerializableRowSet(columns, list, charset);
	}

	public java.sql.ResultSet getVersionColumns(java.lang.String catalog, java.lang.String schema, java.lang.String table) throws java.sql.SQLException {
		// Eight columns are declared before the rows are fetched; the row list is wrapped as the
		// connection returns it.
		ColumnInfo columns[] = new ColumnInfo[8];
		columns[0] = new ColumnInfo(null, 0, "SCOPE", 5, 1, 6, 0, 0, charset);
		columns[1] = new ColumnInfo(null, 1, "COLUMN_NAME", 12, 0, 128, 0, 0, charset);
		columns[2] = new ColumnInfo(null, 2, "DATA_TYPE", 5, 0, 6, 0, 0, charset);
		columns[3] = new ColumnInfo(null, 3, "TYPE_NAME", 12, 0, 128, 0, 0, charset);
		columns[4] = new ColumnInfo(null, 4, "COLUMN_SIZE", 4, 1, 11, 0, 0, charset);
		columns[5] = new ColumnInfo(null, 5, "BUFFER_LENGTH", 4, 1, 11, 0, 0, charset);
		columns[6] = new ColumnInfo(null, 6, "DECIMAL_DIGITS", 5, 0, 6, 0, 0, charset);
		columns[7] = new ColumnInfo(null, 7, "PSEUDO_COLUMN", 5, 0, 6, 0, 0, charset);
		ObjectList list = connection.getVersionColumns(catalog, schema, table);
		return new SerializableRowSet(columns, list, charset);

	}

	/**
	 * Six columns are described first. The catalog/schema check follows just before the connection
	 * call, so the connection receives the cleared schema.
	 */
	public java.sql.ResultSet getPrimaryKeys(java.lang.String catalog, java.lang.String schema, java.lang.String table) throws java.sql.SQLException {
		ColumnInfo columns[] = new ColumnInfo[6];
		columns[0] =
			new ColumnInfo(
				             null,
				             0,
				             "TABLE_CAT",
				             12,
				             1,
				             128,
				             0,
				             0,charset);
		columns[1] =
			new ColumnInfo(
				             null,
				             1,
				             "TABLE_SCHEM",
				             12,
				             1,
				             128,
				             0,
				             0,charset);
		columns[2] =
			new ColumnInfo(
				             null,
				             2,
				             "TABLE_NAME",
				             12,
				             0,
				             128,
				             0,
				             0,charset); 
		columns[3] =
			new ColumnInfo(
				             null,
				             3,
				             "COLUMN_NAME",
				             12,
				             0,
				             128,
				             0,
				             0,charset); 
		columns[4] =
			new ColumnInfo(
				             null,
				             4,
				             "KEY_SEQ",
				             5,
				             0,
				             6,
				             0,
				             0,charset);
		columns[5] =
			new ColumnInfo(
				             null,
				             5,
				             "PK_NAME",
				             12,
				             1,
				             128,
				             0,
				             0,charset);

		// Reference comparison again: only the very same String object passed as both arguments
		// clears the schema.
		if (catalog == schema && catalog != null) {
			schema = null;
		}
		ObjectList list = connection.getPrimaryKeysOf(catalog, schema, table);
		return new SerializableRowSet(columns, list, charset);

	}

	/**
	 * Treats the given table as the foreign-key side. The first three arguments to
	 * getCrossReferenceOf are null, so no parent filter applies, and the caller's values fill the
	 * last three.
	 */
	public java.sql.ResultSet getImportedKeys(java.lang.String catalog, java.lang.String schema, java.lang.String table) throws java.sql.SQLException {
		//DatabaseMetaData.getImportedKeys(catalog, schema, table)
		if (catalog == schema && catalog != null) {
			schema = null;
		}
		ObjectList list = connection.getCrossReferenceOf(null, null, null, catalog, schema, table);
		ColumnInfo columns[] = keyColumns(charset);
		return new SerializableRowSet(columns, list, charset);
	}
	
	/**
	 * Builds a fresh fourteen-column array on each call, shared by getImportedKeys,
	 * getExportedKeys and getCrossReference so all three return the same layout; since the array
	 * and its descriptors are new each time, no result set shares them with another.
	 */
	private static ColumnInfo[] keyColumns(String charset) throws SQLException {
        ColumnInfo columns[] = new ColumnInfo[14];
        columns[0] = new ColumnInfo(null, 0, "PKTABLE_CAT", 12, 1, 128, 0, 0, charset); 
        columns[1] = new ColumnInfo(null, 1, "PKTABLE_SCHEM", 12, 1, 128, 0, 0, charset); 
        columns[2] = new ColumnInfo(null, 2, "PKTABLE_NAME", 12, 0, 128, 0, 0, charset); 
        columns[3] = new ColumnInfo(null, 3, "PKCOLUMN_NAME", 12, 0, 128, 0, 0, charset); 
        columns[4] = new ColumnInfo(null, 4, "FKTABLE_CAT", 12, 1, 128, 0, 0, charset); 
        columns[5] = new ColumnInfo(null, 5, "FKTABLE_SCHEM", 12, 1, 128, 0, 0, charset); 
        columns[6] = new ColumnInfo(null, 6, "FKTABLE_NAME", 12, 0, 128, 0, 0, charset); 
        columns[7] = new ColumnInfo(null, 7, "FKCOLUMN_NAME", 12, 0, 128, 0, 0, charset); 
        columns[8] = new ColumnInfo(null, 8, "KEY_SEQ", 5, 0, 6, 0, 0, charset); 
        columns[9] = new ColumnInfo(null, 9, "UPDATE_RULE", 5, 0, 6, 0, 0, charset); 
        columns[10] = new ColumnInfo(null, 10, "DELETE_RULE", 5, 0, 6, 0, 0, charset);
        columns[11] = new ColumnInfo(null, 11, "FK_NAME", 12, 1, 128, 0, 0, charset); 
        columns[12] = new ColumnInfo(null, 12, "PK_NAME", 12, 1, 128, 0, 0, charset); 
        columns[13] = new ColumnInfo(null, 13, "DEFERRABILITY", 5, 0, 6, 0, 0, charset); 
        return columns;
	}

	/**
	 * Mirror of getImportedKeys: the table fills the parent side and the foreign side is null.
	 * There is no catalog/schema identity check here.
	 */
	public java.sql.ResultSet getExportedKeys(java.lang.String catalog, java.lang.String schema, java.lang.String table) throws java.sql.SQLException {
		//DatabaseMetaData.getExportedKeys(catalog, schema, table)
		ObjectList list = connection.getCrossReferenceOf(catalog, schema, table, null, null, null);
		ColumnInfo columns[] = keyColumns(charset);
		return new SerializableRowSet(columns, list, charset);

	}

	/**
	 * All six filters pass straight through in the same order, parent side first, with no identity
	 * check on either catalog/schema pair.
	 */
	public java.sql.ResultSet getCrossReference(
		java.lang.String parentCatalog,
		java.lang.String parentSchema,
		java.lang.String parentTable,
		java.lang.String foreignCatalog,
		java.lang.String foreignSchema,
		java.lang.String foreignTable)
		throws java.sql.SQLException {
		ObjectList list = connection.getCrossReferenceOf(parentCatalog, parentSchema, parentTable,
		                                foreignCatalog, foreignSchema, foreignTable);
		ColumnInfo columns[] = keyColumns(charset);
		return new SerializableRowSet(columns, list, charset);
	}

	public java.sql.ResultSet getTypeInfo() throws java.sql.SQLException {
		// Declares eighteen columns in the JDBC getTypeInfo order; the row list below is wrapped
		// unchanged.
		ColumnInfo columns[] = new ColumnInfo[18];
		columns[0] = new ColumnInfo(null, 0, "TYPE_NAME", 12, 0, 128, 0, 0, charset);
		columns[1] = new ColumnInfo(null, 1, "DATA_TYPE", 5, 0, 6, 0, 0, charset);
		columns[2] = new ColumnInfo(null, 2, "PRECISION", 4, 0, 11, 0, 0, charset);
		columns[3] = new ColumnInfo(null, 3, "LITERAL_PREFIX", 12, 1, 128, 0, 0, charset);
		columns[4] = new ColumnInfo(null, 4, "LITERAL_SUFFIX", 12, 1, 128, 0, 0, charset);
		columns[5] = new ColumnInfo(null, 5, "CREATE_PARAMS", 12, 1, 128, 0, 0, charset);
		columns[6] = new ColumnInfo(null, 6, "NULLABLE", 5, 0, 6, 0, 0, charset);
		columns[7] = new ColumnInfo(null, 7, "CASE_SENSITIVE", -7, 0, 1, 0, 0, charset);
		columns[8] = new ColumnInfo(null, 8, "SEARCHABLE", 5, 0, 6, 0, 0, charset);
		columns[9] = new ColumnInfo(null, 9, "UNSIGNED_ATTRIBUTE", -7, 1, 1, 0, 0, charset);
		columns[10] = new ColumnInfo(null, 10, "FIXED_PREC_SCALE", -7, 0, 1, 0, 0, charset);
		columns[11] = new ColumnInfo(null, 11, "AUTO_INCREMENT", -7, 1, 1, 0, 0, charset);
		columns[12] = new ColumnInfo(null, 12, "LOCAL_TYPE_NAME", 12, 1, 128, 0, 0, charset);
		columns[13] = new ColumnInfo(null, 13, "MINIMUM_SCALE", 5, 0, 6, 0, 0, charset);
		columns[14] = new ColumnInfo(null, 14, "MAXIMUM_SCALE", 5, 0, 6, 0, 0, charset);
		columns[15] = new ColumnInfo(null, 15, "SQL_DATA_TYPE", 4, 1, 11, 0, 0, charset);
		columns[16] = new ColumnInfo(null, 16, "SQL_DATETIME_SUB", 4, 1, 11, 0, 0, charset);
		columns[17] = new ColumnInfo(null, 17, "NUM_PREC_RADIX", 4, 1, 11, 0, 0, charset);

		ObjectList list = connection.getSchemasInternal();
		return new SerializableRowSet(columns, list, charset);

	}

	/**
	 * The unique and approximate flags go to the connection unchanged, so any filtering by
	 * uniqueness happens there, not here.
	 */
	public java.sql.ResultSet getIndexInfo(java.lang.String catalog, java.lang.String schema, java.lang.String table, boolean unique, boolean approximate) throws java.sql.SQLException {
		ColumnInfo columns[] = new ColumnInfo[13];
		columns[0] = new ColumnInfo(null, 0, "TABLE_CAT", 12, 1, 128, 0, 0, charset);
		columns[1] = new ColumnInfo(null, 1, "TABLE_SCHEM", 12, 1, 128, 0, 0, charset);
		columns[2] = new ColumnInfo(null, 2, "TABLE_NAME", 12, 0, 128, 0, 0, charset);
		columns[3] = new ColumnInfo(null, 3, "NON_UNIQUE", -7, 0, 1, 0, 0, charset);
		columns[4] = new ColumnInfo(null, 4, "INDEX_QUALIFIER", 12, 1, 128, 0, 0, charset);
		columns[5] = new ColumnInfo(null, 5, "INDEX_NAME", 12, 1, 128, 0, 0, charset);
		columns[6] = new ColumnInfo(null, 6, "TYPE", 5, 0, 6, 0, 0, charset);
		columns[7] = new ColumnInfo(null, 7, "ORDINAL_POSITION", 5, 1, 6, 0, 0, charset);
		columns[8] = new ColumnInfo(null, 8, "COLUMN_NAME", 12, 1, 128, 0, 0, charset);
		columns[9] = new ColumnInfo(null, 9, "ASC_OR_DESC", 12, 1, 1, 0, 0, charset);
		columns[10] = new ColumnInfo(null, 10, "CARDINALITY", 4, 1, 11, 0, 0, charset);
		columns[11] = new ColumnInfo(null, 11, "PAGES", 4, 1, 11, 0, 0, charset);
		columns[12] = new ColumnInfo(null, 12, "FILTER_CONDITION", 12, 1, 128, 0, 0, charset);

		ObjectList list = connection.getIndexInfoOf(catalog, schema, table, unique, approximate);
		return new SerializableRowSet(columns, list, charset);
	}

	/**
	 * The types array is forwarded as given, including null; the layout has seven columns.
	 */
	public java.sql.ResultSet getUDTs(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String typeNamePattern, int[] types) throws java.sql.SQLException {
		ColumnInfo columns[] = new ColumnInfo[7];
		columns[0] = new ColumnInfo(null, 0, "TYPE_CAT", 12, 1, 128, 0, 0, charset);
		columns[1] = new ColumnInfo(null, 1, "TYPE_SCHEM", 12, 1, 128, 0, 0, charset);
		columns[2] = new ColumnInfo(null, 2, "TYPE_NAME", 12, 0, 128, 0, 0, charset);
		columns[3] = new ColumnInfo(null, 3, "CLASS_NAME", 12, 0, 128, 0, 0, charset);
		columns[4] = new ColumnInfo(null, 4, "DATA_TYPE", 12, 0, 128, 0, 0, charset);
		columns[5] = new ColumnInfo(null, 5, "REMARKS", 12, 0, 128, 0, 0, charset);
		columns[6] = new ColumnInfo(null, 6, "BASE_TYPE", 12, 0, 128, 0, 0, charset);

		ObjectList list = connection.getUDTsOf(catalog, schemaPattern, typeNamePattern, types);
		return new SerializableRowSet(columns, list, charset);

	}

	/**
	 * Fixed false for any result set type passed in.
	 */
	public boolean updatesAreDetected(int type) throws java.sql.SQLException {
		return false;
	}

	/**
	 * Savepoints, named parameters, multiple open results and generated keys are all reported as
	 * supported without asking the connection.
	 */
	public boolean supportsSavepoints() throws java.sql.SQLException {
		return true;
	}

	public boolean supportsNamedParameters() throws java.sql.SQLException {
		return true;
	}

	public boolean supportsMultipleOpenResults() throws java.sql.SQLException {
		return true;
	}

	public boolean supportsGetGeneratedKeys() throws java.sql.SQLException {
		return true;
	}

	/**
	 * Returns only a column layout: the row list is a new empty ObjectList, so the result always
	 * has six columns and no rows, whatever filters are passed.
	 */
	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
		ColumnInfo columns[] = new ColumnInfo[6];
		columns[0] = new ColumnInfo(null, 0, "TYPE_CAT", 12, 1, 128, 0, 0, charset);
		columns[1] = new ColumnInfo(null, 1, "TYPE_SCHEM", 12, 1, 128, 0, 0, charset);
		columns[2] = new ColumnInfo(null, 2, "TYPE_NAME", 12, 0, 128, 0, 0, charset);
		columns[3] = new ColumnInfo(null, 3, "SUPERTYPE_CAT", 12, 1, 128, 0, 0, charset);
		columns[4] = new ColumnInfo(null, 4, "SUPERTYPE_SCHEM", 12, 1, 128, 0, 0, charset);
		columns[5] = new ColumnInfo(null, 5, "SUPERTYPE_NAME", 12, 0, 128, 0, 0, charset);
		return new SerializableRowSet(columns, new ObjectList(0), charset);
	}

	/**
	 * Same empty-result pattern as getSuperTypes, with four columns and no rows for any input.
	 */
	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
		ColumnInfo columns[] = new ColumnInfo[4];
		columns[0] = new ColumnInfo(null, 0, "TABLE_CAT", 12, 1, 128, 0, 0, charset);
		columns[1] = new ColumnInfo(null, 1, "TABLE_SCHEM", 12, 1, 128, 0, 0, charset);
		columns[2] = new ColumnInfo(null, 2, "TABLE_NAME", 12, 0, 128, 0, 0, charset);
		columns[3] = new ColumnInfo(null, 3, "SUPERTABLE_NAME", 12, 0, 128, 0, 0, charset);
		return new SerializableRowSet(columns, new ObjectList(0), charset);
	}

	/**
	 * Same empty-result pattern with the 21 attribute columns, so callers can still read the
	 * column descriptions even though no row is ever returned.
	 */
	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
		ColumnInfo columns[] = new ColumnInfo[21];
		columns[0] = new ColumnInfo(null, 0, "TYPE_CAT", 12, 1, 128, 0, 0, charset);
		columns[1] = new ColumnInfo(null, 1, "TYPE_SCHEM", 12, 1, 128, 0, 0, charset);
		columns[2] = new ColumnInfo(null, 2, "TYPE_NAME", 12, 0, 128, 0, 0, charset);
		columns[3] = new ColumnInfo(null, 3, "ATTR_NAME", 12, 0, 128, 0, 0, charset);
		columns[4] = new ColumnInfo(null, 4, "DATA_TYPE", 4, 0, 11, 0, 0, charset);
		columns[5] = new ColumnInfo(null, 5, "ATTR_TYPE_NAME", 12, 0, 128, 0, 0, charset);
		columns[6] = new ColumnInfo(null, 6, "ATTR_SIZE", 4, 0, 11, 0, 0, charset);
		columns[7] = new ColumnInfo(null, 7, "DECIMAL_DIGITS", 4, 0, 11, 0, 0, charset);
		columns[8] = new ColumnInfo(null, 8, "NUM_PREC_RADIX", 4, 0, 11, 0, 0, charset);
		columns[9] = new ColumnInfo(null, 9, "NULLABLE", 4, 0, 11, 0, 0, charset);
		columns[10] = new ColumnInfo(null, 10, "REMARKS", 12, 1, 128, 0, 0, charset);
		columns[11] = new ColumnInfo(null, 11, "ATTR_DEF", 4, 1, 11, 0, 0, charset);
		columns[12] = new ColumnInfo(null, 12, "SQL_DATA_TYPE", 12, 0, 128, 0, 0, charset);
		columns[13] = new ColumnInfo(null, 13, "SQL_DATETIME_SUB", 4, 0, 11, 0, 0, charset);
		columns[14] = new ColumnInfo(null, 14, "CHAR_OCTET_LENGTH", 4, 0, 11, 0, 0, charset);
		columns[15] = new ColumnInfo(null, 15, "ORDINAL_POSITION", 4, 0, 1, 0, 0, charset);
		columns[16] = new ColumnInfo(null, 16, "IS_NULLABLE", 12, 0, 128, 0, 0, charset);
		columns[17] = new ColumnInfo(null, 17, "SCOPE_CATALOG", 12, 1, 128, 0, 0, charset);
		columns[18] = new ColumnInfo(null, 18, "SCOPE_SCHEMA", 12, 1, 128, 0, 0, charset);
		columns[19] = new ColumnInfo(null, 19, "SCOPE_TABLE", 12, 1, 128, 0, 0, charset);
		columns[20] = new ColumnInfo(null, 20, "SOURCE_DATA_TYPE", 5, 1, 6, 0, 0, charset);
		return new SerializableRowSet(columns, new ObjectList(0), charset);
	}

	/**
	 * 1 and 2 equal ResultSet.HOLD_CURSORS_OVER_COMMIT and ResultSet.CLOSE_CURSORS_AT_COMMIT, so
	 * both standard holdabilities are accepted and any other int returns false.
	 */
	public boolean supportsResultSetHoldability(int holdability) throws SQLException {
		switch (holdability) {
			case 1:
			case 2:
				return true;
			default:
				return false;
		}
	}

	/**
	 * 2 equals ResultSet.CLOSE_CURSORS_AT_COMMIT, one of the two values
	 * supportsResultSetHoldability accepts.
	 */
	public int getResultSetHoldability() throws SQLException {
		return 2;
	}

	/**
	 * Database version numbers come from the connection's product version. This is a separate
	 * source from getDriverMajorVersion and getDriverMinorVersion, which read the connection's own
	 * major and minor versions.
	 */
	public int getDatabaseMajorVersion() throws SQLException {
		return connection.getProductMajorVersion();
	}

	public int getDatabaseMinorVersion() throws SQLException {
		return connection.getProductMinorVersion();
	}

	/**
	 * Fixed at 4 and 1, so the class reports JDBC 4.1 whatever runtime it is loaded in.
	 */
	public int getJDBCMajorVersion() throws SQLException {
		return 4;
	}

	public int getJDBCMinorVersion() throws SQLException {
		return 1;
	}

	/**
	 * Returns the instance field, 1 unless changed on this object, which equals
	 * DatabaseMetaData.sqlStateXOpen.
	 */
	public int getSQLStateType() throws SQLException {
		 return sqlStateXOpen;
	}

	/**
	 * Fixed answers, independent of the connection: LOB updates are reported as not made on a
	 * copy, and statement pooling as supported.
	 */
	public boolean locatorsUpdateCopy() throws SQLException {
		return false;
	}

	public boolean supportsStatementPooling() throws SQLException {
		return true;
	}

}
