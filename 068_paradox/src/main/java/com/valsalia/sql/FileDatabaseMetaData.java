package com.valsalia.sql;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;

import com.valsalia.concurrent.DbFile;
import com.valsalia.global.ObjectVector;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ResultColumn;
import com.valsalia.sql.common.ResultTable;

/**
 * DatabaseMetaData of a folder of table files: the tables, columns and indexes come from the
 * files, through the database's hooks; what needs SQL is reported as unsupported.
 */
public class FileDatabaseMetaData implements DatabaseMetaData {
	private static final int S = Types.VARCHAR, I = Types.INTEGER, H = Types.SMALLINT, B = Types.BOOLEAN;

	private final FileDatabase db;

	public FileDatabaseMetaData(FileDatabase db) {
		this.db = db;
	}

	/** A result of rows under columns given as name, type, name, type... */
	private ResultSet result(ObjectVector rows, Object... columns) {
		ResultColumn[] cols = new ResultColumn[columns.length / 2];
		for (int i = 0; i < cols.length; i++) {
			int type = (Integer) columns[2 * i + 1];
			cols[i] = new ResultColumn(null, DatabaseMetaData.columnNullable, (String) columns[2 * i], type, type == S ? 128 : 10, type == S ? 128 : 11, 0, 0, null);
		}
		return new ResultTable(cols, rows == null ? new ObjectVector(0) : rows, null);
	}

	// ------------------------------------------------------------------ from the files

