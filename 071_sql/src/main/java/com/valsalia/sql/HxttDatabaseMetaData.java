package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

/**
 * Metadata of a connection: its tables and their columns as the files hold them. The result sets
 * are the JDK's CachedRowSet.
 */
public class HxttDatabaseMetaData implements DatabaseMetaData {
	private static final int ACCESS = 10;
	private static final String KEYS = "PKTABLE_CAT PKTABLE_SCHEM PKTABLE_NAME PKCOLUMN_NAME FKTABLE_CAT FKTABLE_SCHEM FKTABLE_NAME "
			+ "FKCOLUMN_NAME KEY_SEQ UPDATE_RULE DELETE_RULE FK_NAME PK_NAME DEFERRABILITY";
	private static final String[] TABLES = { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS", "TYPE_CAT",
			"TYPE_SCHEM", "TYPE_NAME", "SELF_REFERENCING_COL_NAME", "REF_GENERATION" };
	private static final String[] COLUMNS = { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME",
			"COLUMN_SIZE", "BUFFER_LENGTH", "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS", "COLUMN_DEF",
			"SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE", "SCOPE_CATALOG",
			"SCOPE_SCHEMA", "SCOPE_TABLE", "SOURCE_DATA_TYPE", "IS_AUTOINCREMENT", "IS_GENERATEDCOLUMN" };
	private static final int[] COLUMN_TYPES = { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.INTEGER,
			Types.VARCHAR, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.VARCHAR,
			Types.VARCHAR, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.VARCHAR, Types.VARCHAR,
			Types.VARCHAR, Types.VARCHAR, Types.SMALLINT, Types.VARCHAR, Types.VARCHAR };

	private final HxttConnection connection;

	protected HxttDatabaseMetaData(HxttConnection connection) {
		this.connection = connection;
	}

	/** Row of the driver that the user registered: the one before the embedded driver's. */
	private int facade() {
		return connection.info.type - 1;
	}

	private String name() {
		return SQLState.Driver_Infos[facade()][SQLState.Subprotocol_Offset];
	}

	/** The registered driver of this connection's URL, loading (and so registering) it if need be. */
	private HxttDriver driver() {
		Integer type = Integer.valueOf(facade());
		if (!connection.drivers.containsKey(type)) {
			try {
				Class.forName(SQLState.Driver_Infos[facade()][SQLState.Class_Offset]);
			} catch (ClassNotFoundException e) {
			}
		}
		HxttDriver driver = (HxttDriver) connection.drivers.get(type);
		return driver != null ? driver : new HxttDriver(facade());
	}

