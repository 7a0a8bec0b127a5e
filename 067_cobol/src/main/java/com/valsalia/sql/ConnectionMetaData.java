package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

/**
 * The metadata of a connection's folder. Tables, columns, keys and indexes come from the
 * connection as rows; the result sets are the JDK's CachedRowSet. The connection runs no SQL in
 * this release, so it claims no SQL feature.
 */
public class ConnectionMetaData implements DatabaseMetaData {
	private static final int S = Types.VARCHAR, I = Types.INTEGER, H = Types.SMALLINT, B = Types.BOOLEAN;

	private final BaseConnection connection;

	public ConnectionMetaData(BaseConnection connection) {
		this.connection = connection;
	}

	/** A result set with the named columns of the given types holding the rows. */
	private static ResultSet result(String columns, int[] types, ObjectList rows) throws SQLException {
		String[] names = columns.split(",");
		RowSetMetaDataImpl meta = new RowSetMetaDataImpl();
		meta.setColumnCount(names.length);
		for (int i = 0; i < names.length; i++) {
			meta.setColumnName(i + 1, names[i]);
			meta.setColumnLabel(i + 1, names[i]);
			meta.setColumnType(i + 1, types[i]);
			meta.setNullable(i + 1, ResultSetMetaDataNullable);
		}
		CachedRowSet set = RowSetProvider.newFactory().createCachedRowSet();
		set.setMetaData(meta);
		for (int r = 0; rows != null && r < rows.size(); r++) {
			Object[] row = (Object[]) rows.get(r);
			set.moveToInsertRow();
			for (int i = 0; i < names.length; i++) {
				Object value = i < row.length ? row[i] : null;
				if (value == null)
					set.updateNull(i + 1);
				else
					set.updateObject(i + 1, convert(value, types[i]));
			}
			set.insertRow();
		}
		set.moveToCurrentRow();
		set.beforeFirst();
		return set;
	}

	private static final int ResultSetMetaDataNullable = java.sql.ResultSetMetaData.columnNullable;

	private static Object convert(Object value, int type) {
		if (value instanceof Number) {
			if (type == I)
				return Integer.valueOf(((Number) value).intValue());
			if (type == H)
				return Short.valueOf(((Number) value).shortValue());
		}
		return value;
	}

	private static int[] types(String codes) {
		int[] t = new int[codes.length()];
		for (int i = 0; i < t.length; i++)
			t[i] = codes.charAt(i) == 'S' ? S : codes.charAt(i) == 'I' ? I : codes.charAt(i) == 'H' ? H : B;
		return t;
	}

	private static ResultSet empty(String columns, String codes) throws SQLException {
		return result(columns, types(codes), null);
	}

