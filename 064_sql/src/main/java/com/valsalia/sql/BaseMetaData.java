package com.valsalia.sql;

import com.valsalia.sql.common.MemoryResultSet;
import com.valsalia.sql.common.ResultColumn;
import com.valsalia.util.ObjectList;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The metadata of a connection: its tables, columns, keys and indexes as the connection reads
 * them from the files, in the results DatabaseMetaData describes.
 */
public class BaseMetaData implements DatabaseMetaData {
	private final BaseConnection connection;

	public BaseMetaData(BaseConnection connection) {
		this.connection = connection;
	}

	/** A result of the named columns, each "NAME:type" (type a java.sql.Types name), over rows. */
	private static ResultSet result(String columns, ObjectList rows) {
		String[] names = columns.split(",");
		ResultColumn[] c = new ResultColumn[names.length];
		for (int i = 0; i < names.length; i++) {
			String[] nt = names[i].trim().split(":");
			int type;
			if (nt[1].equals("S")) {
				type = Types.VARCHAR;
			} else if (nt[1].equals("I")) {
				type = Types.INTEGER;
			} else if (nt[1].equals("H")) {
				type = Types.SMALLINT;
			} else {
				type = Types.BOOLEAN;
			}
			c[i] = new ResultColumn(null, i, nt[0], type, columnNullable, type == Types.VARCHAR ? 128 : 11, 0,
					0, null);
		}
		return new MemoryResultSet(c, rows == null ? new ObjectList(0) : rows, null);
	}