	/** A LIKE pattern of JDBC metadata calls ('%', '_' and the escape '\'), case-insensitive. */
	private static Pattern like(String pattern) {
		StringBuilder regex = new StringBuilder();
		for (int i = 0; pattern != null && i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			if (c == '\\' && i + 1 < pattern.length()) {
				regex.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
			} else if (c == '%') {
				regex.append(".*");
			} else if (c == '_') {
				regex.append('.');
			} else {
				regex.append(Pattern.quote(String.valueOf(c)));
			}
		}
		return Pattern.compile(pattern == null ? ".*" : regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	}

	private static ResultSet result(String[] names, int[] types, List<Object[]> rows) throws SQLException {
		RowSetMetaDataImpl meta = new RowSetMetaDataImpl();
		meta.setColumnCount(names.length);
		for (int i = 0; i < names.length; i++) {
			meta.setColumnName(i + 1, names[i]);
			meta.setColumnLabel(i + 1, names[i]);
			meta.setColumnType(i + 1, types == null ? Types.VARCHAR : types[i]);
			meta.setNullable(i + 1, columnNullable);
		}
		CachedRowSet set = RowSetProvider.newFactory().createCachedRowSet();
		set.setMetaData(meta);
		for (Object[] row : rows) {
			set.afterLast(); // the row goes after the others
			set.moveToInsertRow();
			for (int i = 0; i < row.length; i++) {
				if (row[i] == null) {
					set.updateNull(i + 1);
				} else {
					set.updateObject(i + 1, row[i]);
				}
			}
			set.insertRow();
			set.moveToCurrentRow();
		}
		set.beforeFirst();
		return set;
	}

	private static ResultSet empty(String columns) throws SQLException {
		return result(columns.split(" "), null, new ArrayList<Object[]>());
	}

	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
		connection.checkOpen();
		List<Object[]> rows = new ArrayList<Object[]>();
		if (types == null || Arrays.asList(types).contains("TABLE")) {
			Pattern pattern = like(tableNamePattern);
			for (String table : connection.tables()) {
				if (pattern.matcher(table).matches()) {
					rows.add(new Object[] { null, null, table, "TABLE", null, null, null, null, null, null });
				}
			}
		}
		return result(TABLES, null, rows);
	}

	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
			throws SQLException {
		connection.checkOpen();
		List<Object[]> rows = new ArrayList<Object[]>();
		Pattern tablePattern = like(tableNamePattern);
		Pattern columnPattern = like(columnNamePattern);
		for (String table : connection.tables()) {
			if (!tablePattern.matcher(table).matches()) {
				continue;
			}
			Object[][] columns = connection.columns(table);
			for (int i = 0; columns != null && i < columns.length; i++) {
				Object[] c = columns[i];
				if (!columnPattern.matcher((String) c[0]).matches()) {
					continue;
				}
				int nullable = ((Integer) c[5]).intValue();
				String isNullable = nullable == columnNullable ? "YES" : nullable == columnNoNulls ? "NO" : "";
				rows.add(new Object[] { null, null, table, c[0], c[1], c[2], c[3], null, c[4], Integer.valueOf(10), c[5], null,
						null, null, null, c[3], Integer.valueOf(i + 1), isNullable, null, null, null, null, "NO", "NO" });
			}
		}
		return result(COLUMNS, COLUMN_TYPES, rows);
	}