	@Override
	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
		db.checkOpen();
		return result(db.getTables(catalog, schemaPattern, tableNamePattern, types, null), "TABLE_CAT", S, "TABLE_SCHEM", S, "TABLE_NAME", S, "TABLE_TYPE", S, "REMARKS", S, "TYPE_CAT", S, "TYPE_SCHEM", S, "TYPE_NAME", S, "SELF_REFERENCING_COL_NAME", S, "REF_GENERATION", S);
	}

	@Override
	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		db.checkOpen();
		return result(db.getIndexInfo(catalog, schemaPattern, tableNamePattern, columnNamePattern), "TABLE_CAT", S, "TABLE_SCHEM", S, "TABLE_NAME", S, "COLUMN_NAME", S, "DATA_TYPE", I, "TYPE_NAME", S, "COLUMN_SIZE", I, "BUFFER_LENGTH", I, "DECIMAL_DIGITS", I, "NUM_PREC_RADIX", I, "NULLABLE", I, "REMARKS", S, "COLUMN_DEF", S, "SQL_DATA_TYPE", I, "SQL_DATETIME_SUB", I, "CHAR_OCTET_LENGTH", I, "ORDINAL_POSITION", I, "IS_NULLABLE", S, "SCOPE_CATALOG", S, "SCOPE_SCHEMA", S, "SCOPE_TABLE", S, "SOURCE_DATA_TYPE", H, "IS_AUTOINCREMENT", S, "IS_GENERATEDCOLUMN", S);
	}

	@Override
	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
		db.checkOpen();
		return result(db.getPrimaryKeys(catalog, schema, table), "TABLE_CAT", S, "TABLE_SCHEM", S, "TABLE_NAME", S, "COLUMN_NAME", S, "KEY_SEQ", H, "PK_NAME", S);
	}

	@Override
	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
		db.checkOpen();
		return result(db.getImportedKeys(catalog, schema, table, unique, approximate), "TABLE_CAT", S, "TABLE_SCHEM", S, "TABLE_NAME", S, "NON_UNIQUE", B, "INDEX_QUALIFIER", S, "INDEX_NAME", S, "TYPE", H, "ORDINAL_POSITION", H, "COLUMN_NAME", S, "ASC_OR_DESC", S, "CARDINALITY", Types.BIGINT, "PAGES", Types.BIGINT, "FILTER_CONDITION", S);
	}

	@Override
	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
		db.checkOpen();
		return result(db.getBestRowIdentifier(catalog, schema, table, scope, nullable), "SCOPE", H, "COLUMN_NAME", S, "DATA_TYPE", I, "TYPE_NAME", S, "COLUMN_SIZE", I, "BUFFER_LENGTH", I, "DECIMAL_DIGITS", H, "PSEUDO_COLUMN", H);
	}

	@Override
	public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
		db.checkOpen();
		return result(db.getTablePrivileges(catalog, schemaPattern, tableNamePattern, null), "TABLE_CAT", S, "TABLE_SCHEM", S, "TABLE_NAME", S, "GRANTOR", S, "GRANTEE", S, "PRIVILEGE", S, "IS_GRANTABLE", S);
	}

	@Override
	public ResultSet getTypeInfo() throws SQLException {
		db.checkOpen();
		return result(db.getTypeInfo(), "TYPE_NAME", S, "DATA_TYPE", H, "PRECISION", I, "LITERAL_PREFIX", S, "LITERAL_SUFFIX", S, "CREATE_PARAMS", S, "NULLABLE", H, "CASE_SENSITIVE", B, "SEARCHABLE", H, "UNSIGNED_ATTRIBUTE", B, "FIXED_PREC_SCALE", B, "AUTO_INCREMENT", B, "LOCAL_TYPE_NAME", S, "MINIMUM_SCALE", H, "MAXIMUM_SCALE", H, "SQL_DATA_TYPE", I, "SQL_DATETIME_SUB", I, "NUM_PREC_RADIX", I);
	}

	@Override
	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
		db.checkOpen();
		return result(db.getVersionColumns(catalog, schema, table, null, null, null), "SCOPE", H, "COLUMN_NAME", S, "DATA_TYPE", I, "TYPE_NAME", S, "COLUMN_SIZE", I, "BUFFER_LENGTH", I, "DECIMAL_DIGITS", H, "PSEUDO_COLUMN", H);
	}

	@Override
	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
		db.checkOpen();
		return result(db.getProcedures(catalog, schemaPattern, procedureNamePattern), "PROCEDURE_CAT", S, "PROCEDURE_SCHEM", S, "PROCEDURE_NAME", S, "RESERVED1", S, "RESERVED2", S, "RESERVED3", S, "REMARKS", S, "PROCEDURE_TYPE", H, "SPECIFIC_NAME", S);
	}

	@Override
	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
		db.checkOpen();
		return result(db.getUDTs(catalog, schemaPattern, typeNamePattern), "TYPE_CAT", S, "TYPE_SCHEM", S, "TYPE_NAME", S, "CLASS_NAME", S, "DATA_TYPE", I, "REMARKS", S, "BASE_TYPE", H);
	}

	@Override
	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
		db.checkOpen();
		return result(db.getSuperTypes(catalog, schemaPattern, typeNamePattern), "TYPE_CAT", S, "TYPE_SCHEM", S, "TYPE_NAME", S, "SUPERTYPE_CAT", S, "SUPERTYPE_SCHEM", S, "SUPERTYPE_NAME", S);
	}

	@Override
	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
		db.checkOpen();
		return result(db.getSuperTables(catalog, schemaPattern, tableNamePattern), "TABLE_CAT", S, "TABLE_SCHEM", S, "TABLE_NAME", S, "SUPERTABLE_NAME", S);
	}

	@Override
	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
		db.checkOpen();
		return result(db.getAttributes(catalog, schemaPattern, typeNamePattern, null), "TYPE_CAT", S, "TYPE_SCHEM", S, "TYPE_NAME", S, "ATTR_NAME", S, "DATA_TYPE", I, "ATTR_TYPE_NAME", S, "ATTR_SIZE", I, "DECIMAL_DIGITS", I, "NUM_PREC_RADIX", I, "NULLABLE", I, "REMARKS", S, "ATTR_DEF", S, "SQL_DATA_TYPE", I, "SQL_DATETIME_SUB", I, "CHAR_OCTET_LENGTH", I, "ORDINAL_POSITION", I, "IS_NULLABLE", S, "SCOPE_CATALOG", S, "SCOPE_SCHEMA", S, "SCOPE_TABLE", S, "SOURCE_DATA_TYPE", H);
	}

	/** Schemas are the subfolders of the database folder, named A/B as tables list them. */
	@Override
	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
		db.checkOpen();
		ObjectVector rows = new ObjectVector();
		addSchemas(rows, db.getDirectory(catalog, null), null, catalog, schemaPattern);
		rows.sort(new int[] { 0 }, null);
		return result(rows, "TABLE_SCHEM", S, "TABLE_CATALOG", S);
	}

	private void addSchemas(ObjectVector rows, DbFile dir, String parent, String catalog, String pattern) {
		String[] names = FileDatabase.listEntries(dir);
		if (names == null)
			return;
		for (String n : names) {
			DbFile d = dir.getChild(n);
			if (!d.isDirectory())
				continue;
			String name = parent == null ? n.toUpperCase() : parent + "/" + n.toUpperCase();
			if (FileDatabase.matchesPattern(name, pattern))
				rows.add(new Object[] { name, catalog });
			addSchemas(rows, d, name, catalog, pattern);
		}
	}

	@Override
	public ResultSet getSchemas() throws SQLException {
		return getSchemas(null, null);
	}

	/** The catalog is the database folder. */
	@Override
	public ResultSet getCatalogs() throws SQLException {
		db.checkOpen();
		return result(new ObjectVector(0), "TABLE_CAT", S);
	}

	@Override
	public ResultSet getTableTypes() throws SQLException {
		db.checkOpen();
		ObjectVector rows = new ObjectVector(2);
		rows.add(new Object[] { "TABLE" });
		rows.add(new Object[] { "VIEW" });
		return result(rows, "TABLE_TYPE", S);
	}

	private ResultSet keys() {
		return result(null, "PKTABLE_CAT", S, "PKTABLE_SCHEM", S, "PKTABLE_NAME", S, "PKCOLUMN_NAME", S, "FKTABLE_CAT", S, "FKTABLE_SCHEM", S, "FKTABLE_NAME", S, "FKCOLUMN_NAME", S, "KEY_SEQ", H, "UPDATE_RULE", H, "DELETE_RULE", H, "FK_NAME", S, "PK_NAME", S, "DEFERRABILITY", H);
	}

	/** Foreign keys are kept by the Paradox engine's referential integrity files, which the driver doesn't read. */
	@Override
	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
		db.checkOpen();
		return keys();
	}

	@Override
	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
		db.checkOpen();
		return keys();
	}

	@Override
	public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
		db.checkOpen();
		return keys();
	}

	@Override
	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
		db.checkOpen();
		return result(null, "PROCEDURE_CAT", S, "PROCEDURE_SCHEM", S, "PROCEDURE_NAME", S, "COLUMN_NAME", S, "COLUMN_TYPE", H, "DATA_TYPE", I, "TYPE_NAME", S, "PRECISION", I, "LENGTH", I, "SCALE", H, "RADIX", H, "NULLABLE", H, "REMARKS", S, "COLUMN_DEF", S, "SQL_DATA_TYPE", I, "SQL_DATETIME_SUB", I, "CHAR_OCTET_LENGTH", I, "ORDINAL_POSITION", I, "IS_NULLABLE", S, "SPECIFIC_NAME", S);
	}

	@Override
	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
		db.checkOpen();
		return result(null, "TABLE_CAT", S, "TABLE_SCHEM", S, "TABLE_NAME", S, "COLUMN_NAME", S, "GRANTOR", S, "GRANTEE", S, "PRIVILEGE", S, "IS_GRANTABLE", S);
	}

	@Override
	public ResultSet getClientInfoProperties() throws SQLException {
		return result(null, "NAME", S, "MAX_LEN", I, "DEFAULT_VALUE", S, "DESCRIPTION", S);
	}

	@Override
	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
		return result(null, "FUNCTION_CAT", S, "FUNCTION_SCHEM", S, "FUNCTION_NAME", S, "REMARKS", S, "FUNCTION_TYPE", H, "SPECIFIC_NAME", S);
	}

	@Override
	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
		return result(null, "FUNCTION_CAT", S, "FUNCTION_SCHEM", S, "FUNCTION_NAME", S, "COLUMN_NAME", S, "COLUMN_TYPE", H, "DATA_TYPE", I, "TYPE_NAME", S, "PRECISION", I, "LENGTH", I, "SCALE", H, "RADIX", H, "NULLABLE", H, "REMARKS", S, "CHAR_OCTET_LENGTH", I, "ORDINAL_POSITION", I, "IS_NULLABLE", S, "SPECIFIC_NAME", S);
	}

	@Override
	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		return result(null, "TABLE_CAT", S, "TABLE_SCHEM", S, "TABLE_NAME", S, "COLUMN_NAME", S, "DATA_TYPE", I, "COLUMN_SIZE", I, "DECIMAL_DIGITS", I, "NUM_PREC_RADIX", I, "COLUMN_USAGE", S, "REMARKS", S, "CHAR_OCTET_LENGTH", I, "IS_NULLABLE", S);
	}

	// ------------------------------------------------------------------ the driver and the database

	@Override
	public String getURL() {
		return db.getTableContext().url;
	}

	@Override
	public String getUserName() {
		return db.info.getProperty("user");
	}

	@Override
	public Connection getConnection() {
		return db;
	}

	@Override
	public String getDatabaseProductName() {
		return db.getDriverName();
	}

	@Override
	public String getDatabaseProductVersion() {
		return getDriverVersion();
	}

	@Override
	public String getDriverName() {
		return db.getDriverName();
	}

	@Override
	public String getDriverVersion() {
		return HxttDriver.MAJOR_VERSION + "." + HxttDriver.MINOR_VERSION;
	}

	@Override
	public int getDriverMajorVersion() {
		return HxttDriver.MAJOR_VERSION;
	}

	@Override
	public int getDriverMinorVersion() {
		return HxttDriver.MINOR_VERSION;
	}

	@Override
	public int getDatabaseMajorVersion() {
		return HxttDriver.MAJOR_VERSION;
	}

	@Override
	public int getDatabaseMinorVersion() {
		return HxttDriver.MINOR_VERSION;
	}

	@Override
	public int getJDBCMajorVersion() {
		return 4;
	}

	@Override
	public int getJDBCMinorVersion() {
		return 0;
	}

	@Override
	public boolean isReadOnly() throws SQLException {
		return db.isReadOnly();
	}

	@Override
	public boolean usesLocalFiles() {
		return true;
	}

	@Override
	public boolean usesLocalFilePerTable() {
		return true;
	}

	@Override
	public String getIdentifierQuoteString() {
		return "\"";
	}

	@Override
	public String getSQLKeywords() {
		return "";
	}

	@Override
	public String getNumericFunctions() {
		return "";
	}

	@Override
	public String getStringFunctions() {
		return "";
	}

	@Override
	public String getSystemFunctions() {
		return "";
	}

	@Override
	public String getTimeDateFunctions() {
		return "";
	}

	@Override
	public String getSearchStringEscape() {
		return "\\";
	}

	@Override
	public String getExtraNameCharacters() {
		return "";
	}

	@Override
	public String getSchemaTerm() {
		return "folder";
	}

	@Override
	public String getProcedureTerm() {
		return "procedure";
	}

	@Override
	public String getCatalogTerm() {
		return "folder";
	}

	@Override
	public String getCatalogSeparator() {
		return "/";
	}

	@Override
	public boolean isCatalogAtStart() {
		return true;
	}

	@Override
	public int getDefaultTransactionIsolation() {
		return Connection.TRANSACTION_READ_UNCOMMITTED;
	}

	@Override
	public boolean supportsTransactionIsolationLevel(int level) {
		return level == Connection.TRANSACTION_READ_UNCOMMITTED || level == Connection.TRANSACTION_NONE;
	}

	@Override
	public boolean supportsResultSetType(int type) {
		return type == ResultSet.TYPE_FORWARD_ONLY || type == ResultSet.TYPE_SCROLL_INSENSITIVE;
	}

	@Override
	public boolean supportsResultSetConcurrency(int type, int concurrency) {
		return supportsResultSetType(type) && concurrency == ResultSet.CONCUR_READ_ONLY;
	}

	@Override
	public boolean supportsResultSetHoldability(int holdability) {
		return holdability == ResultSet.HOLD_CURSORS_OVER_COMMIT;
	}

	@Override
	public int getResultSetHoldability() {
		return ResultSet.HOLD_CURSORS_OVER_COMMIT;
	}

	@Override
	public int getSQLStateType() {
		return sqlStateSQL;
	}

	@Override
	public RowIdLifetime getRowIdLifetime() {
		return RowIdLifetime.ROWID_UNSUPPORTED;
	}

	@Override
	public boolean supportsConvert() {
		return false;
	}

	@Override
	public boolean supportsConvert(int fromType, int toType) {
		return false;
	}

	/** Names longer than a Paradox file name or field name don't fit. */
	@Override
	public int getMaxColumnNameLength() {
		return 25;
	}

	@Override
	public int getMaxColumnsInTable() {
		return 255;
	}

	@Override
	public int getMaxTableNameLength() {
		return 255;
	}

	@Override
	public int getMaxCharLiteralLength() {
		return 255;
	}

	@Override
	public int getMaxBinaryLiteralLength() {
		return 255;
	}

	@Override
	public int getMaxRowSize() {
		return 32750;
	}

	@Override
	public boolean doesMaxRowSizeIncludeBlobs() {
		return false;
	}

	@Override
	public int getMaxColumnsInGroupBy() {
		return 0;
	}

	@Override
	public int getMaxColumnsInIndex() {
		return 16;
	}

	@Override
	public int getMaxColumnsInOrderBy() {
		return 0;
	}

	@Override
	public int getMaxColumnsInSelect() {
		return 0;
	}

	@Override
	public int getMaxConnections() {
		return 0;
	}

	@Override
	public int getMaxCursorNameLength() {
		return 0;
	}

	@Override
	public int getMaxIndexLength() {
		return 0;
	}

	@Override
	public int getMaxSchemaNameLength() {
		return 0;
	}

	@Override
	public int getMaxProcedureNameLength() {
		return 0;
	}

	@Override
	public int getMaxCatalogNameLength() {
		return 0;
	}

	@Override
	public int getMaxStatementLength() {
		return 0;
	}

	@Override
	public int getMaxStatements() {
		return 0;
	}

	@Override
	public int getMaxTablesInSelect() {
		return 0;
	}

	@Override
	public int getMaxUserNameLength() {
		return 0;
	}

	@Override
	public long getMaxLogicalLobSize() {
		return 0;
	}

	// Statements need the SQL parser, so the capabilities of SQL are answered no.

	@Override
	public boolean allProceduresAreCallable() {
		return false;
	}

	@Override
	public boolean allTablesAreSelectable() {
		return true;
	}

	@Override
	public boolean nullsAreSortedHigh() {
		return false;
	}

	@Override
	public boolean nullsAreSortedLow() {
		return true;
	}

	@Override
	public boolean nullsAreSortedAtStart() {
		return false;
	}

	@Override
	public boolean nullsAreSortedAtEnd() {
		return false;
	}

	@Override
	public boolean supportsMixedCaseIdentifiers() {
		return false;
	}

	@Override
	public boolean storesUpperCaseIdentifiers() {
		return false;
	}

	@Override
	public boolean storesLowerCaseIdentifiers() {
		return false;
	}

	@Override
	public boolean storesMixedCaseIdentifiers() {
		return true;
	}

	@Override
	public boolean supportsMixedCaseQuotedIdentifiers() {
		return false;
	}

	@Override
	public boolean storesUpperCaseQuotedIdentifiers() {
		return false;
	}

	@Override
	public boolean storesLowerCaseQuotedIdentifiers() {
		return false;
	}

	@Override
	public boolean storesMixedCaseQuotedIdentifiers() {
		return true;
	}

	@Override
	public boolean supportsAlterTableWithAddColumn() {
		return false;
	}

	@Override
	public boolean supportsAlterTableWithDropColumn() {
		return false;
	}

	@Override
	public boolean supportsColumnAliasing() {
		return false;
	}

	@Override
	public boolean nullPlusNonNullIsNull() {
		return true;
	}

	@Override
	public boolean supportsTableCorrelationNames() {
		return false;
	}

	@Override
	public boolean supportsDifferentTableCorrelationNames() {
		return false;
	}

	@Override
	public boolean supportsExpressionsInOrderBy() {
		return false;
	}

	@Override
	public boolean supportsOrderByUnrelated() {
		return false;
	}

	@Override
	public boolean supportsGroupBy() {
		return false;
	}

	@Override
	public boolean supportsGroupByUnrelated() {
		return false;
	}

	@Override
	public boolean supportsGroupByBeyondSelect() {
		return false;
	}

	@Override
	public boolean supportsLikeEscapeClause() {
		return false;
	}

	@Override
	public boolean supportsMultipleResultSets() {
		return false;
	}

	@Override
	public boolean supportsMultipleTransactions() {
		return true;
	}

	@Override
	public boolean supportsNonNullableColumns() {
		return false;
	}

	@Override
	public boolean supportsMinimumSQLGrammar() {
		return false;
	}

	@Override
	public boolean supportsCoreSQLGrammar() {
		return false;
	}

	@Override
	public boolean supportsExtendedSQLGrammar() {
		return false;
	}

	@Override
	public boolean supportsANSI92EntryLevelSQL() {
		return false;
	}

	@Override
	public boolean supportsANSI92IntermediateSQL() {
		return false;
	}

	@Override
	public boolean supportsANSI92FullSQL() {
		return false;
	}

	@Override
	public boolean supportsIntegrityEnhancementFacility() {
		return false;
	}

	@Override
	public boolean supportsOuterJoins() {
		return false;
	}

	@Override
	public boolean supportsFullOuterJoins() {
		return false;
	}

	@Override
	public boolean supportsLimitedOuterJoins() {
		return false;
	}

	@Override
	public boolean supportsSchemasInDataManipulation() {
		return false;
	}

	@Override
	public boolean supportsSchemasInProcedureCalls() {
		return false;
	}

	@Override
	public boolean supportsSchemasInTableDefinitions() {
		return false;
	}

	@Override
	public boolean supportsSchemasInIndexDefinitions() {
		return false;
	}

	@Override
	public boolean supportsSchemasInPrivilegeDefinitions() {
		return false;
	}

	@Override
	public boolean supportsCatalogsInDataManipulation() {
		return false;
	}

	@Override
	public boolean supportsCatalogsInProcedureCalls() {
		return false;
	}

	@Override
	public boolean supportsCatalogsInTableDefinitions() {
		return false;
	}

	@Override
	public boolean supportsCatalogsInIndexDefinitions() {
		return false;
	}

	@Override
	public boolean supportsCatalogsInPrivilegeDefinitions() {
		return false;
	}

	@Override
	public boolean supportsPositionedDelete() {
		return false;
	}

	@Override
	public boolean supportsPositionedUpdate() {
		return false;
	}

	@Override
	public boolean supportsSelectForUpdate() {
		return false;
	}

	@Override
	public boolean supportsStoredProcedures() {
		return false;
	}

	@Override
	public boolean supportsSubqueriesInComparisons() {
		return false;
	}

	@Override
	public boolean supportsSubqueriesInExists() {
		return false;
	}

	@Override
	public boolean supportsSubqueriesInIns() {
		return false;
	}

	@Override
	public boolean supportsSubqueriesInQuantifieds() {
		return false;
	}

	@Override
	public boolean supportsCorrelatedSubqueries() {
		return false;
	}

	@Override
	public boolean supportsUnion() {
		return false;
	}

	@Override
	public boolean supportsUnionAll() {
		return false;
	}

	@Override
	public boolean supportsOpenCursorsAcrossCommit() {
		return true;
	}

	@Override
	public boolean supportsOpenCursorsAcrossRollback() {
		return true;
	}

	@Override
	public boolean supportsOpenStatementsAcrossCommit() {
		return true;
	}

	@Override
	public boolean supportsOpenStatementsAcrossRollback() {
		return true;
	}

	@Override
	public boolean supportsTransactions() {
		return false;
	}

	@Override
	public boolean supportsDataDefinitionAndDataManipulationTransactions() {
		return false;
	}

	@Override
	public boolean supportsDataManipulationTransactionsOnly() {
		return false;
	}

	@Override
	public boolean dataDefinitionCausesTransactionCommit() {
		return false;
	}

	@Override
	public boolean dataDefinitionIgnoredInTransactions() {
		return false;
	}

	@Override
	public boolean supportsBatchUpdates() {
		return false;
	}

	@Override
	public boolean ownUpdatesAreVisible(int type) {
		return false;
	}

	@Override
	public boolean ownDeletesAreVisible(int type) {
		return false;
	}

	@Override
	public boolean ownInsertsAreVisible(int type) {
		return false;
	}

	@Override
	public boolean othersUpdatesAreVisible(int type) {
		return false;
	}

	@Override
	public boolean othersDeletesAreVisible(int type) {
		return false;
	}

	@Override
	public boolean othersInsertsAreVisible(int type) {
		return false;
	}

	@Override
	public boolean updatesAreDetected(int type) {
		return false;
	}

	@Override
	public boolean deletesAreDetected(int type) {
		return false;
	}

	@Override
	public boolean insertsAreDetected(int type) {
		return false;
	}

	@Override
	public boolean supportsSavepoints() {
		return false;
	}

	@Override
	public boolean supportsNamedParameters() {
		return false;
	}

	@Override
	public boolean supportsMultipleOpenResults() {
		return false;
	}

	@Override
	public boolean supportsGetGeneratedKeys() {
		return false;
	}

	@Override
	public boolean locatorsUpdateCopy() {
		return false;
	}

	@Override
	public boolean supportsStatementPooling() {
		return false;
	}

	@Override
	public boolean supportsStoredFunctionsUsingCallSyntax() {
		return false;
	}

	@Override
	public boolean autoCommitFailureClosesAllResultSets() {
		return false;
	}

	@Override
	public boolean generatedKeyAlwaysReturned() {
		return false;
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this))
			return iface.cast(this);
		throw SQLState.SQLException("Not a wrapper of " + iface.getName(), 0x8004);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) {
		return iface.isInstance(this);
	}
}
