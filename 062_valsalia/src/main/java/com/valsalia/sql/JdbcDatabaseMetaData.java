package com.valsalia.sql;

import com.valsalia.global.ErrorFactory;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.ColumnDescriptor;
import com.valsalia.sql.common.MemoryResultSet;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;

/**
 * A connection's DatabaseMetaData (missing from the first commit, written from BaseConnection,
 * which makes one with its charset): the listings BaseConnection builds (tables, columns, keys,
 * indexes, catalogs, schemas, types, procedures) as result sets under the JDBC column names, and
 * what the driver supports.
 */
public class JdbcDatabaseMetaData implements DatabaseMetaData {
    private final BaseConnection connection;
    private final String charset;

    public JdbcDatabaseMetaData(BaseConnection connection, String charset) {
        this.connection = connection;
        this.charset = charset;
    }

    /** Columns under names, of the types the letters give: V text, I integer, S small integer, B boolean. */
    private ColumnDescriptor[] columns(String[] names, String types) {
        ColumnDescriptor[] columns = new ColumnDescriptor[names.length];
        for (int i = 0; i < names.length; i++) {
            int type;
            int size;
            switch (types.charAt(i)) {
            case 'I':
                type = Types.INTEGER;
                size = 10;
                break;
            case 'S':
                type = Types.SMALLINT;
                size = 5;
                break;
            case 'B':
                type = Types.BOOLEAN;
                size = 1;
                break;
            default:
                type = Types.VARCHAR;
                size = 128;
            }
            columns[i] = new ColumnDescriptor(null, i, names[i], type, columnNullable, size, size, 0, charset);
        }
        return columns;
    }

    protected ResultSet result(String[] names, String types, ObjectArrayList rows) throws SQLException {
        checkOpen();
        return new MemoryResultSet(columns(names, types), rows, charset);
    }

    /** Refuses a listing once the connection is closed. */
    protected void checkOpen() throws SQLException {
        connection.ensureOpen();
    }

    protected static final String[] TABLES = { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS",
            "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "SELF_REFERENCING_COL_NAME", "REF_GENERATION" };
    protected static final String[] COLUMNS = { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE",
            "TYPE_NAME", "COLUMN_SIZE", "BUFFER_LENGTH", "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS",
            "COLUMN_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE" };
    protected static final String[] PRIVILEGES = { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "GRANTOR",
            "GRANTEE", "PRIVILEGE", "IS_GRANTABLE" };
    private static final String[] TABLE_PRIVILEGES = { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "GRANTOR", "GRANTEE",
            "PRIVILEGE", "IS_GRANTABLE" };
    protected static final String[] INDEXES = { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "NON_UNIQUE",
            "INDEX_QUALIFIER", "INDEX_NAME", "TYPE", "ORDINAL_POSITION", "COLUMN_NAME", "ASC_OR_DESC", "CARDINALITY",
            "PAGES", "FILTER_CONDITION" };
    protected static final String[] PRIMARY_KEYS = { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ",
            "PK_NAME" };
    protected static final String[] BEST_ROW = { "SCOPE", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE",
            "BUFFER_LENGTH", "DECIMAL_DIGITS", "PSEUDO_COLUMN" };
    protected static final String[] KEYS = { "PKTABLE_CAT", "PKTABLE_SCHEM", "PKTABLE_NAME", "PKCOLUMN_NAME",
            "FKTABLE_CAT", "FKTABLE_SCHEM", "FKTABLE_NAME", "FKCOLUMN_NAME", "KEY_SEQ", "UPDATE_RULE", "DELETE_RULE",
            "FK_NAME", "PK_NAME", "DEFERRABILITY" };
    protected static final String[] TYPE_INFO = { "TYPE_NAME", "DATA_TYPE", "PRECISION", "LITERAL_PREFIX",
            "LITERAL_SUFFIX", "CREATE_PARAMS", "NULLABLE", "CASE_SENSITIVE", "SEARCHABLE", "UNSIGNED_ATTRIBUTE",
            "FIXED_PREC_SCALE", "AUTO_INCREMENT", "LOCAL_TYPE_NAME", "MINIMUM_SCALE", "MAXIMUM_SCALE",
            "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "NUM_PREC_RADIX" };
    protected static final String[] PROCEDURES = { "PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME",
            "NUM_INPUT_PARAMS", "NUM_OUTPUT_PARAMS", "NUM_RESULT_SETS", "REMARKS", "PROCEDURE_TYPE" };
    protected static final String[] PROCEDURE_COLUMNS = { "PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME",
            "COLUMN_NAME", "COLUMN_TYPE", "DATA_TYPE", "TYPE_NAME", "PRECISION", "LENGTH", "SCALE", "RADIX",
            "NULLABLE", "REMARKS" };

    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
            throws SQLException {
        return result(TABLES, "VVVVVVVVVV", connection.getTables(catalog, schemaPattern, tableNamePattern, types));
    }

    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern,
            String columnNamePattern) throws SQLException {
        return result(COLUMNS, "VVVVIVIIIIIVVIIIIV",
                connection.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern));
    }

