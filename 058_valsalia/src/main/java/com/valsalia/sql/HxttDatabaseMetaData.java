package com.valsalia.sql;

import com.valsalia.util.ObjectList;
import com.valsalia.util.TextUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Database metadata of an embedded connection. The catalog rows come from the connection, each
 * list wrapped in a read-only result set with the columns that DatabaseMetaData names.
 */
class HxttDatabaseMetaData implements DatabaseMetaData {
	private final HxttConnection connection;

	private final String charSet;

	protected HxttDatabaseMetaData(HxttConnection connection, String charSet) {
		this.connection = connection;
		this.charSet = charSet;
	}

	/**
	 * A result over rows; each column spec is NAME, or NAME:I, NAME:S or NAME:B for an INTEGER,
	 * SMALLINT or BIT column (VARCHAR otherwise).
	 */
	private ResultSet result(String columnSpecs, ObjectList rows) throws SQLException {
		String[] specs = columnSpecs.split(",");
		TableMetaData table = new TableMetaData("");
		Object[] columns = new Object[specs.length];
		for (int i = 0; i < specs.length; i++) {
			String[] spec = specs[i].split(":");
			int type = Types.VARCHAR;
			if (spec.length > 1) {
				type = spec[1].equals("I") ? Types.INTEGER : spec[1].equals("S") ? Types.SMALLINT : Types.BIT;
			}
			columns[i] = new ColumnMetaData(table, i, spec[0], type, true, false, 0, 0, charSet);
		}
		return new HxttResultSet(columns, rows, false, 601, null);
	}

	private ResultSet empty(String columnSpecs) throws SQLException {
		return result(columnSpecs, ObjectList.createList(0));
	}