	public ResultSet getSchemas() throws SQLException {
		return empty("TABLE_SCHEM TABLE_CATALOG");
	}

	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
		return getSchemas();
	}

	public ResultSet getCatalogs() throws SQLException {
		return empty("TABLE_CAT");
	}

	public ResultSet getTableTypes() throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		rows.add(new Object[] { "TABLE" });
		return result(new String[] { "TABLE_TYPE" }, null, rows);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw SQLState.SQLException("Not a wrapper for " + iface.getName(), 0x8000);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}

	public boolean allProceduresAreCallable() throws java.sql.SQLException {
		return false;
	}

	public boolean allTablesAreSelectable() throws java.sql.SQLException {
		return false;
	}

	public String getURL() throws java.sql.SQLException {
		return connection.info.url;
	}

	public String getUserName() throws java.sql.SQLException {
		return connection.properties.getProperty("user");
	}

	public boolean isReadOnly() throws java.sql.SQLException {
		return connection.isReadOnly();
	}

	public boolean nullsAreSortedHigh() throws java.sql.SQLException {
		return false;
	}

	public boolean nullsAreSortedLow() throws java.sql.SQLException {
		return false;
	}

	public boolean nullsAreSortedAtStart() throws java.sql.SQLException {
		return false;
	}

	public boolean nullsAreSortedAtEnd() throws java.sql.SQLException {
		return false;
	}

	public String getDatabaseProductName() throws java.sql.SQLException {
		return name();
	}

	public String getDatabaseProductVersion() throws java.sql.SQLException {
		return getDriverVersion();
	}

	public String getDriverName() throws java.sql.SQLException {
		return name() + " driver";
	}

	public String getDriverVersion() throws java.sql.SQLException {
		return getDriverMajorVersion() + "." + getDriverMinorVersion();
	}

	public int getDriverMajorVersion() {
		return driver().getMajorVersion();
	}

	public int getDriverMinorVersion() {
		return driver().getMinorVersion();
	}

	public boolean usesLocalFiles() throws java.sql.SQLException {
		return true;
	}

	public boolean usesLocalFilePerTable() throws java.sql.SQLException {
		return connection.info.type != ACCESS;
	}

	public boolean supportsMixedCaseIdentifiers() throws java.sql.SQLException {
		return false;
	}

	public boolean storesUpperCaseIdentifiers() throws java.sql.SQLException {
		return false;
	}

	public boolean storesLowerCaseIdentifiers() throws java.sql.SQLException {
		return false;
	}

	public boolean storesMixedCaseIdentifiers() throws java.sql.SQLException {
		return true;
	}

	public boolean supportsMixedCaseQuotedIdentifiers() throws java.sql.SQLException {
		return false;
	}

	public boolean storesUpperCaseQuotedIdentifiers() throws java.sql.SQLException {
		return false;
	}

	public boolean storesLowerCaseQuotedIdentifiers() throws java.sql.SQLException {
		return false;
	}

	public boolean storesMixedCaseQuotedIdentifiers() throws java.sql.SQLException {
		return true;
	}

	public String getIdentifierQuoteString() throws java.sql.SQLException {
		return " ";
	}

	public String getSQLKeywords() throws java.sql.SQLException {
		return "";
	}

	public String getNumericFunctions() throws java.sql.SQLException {
		return "";
	}

	public String getStringFunctions() throws java.sql.SQLException {
		return "";
	}

	public String getSystemFunctions() throws java.sql.SQLException {
		return "";
	}

	public String getTimeDateFunctions() throws java.sql.SQLException {
		return "";
	}

	public String getSearchStringEscape() throws java.sql.SQLException {
		return "\\";
	}

	public String getExtraNameCharacters() throws java.sql.SQLException {
		return "";
	}

	public boolean supportsAlterTableWithAddColumn() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsAlterTableWithDropColumn() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsColumnAliasing() throws java.sql.SQLException {
		return false;
	}

	public boolean nullPlusNonNullIsNull() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsConvert() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsConvert(int a, int b) throws java.sql.SQLException {
		return false;
	}

	public boolean supportsTableCorrelationNames() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsDifferentTableCorrelationNames() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsExpressionsInOrderBy() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsOrderByUnrelated() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsGroupBy() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsGroupByUnrelated() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsGroupByBeyondSelect() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsLikeEscapeClause() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsMultipleResultSets() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsMultipleTransactions() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsNonNullableColumns() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsMinimumSQLGrammar() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsCoreSQLGrammar() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsExtendedSQLGrammar() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsANSI92EntryLevelSQL() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsANSI92IntermediateSQL() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsANSI92FullSQL() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsIntegrityEnhancementFacility() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsOuterJoins() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsFullOuterJoins() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsLimitedOuterJoins() throws java.sql.SQLException {
		return false;
	}

	public String getSchemaTerm() throws java.sql.SQLException {
		return "schema";
	}

	public String getProcedureTerm() throws java.sql.SQLException {
		return "procedure";
	}

	public String getCatalogTerm() throws java.sql.SQLException {
		return "catalog";
	}

	public boolean isCatalogAtStart() throws java.sql.SQLException {
		return true;
	}

	public String getCatalogSeparator() throws java.sql.SQLException {
		return ".";
	}

	public boolean supportsSchemasInDataManipulation() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsSchemasInProcedureCalls() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsSchemasInTableDefinitions() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsSchemasInIndexDefinitions() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsSchemasInPrivilegeDefinitions() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsCatalogsInDataManipulation() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsCatalogsInProcedureCalls() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsCatalogsInTableDefinitions() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsCatalogsInIndexDefinitions() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsCatalogsInPrivilegeDefinitions() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsPositionedDelete() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsPositionedUpdate() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsSelectForUpdate() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsStoredProcedures() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsSubqueriesInComparisons() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsSubqueriesInExists() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsSubqueriesInIns() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsSubqueriesInQuantifieds() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsCorrelatedSubqueries() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsUnion() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsUnionAll() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsOpenCursorsAcrossCommit() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsOpenCursorsAcrossRollback() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsOpenStatementsAcrossCommit() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsOpenStatementsAcrossRollback() throws java.sql.SQLException {
		return false;
	}

	public int getMaxBinaryLiteralLength() throws java.sql.SQLException {
		return 0;
	}

	public int getMaxCharLiteralLength() throws java.sql.SQLException {
		return 0;
	}

	public int getMaxColumnNameLength() throws java.sql.SQLException {
		return 0;
	}

	public int getMaxColumnsInGroupBy() throws java.sql.SQLException {
		return 0;
	}

	public int getMaxColumnsInIndex() throws java.sql.SQLException {
		return 0;
	}

	public int getMaxColumnsInOrderBy() throws java.sql.SQLException {
		return 0;
	}

	public int getMaxColumnsInSelect() throws java.sql.SQLException {
		return 0;
	}

	public int getMaxColumnsInTable() throws java.sql.SQLException {
		return 0;
	}

	public int getMaxConnections() throws java.sql.SQLException {
		return 0;
	}

	public int getMaxCursorNameLength() throws java.sql.SQLException {
		return 0;
	}

	public int getMaxIndexLength() throws java.sql.SQLException {
		return 0;
	}

	public int getMaxSchemaNameLength() throws java.sql.SQLException {
		return 0;
	}

	public int getMaxProcedureNameLength() throws java.sql.SQLException {
		return 0;
	}

	public int getMaxCatalogNameLength() throws java.sql.SQLException {
		return 0;
	}

	public int getMaxRowSize() throws java.sql.SQLException {
		return 0;
	}

	public boolean doesMaxRowSizeIncludeBlobs() throws java.sql.SQLException {
		return false;
	}

	public int getMaxStatementLength() throws java.sql.SQLException {
		return 0;
	}

	public int getMaxStatements() throws java.sql.SQLException {
		return 0;
	}

	public int getMaxTableNameLength() throws java.sql.SQLException {
		return 0;
	}

	public int getMaxTablesInSelect() throws java.sql.SQLException {
		return 0;
	}

	public int getMaxUserNameLength() throws java.sql.SQLException {
		return 0;
	}

	public int getDefaultTransactionIsolation() throws java.sql.SQLException {
		return Connection.TRANSACTION_NONE;
	}

	public boolean supportsTransactions() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsTransactionIsolationLevel(int a) throws java.sql.SQLException {
		return a == Connection.TRANSACTION_NONE;
	}

	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsDataManipulationTransactionsOnly() throws java.sql.SQLException {
		return false;
	}

	public boolean dataDefinitionCausesTransactionCommit() throws java.sql.SQLException {
		return false;
	}

	public boolean dataDefinitionIgnoredInTransactions() throws java.sql.SQLException {
		return false;
	}

	public ResultSet getProcedures(String a, String b, String c) throws java.sql.SQLException {
		return empty("PROCEDURE_CAT PROCEDURE_SCHEM PROCEDURE_NAME RESERVED1 RESERVED2 RESERVED3 REMARKS PROCEDURE_TYPE SPECIFIC_NAME");
	}

	public ResultSet getProcedureColumns(String a, String b, String c, String d) throws java.sql.SQLException {
		return empty("PROCEDURE_CAT PROCEDURE_SCHEM PROCEDURE_NAME COLUMN_NAME COLUMN_TYPE DATA_TYPE TYPE_NAME PRECISION LENGTH SCALE RADIX NULLABLE REMARKS COLUMN_DEF SQL_DATA_TYPE SQL_DATETIME_SUB CHAR_OCTET_LENGTH ORDINAL_POSITION IS_NULLABLE SPECIFIC_NAME");
	}

	public ResultSet getColumnPrivileges(String a, String b, String c, String d) throws java.sql.SQLException {
		return empty("TABLE_CAT TABLE_SCHEM TABLE_NAME COLUMN_NAME GRANTOR GRANTEE PRIVILEGE IS_GRANTABLE");
	}

	public ResultSet getTablePrivileges(String a, String b, String c) throws java.sql.SQLException {
		return empty("TABLE_CAT TABLE_SCHEM TABLE_NAME GRANTOR GRANTEE PRIVILEGE IS_GRANTABLE");
	}

	public ResultSet getBestRowIdentifier(String a, String b, String c, int d, boolean e) throws java.sql.SQLException {
		return empty("SCOPE COLUMN_NAME DATA_TYPE TYPE_NAME COLUMN_SIZE BUFFER_LENGTH DECIMAL_DIGITS PSEUDO_COLUMN");
	}

	public ResultSet getVersionColumns(String a, String b, String c) throws java.sql.SQLException {
		return empty("SCOPE COLUMN_NAME DATA_TYPE TYPE_NAME COLUMN_SIZE BUFFER_LENGTH DECIMAL_DIGITS PSEUDO_COLUMN");
	}

	public ResultSet getPrimaryKeys(String a, String b, String c) throws java.sql.SQLException {
		return empty("TABLE_CAT TABLE_SCHEM TABLE_NAME COLUMN_NAME KEY_SEQ PK_NAME");
	}

	public ResultSet getImportedKeys(String a, String b, String c) throws java.sql.SQLException {
		return empty(KEYS);
	}

	public ResultSet getExportedKeys(String a, String b, String c) throws java.sql.SQLException {
		return empty(KEYS);
	}

	public ResultSet getCrossReference(String a, String b, String c, String d, String e, String f) throws java.sql.SQLException {
		return empty(KEYS);
	}

	public ResultSet getTypeInfo() throws java.sql.SQLException {
		return empty("TYPE_NAME DATA_TYPE PRECISION LITERAL_PREFIX LITERAL_SUFFIX CREATE_PARAMS NULLABLE CASE_SENSITIVE SEARCHABLE UNSIGNED_ATTRIBUTE FIXED_PREC_SCALE AUTO_INCREMENT LOCAL_TYPE_NAME MINIMUM_SCALE MAXIMUM_SCALE SQL_DATA_TYPE SQL_DATETIME_SUB NUM_PREC_RADIX");
	}

	public ResultSet getIndexInfo(String a, String b, String c, boolean d, boolean e) throws java.sql.SQLException {
		return empty("TABLE_CAT TABLE_SCHEM TABLE_NAME NON_UNIQUE INDEX_QUALIFIER INDEX_NAME TYPE ORDINAL_POSITION COLUMN_NAME ASC_OR_DESC CARDINALITY PAGES FILTER_CONDITION");
	}

	public boolean supportsResultSetType(int a) throws java.sql.SQLException {
		return false;
	}

	public boolean supportsResultSetConcurrency(int a, int b) throws java.sql.SQLException {
		return false;
	}

	public boolean ownUpdatesAreVisible(int a) throws java.sql.SQLException {
		return false;
	}

	public boolean ownDeletesAreVisible(int a) throws java.sql.SQLException {
		return false;
	}

	public boolean ownInsertsAreVisible(int a) throws java.sql.SQLException {
		return false;
	}

	public boolean othersUpdatesAreVisible(int a) throws java.sql.SQLException {
		return false;
	}

	public boolean othersDeletesAreVisible(int a) throws java.sql.SQLException {
		return false;
	}

	public boolean othersInsertsAreVisible(int a) throws java.sql.SQLException {
		return false;
	}

	public boolean updatesAreDetected(int a) throws java.sql.SQLException {
		return false;
	}

	public boolean deletesAreDetected(int a) throws java.sql.SQLException {
		return false;
	}

	public boolean insertsAreDetected(int a) throws java.sql.SQLException {
		return false;
	}

	public boolean supportsBatchUpdates() throws java.sql.SQLException {
		return false;
	}

	public ResultSet getUDTs(String a, String b, String c, int[] d) throws java.sql.SQLException {
		return empty("TYPE_CAT TYPE_SCHEM TYPE_NAME CLASS_NAME DATA_TYPE REMARKS BASE_TYPE");
	}

	public Connection getConnection() throws java.sql.SQLException {
		return connection;
	}

	public boolean supportsSavepoints() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsNamedParameters() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsMultipleOpenResults() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsGetGeneratedKeys() throws java.sql.SQLException {
		return false;
	}

	public ResultSet getSuperTypes(String a, String b, String c) throws java.sql.SQLException {
		return empty("TYPE_CAT TYPE_SCHEM TYPE_NAME SUPERTYPE_CAT SUPERTYPE_SCHEM SUPERTYPE_NAME");
	}

	public ResultSet getSuperTables(String a, String b, String c) throws java.sql.SQLException {
		return empty("TABLE_CAT TABLE_SCHEM TABLE_NAME SUPERTABLE_NAME");
	}

	public ResultSet getAttributes(String a, String b, String c, String d) throws java.sql.SQLException {
		return empty("TYPE_CAT TYPE_SCHEM TYPE_NAME ATTR_NAME DATA_TYPE ATTR_TYPE_NAME ATTR_SIZE DECIMAL_DIGITS NUM_PREC_RADIX NULLABLE REMARKS ATTR_DEF SQL_DATA_TYPE SQL_DATETIME_SUB CHAR_OCTET_LENGTH ORDINAL_POSITION IS_NULLABLE SCOPE_CATALOG SCOPE_SCHEMA SCOPE_TABLE SOURCE_DATA_TYPE");
	}

	public boolean supportsResultSetHoldability(int a) throws java.sql.SQLException {
		return a == ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	public int getResultSetHoldability() throws java.sql.SQLException {
		return connection.getHoldability();
	}

	public int getDatabaseMajorVersion() throws java.sql.SQLException {
		return getDriverMajorVersion();
	}

	public int getDatabaseMinorVersion() throws java.sql.SQLException {
		return getDriverMinorVersion();
	}

	public int getJDBCMajorVersion() throws java.sql.SQLException {
		return 4;
	}

	public int getJDBCMinorVersion() throws java.sql.SQLException {
		return 2;
	}

	public int getSQLStateType() throws java.sql.SQLException {
		return sqlStateSQL;
	}

	public boolean locatorsUpdateCopy() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsStatementPooling() throws java.sql.SQLException {
		return false;
	}

	public RowIdLifetime getRowIdLifetime() throws java.sql.SQLException {
		return RowIdLifetime.ROWID_UNSUPPORTED;
	}

	public boolean supportsStoredFunctionsUsingCallSyntax() throws java.sql.SQLException {
		return false;
	}

	public boolean autoCommitFailureClosesAllResultSets() throws java.sql.SQLException {
		return false;
	}

	public ResultSet getClientInfoProperties() throws java.sql.SQLException {
		return empty("NAME MAX_LEN DEFAULT_VALUE DESCRIPTION");
	}

	public ResultSet getFunctions(String a, String b, String c) throws java.sql.SQLException {
		return empty("FUNCTION_CAT FUNCTION_SCHEM FUNCTION_NAME REMARKS FUNCTION_TYPE SPECIFIC_NAME");
	}

	public ResultSet getFunctionColumns(String a, String b, String c, String d) throws java.sql.SQLException {
		return empty("FUNCTION_CAT FUNCTION_SCHEM FUNCTION_NAME COLUMN_NAME COLUMN_TYPE DATA_TYPE TYPE_NAME PRECISION LENGTH SCALE RADIX NULLABLE REMARKS CHAR_OCTET_LENGTH ORDINAL_POSITION IS_NULLABLE SPECIFIC_NAME");
	}

	public ResultSet getPseudoColumns(String a, String b, String c, String d) throws java.sql.SQLException {
		return empty("TABLE_CAT TABLE_SCHEM TABLE_NAME COLUMN_NAME DATA_TYPE COLUMN_SIZE DECIMAL_DIGITS NUM_PREC_RADIX COLUMN_USAGE REMARKS CHAR_OCTET_LENGTH IS_NULLABLE");
	}

	public boolean generatedKeyAlwaysReturned() throws java.sql.SQLException {
		return false;
	}

	public long getMaxLogicalLobSize() throws java.sql.SQLException {
		return 0;
	}

	public boolean supportsRefCursors() throws java.sql.SQLException {
		return false;
	}

	public boolean supportsSharding() throws java.sql.SQLException {
		return false;
	}
}