    /** The column privileges: BaseConnection's listing 32, which getPrimaryKeys builds. */
    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern)
            throws SQLException {
        return result(PRIVILEGES, "VVVVVVVV", connection.getPrimaryKeys(catalog, schema, table, columnNamePattern));
    }

    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern)
            throws SQLException {
        return result(TABLE_PRIVILEGES, "VVVVVVV", new ObjectArrayList(0));
    }

    /** The primary key columns: the table's key index rows (listing 52), which getRawColumns reads. */
    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
        return result(PRIMARY_KEYS, "VVVVSV", connection.getRawColumns(catalog, schema, table));
    }

    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate)
            throws SQLException {
        return result(INDEXES, "VVVBVVSSVVIIV", connection.getIndexInfo(catalog, schema, table, unique, approximate));
    }

    /** The columns that identify a row: the key columns, or _rowid_ where the table has none. */
    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable)
            throws SQLException {
        return result(BEST_ROW, "SVIVIIIS", connection.getColumnInfo(catalog, schema, table, scope, nullable));
    }

    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
        return result(BEST_ROW, "SVIVIIIS", connection.getVersionColumns(catalog, schema, table));
    }

    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
        return result(KEYS, "VVVVVVVVSSSVVS", new ObjectArrayList(0));
    }

    public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
        return result(KEYS, "VVVVVVVVSSSVVS", new ObjectArrayList(0));
    }

    public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable,
            String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
        return result(KEYS, "VVVVVVVVSSSVVS", connection.getAttributes(parentCatalog, parentSchema, parentTable,
                foreignCatalog, foreignSchema, foreignTable));
    }

    public ResultSet getSchemas() throws SQLException {
        return getSchemas(null, null);
    }

    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
        return result(new String[] { "TABLE_SCHEM", "TABLE_CATALOG" }, "VV", connection.getSchemaRows(catalog, schemaPattern));
    }

    public ResultSet getCatalogs() throws SQLException {
        return result(new String[] { "TABLE_CAT" }, "V", connection.getCatalogs());
    }

    public ResultSet getTableTypes() throws SQLException {
        return result(new String[] { "TABLE_TYPE" }, "V", connection.getTableTypes());
    }

    /** The driver's types, one row each, as the database builds them (listTableTypes). */
    public ResultSet getTypeInfo() throws SQLException {
        return result(TYPE_INFO, "VIIVVVSBSBBBVSSIII", connection.listTableTypes());
    }

    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern)
            throws SQLException {
        return result(PROCEDURES, "VVVIIIVS", connection.getProcedures(catalog, schemaPattern, procedureNamePattern));
    }

    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern,
            String columnNamePattern) throws SQLException {
        return result(PROCEDURE_COLUMNS, "VVVVSIVIIISSV",
                connection.getProcedureColumns(catalog, schemaPattern, procedureNamePattern, columnNamePattern));
    }

    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types)
            throws SQLException {
        return result(new String[] { "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "CLASS_NAME", "DATA_TYPE", "REMARKS",
                "BASE_TYPE" }, "VVVVIVS", connection.getBestRowIdentifier(catalog, schemaPattern, typeNamePattern, types));
    }

    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
        return result(new String[] { "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "SUPERTYPE_CAT", "SUPERTYPE_SCHEM",
                "SUPERTYPE_NAME" }, "VVVVVV", connection.getSuperTypes(catalog, schemaPattern, typeNamePattern));
    }

    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        return result(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "SUPERTABLE_NAME" }, "VVVV",
                connection.getSuperTables(catalog, schemaPattern, tableNamePattern));
    }

    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern,
            String attributeNamePattern) throws SQLException {
        return result(new String[] { "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "ATTR_NAME", "DATA_TYPE", "ATTR_TYPE_NAME",
                "ATTR_SIZE", "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS", "ATTR_DEF", "SQL_DATA_TYPE",
                "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE", "SCOPE_CATALOG",
                "SCOPE_SCHEMA", "SCOPE_TABLE", "SOURCE_DATA_TYPE" }, "VVVVIVIIIIVVIIIIVVVVS", new ObjectArrayList(0));
    }

    public ResultSet getClientInfoProperties() throws SQLException {
        return result(new String[] { "NAME", "MAX_LEN", "DEFAULT_VALUE", "DESCRIPTION" }, "VIVV", new ObjectArrayList(0));
    }

    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
        return result(new String[] { "FUNCTION_CAT", "FUNCTION_SCHEM", "FUNCTION_NAME", "REMARKS", "FUNCTION_TYPE",
                "SPECIFIC_NAME" }, "VVVVSV", new ObjectArrayList(0));
    }

    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern,
            String columnNamePattern) throws SQLException {
        return result(new String[] { "FUNCTION_CAT", "FUNCTION_SCHEM", "FUNCTION_NAME", "COLUMN_NAME", "COLUMN_TYPE",
                "DATA_TYPE", "TYPE_NAME", "PRECISION", "LENGTH", "SCALE", "RADIX", "NULLABLE", "REMARKS",
                "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE", "SPECIFIC_NAME" }, "VVVVSIVIIISSVIIVV",
                new ObjectArrayList(0));
    }

    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern,
            String columnNamePattern) throws SQLException {
        return result(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE",
                "COLUMN_SIZE", "DECIMAL_DIGITS", "NUM_PREC_RADIX", "COLUMN_USAGE", "REMARKS", "CHAR_OCTET_LENGTH",
                "IS_NULLABLE" }, "VVVVIIIIVVIV", new ObjectArrayList(0));
    }

    public Connection getConnection() throws SQLException {
        return connection;
    }

    public String getURL() throws SQLException {
        return connection.getConfig().url;
    }

    public String getUserName() throws SQLException {
        return connection.getConfig().properties == null ? null : connection.getConfig().properties.getProperty("user");
    }

    public boolean isReadOnly() throws SQLException {
        return connection.isReadOnly();
    }

    public String getDatabaseProductName() throws SQLException {
        return ErrorFactory.versionNames[connection.getProtocolIndex()][0];
    }

    public String getDatabaseProductVersion() throws SQLException {
        return getDriverVersion();
    }

    public String getDriverName() throws SQLException {
        return connection.buildDriverName();
    }

    public String getDriverVersion() throws SQLException {
        return connection.getMinorVersion() + "." + connection.getMaxVersion();
    }

    public int getDriverMajorVersion() {
        return BaseConnection.getDriverMajorVersion();
    }

    public int getDriverMinorVersion() {
        return 0;
    }

    public int getDatabaseMajorVersion() throws SQLException {
        return connection.getMinorVersion();
    }

    public int getDatabaseMinorVersion() throws SQLException {
        return connection.getMaxVersion();
    }

    public int getJDBCMajorVersion() throws SQLException {
        return 3;
    }

    public int getJDBCMinorVersion() throws SQLException {
        return 0;
    }

    public boolean allProceduresAreCallable() { return true; }
    public boolean allTablesAreSelectable() { return true; }
    public boolean nullsAreSortedHigh() { return false; }
    public boolean nullsAreSortedLow() { return true; }
    public boolean nullsAreSortedAtStart() { return false; }
    public boolean nullsAreSortedAtEnd() { return false; }
    public boolean usesLocalFiles() { return true; }
    public boolean usesLocalFilePerTable() { return false; }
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
    public boolean supportsAlterTableWithAddColumn() { return true; }
    public boolean supportsAlterTableWithDropColumn() { return true; }
    public boolean supportsColumnAliasing() { return true; }
    public boolean nullPlusNonNullIsNull() { return true; }
    public boolean supportsConvert() { return true; }
    public boolean supportsConvert(int fromType, int toType) { return true; }
    public boolean supportsTableCorrelationNames() { return true; }
    public boolean supportsDifferentTableCorrelationNames() { return false; }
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
    public String getCatalogTerm() { return "catalog"; }
    public boolean isCatalogAtStart() { return true; }
    public String getCatalogSeparator() { return "."; }
    public boolean supportsSchemasInDataManipulation() { return false; }
    public boolean supportsSchemasInProcedureCalls() { return false; }
    public boolean supportsSchemasInTableDefinitions() { return false; }
    public boolean supportsSchemasInIndexDefinitions() { return false; }
    public boolean supportsSchemasInPrivilegeDefinitions() { return false; }
    public boolean supportsCatalogsInDataManipulation() { return true; }
    public boolean supportsCatalogsInProcedureCalls() { return true; }
    public boolean supportsCatalogsInTableDefinitions() { return true; }
    public boolean supportsCatalogsInIndexDefinitions() { return true; }
    public boolean supportsCatalogsInPrivilegeDefinitions() { return false; }
    public boolean supportsPositionedDelete() { return true; }
    public boolean supportsPositionedUpdate() { return true; }
    public boolean supportsSelectForUpdate() { return true; }
    public boolean supportsStoredProcedures() { return true; }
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
    public boolean doesMaxRowSizeIncludeBlobs() { return true; }
    public int getMaxStatementLength() { return 0; }
    public int getMaxStatements() { return 0; }
    public int getMaxTableNameLength() { return 0; }
    public int getMaxTablesInSelect() { return 0; }
    public int getMaxUserNameLength() { return 0; }
    public int getDefaultTransactionIsolation() { return Connection.TRANSACTION_NONE; }
    public boolean supportsTransactions() { return true; }
    public boolean supportsTransactionIsolationLevel(int level) {
        return level == Connection.TRANSACTION_NONE || level == Connection.TRANSACTION_READ_UNCOMMITTED
                || level == Connection.TRANSACTION_READ_COMMITTED || level == Connection.TRANSACTION_REPEATABLE_READ;
    }
    public boolean supportsDataDefinitionAndDataManipulationTransactions() { return false; }
    public boolean supportsDataManipulationTransactionsOnly() { return true; }
    public boolean dataDefinitionCausesTransactionCommit() { return true; }
    public boolean dataDefinitionIgnoredInTransactions() { return false; }
    public boolean supportsResultSetType(int type) { return true; }
    public boolean supportsResultSetConcurrency(int type, int concurrency) { return true; }
    public boolean ownUpdatesAreVisible(int type) { return true; }
    public boolean ownDeletesAreVisible(int type) { return true; }
    public boolean ownInsertsAreVisible(int type) { return true; }
    public boolean othersUpdatesAreVisible(int type) { return type != ResultSet.TYPE_SCROLL_INSENSITIVE; }
    public boolean othersDeletesAreVisible(int type) { return type != ResultSet.TYPE_SCROLL_INSENSITIVE; }
    public boolean othersInsertsAreVisible(int type) { return type != ResultSet.TYPE_SCROLL_INSENSITIVE; }
    public boolean updatesAreDetected(int type) { return false; }
    public boolean deletesAreDetected(int type) { return false; }
    public boolean insertsAreDetected(int type) { return false; }
    public boolean supportsBatchUpdates() { return true; }
    public boolean supportsSavepoints() { return true; }
    public boolean supportsNamedParameters() { return true; }
    public boolean supportsMultipleOpenResults() { return true; }
    public boolean supportsGetGeneratedKeys() { return true; }
    public boolean supportsResultSetHoldability(int holdability) { return true; }
    public int getResultSetHoldability() throws SQLException { return connection.getHoldability(); }
    public int getSQLStateType() { return sqlStateSQL; }
    public boolean locatorsUpdateCopy() { return true; }
    public boolean supportsStatementPooling() { return false; }
    public RowIdLifetime getRowIdLifetime() { return RowIdLifetime.ROWID_VALID_FOREVER; }
    public boolean supportsStoredFunctionsUsingCallSyntax() { return true; }
    public boolean autoCommitFailureClosesAllResultSets() { return false; }
    public boolean generatedKeyAlwaysReturned() { return true; }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (!iface.isInstance(this))
            throw ErrorFactory.create("Not a wrapper for " + iface.getName() + ".", 0x22018);
        return iface.cast(this);
    }
}