	private static final String TABLE_COLUMNS = "TABLE_CAT,TABLE_SCHEM,TABLE_NAME";

	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
			throws SQLException {
		return result(TABLE_COLUMNS + ",TABLE_TYPE,REMARKS,TYPE_CAT,TYPE_SCHEM,TYPE_NAME,SELF_REFERENCING_COL_NAME,REF_GENERATION",
				connection.getTables(catalog, schemaPattern, tableNamePattern, types, charSet));
	}

	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
			throws SQLException {
		return result(TABLE_COLUMNS + ",COLUMN_NAME,DATA_TYPE:I,TYPE_NAME,COLUMN_SIZE:I,BUFFER_LENGTH,DECIMAL_DIGITS:I,"
				+ "NUM_PREC_RADIX:I,NULLABLE:I,REMARKS,COLUMN_DEF,SQL_DATA_TYPE:I,SQL_DATETIME_SUB:I,CHAR_OCTET_LENGTH:I,"
				+ "ORDINAL_POSITION:I,IS_NULLABLE",
				connection.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern));
	}

	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern)
			throws SQLException {
		return result(TABLE_COLUMNS + ",COLUMN_NAME,GRANTOR,GRANTEE,PRIVILEGE,IS_GRANTABLE",
				connection.getTableColumns(catalog, schema, table, columnNamePattern));
	}

	public ResultSet getSchemas() throws SQLException {
		return result("TABLE_SCHEM,TABLE_CATALOG", connection.getSchemas());
	}

	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
		ObjectList rows = connection.getSchemas();
		if (schemaPattern != null && schemaPattern.length() > 0) {
			ObjectList matching = ObjectList.createList(rows.size());
			for (int i = 0; i < rows.size(); i++) {
				Object name = ((Object[]) rows.get(i))[0];
				if (name != null && TextUtil.matchWildcard(name.toString().toUpperCase(), schemaPattern.toUpperCase())) {
					matching.append(rows.get(i));
				}
			}
			rows = matching;
		}
		return result("TABLE_SCHEM,TABLE_CATALOG", rows);
	}

	public ResultSet getCatalogs() throws SQLException {
		return result("TABLE_CAT", connection.getCatalogs());
	}

	public ResultSet getTableTypes() throws SQLException {
		return result("TABLE_TYPE", connection.getTableTypes());
	}

	public ResultSet getTypeInfo() throws SQLException {
		return result("TYPE_NAME,DATA_TYPE:S,PRECISION:I,LITERAL_PREFIX,LITERAL_SUFFIX,CREATE_PARAMS,NULLABLE:I,"
				+ "CASE_SENSITIVE:B,SEARCHABLE:S,UNSIGNED_ATTRIBUTE:B,FIXED_PREC_SCALE:B,AUTO_INCREMENT:B,LOCAL_TYPE_NAME,"
				+ "MINIMUM_SCALE:S,MAXIMUM_SCALE:S,SQL_DATA_TYPE:I,SQL_DATETIME_SUB:I,NUM_PREC_RADIX:I",
				connection.getTypeInfo());
	}

	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
		return result(TABLE_COLUMNS + ",COLUMN_NAME,KEY_SEQ:S,PK_NAME", connection.getPrimaryKeys(catalog, schema, table));
	}

	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate)
			throws SQLException {
		return result(TABLE_COLUMNS + ",NON_UNIQUE:B,INDEX_QUALIFIER,INDEX_NAME,TYPE:S,ORDINAL_POSITION:S,COLUMN_NAME,"
				+ "ASC_OR_DESC,CARDINALITY:I,PAGES:I,FILTER_CONDITION",
				connection.getIndexInfo(catalog, schema, table, unique, approximate));
	}

	private static final String KEY_COLUMNS = "PKTABLE_CAT,PKTABLE_SCHEM,PKTABLE_NAME,PKCOLUMN_NAME,FKTABLE_CAT,"
			+ "FKTABLE_SCHEM,FKTABLE_NAME,FKCOLUMN_NAME,KEY_SEQ:S,UPDATE_RULE:S,DELETE_RULE:S,FK_NAME,PK_NAME,DEFERRABILITY:S";

	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
		return result(KEY_COLUMNS, connection.getImportedKeys(catalog, schema, table));
	}

	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
		return result(KEY_COLUMNS, connection.getExportedKeys(catalog, schema, table));
	}

	public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable,
			String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
		return result(KEY_COLUMNS, connection.getCrossReference(parentCatalog, parentSchema, parentTable,
				foreignCatalog, foreignSchema, foreignTable));
	}

	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable)
			throws SQLException {
		return result("SCOPE:S,COLUMN_NAME,DATA_TYPE:I,TYPE_NAME,COLUMN_SIZE:I,BUFFER_LENGTH:I,DECIMAL_DIGITS:S,PSEUDO_COLUMN:S",
				connection.getBestRowIdentifier(catalog, schema, table, scope, nullable));
	}

	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
		return result("SCOPE:S,COLUMN_NAME,DATA_TYPE:I,TYPE_NAME,COLUMN_SIZE:I,BUFFER_LENGTH:I,DECIMAL_DIGITS:S,PSEUDO_COLUMN:S",
				connection.getVersionColumns(catalog, schema, table));
	}

	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern)
			throws SQLException {
		return result("PROCEDURE_CAT,PROCEDURE_SCHEM,PROCEDURE_NAME,RESERVED1,RESERVED2,RESERVED3,REMARKS,"
				+ "PROCEDURE_TYPE:S,SPECIFIC_NAME", connection.getProcedures(catalog, schemaPattern, procedureNamePattern));
	}

	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types)
			throws SQLException {
		return result("TYPE_CAT,TYPE_SCHEM,TYPE_NAME,CLASS_NAME,DATA_TYPE:I,REMARKS,BASE_TYPE:S",
				connection.getUDTs(catalog, schemaPattern, typeNamePattern, types));
	}

	// Nothing below exists in these databases, so the results are empty.

	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern,
			String columnNamePattern) throws SQLException {
		return empty("PROCEDURE_CAT,PROCEDURE_SCHEM,PROCEDURE_NAME,COLUMN_NAME,COLUMN_TYPE:S,DATA_TYPE:I,TYPE_NAME,"
				+ "PRECISION:I,LENGTH:I,SCALE:S,RADIX:S,NULLABLE:S,REMARKS");
	}

	public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern)
			throws SQLException {
		return empty(TABLE_COLUMNS + ",GRANTOR,GRANTEE,PRIVILEGE,IS_GRANTABLE");
	}

	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
		return empty("TYPE_CAT,TYPE_SCHEM,TYPE_NAME,SUPERTYPE_CAT,SUPERTYPE_SCHEM,SUPERTYPE_NAME");
	}

	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern)
			throws SQLException {
		return empty(TABLE_COLUMNS + ",SUPERTABLE_NAME");
	}

	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern,
			String attributeNamePattern) throws SQLException {
		return empty("TYPE_CAT,TYPE_SCHEM,TYPE_NAME,ATTR_NAME,DATA_TYPE:I,ATTR_TYPE_NAME,ATTR_SIZE:I,DECIMAL_DIGITS:I,"
				+ "NUM_PREC_RADIX:I,NULLABLE:I,REMARKS,ATTR_DEF,SQL_DATA_TYPE:I,SQL_DATETIME_SUB:I,CHAR_OCTET_LENGTH:I,"
				+ "ORDINAL_POSITION:I,IS_NULLABLE,SCOPE_CATALOG,SCOPE_SCHEMA,SCOPE_TABLE,SOURCE_DATA_TYPE:S");
	}

	public ResultSet getClientInfoProperties() throws SQLException {
		return empty("NAME,MAX_LEN:I,DEFAULT_VALUE,DESCRIPTION");
	}

	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern)
			throws SQLException {
		return empty("FUNCTION_CAT,FUNCTION_SCHEM,FUNCTION_NAME,REMARKS,FUNCTION_TYPE:S,SPECIFIC_NAME");
	}

	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern,
			String columnNamePattern) throws SQLException {
		return empty("FUNCTION_CAT,FUNCTION_SCHEM,FUNCTION_NAME,COLUMN_NAME,COLUMN_TYPE:S,DATA_TYPE:I,TYPE_NAME,"
				+ "PRECISION:I,LENGTH:I,SCALE:S,RADIX:S,NULLABLE:S,REMARKS,CHAR_OCTET_LENGTH:I,ORDINAL_POSITION:I,"
				+ "IS_NULLABLE,SPECIFIC_NAME");
	}

	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern,
			String columnNamePattern) throws SQLException {
		return empty(TABLE_COLUMNS + ",COLUMN_NAME,DATA_TYPE:I,COLUMN_SIZE:I,DECIMAL_DIGITS:I,NUM_PREC_RADIX:I,"
				+ "COLUMN_USAGE,REMARKS,CHAR_OCTET_LENGTH:I,IS_NULLABLE");
	}

	public Connection getConnection() throws SQLException {
		return connection;
	}

	public String getURL() throws SQLException {
		return connection.getUrl();
	}

	public String getUserName() throws SQLException {
		return connection.getUser();
	}

	public String getDatabaseProductName() throws SQLException {
		return connection.getProductName();
	}

	public String getDatabaseProductVersion() throws SQLException {
		return connection.getProductVersion();
	}

	public String getDriverName() throws SQLException {
		return connection.getProductName();
	}

	public String getDriverVersion() throws SQLException {
		return connection.getProductVersion();
	}

	public String getIdentifierQuoteString() throws SQLException {
		return "\"";
	}

	public String getSQLKeywords() throws SQLException {
		return "MODIFY,RENAME,REINDEX";
	}

	public String getNumericFunctions() throws SQLException {
		return "ABS,ACOS,ASIN,ATAN,ATAN2,CEILING,COS,COT,DEGREES,EXP,FLOOR,LOG,LOG10,MOD,PI,POWER,RADIANS,RAND,ROUND,SIGN,SIN,SQRT,TAN,TRUNCATE";
	}

	public String getStringFunctions() throws SQLException {
		return "ASCII,CHAR,CONCAT,DIFFERENCE,INSERT,LCASE,LEFT,LENGTH,LOCATE,LTRIM,REPEAT,REPLACE,RIGHT,RTRIM,SOUNDEX,SPACE,SUBSTRING,UCASE";
	}

	public String getSystemFunctions() throws SQLException {
		return "USER,CONVERT";
	}

	public String getTimeDateFunctions() throws SQLException {
		return "CURDATE,CURTIME,DAYNAME,DAYOFMONTH,DAYOFWEEK,DAYOFYEAR,HOUR,MINUTE,MONTH,MONTHNAME,NOW,QUARTER,SECOND,TIMESTAMPADD,TIMESTAMPDIFF,WEEK,YEAR";
	}

	public String getSearchStringEscape() throws SQLException {
		return "";
	}

	public String getExtraNameCharacters() throws SQLException {
		return "";
	}

	public String getSchemaTerm() throws SQLException {
		return "directory";
	}

	public String getProcedureTerm() throws SQLException {
		return "";
	}

	public String getCatalogTerm() throws SQLException {
		return "";
	}

	public String getCatalogSeparator() throws SQLException {
		return "";
	}

	public RowIdLifetime getRowIdLifetime() throws SQLException {
		return RowIdLifetime.ROWID_UNSUPPORTED;
	}

	public boolean allProceduresAreCallable() throws SQLException {
		return false;
	}

	public boolean allTablesAreSelectable() throws SQLException {
		return true;
	}

	public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
		return false;
	}

	public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
		return false;
	}

	public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
		return false;
	}

	public boolean deletesAreDetected(int type) throws SQLException {
		return false;
	}

	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
		return false;
	}

	public boolean generatedKeyAlwaysReturned() throws SQLException {
		return false;
	}

	public boolean insertsAreDetected(int type) throws SQLException {
		return false;
	}

	public boolean isCatalogAtStart() throws SQLException {
		return false;
	}

	public boolean isReadOnly() throws SQLException {
		return connection.isReadOnly();
	}

	public boolean locatorsUpdateCopy() throws SQLException {
		return false;
	}

	public boolean nullPlusNonNullIsNull() throws SQLException {
		return true;
	}

	public boolean nullsAreSortedAtEnd() throws SQLException {
		return false;
	}

	public boolean nullsAreSortedAtStart() throws SQLException {
		return false;
	}

	public boolean nullsAreSortedHigh() throws SQLException {
		return false;
	}

	public boolean nullsAreSortedLow() throws SQLException {
		return false;
	}

	public boolean othersDeletesAreVisible(int type) throws SQLException {
		return connection.getDeletesAreVisible();
	}

	public boolean othersInsertsAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean othersUpdatesAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean ownDeletesAreVisible(int type) throws SQLException {
		return connection.getDeletesAreVisible();
	}

	public boolean ownInsertsAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean ownUpdatesAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean storesLowerCaseIdentifiers() throws SQLException {
		return false;
	}

	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
		return false;
	}

	public boolean storesMixedCaseIdentifiers() throws SQLException {
		return false;
	}

	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
		return false;
	}

	public boolean storesUpperCaseIdentifiers() throws SQLException {
		return true;
	}

	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
		return false;
	}

	public boolean supportsANSI92EntryLevelSQL() throws SQLException {
		return false;
	}

	public boolean supportsANSI92FullSQL() throws SQLException {
		return false;
	}

	public boolean supportsANSI92IntermediateSQL() throws SQLException {
		return false;
	}

	public boolean supportsAlterTableWithAddColumn() throws SQLException {
		return true;
	}

	public boolean supportsAlterTableWithDropColumn() throws SQLException {
		return true;
	}

	public boolean supportsBatchUpdates() throws SQLException {
		return true;
	}

	public boolean supportsCatalogsInDataManipulation() throws SQLException {
		return false;
	}

	public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsCatalogsInProcedureCalls() throws SQLException {
		return false;
	}

	public boolean supportsCatalogsInTableDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsColumnAliasing() throws SQLException {
		return true;
	}

	public boolean supportsConvert() throws SQLException {
		return true;
	}

	public boolean supportsConvert(int fromType, int toType) throws SQLException {
		return true;
	}

	public boolean supportsCoreSQLGrammar() throws SQLException {
		return false;
	}

	public boolean supportsCorrelatedSubqueries() throws SQLException {
		return false;
	}

	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
		return false;
	}

	public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
		return false;
	}

	public boolean supportsDifferentTableCorrelationNames() throws SQLException {
		return true;
	}

	public boolean supportsExpressionsInOrderBy() throws SQLException {
		return true;
	}

	public boolean supportsExtendedSQLGrammar() throws SQLException {
		return false;
	}

	public boolean supportsFullOuterJoins() throws SQLException {
		return true;
	}

	public boolean supportsGetGeneratedKeys() throws SQLException {
		return false;
	}

	public boolean supportsGroupBy() throws SQLException {
		return true;
	}

	public boolean supportsGroupByBeyondSelect() throws SQLException {
		return false;
	}

	public boolean supportsGroupByUnrelated() throws SQLException {
		return true;
	}

	public boolean supportsIntegrityEnhancementFacility() throws SQLException {
		return false;
	}

	public boolean supportsLikeEscapeClause() throws SQLException {
		return false;
	}

	public boolean supportsLimitedOuterJoins() throws SQLException {
		return true;
	}

	public boolean supportsMinimumSQLGrammar() throws SQLException {
		return true;
	}

	public boolean supportsMixedCaseIdentifiers() throws SQLException {
		return false;
	}

	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
		return false;
	}

	public boolean supportsMultipleOpenResults() throws SQLException {
		return false;
	}

	public boolean supportsMultipleResultSets() throws SQLException {
		return true;
	}

	public boolean supportsMultipleTransactions() throws SQLException {
		return false;
	}

	public boolean supportsNamedParameters() throws SQLException {
		return false;
	}

	public boolean supportsNonNullableColumns() throws SQLException {
		return true;
	}

	public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
		return false;
	}

	public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
		return false;
	}

	public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
		return false;
	}

	public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
		return false;
	}

	public boolean supportsOrderByUnrelated() throws SQLException {
		return true;
	}

	public boolean supportsOuterJoins() throws SQLException {
		return true;
	}

	public boolean supportsPositionedDelete() throws SQLException {
		return false;
	}

	public boolean supportsPositionedUpdate() throws SQLException {
		return false;
	}

	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
		return supportsResultSetType(type);
	}

	public boolean supportsResultSetHoldability(int holdability) throws SQLException {
		return holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	public boolean supportsResultSetType(int type) throws SQLException {
		return type == ResultSet.TYPE_FORWARD_ONLY || type == ResultSet.TYPE_SCROLL_INSENSITIVE;
	}

	public boolean supportsSavepoints() throws SQLException {
		return false;
	}

	public boolean supportsSchemasInDataManipulation() throws SQLException {
		return true;
	}

	public boolean supportsSchemasInIndexDefinitions() throws SQLException {
		return true;
	}

	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsSchemasInProcedureCalls() throws SQLException {
		return false;
	}

	public boolean supportsSchemasInTableDefinitions() throws SQLException {
		return true;
	}

	public boolean supportsSelectForUpdate() throws SQLException {
		return false;
	}

	public boolean supportsStatementPooling() throws SQLException {
		return false;
	}

	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
		return false;
	}

	public boolean supportsStoredProcedures() throws SQLException {
		return false;
	}

	public boolean supportsSubqueriesInComparisons() throws SQLException {
		return false;
	}

	public boolean supportsSubqueriesInExists() throws SQLException {
		return false;
	}

	public boolean supportsSubqueriesInIns() throws SQLException {
		return false;
	}

	public boolean supportsSubqueriesInQuantifieds() throws SQLException {
		return false;
	}

	public boolean supportsTableCorrelationNames() throws SQLException {
		return true;
	}

	public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
		return level == Connection.TRANSACTION_READ_UNCOMMITTED;
	}

	public boolean supportsTransactions() throws SQLException {
		return false;
	}

	public boolean supportsUnion() throws SQLException {
		return false;
	}

	public boolean supportsUnionAll() throws SQLException {
		return false;
	}

	public boolean updatesAreDetected(int type) throws SQLException {
		return false;
	}

	public boolean usesLocalFilePerTable() throws SQLException {
		return true;
	}

	public boolean usesLocalFiles() throws SQLException {
		return true;
	}

	public int getDatabaseMajorVersion() throws SQLException {
		return connection.getMajorVersion();
	}

	public int getDatabaseMinorVersion() throws SQLException {
		return connection.getMinorVersion();
	}

	public int getDefaultTransactionIsolation() throws SQLException {
		return Connection.TRANSACTION_READ_UNCOMMITTED;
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

	public int getMaxBinaryLiteralLength() throws SQLException {
		return 0;
	}

	public int getMaxCatalogNameLength() throws SQLException {
		return 0;
	}

	public int getMaxCharLiteralLength() throws SQLException {
		return 254;
	}

	public int getMaxColumnNameLength() throws SQLException {
		return 10;
	}

	public int getMaxColumnsInGroupBy() throws SQLException {
		return 0;
	}

	public int getMaxColumnsInIndex() throws SQLException {
		return 0;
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

	public int getMaxProcedureNameLength() throws SQLException {
		return 0;
	}

	public int getMaxRowSize() throws SQLException {
		return 0;
	}

	public int getMaxSchemaNameLength() throws SQLException {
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

	public int getResultSetHoldability() throws SQLException {
		return ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	public int getSQLStateType() throws SQLException {
		return DatabaseMetaData.sqlStateSQL;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw new SQLException(getClass().getName() + " does not wrap " + iface.getName());
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}
}
