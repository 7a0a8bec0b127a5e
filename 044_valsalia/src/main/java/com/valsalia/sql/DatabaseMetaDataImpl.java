package com.valsalia.sql;

import com.valsalia.global.ConnectionConfig;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.MemoryResultSet;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The DatabaseMetaData of a connection. Every catalog query asks the connection for its rows, the
 * same rows the server hands a remote client for the request of that query, and returns them as a
 * result set with the columns the JDBC specification gives that query. The capability answers
 * describe what the engine of this release does.
 */
public class DatabaseMetaDataImpl implements DatabaseMetaData {
    private static final int S = Types.VARCHAR;
    private static final int I = Types.INTEGER;
    private static final int H = Types.SMALLINT;
    private static final int B = Types.BOOLEAN;

    private final Connection connection;
    private final BaseConnection local;
    private final ConnectionConfig config;
    protected final String charSet;

    public DatabaseMetaDataImpl(BaseConnection connection, String charSet) {
        this(connection, connection, connection.getConnectionInfo(), charSet);
    }

    protected DatabaseMetaDataImpl(Connection connection, ConnectionConfig config, String charSet) {
        this(connection, null, config, charSet);
    }

    private DatabaseMetaDataImpl(Connection connection, BaseConnection local, ConnectionConfig config,
            String charSet) {
        this.connection = connection;
        this.local = local;
        this.config = config;
        this.charSet = charSet;
    }

    // ---- the rows of each catalog query, one source per request the server answers

    protected ObjectList tableRows(String catalog, String schema, String table, String[] types)
            throws SQLException {
        return local.getTablesMetadata(catalog, schema, table, types, null);
    }

    protected ObjectList columnRows(String catalog, String schema, String table, String column)
            throws SQLException {
        return local.getColumnsInfo(catalog, schema, table, column);
    }

    protected ObjectList columnPrivilegeRows(String catalog, String schema, String table, String column)
            throws SQLException {
        return local.getPrimaryKeys(catalog, schema, table, column);
    }

    protected ObjectList catalogRows() throws SQLException {
        return local.getCatalogsMetadata();
    }

    protected ObjectList schemaRows() throws SQLException {
        return local.getSchemasMetadata();
    }

    protected ObjectList tableTypeRows() throws SQLException {
        return local.getTableTypes();
    }

    protected ObjectList typeInfoRows() throws SQLException {
        return local.getTypeInfoMetadata();
    }

    protected ObjectList indexInfoRows(String catalog, String schema, String table, boolean unique,
            boolean approximate) throws SQLException {
        return local.getIndexInfoMetadata(catalog, schema, table, unique, approximate);
    }

    protected ObjectList tablePrivilegeRows(String catalog, String schema, String table) throws SQLException {
        return local.getProceduresMetadata(catalog, schema, table);
    }

    protected ObjectList bestRowIdentifierRows(String catalog, String schema, String table, int scope,
            boolean nullable) throws SQLException {
        return local.getBestRowIdentifier(catalog, schema, table, scope, nullable);
    }

    protected ObjectList versionColumnRows(String catalog, String schema, String table) throws SQLException {
        return local.getProcedureColumns(catalog, schema, table);
    }

    protected ObjectList primaryKeyRows(String catalog, String schema, String table) throws SQLException {
        return local.getAttributes(catalog, schema, table);
    }

    protected ObjectList importedKeyRows(String catalog, String schema, String table) throws SQLException {
        return local.getSuperTypes(catalog, schema, table);
    }

    protected ObjectList exportedKeyRows(String catalog, String schema, String table) throws SQLException {
        return local.getUdtsMetadata(catalog, schema, table);
    }

    protected ObjectList crossReferenceRows(String parentCatalog, String parentSchema, String parentTable,
            String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
        return local.getForeignKeys(parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema,
                foreignTable);
    }

    protected ObjectList udtRows(String catalog, String schema, String typeName, int[] types) throws SQLException {
        return local.getUniqueColumns(catalog, schema, typeName, types);
    }