	private static final String TABLES = "TABLE_CAT:S,TABLE_SCHEM:S,TABLE_NAME:S,TABLE_TYPE:S,REMARKS:S,TYPE_CAT:S,TYPE_SCHEM:S,TYPE_NAME:S,SELF_REFERENCING_COL_NAME:S,REF_GENERATION:S";
	private static final String COLUMNS = "TABLE_CAT:S,TABLE_SCHEM:S,TABLE_NAME:S,COLUMN_NAME:S,DATA_TYPE:I,TYPE_NAME:S,COLUMN_SIZE:I,BUFFER_LENGTH:I,DECIMAL_DIGITS:I,NUM_PREC_RADIX:I,NULLABLE:I,REMARKS:S,COLUMN_DEF:S,SQL_DATA_TYPE:I,SQL_DATETIME_SUB:I,CHAR_OCTET_LENGTH:I,ORDINAL_POSITION:I,IS_NULLABLE:S,SCOPE_CATALOG:S,SCOPE_SCHEMA:S,SCOPE_TABLE:S,SOURCE_DATA_TYPE:H,IS_AUTOINCREMENT:S,IS_GENERATEDCOLUMN:S";
	private static final String PRIMARY_KEYS = "TABLE_CAT:S,TABLE_SCHEM:S,TABLE_NAME:S,COLUMN_NAME:S,KEY_SEQ:H,PK_NAME:S";
	private static final String INDEX_INFO = "TABLE_CAT:S,TABLE_SCHEM:S,TABLE_NAME:S,NON_UNIQUE:B,INDEX_QUALIFIER:S,INDEX_NAME:S,TYPE:H,ORDINAL_POSITION:H,COLUMN_NAME:S,ASC_OR_DESC:S,CARDINALITY:I,PAGES:I,FILTER_CONDITION:S";
	private static final String TYPE_INFO = "TYPE_NAME:S,DATA_TYPE:H,PRECISION:I,LITERAL_PREFIX:S,LITERAL_SUFFIX:S,CREATE_PARAMS:S,NULLABLE:I,CASE_SENSITIVE:B,SEARCHABLE:H,UNSIGNED_ATTRIBUTE:B,FIXED_PREC_SCALE:B,AUTO_INCREMENT:B,LOCAL_TYPE_NAME:S,MINIMUM_SCALE:H,MAXIMUM_SCALE:H,SQL_DATA_TYPE:I,SQL_DATETIME_SUB:I,NUM_PREC_RADIX:I";
	private static final String BEST_ROW = "SCOPE:H,COLUMN_NAME:S,DATA_TYPE:I,TYPE_NAME:S,COLUMN_SIZE:I,BUFFER_LENGTH:I,DECIMAL_DIGITS:H,PSEUDO_COLUMN:H";
	private static final String VERSION_COLUMNS = "SCOPE:H,COLUMN_NAME:S,DATA_TYPE:I,TYPE_NAME:S,COLUMN_SIZE:I,BUFFER_LENGTH:I,DECIMAL_DIGITS:H,PSEUDO_COLUMN:H";
	private static final String PROCEDURES = "PROCEDURE_CAT:S,PROCEDURE_SCHEM:S,PROCEDURE_NAME:S,R1:S,R2:S,R3:S,REMARKS:S,PROCEDURE_TYPE:H,SPECIFIC_NAME:S";
	private static final String KEYS = "PKTABLE_CAT:S,PKTABLE_SCHEM:S,PKTABLE_NAME:S,PKCOLUMN_NAME:S,FKTABLE_CAT:S,FKTABLE_SCHEM:S,FKTABLE_NAME:S,FKCOLUMN_NAME:S,KEY_SEQ:H,UPDATE_RULE:H,DELETE_RULE:H,FK_NAME:S,PK_NAME:S,DEFERRABILITY:H";

	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
			throws SQLException {
		return result(TABLES, connection.getTables(catalog, schemaPattern, tableNamePattern, types, null));
	}

	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
			throws SQLException {
		return result(COLUMNS, connection.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern));
	}

	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
		return result(PRIMARY_KEYS, connection.getPrimaryKeys(catalog, schema, table, null));
	}

	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate)
			throws SQLException {
		return result(INDEX_INFO, connection.getIndexInfo(catalog, schema, table, unique, approximate));
	}

	public ResultSet getTypeInfo() throws SQLException {
		return result(TYPE_INFO, connection.getTypeInfo());
	}

	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern)
			throws SQLException {
		return result(PROCEDURES, connection.getProcedures(catalog, schemaPattern, procedureNamePattern));
	}

	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable)
			throws SQLException {
		return result(BEST_ROW, connection.getBestRowIdentifier(catalog, schema, table, scope, nullable));
	}

	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
		ObjectList keys = connection.getVersionColumns(catalog, schema, table);
		ObjectList rows = new ObjectList(keys.size());
		for (int i = 0; i < keys.size(); i++) {
			Object[] k = (Object[]) keys.get(i);
			ObjectList columns = connection.getColumns(catalog, schema, table, (String) k[3]);
			for (int j = 0; j < columns.size(); j++) {
				Object[] c = (Object[]) columns.get(j);
				rows.add(new Object[] { null, c[3], c[4], c[5], c[6], c[7], c[8] == null ? null : Short.valueOf(((Integer) c[8]).shortValue()),
						Short.valueOf((short) versionColumnNotPseudo) });
			}
		}
		return result(VERSION_COLUMNS, rows);
	}

	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
		return result("TABLE_CAT:S,TABLE_SCHEM:S,TABLE_NAME:S,SUPERTABLE_NAME:S",
				connection.getSuperTables(catalog, schemaPattern, tableNamePattern));
	}

	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
		return result("TYPE_CAT:S,TYPE_SCHEM:S,TYPE_NAME:S,SUPERTYPE_CAT:S,SUPERTYPE_SCHEM:S,SUPERTYPE_NAME:S",
				connection.getSuperTypes(catalog, schemaPattern, typeNamePattern));
	}

	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types)
			throws SQLException {
		return result("TYPE_CAT:S,TYPE_SCHEM:S,TYPE_NAME:S,CLASS_NAME:S,DATA_TYPE:I,REMARKS:S,BASE_TYPE:H",
				connection.getUDTs(catalog, schemaPattern, typeNamePattern));
	}

	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern)
			throws SQLException {
		return result("TABLE_CAT:S,TABLE_SCHEM:S,TABLE_NAME:S,COLUMN_NAME:S,GRANTOR:S,GRANTEE:S,PRIVILEGE:S,IS_GRANTABLE:S",
				connection.getColumnPrivileges(catalog, schema, table, columnNamePattern, null, null));
	}

	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
		return result(KEYS, connection.getExportedKeys(catalog, schema, table, null));
	}

	/** The driver keeps no foreign keys, so no table imports keys either. */
	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
		return result(KEYS, connection.getExportedKeys(catalog, schema, table, null));
	}

	public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable,
			String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
		return result(KEYS, connection.getExportedKeys(parentCatalog, parentSchema, parentTable, null));
	}

	/** The subdirectories of the database directory hold tables too: they are its schemas. */
	public ResultSet getSchemas() throws SQLException {
		return getSchemas(null, null);
	}

	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
		connection.checkOpen();
		ObjectList rows = new ObjectList();
		String[] dirs = BaseConnection.listDirectories(connection.resolveDirectory(connection.normalize(catalog), null));
		for (int i = 0; dirs != null && i < dirs.length; i++) {
			if (BaseConnection.likeMatch(dirs[i], connection.normalize(schemaPattern))) {
				rows.add(new Object[] { dirs[i].toUpperCase(), catalog });
			}
		}
		return result("TABLE_SCHEM:S,TABLE_CATALOG:S", rows);
	}

	/** The database directory is the one catalog. */
	public ResultSet getCatalogs() throws SQLException {
		connection.checkOpen();
		ObjectList rows = new ObjectList(1);
		rows.add(new Object[] { connection.getSession().fileSystem.getPath() });
		return result("TABLE_CAT:S", rows);
	}

	public ResultSet getTableTypes() throws SQLException {
		connection.checkOpen();
		ObjectList rows = new ObjectList(2);
		rows.add(new Object[] { "TABLE" });
		rows.add(new Object[] { "VIEW" });
		return result("TABLE_TYPE:S", rows);
	}

	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern,
			String columnNamePattern) throws SQLException {
		connection.checkOpen();
		return result("PROCEDURE_CAT:S,PROCEDURE_SCHEM:S,PROCEDURE_NAME:S,COLUMN_NAME:S,COLUMN_TYPE:H,DATA_TYPE:I,TYPE_NAME:S,PRECISION:I,LENGTH:I,SCALE:H,RADIX:H,NULLABLE:H,REMARKS:S,COLUMN_DEF:S,SQL_DATA_TYPE:I,SQL_DATETIME_SUB:I,CHAR_OCTET_LENGTH:I,ORDINAL_POSITION:I,IS_NULLABLE:S,SPECIFIC_NAME:S", null);
	}

	public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern)
			throws SQLException {
		connection.checkOpen();
		return result("TABLE_CAT:S,TABLE_SCHEM:S,TABLE_NAME:S,GRANTOR:S,GRANTEE:S,PRIVILEGE:S,IS_GRANTABLE:S", null);
	}

	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern,
			String attributeNamePattern) throws SQLException {
		connection.checkOpen();
		return result("TYPE_CAT:S,TYPE_SCHEM:S,TYPE_NAME:S,ATTR_NAME:S,DATA_TYPE:I,ATTR_TYPE_NAME:S,ATTR_SIZE:I,DECIMAL_DIGITS:I,NUM_PREC_RADIX:I,NULLABLE:I,REMARKS:S,ATTR_DEF:S,SQL_DATA_TYPE:I,SQL_DATETIME_SUB:I,CHAR_OCTET_LENGTH:I,ORDINAL_POSITION:I,IS_NULLABLE:S,SCOPE_CATALOG:S,SCOPE_SCHEMA:S,SCOPE_TABLE:S,SOURCE_DATA_TYPE:H", null);
	}

	public ResultSet getClientInfoProperties() throws SQLException {
		connection.checkOpen();
		return result("NAME:S,MAX_LEN:I,DEFAULT_VALUE:S,DESCRIPTION:S", null);
	}

	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern)
			throws SQLException {
		connection.checkOpen();
		return result("FUNCTION_CAT:S,FUNCTION_SCHEM:S,FUNCTION_NAME:S,REMARKS:S,FUNCTION_TYPE:H,SPECIFIC_NAME:S", null);
	}

	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern,
			String columnNamePattern) throws SQLException {
		connection.checkOpen();
		return result("FUNCTION_CAT:S,FUNCTION_SCHEM:S,FUNCTION_NAME:S,COLUMN_NAME:S,COLUMN_TYPE:H,DATA_TYPE:I,TYPE_NAME:S,PRECISION:I,LENGTH:I,SCALE:H,RADIX:H,NULLABLE:H,REMARKS:S,CHAR_OCTET_LENGTH:I,ORDINAL_POSITION:I,IS_NULLABLE:S,SPECIFIC_NAME:S", null);
	}

	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern,
			String columnNamePattern) throws SQLException {
		connection.checkOpen();
		return result("TABLE_CAT:S,TABLE_SCHEM:S,TABLE_NAME:S,COLUMN_NAME:S,DATA_TYPE:I,COLUMN_SIZE:I,DECIMAL_DIGITS:I,NUM_PREC_RADIX:I,COLUMN_USAGE:S,REMARKS:S,CHAR_OCTET_LENGTH:I,IS_NULLABLE:S", null);
	}

	public Connection getConnection() throws SQLException {
		return connection;
	}

	public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
		return level == Connection.TRANSACTION_NONE || level == Connection.TRANSACTION_READ_UNCOMMITTED;
	}

	public boolean supportsResultSetType(int type) throws SQLException {
		return type == ResultSet.TYPE_FORWARD_ONLY || type == ResultSet.TYPE_SCROLL_INSENSITIVE;
	}

	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
		return supportsResultSetType(type) && concurrency == ResultSet.CONCUR_READ_ONLY;
	}

	public boolean supportsResultSetHoldability(int holdability) throws SQLException {
		return holdability == ResultSet.HOLD_CURSORS_OVER_COMMIT;
	}

	public boolean ownUpdatesAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean ownDeletesAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean ownInsertsAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean othersUpdatesAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean othersDeletesAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean othersInsertsAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean updatesAreDetected(int type) throws SQLException {
		return false;
	}

	public boolean deletesAreDetected(int type) throws SQLException {
		return false;
	}

	public boolean insertsAreDetected(int type) throws SQLException {
		return false;
	}

	public RowIdLifetime getRowIdLifetime() throws SQLException {
		return RowIdLifetime.ROWID_UNSUPPORTED;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw new SQLException("Not a wrapper of " + iface.getName(), "HY000");
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}

	public boolean allProceduresAreCallable() throws SQLException {
		return false;
	}

	public boolean allTablesAreSelectable() throws SQLException {
		return true;
	}

	public boolean nullsAreSortedHigh() throws SQLException {
		return false;
	}

	public boolean nullsAreSortedLow() throws SQLException {
		return true;
	}

	public boolean nullsAreSortedAtStart() throws SQLException {
		return false;
	}

	public boolean nullsAreSortedAtEnd() throws SQLException {
		return false;
	}

	public boolean usesLocalFiles() throws SQLException {
		return true;
	}

	public boolean usesLocalFilePerTable() throws SQLException {
		return true;
	}

	public boolean supportsMixedCaseIdentifiers() throws SQLException {
		return false;
	}

	public boolean storesUpperCaseIdentifiers() throws SQLException {
		return false;
	}

	public boolean storesLowerCaseIdentifiers() throws SQLException {
		return false;
	}

	public boolean storesMixedCaseIdentifiers() throws SQLException {
		return true;
	}

	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
		return false;
	}

	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
		return false;
	}

	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
		return false;
	}

	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
		return true;
	}

	public boolean supportsAlterTableWithAddColumn() throws SQLException {
		return false;
	}

	public boolean supportsAlterTableWithDropColumn() throws SQLException {
		return false;
	}

	public boolean supportsColumnAliasing() throws SQLException {
		return true;
	}

	public boolean nullPlusNonNullIsNull() throws SQLException {
		return true;
	}

	public boolean supportsConvert() throws SQLException {
		return false;
	}

	public boolean supportsTableCorrelationNames() throws SQLException {
		return true;
	}

	public boolean supportsDifferentTableCorrelationNames() throws SQLException {
		return false;
	}

	public boolean supportsExpressionsInOrderBy() throws SQLException {
		return true;
	}

	public boolean supportsOrderByUnrelated() throws SQLException {
		return true;
	}

	public boolean supportsGroupBy() throws SQLException {
		return true;
	}

	public boolean supportsGroupByUnrelated() throws SQLException {
		return true;
	}

	public boolean supportsGroupByBeyondSelect() throws SQLException {
		return true;
	}

	public boolean supportsLikeEscapeClause() throws SQLException {
		return true;
	}

	public boolean supportsMultipleResultSets() throws SQLException {
		return false;
	}

	public boolean supportsMultipleTransactions() throws SQLException {
		return true;
	}

	public boolean supportsNonNullableColumns() throws SQLException {
		return false;
	}

	public boolean supportsMinimumSQLGrammar() throws SQLException {
		return true;
	}

	public boolean supportsCoreSQLGrammar() throws SQLException {
		return false;
	}

	public boolean supportsExtendedSQLGrammar() throws SQLException {
		return false;
	}

	public boolean supportsANSI92EntryLevelSQL() throws SQLException {
		return false;
	}

	public boolean supportsANSI92IntermediateSQL() throws SQLException {
		return false;
	}

	public boolean supportsANSI92FullSQL() throws SQLException {
		return false;
	}

	public boolean supportsIntegrityEnhancementFacility() throws SQLException {
		return false;
	}

	public boolean supportsOuterJoins() throws SQLException {
		return true;
	}

	public boolean supportsFullOuterJoins() throws SQLException {
		return false;
	}

	public boolean supportsLimitedOuterJoins() throws SQLException {
		return true;
	}

	public boolean isCatalogAtStart() throws SQLException {
		return true;
	}

	public boolean supportsSchemasInDataManipulation() throws SQLException {
		return true;
	}

	public boolean supportsSchemasInProcedureCalls() throws SQLException {
		return false;
	}

	public boolean supportsSchemasInTableDefinitions() throws SQLException {
		return true;
	}

	public boolean supportsSchemasInIndexDefinitions() throws SQLException {
		return true;
	}

	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsCatalogsInDataManipulation() throws SQLException {
		return true;
	}

	public boolean supportsCatalogsInProcedureCalls() throws SQLException {
		return false;
	}

	public boolean supportsCatalogsInTableDefinitions() throws SQLException {
		return true;
	}

	public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
		return true;
	}

	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsPositionedDelete() throws SQLException {
		return false;
	}

	public boolean supportsPositionedUpdate() throws SQLException {
		return false;
	}

	public boolean supportsSelectForUpdate() throws SQLException {
		return false;
	}

	public boolean supportsStoredProcedures() throws SQLException {
		return false;
	}

	public boolean supportsSubqueriesInComparisons() throws SQLException {
		return true;
	}

	public boolean supportsSubqueriesInExists() throws SQLException {
		return true;
	}

	public boolean supportsSubqueriesInIns() throws SQLException {
		return true;
	}

	public boolean supportsSubqueriesInQuantifieds() throws SQLException {
		return true;
	}

	public boolean supportsCorrelatedSubqueries() throws SQLException {
		return true;
	}

	public boolean supportsUnion() throws SQLException {
		return true;
	}

	public boolean supportsUnionAll() throws SQLException {
		return true;
	}

	public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
		return true;
	}

	public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
		return true;
	}

	public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
		return true;
	}

	public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
		return true;
	}

	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
		return false;
	}

	public boolean supportsTransactions() throws SQLException {
		return true;
	}

	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
		return false;
	}

	public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
		return true;
	}

	public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
		return true;
	}

	public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
		return false;
	}

	public boolean supportsBatchUpdates() throws SQLException {
		return true;
	}

	public boolean supportsSavepoints() throws SQLException {
		return false;
	}

	public boolean supportsNamedParameters() throws SQLException {
		return false;
	}

	public boolean supportsMultipleOpenResults() throws SQLException {
		return false;
	}

	public boolean supportsGetGeneratedKeys() throws SQLException {
		return true;
	}

	public boolean supportsStatementPooling() throws SQLException {
		return false;
	}

	public boolean locatorsUpdateCopy() throws SQLException {
		return false;
	}

	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
		return false;
	}

	public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
		return false;
	}

	public boolean generatedKeyAlwaysReturned() throws SQLException {
		return false;
	}

	public boolean isReadOnly() throws SQLException {
		return connection.isReadOnly();
	}

	public boolean supportsConvert(int fromType, int toType) throws SQLException {
		return false;
	}

	public int getMaxBinaryLiteralLength() throws SQLException {
		return 255;
	}

	public int getMaxCharLiteralLength() throws SQLException {
		return 255;
	}

	public int getMaxColumnNameLength() throws SQLException {
		return 25;
	}

	public int getMaxColumnsInGroupBy() throws SQLException {
		return 0;
	}

	public int getMaxColumnsInIndex() throws SQLException {
		return 16;
	}

	public int getMaxColumnsInOrderBy() throws SQLException {
		return 0;
	}

	public int getMaxColumnsInSelect() throws SQLException {
		return 0;
	}

	public int getMaxColumnsInTable() throws SQLException {
		return 255;
	}

	public int getMaxConnections() throws SQLException {
		return 0;
	}

	public int getMaxCursorNameLength() throws SQLException {
		return 0;
	}

	public int getMaxIndexLength() throws SQLException {
		return 0;
	}

	public int getMaxSchemaNameLength() throws SQLException {
		return 0;
	}

	public int getMaxProcedureNameLength() throws SQLException {
		return 0;
	}

	public int getMaxCatalogNameLength() throws SQLException {
		return 0;
	}

	public int getMaxRowSize() throws SQLException {
		return 0;
	}

	public int getMaxStatementLength() throws SQLException {
		return 0;
	}

	public int getMaxStatements() throws SQLException {
		return 0;
	}

	public int getMaxTableNameLength() throws SQLException {
		return 0;
	}

	public int getMaxTablesInSelect() throws SQLException {
		return 0;
	}

	public int getMaxUserNameLength() throws SQLException {
		return 0;
	}

	public int getDefaultTransactionIsolation() throws SQLException {
		return Connection.TRANSACTION_READ_UNCOMMITTED;
	}

	public int getResultSetHoldability() throws SQLException {
		return ResultSet.HOLD_CURSORS_OVER_COMMIT;
	}

	public int getSQLStateType() throws SQLException {
		return sqlStateSQL;
	}

	public int getDatabaseMajorVersion() throws SQLException {
		return connection.getMajorVersion();
	}

	public int getDatabaseMinorVersion() throws SQLException {
		return connection.getMinorVersion();
	}

	public int getDriverMajorVersion() {
		return connection.getMajorVersion();
	}

	public int getDriverMinorVersion() {
		return connection.getMinorVersion();
	}

	public int getJDBCMajorVersion() throws SQLException {
		return 4;
	}

	public int getJDBCMinorVersion() throws SQLException {
		return 2;
	}

	public String getURL() throws SQLException {
		return null;
	}

	public String getUserName() throws SQLException {
		return "";
	}

	public String getDatabaseProductName() throws SQLException {
		return "Paradox";
	}

	public String getDatabaseProductVersion() throws SQLException {
		return connection.getVersionDescription();
	}

	public String getDriverName() throws SQLException {
		return connection.getDriverName();
	}

	public String getDriverVersion() throws SQLException {
		return connection.getDriverVersion();
	}

	public String getIdentifierQuoteString() throws SQLException {
		return "\"";
	}

	public String getSQLKeywords() throws SQLException {
		return "";
	}

	public String getNumericFunctions() throws SQLException {
		return "ABS,CEILING,EXP,FLOOR,LOG,LOG10,MOD,PI,POWER,ROUND,SIGN,SQRT";
	}

	public String getStringFunctions() throws SQLException {
		return "CONCAT,LCASE,LEFT,LENGTH,LTRIM,REPLACE,RIGHT,RTRIM,SUBSTRING,UCASE";
	}

	public String getSystemFunctions() throws SQLException {
		return "IFNULL";
	}

	public String getTimeDateFunctions() throws SQLException {
		return "CURDATE,CURTIME,DAYOFMONTH,HOUR,MINUTE,MONTH,NOW,SECOND,YEAR";
	}

	public String getSearchStringEscape() throws SQLException {
		return "\\";
	}

	public String getExtraNameCharacters() throws SQLException {
		return "";
	}

	public String getSchemaTerm() throws SQLException {
		return "directory";
	}

	public String getProcedureTerm() throws SQLException {
		return "procedure";
	}

	public String getCatalogTerm() throws SQLException {
		return "database";
	}

	public String getCatalogSeparator() throws SQLException {
		return ".";
	}
}