	// ---- the folder's tables, columns, keys and indexes ----

	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
			throws SQLException {
		return result("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,TABLE_TYPE,REMARKS,TYPE_CAT,TYPE_SCHEM,TYPE_NAME,SELF_REFERENCING_COL_NAME,REF_GENERATION",
				types("SSSSSSSSSS"),
				connection.getTables(catalog, schemaPattern, tableNamePattern, types, connection.getCollation()));
	}

	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
			throws SQLException {
		return result("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,DATA_TYPE,TYPE_NAME,COLUMN_SIZE,BUFFER_LENGTH,DECIMAL_DIGITS,NUM_PREC_RADIX,NULLABLE,REMARKS,COLUMN_DEF,SQL_DATA_TYPE,SQL_DATETIME_SUB,CHAR_OCTET_LENGTH,ORDINAL_POSITION,IS_NULLABLE,SCOPE_CATALOG,SCOPE_SCHEMA,SCOPE_TABLE,SOURCE_DATA_TYPE,IS_AUTOINCREMENT,IS_GENERATEDCOLUMN",
				types("SSSSISIIIIISSIIIISSSSHSS"),
				connection.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern));
	}

	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
		return result("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,KEY_SEQ,PK_NAME", types("SSSSHS"),
				connection.getPrimaryKeys(catalog, schema, table, null));
	}

	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate)
			throws SQLException {
		return result("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,NON_UNIQUE,INDEX_QUALIFIER,INDEX_NAME,TYPE,ORDINAL_POSITION,COLUMN_NAME,ASC_OR_DESC,CARDINALITY,PAGES,FILTER_CONDITION",
				types("SSSBSSHHSSIIS"), connection.getIndexInfo(catalog, schema, table, unique, approximate));
	}

	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable)
			throws SQLException {
		return result("SCOPE,COLUMN_NAME,DATA_TYPE,TYPE_NAME,COLUMN_SIZE,BUFFER_LENGTH,DECIMAL_DIGITS,PSEUDO_COLUMN",
				types("HSISIIHH"), connection.getBestRowIdentifier(catalog, schema, table, scope, nullable));
	}

	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
		return result("SCOPE,COLUMN_NAME,DATA_TYPE,TYPE_NAME,COLUMN_SIZE,BUFFER_LENGTH,DECIMAL_DIGITS,PSEUDO_COLUMN",
				types("HSISIIHH"), connection.getVersionColumns(catalog, schema, table, null));
	}

	private static final String KEY_COLUMNS = "PKTABLE_CAT,PKTABLE_SCHEM,PKTABLE_NAME,PKCOLUMN_NAME,FKTABLE_CAT,FKTABLE_SCHEM,FKTABLE_NAME,FKCOLUMN_NAME,KEY_SEQ,UPDATE_RULE,DELETE_RULE,FK_NAME,PK_NAME,DEFERRABILITY";

	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
		return result(KEY_COLUMNS, types("SSSSSSSSHHHSSH"), connection.getExportedKeys(catalog, schema, table));
	}

	/** Data files have no foreign keys. */
	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
		return empty(KEY_COLUMNS, "SSSSSSSSHHHSSH");
	}

	public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable,
			String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
		return empty(KEY_COLUMNS, "SSSSSSSSHHHSSH");
	}

	public ResultSet getTypeInfo() throws SQLException {
		return result("TYPE_NAME,DATA_TYPE,PRECISION,LITERAL_PREFIX,LITERAL_SUFFIX,CREATE_PARAMS,NULLABLE,CASE_SENSITIVE,SEARCHABLE,UNSIGNED_ATTRIBUTE,FIXED_PREC_SCALE,AUTO_INCREMENT,LOCAL_TYPE_NAME,MINIMUM_SCALE,MAXIMUM_SCALE,SQL_DATA_TYPE,SQL_DATETIME_SUB,NUM_PREC_RADIX",
				types("SHISSSHBHBBBSHHIII"), connection.getTypeInfo());
	}

	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern)
			throws SQLException {
		return result("PROCEDURE_CAT,PROCEDURE_SCHEM,PROCEDURE_NAME,R1,R2,R3,REMARKS,PROCEDURE_TYPE,SPECIFIC_NAME",
				types("SSSSSSSHS"), connection.getProcedures(catalog, schemaPattern, procedureNamePattern));
	}

	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern,
			String columnNamePattern) throws SQLException {
		return result("PROCEDURE_CAT,PROCEDURE_SCHEM,PROCEDURE_NAME,COLUMN_NAME,COLUMN_TYPE,DATA_TYPE,TYPE_NAME,PRECISION,LENGTH,SCALE,RADIX,NULLABLE,REMARKS,COLUMN_DEF,SQL_DATA_TYPE,SQL_DATETIME_SUB,CHAR_OCTET_LENGTH,ORDINAL_POSITION,IS_NULLABLE,SPECIFIC_NAME",
				types("SSSSHISIIHHHSSIIIISS"),
				connection.getProcedureColumns(catalog, schemaPattern, procedureNamePattern));
	}

	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern)
			throws SQLException {
		return result("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,SUPERTABLE_NAME", types("SSSS"),
				connection.getSuperTables(catalog, schemaPattern, tableNamePattern));
	}

	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
		return result("TYPE_CAT,TYPE_SCHEM,TYPE_NAME,SUPERTYPE_CAT,SUPERTYPE_SCHEM,SUPERTYPE_NAME", types("SSSSSS"),
				connection.getSuperTypes(catalog, schemaPattern, typeNamePattern, null, null, null));
	}

	/** Schemas are the sub-folders, as getTables reports them. */
	public ResultSet getSchemas() throws SQLException {
		return getSchemas(null, null);
	}

	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
		ObjectList tables = connection.getTables(catalog, schemaPattern == null ? "%" : schemaPattern, null, null,
				connection.getCollation());
		ObjectList rows = new ObjectList();
		java.util.TreeSet<String> seen = new java.util.TreeSet<String>();
		for (int i = 0; i < tables.size(); i++) {
			String schema = (String) ((Object[]) tables.get(i))[1];
			if (schema != null && seen.add(schema))
				rows.add(new Object[] { schema, catalog });
		}
		return result("TABLE_SCHEM,TABLE_CATALOG", types("SS"), rows);
	}

	/** The one catalog is the connection's folder, named by null. */
	public ResultSet getCatalogs() throws SQLException {
		return empty("TABLE_CAT", "S");
	}

	public ResultSet getTableTypes() throws SQLException {
		ObjectList rows = new ObjectList();
		rows.add(new Object[] { "TABLE" });
		return result("TABLE_TYPE", types("S"), rows);
	}

	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern)
			throws SQLException {
		return empty("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,GRANTOR,GRANTEE,PRIVILEGE,IS_GRANTABLE", "SSSSSSSS");
	}

	public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern)
			throws SQLException {
		return empty("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,GRANTOR,GRANTEE,PRIVILEGE,IS_GRANTABLE", "SSSSSSS");
	}

	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types)
			throws SQLException {
		return empty("TYPE_CAT,TYPE_SCHEM,TYPE_NAME,CLASS_NAME,DATA_TYPE,REMARKS,BASE_TYPE", "SSSSISH");
	}

	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern,
			String attributeNamePattern) throws SQLException {
		return empty("TYPE_CAT,TYPE_SCHEM,TYPE_NAME,ATTR_NAME,DATA_TYPE,ATTR_TYPE_NAME,ATTR_SIZE,DECIMAL_DIGITS,NUM_PREC_RADIX,NULLABLE,REMARKS,ATTR_DEF,SQL_DATA_TYPE,SQL_DATETIME_SUB,CHAR_OCTET_LENGTH,ORDINAL_POSITION,IS_NULLABLE,SCOPE_CATALOG,SCOPE_SCHEMA,SCOPE_TABLE,SOURCE_DATA_TYPE",
				"SSSSISIIIISSIIIISSSSH");
	}

	public ResultSet getClientInfoProperties() throws SQLException {
		return empty("NAME,MAX_LEN,DEFAULT_VALUE,DESCRIPTION", "SISS");
	}

	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern)
			throws SQLException {
		return empty("FUNCTION_CAT,FUNCTION_SCHEM,FUNCTION_NAME,REMARKS,FUNCTION_TYPE,SPECIFIC_NAME", "SSSSHS");
	}

	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern,
			String columnNamePattern) throws SQLException {
		return empty("FUNCTION_CAT,FUNCTION_SCHEM,FUNCTION_NAME,COLUMN_NAME,COLUMN_TYPE,DATA_TYPE,TYPE_NAME,PRECISION,LENGTH,SCALE,RADIX,NULLABLE,REMARKS,CHAR_OCTET_LENGTH,ORDINAL_POSITION,IS_NULLABLE,SPECIFIC_NAME",
				"SSSSHISIIHHHSIISS");
	}

	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern,
			String columnNamePattern) throws SQLException {
		return empty("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,DATA_TYPE,COLUMN_SIZE,DECIMAL_DIGITS,NUM_PREC_RADIX,COLUMN_USAGE,REMARKS,CHAR_OCTET_LENGTH,IS_NULLABLE",
				"SSSSIIIISSIS");
	}

	// ---- the driver and the connection ----

	public Connection getConnection() throws SQLException {
		return connection;
	}

	public String getURL() throws SQLException {
		return HxttDriver.getUrlPrefix(connection.context.getDriverType()) + connection.getConnectionInfo().rootDirectory;
	}

	private Driver driver() {
		try {
			return DriverManager.getDriver(getURL());
		} catch (SQLException e) {
			return null;
		}
	}

	public String getUserName() throws SQLException {
		return System.getProperty("user.name");
	}

	public boolean isReadOnly() throws SQLException {
		return connection.isReadOnly();
	}

	public String getDatabaseProductName() throws SQLException {
		return "COBOL data files";
	}

	public String getDatabaseProductVersion() throws SQLException {
		return getDriverVersion();
	}

	public String getDriverName() throws SQLException {
		return connection.getDriverName();
	}

	public String getDriverVersion() throws SQLException {
		return getDriverMajorVersion() + "." + getDriverMinorVersion();
	}

	public int getDriverMajorVersion() {
		Driver d = driver();
		return d == null ? 0 : d.getMajorVersion();
	}

	public int getDriverMinorVersion() {
		Driver d = driver();
		return d == null ? 0 : d.getMinorVersion();
	}

	public int getDatabaseMajorVersion() throws SQLException {
		return getDriverMajorVersion();
	}

	public int getDatabaseMinorVersion() throws SQLException {
		return getDriverMinorVersion();
	}

	public int getJDBCMajorVersion() throws SQLException {
		return 4;
	}

	public int getJDBCMinorVersion() throws SQLException {
		return 0;
	}

	public boolean usesLocalFiles() throws SQLException {
		return true;
	}

	public boolean usesLocalFilePerTable() throws SQLException {
		return true;
	}

	public String getIdentifierQuoteString() throws SQLException {
		return "\"";
	}

	public String getSQLKeywords() throws SQLException {
		return "";
	}

	public String getNumericFunctions() throws SQLException {
		return "";
	}

	public String getStringFunctions() throws SQLException {
		return "";
	}

	public String getSystemFunctions() throws SQLException {
		return "";
	}

	public String getTimeDateFunctions() throws SQLException {
		return "";
	}

	/** The escape of LIKE patterns in metadata calls. */
	public String getSearchStringEscape() throws SQLException {
		return "\\";
	}

	public String getExtraNameCharacters() throws SQLException {
		return "";
	}

	public String getSchemaTerm() throws SQLException {
		return "folder";
	}

	public String getProcedureTerm() throws SQLException {
		return "procedure";
	}

	public String getCatalogTerm() throws SQLException {
		return "directory";
	}

	public boolean isCatalogAtStart() throws SQLException {
		return true;
	}

	public String getCatalogSeparator() throws SQLException {
		return ".";
	}

	public int getDefaultTransactionIsolation() throws SQLException {
		return Connection.TRANSACTION_NONE;
	}

	public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
		return level == Connection.TRANSACTION_NONE;
	}

	public boolean supportsResultSetType(int type) throws SQLException {
		return type == ResultSet.TYPE_SCROLL_INSENSITIVE;
	}

	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
		return type == ResultSet.TYPE_SCROLL_INSENSITIVE && concurrency == ResultSet.CONCUR_READ_ONLY;
	}

	public boolean supportsResultSetHoldability(int holdability) throws SQLException {
		return holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	public int getResultSetHoldability() throws SQLException {
		return ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	public int getSQLStateType() throws SQLException {
		return sqlStateSQL;
	}

	public RowIdLifetime getRowIdLifetime() throws SQLException {
		return RowIdLifetime.ROWID_VALID_FOREVER;
	}

	public boolean nullsAreSortedLow() throws SQLException {
		return true;
	}

	public boolean storesMixedCaseIdentifiers() throws SQLException {
		return true;
	}

	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
		return true;
	}

	public int getMaxColumnNameLength() throws SQLException {
		return 30;
	}

	public int getMaxTableNameLength() throws SQLException {
		return 255;
	}

	public int getMaxCharLiteralLength() throws SQLException {
		return 0;
	}

	// ---- SQL features, none of which this release runs ----

	public boolean allProceduresAreCallable() throws SQLException { return false; }
	public boolean allTablesAreSelectable() throws SQLException { return false; }
	public boolean nullsAreSortedHigh() throws SQLException { return false; }
	public boolean nullsAreSortedAtStart() throws SQLException { return false; }
	public boolean nullsAreSortedAtEnd() throws SQLException { return false; }
	public boolean supportsMixedCaseIdentifiers() throws SQLException { return false; }
	public boolean storesUpperCaseIdentifiers() throws SQLException { return false; }
	public boolean storesLowerCaseIdentifiers() throws SQLException { return false; }
	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { return false; }
	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { return false; }
	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { return false; }
	public boolean supportsAlterTableWithAddColumn() throws SQLException { return false; }
	public boolean supportsAlterTableWithDropColumn() throws SQLException { return false; }
	public boolean supportsColumnAliasing() throws SQLException { return false; }
	public boolean nullPlusNonNullIsNull() throws SQLException { return true; }
	public boolean supportsConvert() throws SQLException { return false; }
	public boolean supportsConvert(int fromType, int toType) throws SQLException { return false; }
	public boolean supportsTableCorrelationNames() throws SQLException { return false; }
	public boolean supportsDifferentTableCorrelationNames() throws SQLException { return false; }
	public boolean supportsExpressionsInOrderBy() throws SQLException { return false; }
	public boolean supportsOrderByUnrelated() throws SQLException { return false; }
	public boolean supportsGroupBy() throws SQLException { return false; }
	public boolean supportsGroupByUnrelated() throws SQLException { return false; }
	public boolean supportsGroupByBeyondSelect() throws SQLException { return false; }
	public boolean supportsLikeEscapeClause() throws SQLException { return false; }
	public boolean supportsMultipleResultSets() throws SQLException { return false; }
	public boolean supportsMultipleTransactions() throws SQLException { return false; }
	public boolean supportsNonNullableColumns() throws SQLException { return false; }
	public boolean supportsMinimumSQLGrammar() throws SQLException { return false; }
	public boolean supportsCoreSQLGrammar() throws SQLException { return false; }
	public boolean supportsExtendedSQLGrammar() throws SQLException { return false; }
	public boolean supportsANSI92EntryLevelSQL() throws SQLException { return false; }
	public boolean supportsANSI92IntermediateSQL() throws SQLException { return false; }
	public boolean supportsANSI92FullSQL() throws SQLException { return false; }
	public boolean supportsIntegrityEnhancementFacility() throws SQLException { return false; }
	public boolean supportsOuterJoins() throws SQLException { return false; }
	public boolean supportsFullOuterJoins() throws SQLException { return false; }
	public boolean supportsLimitedOuterJoins() throws SQLException { return false; }
	public boolean supportsSchemasInDataManipulation() throws SQLException { return false; }
	public boolean supportsSchemasInProcedureCalls() throws SQLException { return false; }
	public boolean supportsSchemasInTableDefinitions() throws SQLException { return false; }
	public boolean supportsSchemasInIndexDefinitions() throws SQLException { return false; }
	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { return false; }
	public boolean supportsCatalogsInDataManipulation() throws SQLException { return false; }
	public boolean supportsCatalogsInProcedureCalls() throws SQLException { return false; }
	public boolean supportsCatalogsInTableDefinitions() throws SQLException { return false; }
	public boolean supportsCatalogsInIndexDefinitions() throws SQLException { return false; }
	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { return false; }
	public boolean supportsPositionedDelete() throws SQLException { return false; }
	public boolean supportsPositionedUpdate() throws SQLException { return false; }
	public boolean supportsSelectForUpdate() throws SQLException { return false; }
	public boolean supportsStoredProcedures() throws SQLException { return false; }
	public boolean supportsSubqueriesInComparisons() throws SQLException { return false; }
	public boolean supportsSubqueriesInExists() throws SQLException { return false; }
	public boolean supportsSubqueriesInIns() throws SQLException { return false; }
	public boolean supportsSubqueriesInQuantifieds() throws SQLException { return false; }
	public boolean supportsCorrelatedSubqueries() throws SQLException { return false; }
	public boolean supportsUnion() throws SQLException { return false; }
	public boolean supportsUnionAll() throws SQLException { return false; }
	public boolean supportsOpenCursorsAcrossCommit() throws SQLException { return false; }
	public boolean supportsOpenCursorsAcrossRollback() throws SQLException { return false; }
	public boolean supportsOpenStatementsAcrossCommit() throws SQLException { return false; }
	public boolean supportsOpenStatementsAcrossRollback() throws SQLException { return false; }
	public int getMaxBinaryLiteralLength() throws SQLException { return 0; }
	public int getMaxColumnsInGroupBy() throws SQLException { return 0; }
	public int getMaxColumnsInIndex() throws SQLException { return 0; }
	public int getMaxColumnsInOrderBy() throws SQLException { return 0; }
	public int getMaxColumnsInSelect() throws SQLException { return 0; }
	public int getMaxColumnsInTable() throws SQLException { return 0; }
	public int getMaxConnections() throws SQLException { return 0; }
	public int getMaxCursorNameLength() throws SQLException { return 0; }
	public int getMaxIndexLength() throws SQLException { return 0; }
	public int getMaxSchemaNameLength() throws SQLException { return 0; }
	public int getMaxProcedureNameLength() throws SQLException { return 0; }
	public int getMaxCatalogNameLength() throws SQLException { return 0; }
	public int getMaxRowSize() throws SQLException { return 0; }
	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { return false; }
	public int getMaxStatementLength() throws SQLException { return 0; }
	public int getMaxStatements() throws SQLException { return 0; }
	public int getMaxTablesInSelect() throws SQLException { return 0; }
	public int getMaxUserNameLength() throws SQLException { return 0; }
	public boolean supportsTransactions() throws SQLException { return false; }
	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { return false; }
	public boolean supportsDataManipulationTransactionsOnly() throws SQLException { return false; }
	public boolean dataDefinitionCausesTransactionCommit() throws SQLException { return false; }
	public boolean dataDefinitionIgnoredInTransactions() throws SQLException { return false; }
	public boolean ownUpdatesAreVisible(int type) throws SQLException { return false; }
	public boolean ownDeletesAreVisible(int type) throws SQLException { return false; }
	public boolean ownInsertsAreVisible(int type) throws SQLException { return false; }
	public boolean othersUpdatesAreVisible(int type) throws SQLException { return false; }
	public boolean othersDeletesAreVisible(int type) throws SQLException { return false; }
	public boolean othersInsertsAreVisible(int type) throws SQLException { return false; }
	public boolean updatesAreDetected(int type) throws SQLException { return false; }
	public boolean deletesAreDetected(int type) throws SQLException { return false; }
	public boolean insertsAreDetected(int type) throws SQLException { return false; }
	public boolean supportsBatchUpdates() throws SQLException { return false; }
	public boolean supportsSavepoints() throws SQLException { return false; }
	public boolean supportsNamedParameters() throws SQLException { return false; }
	public boolean supportsMultipleOpenResults() throws SQLException { return false; }
	public boolean supportsGetGeneratedKeys() throws SQLException { return false; }
	public boolean locatorsUpdateCopy() throws SQLException { return false; }
	public boolean supportsStatementPooling() throws SQLException { return false; }
	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { return false; }
	public boolean autoCommitFailureClosesAllResultSets() throws SQLException { return false; }
	public boolean generatedKeyAlwaysReturned() throws SQLException { return false; }

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this))
			return iface.cast(this);
		throw SQLState.SQLException("Not a wrapper of " + iface.getName(), 32768);
	}

	public boolean isWrapperFor(Class<?> iface) {
		return iface.isInstance(this);
	}
}