    protected String productName() throws SQLException {
        return local.getDriverName();
    }

    protected String productVersion() throws SQLException {
        return local.getDriverType();
    }

    // ---- result sets

    private ResultSet result(String[] names, int[] types, ObjectList rows) throws SQLException {
        ColumnInfo[] columns = new ColumnInfo[names.length];
        for (int i = 0; i < names.length; i++) {
            columns[i] = new ColumnInfo(null, i, names[i], types[i],
                    java.sql.ResultSetMetaData.columnNullable, 128, 0, null);
        }
        return new MemoryResultSet(columns, rows == null ? new ObjectList(0) : rows, 0, charSet);
    }

    private ResultSet empty(String[] names, int[] types) throws SQLException {
        return result(names, types, null);
    }

    private static final String[] KEY_COLUMNS = { "PKTABLE_CAT", "PKTABLE_SCHEM", "PKTABLE_NAME", "PKCOLUMN_NAME",
            "FKTABLE_CAT", "FKTABLE_SCHEM", "FKTABLE_NAME", "FKCOLUMN_NAME", "KEY_SEQ", "UPDATE_RULE", "DELETE_RULE",
            "FK_NAME", "PK_NAME", "DEFERRABILITY" };
    private static final int[] KEY_TYPES = { S, S, S, S, S, S, S, S, H, H, H, S, S, H };

    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
            throws SQLException {
        return result(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS", "TYPE_CAT",
                "TYPE_SCHEM", "TYPE_NAME", "SELF_REFERENCING_COL_NAME", "REF_GENERATION" },
                new int[] { S, S, S, S, S, S, S, S, S, S },
                tableRows(catalog, schemaPattern, tableNamePattern, types));
    }

    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern,
            String columnNamePattern) throws SQLException {
        return result(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE",
                "TYPE_NAME", "COLUMN_SIZE", "BUFFER_LENGTH", "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS",
                "COLUMN_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION",
                "IS_NULLABLE" },
                new int[] { S, S, S, S, I, S, I, I, I, I, I, S, S, I, I, I, I, S },
                columnRows(catalog, schemaPattern, tableNamePattern, columnNamePattern));
    }

    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern)
            throws SQLException {
        return result(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "GRANTOR", "GRANTEE",
                "PRIVILEGE", "IS_GRANTABLE" }, new int[] { S, S, S, S, S, S, S, S },
                columnPrivilegeRows(catalog, schema, table, columnNamePattern));
    }

    public ResultSet getCatalogs() throws SQLException {
        return result(new String[] { "TABLE_CAT" }, new int[] { S }, catalogRows());
    }

    public ResultSet getSchemas() throws SQLException {
        return result(new String[] { "TABLE_SCHEM", "TABLE_CATALOG" }, new int[] { S, S }, schemaRows());
    }

    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
        return getSchemas();
    }

    public ResultSet getTableTypes() throws SQLException {
        return result(new String[] { "TABLE_TYPE" }, new int[] { S }, tableTypeRows());
    }

    public ResultSet getTypeInfo() throws SQLException {
        return result(new String[] { "TYPE_NAME", "DATA_TYPE", "PRECISION", "LITERAL_PREFIX", "LITERAL_SUFFIX",
                "CREATE_PARAMS", "NULLABLE", "CASE_SENSITIVE", "SEARCHABLE", "UNSIGNED_ATTRIBUTE", "FIXED_PREC_SCALE",
                "AUTO_INCREMENT", "LOCAL_TYPE_NAME", "MINIMUM_SCALE", "MAXIMUM_SCALE", "SQL_DATA_TYPE",
                "SQL_DATETIME_SUB", "NUM_PREC_RADIX" },
                new int[] { S, H, I, S, S, S, H, B, H, B, B, B, S, H, H, I, I, I }, typeInfoRows());
    }

    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate)
            throws SQLException {
        return result(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "NON_UNIQUE", "INDEX_QUALIFIER",
                "INDEX_NAME", "TYPE", "ORDINAL_POSITION", "COLUMN_NAME", "ASC_OR_DESC", "CARDINALITY", "PAGES",
                "FILTER_CONDITION" }, new int[] { S, S, S, B, S, S, H, H, S, S, I, I, S },
                indexInfoRows(catalog, schema, table, unique, approximate));
    }

    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern)
            throws SQLException {
        return result(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "GRANTOR", "GRANTEE", "PRIVILEGE",
                "IS_GRANTABLE" }, new int[] { S, S, S, S, S, S, S },
                tablePrivilegeRows(catalog, schemaPattern, tableNamePattern));
    }

    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable)
            throws SQLException {
        return result(new String[] { "SCOPE", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE",
                "BUFFER_LENGTH", "DECIMAL_DIGITS", "PSEUDO_COLUMN" }, new int[] { H, S, I, S, I, I, H, H },
                bestRowIdentifierRows(catalog, schema, table, scope, nullable));
    }

    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
        return result(new String[] { "SCOPE", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE",
                "BUFFER_LENGTH", "DECIMAL_DIGITS", "PSEUDO_COLUMN" }, new int[] { H, S, I, S, I, I, H, H },
                versionColumnRows(catalog, schema, table));
    }

    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
        return result(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ", "PK_NAME" },
                new int[] { S, S, S, S, H, S }, primaryKeyRows(catalog, schema, table));
    }

    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
        return result(KEY_COLUMNS, KEY_TYPES, importedKeyRows(catalog, schema, table));
    }

    public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
        return result(KEY_COLUMNS, KEY_TYPES, exportedKeyRows(catalog, schema, table));
    }

    public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable,
            String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
        return result(KEY_COLUMNS, KEY_TYPES, crossReferenceRows(parentCatalog, parentSchema, parentTable,
                foreignCatalog, foreignSchema, foreignTable));
    }

    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types)
            throws SQLException {
        return result(new String[] { "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "CLASS_NAME", "DATA_TYPE", "REMARKS",
                "BASE_TYPE" }, new int[] { S, S, S, S, I, S, H }, udtRows(catalog, schemaPattern, typeNamePattern, types));
    }

    // ---- queries on objects the engine doesn't have: procedures, functions, type hierarchies

    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern)
            throws SQLException {
        return empty(new String[] { "PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "RESERVED1", "RESERVED2",
                "RESERVED3", "REMARKS", "PROCEDURE_TYPE", "SPECIFIC_NAME" }, new int[] { S, S, S, S, S, S, S, H, S });
    }

    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern,
            String columnNamePattern) throws SQLException {
        return empty(new String[] { "PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "COLUMN_NAME",
                "COLUMN_TYPE", "DATA_TYPE", "TYPE_NAME", "PRECISION", "LENGTH", "SCALE", "RADIX", "NULLABLE",
                "REMARKS" }, new int[] { S, S, S, S, H, I, S, I, I, H, H, H, S });
    }

    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern)
            throws SQLException {
        return empty(new String[] { "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "SUPERTYPE_CAT", "SUPERTYPE_SCHEM",
                "SUPERTYPE_NAME" }, new int[] { S, S, S, S, S, S });
    }

    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern)
            throws SQLException {
        return empty(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "SUPERTABLE_NAME" },
                new int[] { S, S, S, S });
    }

    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern,
            String attributeNamePattern) throws SQLException {
        return empty(new String[] { "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "ATTR_NAME", "DATA_TYPE",
                "ATTR_TYPE_NAME", "ATTR_SIZE", "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS", "ATTR_DEF",
                "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE",
                "SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE", "SOURCE_DATA_TYPE" },
                new int[] { S, S, S, S, I, S, I, I, I, I, S, S, I, I, I, I, S, S, S, S, H });
    }

    public ResultSet getClientInfoProperties() throws SQLException {
        return empty(new String[] { "NAME", "MAX_LEN", "DEFAULT_VALUE", "DESCRIPTION" }, new int[] { S, I, S, S });
    }

    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern)
            throws SQLException {
        return empty(new String[] { "FUNCTION_CAT", "FUNCTION_SCHEM", "FUNCTION_NAME", "REMARKS", "FUNCTION_TYPE",
                "SPECIFIC_NAME" }, new int[] { S, S, S, S, H, S });
    }

    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern,
            String columnNamePattern) throws SQLException {
        return empty(new String[] { "FUNCTION_CAT", "FUNCTION_SCHEM", "FUNCTION_NAME", "COLUMN_NAME", "COLUMN_TYPE",
                "DATA_TYPE", "TYPE_NAME", "PRECISION", "LENGTH", "SCALE", "RADIX", "NULLABLE", "REMARKS",
                "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE", "SPECIFIC_NAME" },
                new int[] { S, S, S, S, H, I, S, I, I, H, H, H, S, I, I, S, S });
    }

    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern,
            String columnNamePattern) throws SQLException {
        return empty(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE",
                "COLUMN_SIZE", "DECIMAL_DIGITS", "NUM_PREC_RADIX", "COLUMN_USAGE", "REMARKS", "CHAR_OCTET_LENGTH",
                "IS_NULLABLE" }, new int[] { S, S, S, S, I, I, I, I, S, S, I, S });
    }

    // ---- the product and the connection

    public Connection getConnection() throws SQLException {
        return connection;
    }

    public String getURL() throws SQLException {
        return config.url;
    }

    public String getUserName() throws SQLException {
        return config.user;
    }

    public boolean isReadOnly() throws SQLException {
        return connection.isReadOnly();
    }

    public String getDatabaseProductName() throws SQLException {
        return productName();
    }

    public String getDatabaseProductVersion() throws SQLException {
        return productVersion();
    }

    public String getDriverName() throws SQLException {
        return productName();
    }

    public String getDriverVersion() throws SQLException {
        return getDriverMajorVersion() + "." + getDriverMinorVersion();
    }

    public int getDriverMajorVersion() {
        return 2;
    }

    public int getDriverMinorVersion() {
        return 1;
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

    // ---- what the engine does

    public boolean allProceduresAreCallable() { return false; }
    public boolean allTablesAreSelectable() { return true; }
    public boolean nullsAreSortedHigh() { return false; }
    public boolean nullsAreSortedLow() { return true; }
    public boolean nullsAreSortedAtStart() { return false; }
    public boolean nullsAreSortedAtEnd() { return false; }
    public boolean usesLocalFiles() { return true; }
    public boolean usesLocalFilePerTable() { return true; }
    public boolean supportsMixedCaseIdentifiers() { return false; }
    public boolean storesUpperCaseIdentifiers() { return false; }
    public boolean storesLowerCaseIdentifiers() { return false; }
    public boolean storesMixedCaseIdentifiers() { return true; }
    public boolean supportsMixedCaseQuotedIdentifiers() { return false; }
    public boolean storesUpperCaseQuotedIdentifiers() { return false; }
    public boolean storesLowerCaseQuotedIdentifiers() { return false; }
    public boolean storesMixedCaseQuotedIdentifiers() { return true; }
    public String getIdentifierQuoteString() { return "\""; }
    public String getSQLKeywords() { return ""; }
    public String getNumericFunctions() { return ""; }
    public String getStringFunctions() { return ""; }
    public String getSystemFunctions() { return ""; }
    public String getTimeDateFunctions() { return ""; }
    public String getSearchStringEscape() { return "\\"; }
    public String getExtraNameCharacters() { return ""; }
    public boolean supportsAlterTableWithAddColumn() { return false; }
    public boolean supportsAlterTableWithDropColumn() { return false; }
    public boolean supportsColumnAliasing() { return true; }
    public boolean nullPlusNonNullIsNull() { return true; }
    public boolean supportsConvert() { return false; }
    public boolean supportsConvert(int fromType, int toType) { return false; }
    public boolean supportsTableCorrelationNames() { return true; }
    public boolean supportsDifferentTableCorrelationNames() { return true; }
    public boolean supportsExpressionsInOrderBy() { return true; }
    public boolean supportsOrderByUnrelated() { return true; }
    public boolean supportsGroupBy() { return true; }
    public boolean supportsGroupByUnrelated() { return true; }
    public boolean supportsGroupByBeyondSelect() { return true; }
    public boolean supportsLikeEscapeClause() { return true; }
    public boolean supportsMultipleResultSets() { return true; }
    public boolean supportsMultipleTransactions() { return true; }
    public boolean supportsNonNullableColumns() { return true; }
    public boolean supportsMinimumSQLGrammar() { return true; }
    public boolean supportsCoreSQLGrammar() { return true; }
    public boolean supportsExtendedSQLGrammar() { return false; }
    public boolean supportsANSI92EntryLevelSQL() { return true; }
    public boolean supportsANSI92IntermediateSQL() { return false; }
    public boolean supportsANSI92FullSQL() { return false; }
    public boolean supportsIntegrityEnhancementFacility() { return false; }
    public boolean supportsOuterJoins() { return true; }
    public boolean supportsFullOuterJoins() { return true; }
    public boolean supportsLimitedOuterJoins() { return true; }
    public String getSchemaTerm() { return "schema"; }
    public String getProcedureTerm() { return "procedure"; }
    public String getCatalogTerm() { return "directory"; }
    public boolean isCatalogAtStart() { return true; }
    public String getCatalogSeparator() { return "."; }
    public boolean supportsSchemasInDataManipulation() { return true; }
    public boolean supportsSchemasInProcedureCalls() { return false; }
    public boolean supportsSchemasInTableDefinitions() { return true; }
    public boolean supportsSchemasInIndexDefinitions() { return true; }
    public boolean supportsSchemasInPrivilegeDefinitions() { return false; }
    public boolean supportsCatalogsInDataManipulation() { return true; }
    public boolean supportsCatalogsInProcedureCalls() { return false; }
    public boolean supportsCatalogsInTableDefinitions() { return true; }
    public boolean supportsCatalogsInIndexDefinitions() { return true; }
    public boolean supportsCatalogsInPrivilegeDefinitions() { return false; }
    public boolean supportsPositionedDelete() { return false; }
    public boolean supportsPositionedUpdate() { return false; }
    public boolean supportsSelectForUpdate() { return true; }
    public boolean supportsStoredProcedures() { return false; }
    public boolean supportsSubqueriesInComparisons() { return true; }
    public boolean supportsSubqueriesInExists() { return true; }
    public boolean supportsSubqueriesInIns() { return true; }
    public boolean supportsSubqueriesInQuantifieds() { return true; }
    public boolean supportsCorrelatedSubqueries() { return true; }
    public boolean supportsUnion() { return true; }
    public boolean supportsUnionAll() { return true; }
    public boolean supportsOpenCursorsAcrossCommit() { return true; }
    public boolean supportsOpenCursorsAcrossRollback() { return true; }
    public boolean supportsOpenStatementsAcrossCommit() { return true; }
    public boolean supportsOpenStatementsAcrossRollback() { return true; }
    public int getMaxBinaryLiteralLength() { return 0; }
    public int getMaxCharLiteralLength() { return 0; }
    public int getMaxColumnNameLength() { return 0; }
    public int getMaxColumnsInGroupBy() { return 0; }
    public int getMaxColumnsInIndex() { return 0; }
    public int getMaxColumnsInOrderBy() { return 0; }
    public int getMaxColumnsInSelect() { return 0; }
    public int getMaxColumnsInTable() { return 0; }
    public int getMaxConnections() { return 0; }
    public int getMaxCursorNameLength() { return 0; }
    public int getMaxIndexLength() { return 0; }
    public int getMaxSchemaNameLength() { return 0; }
    public int getMaxProcedureNameLength() { return 0; }
    public int getMaxCatalogNameLength() { return 0; }
    public int getMaxRowSize() { return 0; }
    public boolean doesMaxRowSizeIncludeBlobs() { return false; }
    public int getMaxStatementLength() { return 0; }
    public int getMaxStatements() { return 0; }
    public int getMaxTableNameLength() { return 0; }
    public int getMaxTablesInSelect() { return 0; }
    public int getMaxUserNameLength() { return 0; }
    public int getDefaultTransactionIsolation() { return Connection.TRANSACTION_NONE; }
    public boolean supportsTransactions() { return true; }

    public boolean supportsTransactionIsolationLevel(int level) {
        switch (level) {
        case Connection.TRANSACTION_NONE:
        case Connection.TRANSACTION_READ_UNCOMMITTED:
        case Connection.TRANSACTION_READ_COMMITTED:
        case Connection.TRANSACTION_REPEATABLE_READ:
        case Connection.TRANSACTION_SERIALIZABLE:
            return true;
        default:
            return false;
        }
    }

    public boolean supportsDataDefinitionAndDataManipulationTransactions() { return false; }
    public boolean supportsDataManipulationTransactionsOnly() { return true; }
    public boolean dataDefinitionCausesTransactionCommit() { return true; }
    public boolean dataDefinitionIgnoredInTransactions() { return false; }

    public boolean supportsResultSetType(int type) {
        return type == ResultSet.TYPE_FORWARD_ONLY || type == ResultSet.TYPE_SCROLL_INSENSITIVE
                || type == ResultSet.TYPE_SCROLL_SENSITIVE;
    }

    public boolean supportsResultSetConcurrency(int type, int concurrency) {
        return supportsResultSetType(type)
                && (concurrency == ResultSet.CONCUR_READ_ONLY || concurrency == ResultSet.CONCUR_UPDATABLE);
    }

    public boolean ownUpdatesAreVisible(int type) { return true; }
    public boolean ownDeletesAreVisible(int type) { return true; }
    public boolean ownInsertsAreVisible(int type) { return true; }
    public boolean othersUpdatesAreVisible(int type) { return type == ResultSet.TYPE_SCROLL_SENSITIVE; }
    public boolean othersDeletesAreVisible(int type) { return type == ResultSet.TYPE_SCROLL_SENSITIVE; }
    public boolean othersInsertsAreVisible(int type) { return false; }
    public boolean updatesAreDetected(int type) { return false; }
    public boolean deletesAreDetected(int type) { return false; }
    public boolean insertsAreDetected(int type) { return false; }
    public boolean supportsBatchUpdates() { return true; }
    public boolean supportsSavepoints() { return true; }
    public boolean supportsNamedParameters() { return false; }
    public boolean supportsMultipleOpenResults() { return true; }
    public boolean supportsGetGeneratedKeys() { return true; }

    public boolean supportsResultSetHoldability(int holdability) {
        return holdability == ResultSet.HOLD_CURSORS_OVER_COMMIT;
    }

    public int getResultSetHoldability() { return ResultSet.HOLD_CURSORS_OVER_COMMIT; }
    public int getSQLStateType() { return DatabaseMetaData.sqlStateSQL; }
    public boolean locatorsUpdateCopy() { return true; }
    public boolean supportsStatementPooling() { return false; }
    public RowIdLifetime getRowIdLifetime() { return RowIdLifetime.ROWID_VALID_FOREVER; }
    public boolean supportsStoredFunctionsUsingCallSyntax() { return false; }
    public boolean autoCommitFailureClosesAllResultSets() { return false; }
    public boolean generatedKeyAlwaysReturned() { return false; }

    public boolean isWrapperFor(Class<?> iface) {
        return iface.isInstance(this);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw SQLState.SQLException("Not a wrapper for " + iface.getName(), 393216);
    }
}
