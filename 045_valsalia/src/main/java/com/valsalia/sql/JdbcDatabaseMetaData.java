package com.valsalia.sql;

import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlException;
import com.valsalia.sql.common.ColumnMeta;
import com.valsalia.sql.common.ListResultSet;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The JDBC metadata of a connection: its tables, columns, keys, indexes, catalogs, schemas and
 * types as the connection lists them from its files, each list a result set of the columns
 * DatabaseMetaData names.
 */
public class JdbcDatabaseMetaData implements java.sql.DatabaseMetaData {
    private final AbstractConnection connection;
    private final String encoding;

    JdbcDatabaseMetaData(AbstractConnection connection, String encoding) {
        this.connection = connection;
        this.encoding = encoding;
    }

    /** The rows as a result set of the columns names, each column typed by its first value. */
    private ResultSet result(String[] names, ObjectList rows) {
        ColumnMeta[] columns = new ColumnMeta[names.length];
        for (int i = 0; i < names.length; i++) {
            int type = Types.VARCHAR;
            for (int r = 0; r < rows.size(); r++) {
                Object[] row = (Object[]) rows.get(r);
                Object value = i < row.length ? row[i] : null;
                if (value != null) {
                    type = value instanceof Short ? Types.SMALLINT : value instanceof Integer ? Types.INTEGER
                            : value instanceof Long ? Types.BIGINT : value instanceof Boolean ? Types.BOOLEAN : Types.VARCHAR;
                    break;
                }
            }
            columns[i] = new ColumnMeta(null, i + 1, names[i], type, java.sql.ResultSetMetaData.columnNullable, 128, 128, 0, encoding);
        }
        return new ListResultSet(columns, rows, encoding);
    }

    private ResultSet empty(String[] names) {
        return result(names, new ObjectList(0));
    }

    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
        return result(new String[] {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS", "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "SELF_REFERENCING_COL_NAME", "REF_GENERATION"}, connection.queryTables(catalog, schemaPattern, tableNamePattern, types));
    }

    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        return result(new String[] {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE", "BUFFER_LENGTH", "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE", "SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE", "SOURCE_DATA_TYPE", "IS_AUTOINCREMENT", "IS_GENERATEDCOLUMN"}, connection.listColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern));
    }

    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
        return result(new String[] {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ", "PK_NAME"}, connection.getBestRowIdentifier(catalog, schema, table));
    }

    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
        return result(new String[] {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "NON_UNIQUE", "INDEX_QUALIFIER", "INDEX_NAME", "TYPE", "ORDINAL_POSITION", "COLUMN_NAME", "ASC_OR_DESC", "CARDINALITY", "PAGES", "FILTER_CONDITION"}, connection.getIndexInfo(catalog, schema, table, unique, approximate));
    }

    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
        return result(new String[] {"SCOPE", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE", "BUFFER_LENGTH", "DECIMAL_DIGITS", "PSEUDO_COLUMN"}, connection.getColumns(catalog, schema, table, scope, nullable));
    }

    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
        return result(new String[] {"PKTABLE_CAT", "PKTABLE_SCHEM", "PKTABLE_NAME", "PKCOLUMN_NAME", "FKTABLE_CAT", "FKTABLE_SCHEM", "FKTABLE_NAME", "FKCOLUMN_NAME", "KEY_SEQ", "UPDATE_RULE", "DELETE_RULE", "FK_NAME", "PK_NAME", "DEFERRABILITY"}, connection.getProcedures(catalog, schema, table));
    }

    public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
        return result(new String[] {"PKTABLE_CAT", "PKTABLE_SCHEM", "PKTABLE_NAME", "PKCOLUMN_NAME", "FKTABLE_CAT", "FKTABLE_SCHEM", "FKTABLE_NAME", "FKCOLUMN_NAME", "KEY_SEQ", "UPDATE_RULE", "DELETE_RULE", "FK_NAME", "PK_NAME", "DEFERRABILITY"}, connection.getSuperTables(catalog, schema, table));
    }

    public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog,
            String foreignSchema, String foreignTable) throws SQLException {
        return result(new String[] {"PKTABLE_CAT", "PKTABLE_SCHEM", "PKTABLE_NAME", "PKCOLUMN_NAME", "FKTABLE_CAT", "FKTABLE_SCHEM", "FKTABLE_NAME", "FKCOLUMN_NAME", "KEY_SEQ", "UPDATE_RULE", "DELETE_RULE", "FK_NAME", "PK_NAME", "DEFERRABILITY"}, connection.getCrossReference(parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable));
    }

    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
        return result(new String[] {"PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "RESERVED1", "RESERVED2", "RESERVED3", "REMARKS", "PROCEDURE_TYPE", "SPECIFIC_NAME"}, connection.getProcedureList(catalog, schemaPattern, procedureNamePattern));
    }

    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
        return result(new String[] {"PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "COLUMN_NAME", "COLUMN_TYPE", "DATA_TYPE", "TYPE_NAME", "PRECISION", "LENGTH", "SCALE", "RADIX", "NULLABLE", "REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE", "SPECIFIC_NAME"}, connection.getProcedureColumnsList(catalog, schemaPattern, procedureNamePattern, columnNamePattern));
    }

    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
        return result(new String[] {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "GRANTOR", "GRANTEE", "PRIVILEGE", "IS_GRANTABLE"}, connection.listIndexInfo(catalog, schema, table, columnNamePattern));
    }

    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        return empty(new String[] {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "GRANTOR", "GRANTEE", "PRIVILEGE", "IS_GRANTABLE"});
    }

    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
        return empty(new String[] {"SCOPE", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE", "BUFFER_LENGTH", "DECIMAL_DIGITS", "PSEUDO_COLUMN"});
    }

    public ResultSet getTypeInfo() throws SQLException {
        return result(new String[] {"TYPE_NAME", "DATA_TYPE", "PRECISION", "LITERAL_PREFIX", "LITERAL_SUFFIX", "CREATE_PARAMS", "NULLABLE", "CASE_SENSITIVE", "SEARCHABLE", "UNSIGNED_ATTRIBUTE", "FIXED_PREC_SCALE", "AUTO_INCREMENT", "LOCAL_TYPE_NAME", "MINIMUM_SCALE", "MAXIMUM_SCALE", "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "NUM_PREC_RADIX"}, connection.getTypeInfo());
    }

    public ResultSet getSchemas() throws SQLException {
        return getSchemas(null, null);
    }

    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
        return result(new String[] {"TABLE_SCHEM", "TABLE_CATALOG"}, connection.getSchemas(catalog, schemaPattern));
    }

    public ResultSet getCatalogs() throws SQLException {
        return result(new String[] {"TABLE_CAT"}, connection.getCatalogs());
    }

    public ResultSet getTableTypes() throws SQLException {
        return result(new String[] {"TABLE_TYPE"}, connection.getTableTypesList());
    }

    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
        return result(new String[] {"TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "CLASS_NAME", "DATA_TYPE", "REMARKS", "BASE_TYPE"}, connection.getUDTs(catalog, schemaPattern, typeNamePattern));
    }

    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
        return result(new String[] {"TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "ATTR_NAME", "DATA_TYPE", "ATTR_TYPE_NAME", "ATTR_SIZE", "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS", "ATTR_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE", "SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE", "SOURCE_DATA_TYPE"}, connection.getAttributes(catalog, schemaPattern, typeNamePattern, null));
    }

    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
        return empty(new String[] {"TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "SUPERTYPE_CAT", "SUPERTYPE_SCHEM", "SUPERTYPE_NAME"});
    }

    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        return empty(new String[] {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "SUPERTABLE_NAME"});
    }

    public ResultSet getClientInfoProperties() throws SQLException {
        return empty(new String[] {"NAME", "MAX_LEN", "DEFAULT_VALUE", "DESCRIPTION"});
    }

    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
        return empty(new String[] {"FUNCTION_CAT", "FUNCTION_SCHEM", "FUNCTION_NAME", "REMARKS", "FUNCTION_TYPE", "SPECIFIC_NAME"});
    }

    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
        return empty(new String[] {"PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "COLUMN_NAME", "COLUMN_TYPE", "DATA_TYPE", "TYPE_NAME", "PRECISION", "LENGTH", "SCALE", "RADIX", "NULLABLE", "REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE", "SPECIFIC_NAME"});
    }

    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        return empty(new String[] {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE", "COLUMN_SIZE", "DECIMAL_DIGITS", "NUM_PREC_RADIX", "COLUMN_USAGE", "REMARKS", "CHAR_OCTET_LENGTH", "IS_NULLABLE"});
    }

    public Connection getConnection() throws SQLException {
        return connection;
    }

    public String getURL() throws SQLException {
        return connection.getConfig().url;
    }

    public String getUserName() throws SQLException {
        return connection.getConfig().getProperty("user");
    }

    public String getDatabaseProductName() throws SQLException {
        return com.valsalia.global.DriverInfo.productNames[connection.getTypeIndex()][0];
    }

    public String getDatabaseProductVersion() throws SQLException {
        return connection.getProductName();
    }

    public String getDriverName() throws SQLException {
        return connection.getDriverName();
    }

    public String getDriverVersion() throws SQLException {
        return getDriverMajorVersion() + "." + getDriverMinorVersion();
    }

    public int getDriverMajorVersion() {
        return connection.getMinPrecision();
    }

    public int getDriverMinorVersion() {
        return connection.getMaxPrecision();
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
        return 2;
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

    public String getSearchStringEscape() throws SQLException {
        return "\\";
    }

    public String getExtraNameCharacters() throws SQLException {
        return "";
    }

    public String getCatalogSeparator() throws SQLException {
        return ".";
    }

    public String getCatalogTerm() throws SQLException {
        return "catalog";
    }

    public String getSchemaTerm() throws SQLException {
        return "schema";
    }

    public String getProcedureTerm() throws SQLException {
        return "procedure";
    }

    public boolean isCatalogAtStart() throws SQLException {
        return true;
    }

    public boolean usesLocalFiles() throws SQLException {
        return true;
    }

    public boolean usesLocalFilePerTable() throws SQLException {
        return false;
    }

    public boolean isReadOnly() throws SQLException {
        return connection.isReadOnly();
    }

    public boolean allTablesAreSelectable() throws SQLException {
        return true;
    }

    public boolean nullsAreSortedLow() throws SQLException {
        return true;
    }

    public boolean nullPlusNonNullIsNull() throws SQLException {
        return true;
    }

    public boolean storesMixedCaseIdentifiers() throws SQLException {
        return true;
    }

    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
        return true;
    }

    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
        return false;
    }

    public boolean supportsColumnAliasing() throws SQLException {
        return true;
    }

    public boolean supportsTableCorrelationNames() throws SQLException {
        return true;
    }

    public boolean supportsNonNullableColumns() throws SQLException {
        return true;
    }

    public boolean supportsMultipleTransactions() throws SQLException {
        return true;
    }

    public boolean supportsBatchUpdates() throws SQLException {
        return true;
    }

    public boolean supportsGetGeneratedKeys() throws SQLException {
        return false;
    }

    public boolean supportsSavepoints() throws SQLException {
        return true;
    }

    public boolean supportsTransactions() throws SQLException {
        return true;
    }

    /** The levels the connection keeps changes for: none, and those of its cached row sets. */
    public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
        return level == Connection.TRANSACTION_NONE || level == Connection.TRANSACTION_READ_UNCOMMITTED
                || level == Connection.TRANSACTION_READ_COMMITTED || level == Connection.TRANSACTION_REPEATABLE_READ
                || level == Connection.TRANSACTION_SERIALIZABLE;
    }

    public int getDefaultTransactionIsolation() throws SQLException {
        return Connection.TRANSACTION_NONE;
    }

    public boolean supportsResultSetType(int type) throws SQLException {
        return type == ResultSet.TYPE_FORWARD_ONLY || type == ResultSet.TYPE_SCROLL_INSENSITIVE;
    }

    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
        return supportsResultSetType(type) && concurrency == ResultSet.CONCUR_READ_ONLY;
    }

    public int getResultSetHoldability() throws SQLException {
        return connection.getHoldability();
    }

    public boolean supportsResultSetHoldability(int holdability) throws SQLException {
        return holdability == ResultSet.HOLD_CURSORS_OVER_COMMIT || holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    public int getSQLStateType() throws SQLException {
        return sqlStateSQL;
    }

    public RowIdLifetime getRowIdLifetime() throws SQLException {
        return RowIdLifetime.ROWID_UNSUPPORTED;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw SqlException.create("Not a wrapper for " + iface.getName(), 0x7003);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }

    public boolean allProceduresAreCallable() throws SQLException {
        return false;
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
    public int getMaxBinaryLiteralLength() throws SQLException {
        return 0;
    }
    public int getMaxCatalogNameLength() throws SQLException {
        return 0;
    }
    public int getMaxCharLiteralLength() throws SQLException {
        return 0;
    }
    public int getMaxColumnNameLength() throws SQLException {
        return 0;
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
        return 0;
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
    public boolean insertsAreDetected(int type) throws SQLException {
        return false;
    }
    public boolean locatorsUpdateCopy() throws SQLException {
        return false;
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
    public boolean othersDeletesAreVisible(int type) throws SQLException {
        return false;
    }
    public boolean othersInsertsAreVisible(int type) throws SQLException {
        return false;
    }
    public boolean othersUpdatesAreVisible(int type) throws SQLException {
        return false;
    }
    public boolean ownDeletesAreVisible(int type) throws SQLException {
        return false;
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
    public boolean storesUpperCaseIdentifiers() throws SQLException {
        return false;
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
        return false;
    }
    public boolean supportsAlterTableWithDropColumn() throws SQLException {
        return false;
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
    public boolean supportsConvert() throws SQLException {
        return false;
    }
    public boolean supportsConvert(int fromType, int toType) throws SQLException {
        return false;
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
        return false;
    }
    public boolean supportsExpressionsInOrderBy() throws SQLException {
        return false;
    }
    public boolean supportsExtendedSQLGrammar() throws SQLException {
        return false;
    }
    public boolean supportsFullOuterJoins() throws SQLException {
        return false;
    }
    public boolean supportsGroupBy() throws SQLException {
        return false;
    }
    public boolean supportsGroupByBeyondSelect() throws SQLException {
        return false;
    }
    public boolean supportsGroupByUnrelated() throws SQLException {
        return false;
    }
    public boolean supportsIntegrityEnhancementFacility() throws SQLException {
        return false;
    }
    public boolean supportsLikeEscapeClause() throws SQLException {
        return false;
    }
    public boolean supportsLimitedOuterJoins() throws SQLException {
        return false;
    }
    public boolean supportsMinimumSQLGrammar() throws SQLException {
        return false;
    }
    public boolean supportsMixedCaseIdentifiers() throws SQLException {
        return false;
    }
    public boolean supportsMultipleOpenResults() throws SQLException {
        return false;
    }
    public boolean supportsMultipleResultSets() throws SQLException {
        return false;
    }
    public boolean supportsNamedParameters() throws SQLException {
        return false;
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
        return false;
    }
    public boolean supportsOuterJoins() throws SQLException {
        return false;
    }
    public boolean supportsPositionedDelete() throws SQLException {
        return false;
    }
    public boolean supportsPositionedUpdate() throws SQLException {
        return false;
    }
    public boolean supportsSchemasInDataManipulation() throws SQLException {
        return false;
    }
    public boolean supportsSchemasInIndexDefinitions() throws SQLException {
        return false;
    }
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
        return false;
    }
    public boolean supportsSchemasInProcedureCalls() throws SQLException {
        return false;
    }
    public boolean supportsSchemasInTableDefinitions() throws SQLException {
        return false;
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
    public boolean supportsUnion() throws SQLException {
        return false;
    }
    public boolean supportsUnionAll() throws SQLException {
        return false;
    }
    public boolean updatesAreDetected(int type) throws SQLException {
        return false;
    }
}
