package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ArrayResultSet;
import com.valsalia.sql.common.ColumnDescriptor;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * A connection's DatabaseMetaData (missing from the first commit, written from
 * InternalConnection.getMetaData, which makes it with the connection and its charset): the
 * listings are the rows of the connection's catalog methods (getTables, getColumns, getIndexInfo,
 * getPrimaryKeys, ... of its files), the limits and capabilities what the driver does. A maximum
 * of 0 means none or unknown.
 */
public class MetaDataImpl implements DatabaseMetaData {
    protected final InternalConnection connection;
    protected final String collation;

    private static final String[][] TABLES = {{"TABLE_CAT", "12"}, {"TABLE_SCHEM", "12"}, {"TABLE_NAME", "12"}, {"TABLE_TYPE", "12"}, {"REMARKS", "12"}, {"TYPE_CAT", "12"}, {"TYPE_SCHEM", "12"}, {"TYPE_NAME", "12"}, {"SELF_REFERENCING_COL_NAME", "12"}, {"REF_GENERATION", "12"}};
    private static final String[][] COLUMNS = {{"TABLE_CAT", "12"}, {"TABLE_SCHEM", "12"}, {"TABLE_NAME", "12"}, {"COLUMN_NAME", "12"}, {"DATA_TYPE", "5"}, {"TYPE_NAME", "12"}, {"COLUMN_SIZE", "4"}, {"BUFFER_LENGTH", "4"}, {"DECIMAL_DIGITS", "4"}, {"NUM_PREC_RADIX", "4"}, {"NULLABLE", "4"}, {"REMARKS", "12"}, {"COLUMN_DEF", "12"}, {"SQL_DATA_TYPE", "4"}, {"SQL_DATETIME_SUB", "4"}, {"CHAR_OCTET_LENGTH", "4"}, {"ORDINAL_POSITION", "4"}, {"IS_NULLABLE", "12"}, {"SCOPE_CATALOG", "12"}, {"SCOPE_SCHEMA", "12"}, {"SCOPE_TABLE", "12"}, {"SOURCE_DATA_TYPE", "5"}, {"IS_AUTOINCREMENT", "12"}, {"IS_GENERATEDCOLUMN", "12"}};
    private static final String[][] COLUMN_PRIVILEGES = {{"TABLE_CAT", "12"}, {"TABLE_SCHEM", "12"}, {"TABLE_NAME", "12"}, {"COLUMN_NAME", "12"}, {"GRANTOR", "12"}, {"GRANTEE", "12"}, {"PRIVILEGE", "12"}, {"IS_GRANTABLE", "12"}};
    private static final String[][] TABLE_PRIVILEGES = {{"TABLE_CAT", "12"}, {"TABLE_SCHEM", "12"}, {"TABLE_NAME", "12"}, {"GRANTOR", "12"}, {"GRANTEE", "12"}, {"PRIVILEGE", "12"}, {"IS_GRANTABLE", "12"}};
    private static final String[][] SCHEMAS = {{"TABLE_SCHEM", "12"}, {"TABLE_CATALOG", "12"}};
    private static final String[][] CATALOGS = {{"TABLE_CAT", "12"}};
    private static final String[][] TABLE_TYPES = {{"TABLE_TYPE", "12"}};
    private static final String[][] TYPE_INFO = {{"TYPE_NAME", "12"}, {"DATA_TYPE", "5"}, {"PRECISION", "4"}, {"LITERAL_PREFIX", "12"}, {"LITERAL_SUFFIX", "12"}, {"CREATE_PARAMS", "12"}, {"NULLABLE", "5"}, {"CASE_SENSITIVE", "-7"}, {"SEARCHABLE", "5"}, {"UNSIGNED_ATTRIBUTE", "-7"}, {"FIXED_PREC_SCALE", "-7"}, {"AUTO_INCREMENT", "-7"}, {"LOCAL_TYPE_NAME", "12"}, {"MINIMUM_SCALE", "5"}, {"MAXIMUM_SCALE", "5"}, {"SQL_DATA_TYPE", "4"}, {"SQL_DATETIME_SUB", "4"}, {"NUM_PREC_RADIX", "4"}};
    private static final String[][] INDEX_INFO = {{"TABLE_CAT", "12"}, {"TABLE_SCHEM", "12"}, {"TABLE_NAME", "12"}, {"NON_UNIQUE", "-7"}, {"INDEX_QUALIFIER", "12"}, {"INDEX_NAME", "12"}, {"TYPE", "5"}, {"ORDINAL_POSITION", "5"}, {"COLUMN_NAME", "12"}, {"ASC_OR_DESC", "12"}, {"CARDINALITY", "-5"}, {"PAGES", "-5"}, {"FILTER_CONDITION", "12"}};
    private static final String[][] BEST_ROW = {{"SCOPE", "5"}, {"COLUMN_NAME", "12"}, {"DATA_TYPE", "4"}, {"TYPE_NAME", "12"}, {"COLUMN_SIZE", "4"}, {"BUFFER_LENGTH", "4"}, {"DECIMAL_DIGITS", "5"}, {"PSEUDO_COLUMN", "5"}};
    private static final String[][] VERSION_COLUMNS = {{"SCOPE", "5"}, {"COLUMN_NAME", "12"}, {"DATA_TYPE", "4"}, {"TYPE_NAME", "12"}, {"COLUMN_SIZE", "4"}, {"BUFFER_LENGTH", "4"}, {"DECIMAL_DIGITS", "5"}, {"PSEUDO_COLUMN", "5"}};
    private static final String[][] PRIMARY_KEYS = {{"TABLE_CAT", "12"}, {"TABLE_SCHEM", "12"}, {"TABLE_NAME", "12"}, {"COLUMN_NAME", "12"}, {"KEY_SEQ", "5"}, {"PK_NAME", "12"}};
    private static final String[][] KEYS = {{"PKTABLE_CAT", "12"}, {"PKTABLE_SCHEM", "12"}, {"PKTABLE_NAME", "12"}, {"PKCOLUMN_NAME", "12"}, {"FKTABLE_CAT", "12"}, {"FKTABLE_SCHEM", "12"}, {"FKTABLE_NAME", "12"}, {"FKCOLUMN_NAME", "12"}, {"KEY_SEQ", "5"}, {"UPDATE_RULE", "5"}, {"DELETE_RULE", "5"}, {"FK_NAME", "12"}, {"PK_NAME", "12"}, {"DEFERRABILITY", "5"}};
    private static final String[][] UDTS = {{"TYPE_CAT", "12"}, {"TYPE_SCHEM", "12"}, {"TYPE_NAME", "12"}, {"CLASS_NAME", "12"}, {"DATA_TYPE", "4"}, {"REMARKS", "12"}, {"BASE_TYPE", "5"}};
    private static final String[][] SUPER_TYPES = {{"TYPE_CAT", "12"}, {"TYPE_SCHEM", "12"}, {"TYPE_NAME", "12"}, {"SUPERTYPE_CAT", "12"}, {"SUPERTYPE_SCHEM", "12"}, {"SUPERTYPE_NAME", "12"}};
    private static final String[][] SUPER_TABLES = {{"TABLE_CAT", "12"}, {"TABLE_SCHEM", "12"}, {"TABLE_NAME", "12"}, {"SUPERTABLE_NAME", "12"}};
    private static final String[][] ATTRIBUTES = {{"TYPE_CAT", "12"}, {"TYPE_SCHEM", "12"}, {"TYPE_NAME", "12"}, {"ATTR_NAME", "12"}, {"DATA_TYPE", "4"}, {"ATTR_TYPE_NAME", "12"}, {"ATTR_SIZE", "4"}, {"DECIMAL_DIGITS", "4"}, {"NUM_PREC_RADIX", "4"}, {"NULLABLE", "4"}, {"REMARKS", "12"}, {"ATTR_DEF", "12"}, {"SQL_DATA_TYPE", "4"}, {"SQL_DATETIME_SUB", "4"}, {"CHAR_OCTET_LENGTH", "4"}, {"ORDINAL_POSITION", "4"}, {"IS_NULLABLE", "12"}, {"SCOPE_CATALOG", "12"}, {"SCOPE_SCHEMA", "12"}, {"SCOPE_TABLE", "12"}, {"SOURCE_DATA_TYPE", "5"}};
    private static final String[][] PROCEDURES = {{"PROCEDURE_CAT", "12"}, {"PROCEDURE_SCHEM", "12"}, {"PROCEDURE_NAME", "12"}, {"RESERVED1", "12"}, {"RESERVED2", "12"}, {"RESERVED3", "12"}, {"REMARKS", "12"}, {"PROCEDURE_TYPE", "5"}, {"SPECIFIC_NAME", "12"}};
    private static final String[][] PROCEDURE_COLUMNS = {{"PROCEDURE_CAT", "12"}, {"PROCEDURE_SCHEM", "12"}, {"PROCEDURE_NAME", "12"}, {"COLUMN_NAME", "12"}, {"COLUMN_TYPE", "5"}, {"DATA_TYPE", "4"}, {"TYPE_NAME", "12"}, {"PRECISION", "4"}, {"LENGTH", "4"}, {"SCALE", "5"}, {"RADIX", "5"}, {"NULLABLE", "5"}, {"REMARKS", "12"}, {"COLUMN_DEF", "12"}, {"SQL_DATA_TYPE", "4"}, {"SQL_DATETIME_SUB", "4"}, {"CHAR_OCTET_LENGTH", "4"}, {"ORDINAL_POSITION", "4"}, {"IS_NULLABLE", "12"}, {"SPECIFIC_NAME", "12"}};
    private static final String[][] CLIENT_INFO = {{"NAME", "12"}, {"MAX_LEN", "4"}, {"DEFAULT_VALUE", "12"}, {"DESCRIPTION", "12"}};
    private static final String[][] FUNCTIONS = {{"FUNCTION_CAT", "12"}, {"FUNCTION_SCHEM", "12"}, {"FUNCTION_NAME", "12"}, {"REMARKS", "12"}, {"FUNCTION_TYPE", "5"}, {"SPECIFIC_NAME", "12"}};
    private static final String[][] FUNCTION_COLUMNS = {{"FUNCTION_CAT", "12"}, {"FUNCTION_SCHEM", "12"}, {"FUNCTION_NAME", "12"}, {"COLUMN_NAME", "12"}, {"COLUMN_TYPE", "5"}, {"DATA_TYPE", "4"}, {"TYPE_NAME", "12"}, {"PRECISION", "4"}, {"LENGTH", "4"}, {"SCALE", "5"}, {"RADIX", "5"}, {"NULLABLE", "5"}, {"REMARKS", "12"}, {"CHAR_OCTET_LENGTH", "4"}, {"ORDINAL_POSITION", "4"}, {"IS_NULLABLE", "12"}, {"SPECIFIC_NAME", "12"}};
    private static final String[][] PSEUDO_COLUMNS = {{"TABLE_CAT", "12"}, {"TABLE_SCHEM", "12"}, {"TABLE_NAME", "12"}, {"COLUMN_NAME", "12"}, {"DATA_TYPE", "4"}, {"COLUMN_SIZE", "4"}, {"DECIMAL_DIGITS", "4"}, {"NUM_PREC_RADIX", "4"}, {"COLUMN_USAGE", "12"}, {"REMARKS", "12"}, {"CHAR_OCTET_LENGTH", "4"}, {"IS_NULLABLE", "12"}};

    public MetaDataImpl(InternalConnection connection, String collation) {
        this.connection = connection;
        this.collation = collation;
    }

    /** A result set of the named columns ({name, java.sql.Types code}); rows shorter than that are padded with nulls. */
    private ArrayResultSet result(String[][] names, ObjectArrayList rows) throws SQLException {
        ColumnDescriptor[] columns = new ColumnDescriptor[names.length];
        for (int i = 0; i < names.length; i++) {
            columns[i] = new ColumnDescriptor(null, i, names[i][0], Integer.parseInt(names[i][1]), java.sql.ResultSetMetaData.columnNullable,
                    128, 0, collation);
        }
        ObjectArrayList padded = new ObjectArrayList(rows.size());
        for (int i = 0; i < rows.size(); i++) {
            Object[] row = (Object[]) rows.get(i);
            if (row.length < names.length) {
                Object[] longer = new Object[names.length];
                System.arraycopy(row, 0, longer, 0, row.length);
                row = longer;
            }
            padded.add(row);
        }
        return new ArrayResultSet(columns, padded, connection.resultFlags, collation);
    }

    /** Part i (0 major, 1 minor) of the driver's "Version x.y". */
    private int versionPart(int i) {
        String version = connection.getDriverVersion();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)\\.(\\d+)").matcher(version == null ? "" : version);
        return m.find() ? Integer.parseInt(m.group(i + 1)) : 0;
    }

    public boolean allProceduresAreCallable() throws SQLException {
        return false;
    }

    public boolean allTablesAreSelectable() throws SQLException {
        return true;
    }

    public java.lang.String getURL() throws SQLException {
        return connection.toString();
    }

    public java.lang.String getUserName() throws SQLException {
        return connection.getConfig().properties == null ? null : connection.getConfig().properties.getProperty("user");
    }

    public boolean isReadOnly() throws SQLException {
        return connection.isReadOnly();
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

    public java.lang.String getDatabaseProductName() throws SQLException {
        return SQLState.Driver_Infos[connection.getDriverIndex()][0];
    }

    public java.lang.String getDatabaseProductVersion() throws SQLException {
        return SQLState.Driver_Infos[connection.getDriverIndex()][3];
    }

    public java.lang.String getDriverName() throws SQLException {
        return connection.getDriverName();
    }

    public java.lang.String getDriverVersion() throws SQLException {
        return connection.getDriverVersion();
    }

    public int getDriverMajorVersion() {
        return versionPart(0);
    }

    public int getDriverMinorVersion() {
        return versionPart(1);
    }

    public boolean usesLocalFiles() throws SQLException {
        return true;
    }

    public boolean usesLocalFilePerTable() throws SQLException {
        return false;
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

    public java.lang.String getIdentifierQuoteString() throws SQLException {
        return "\"";
    }

    public java.lang.String getSQLKeywords() throws SQLException {
        return "";
    }

    public java.lang.String getNumericFunctions() throws SQLException {
        return "SQRT";
    }

    public java.lang.String getStringFunctions() throws SQLException {
        return "";
    }

    public java.lang.String getSystemFunctions() throws SQLException {
        return "";
    }

    public java.lang.String getTimeDateFunctions() throws SQLException {
        return "";
    }

    public java.lang.String getSearchStringEscape() throws SQLException {
        return "";
    }

    public java.lang.String getExtraNameCharacters() throws SQLException {
        return "";
    }

    public boolean supportsAlterTableWithAddColumn() throws SQLException {
        return false;
    }

    public boolean supportsAlterTableWithDropColumn() throws SQLException {
        return false;
    }

    public boolean supportsColumnAliasing() throws SQLException {
        return false;
    }

    public boolean nullPlusNonNullIsNull() throws SQLException {
        return true;
    }

    public boolean supportsConvert() throws SQLException {
        return false;
    }

    public boolean supportsConvert(int fromType, int toType) throws SQLException {
        return false;
    }

    public boolean supportsTableCorrelationNames() throws SQLException {
        return false;
    }

    public boolean supportsDifferentTableCorrelationNames() throws SQLException {
        return false;
    }

    public boolean supportsExpressionsInOrderBy() throws SQLException {
        return false;
    }

    public boolean supportsOrderByUnrelated() throws SQLException {
        return false;
    }

    public boolean supportsGroupBy() throws SQLException {
        return false;
    }

    public boolean supportsGroupByUnrelated() throws SQLException {
        return false;
    }

    public boolean supportsGroupByBeyondSelect() throws SQLException {
        return false;
    }

    public boolean supportsLikeEscapeClause() throws SQLException {
        return false;
    }

    public boolean supportsMultipleResultSets() throws SQLException {
        return true;
    }

    public boolean supportsMultipleTransactions() throws SQLException {
        return true;
    }

    public boolean supportsNonNullableColumns() throws SQLException {
        return false;
    }

    public boolean supportsMinimumSQLGrammar() throws SQLException {
        return false;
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
        return false;
    }

    public boolean supportsFullOuterJoins() throws SQLException {
        return false;
    }

    public boolean supportsLimitedOuterJoins() throws SQLException {
        return false;
    }

    public java.lang.String getSchemaTerm() throws SQLException {
        return "schema";
    }

    public java.lang.String getProcedureTerm() throws SQLException {
        return "procedure";
    }

    public java.lang.String getCatalogTerm() throws SQLException {
        return "catalog";
    }

    public boolean isCatalogAtStart() throws SQLException {
        return true;
    }

    public java.lang.String getCatalogSeparator() throws SQLException {
        return ".";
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
        return false;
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
        return false;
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

    public boolean supportsCorrelatedSubqueries() throws SQLException {
        return false;
    }

    public boolean supportsUnion() throws SQLException {
        return false;
    }

    public boolean supportsUnionAll() throws SQLException {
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

    public int getMaxBinaryLiteralLength() throws SQLException {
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

    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
        return false;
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
        return java.sql.Connection.TRANSACTION_NONE;
    }

    public boolean supportsTransactions() throws SQLException {
        return true;
    }

    public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
        return level == java.sql.Connection.TRANSACTION_NONE || level == java.sql.Connection.TRANSACTION_READ_UNCOMMITTED
                || level == java.sql.Connection.TRANSACTION_READ_COMMITTED || level == java.sql.Connection.TRANSACTION_REPEATABLE_READ
                || level == java.sql.Connection.TRANSACTION_SERIALIZABLE;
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

    public java.sql.ResultSet getProcedures(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String procedureNamePattern) throws SQLException {
        return result(PROCEDURES, connection.getProcedures(catalog, schemaPattern, procedureNamePattern));
    }

    public java.sql.ResultSet getProcedureColumns(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String procedureNamePattern, java.lang.String columnNamePattern) throws SQLException {
        return result(PROCEDURE_COLUMNS, new ObjectArrayList(0));
    }

    public java.sql.ResultSet getTables(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String tableNamePattern, java.lang.String[] types) throws SQLException {
        return result(TABLES, connection.getTables(catalog, schemaPattern, tableNamePattern, types, collation));
    }

    public java.sql.ResultSet getSchemas() throws SQLException {
        return result(SCHEMAS, connection.getSchemas());
    }

    public java.sql.ResultSet getCatalogs() throws SQLException {
        return result(CATALOGS, connection.getCatalogs());
    }

    public java.sql.ResultSet getTableTypes() throws SQLException {
        return result(TABLE_TYPES, connection.getTableTypes());
    }

    public java.sql.ResultSet getColumns(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String tableNamePattern, java.lang.String columnNamePattern) throws SQLException {
        return result(COLUMNS, connection.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern));
    }

    public java.sql.ResultSet getColumnPrivileges(java.lang.String catalog, java.lang.String schema, java.lang.String table, java.lang.String columnNamePattern) throws SQLException {
        return result(COLUMN_PRIVILEGES, connection.getColumnPrivileges(catalog, schema, table, columnNamePattern));
    }

    public java.sql.ResultSet getTablePrivileges(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String tableNamePattern) throws SQLException {
        return result(TABLE_PRIVILEGES, connection.getTablePrivileges(catalog, schemaPattern, tableNamePattern));
    }

    public java.sql.ResultSet getBestRowIdentifier(java.lang.String catalog, java.lang.String schema, java.lang.String table, int scope, boolean nullable) throws SQLException {
        return result(BEST_ROW, connection.getBestRowIdentifier(catalog, schema, table, scope, nullable));
    }

    public java.sql.ResultSet getVersionColumns(java.lang.String catalog, java.lang.String schema, java.lang.String table) throws SQLException {
        Object[] row = connection.getVersionColumns(catalog, schema, table);
        ObjectArrayList rows = new ObjectArrayList(1);
        if (row != null)
            rows.add(row);
        return result(VERSION_COLUMNS, rows);
    }

    public java.sql.ResultSet getPrimaryKeys(java.lang.String catalog, java.lang.String schema, java.lang.String table) throws SQLException {
        return result(PRIMARY_KEYS, connection.getPrimaryKeys(catalog, schema, table));
    }

    public java.sql.ResultSet getImportedKeys(java.lang.String catalog, java.lang.String schema, java.lang.String table) throws SQLException {
        return result(KEYS, new ObjectArrayList(0));
    }

    public java.sql.ResultSet getExportedKeys(java.lang.String catalog, java.lang.String schema, java.lang.String table) throws SQLException {
        return result(KEYS, new ObjectArrayList(0));
    }

    public java.sql.ResultSet getCrossReference(java.lang.String parentCatalog, java.lang.String parentSchema, java.lang.String parentTable, java.lang.String foreignCatalog, java.lang.String foreignSchema, java.lang.String foreignTable) throws SQLException {
        return result(KEYS, connection.getCrossReference(parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable));
    }

    public java.sql.ResultSet getTypeInfo() throws SQLException {
        return result(TYPE_INFO, connection.getTypeInfo());
    }

    public java.sql.ResultSet getIndexInfo(java.lang.String catalog, java.lang.String schema, java.lang.String table, boolean unique, boolean approximate) throws SQLException {
        return result(INDEX_INFO, connection.getIndexInfo(catalog, schema, table, unique, approximate));
    }

    public boolean supportsResultSetType(int type) throws SQLException {
        return type == java.sql.ResultSet.TYPE_FORWARD_ONLY || type == java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE
                || type == java.sql.ResultSet.TYPE_SCROLL_SENSITIVE;
    }

    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
        return supportsResultSetType(type) && (concurrency == java.sql.ResultSet.CONCUR_READ_ONLY || concurrency == java.sql.ResultSet.CONCUR_UPDATABLE);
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

    public boolean supportsBatchUpdates() throws SQLException {
        return true;
    }

    public java.sql.ResultSet getUDTs(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String typeNamePattern, int[] types) throws SQLException {
        return result(UDTS, connection.getUDTs(catalog, schemaPattern, typeNamePattern, types));
    }

    public java.sql.Connection getConnection() throws SQLException {
        return connection;
    }

    public boolean supportsSavepoints() throws SQLException {
        return true;
    }

    public boolean supportsNamedParameters() throws SQLException {
        return false;
    }

    public boolean supportsMultipleOpenResults() throws SQLException {
        return true;
    }

    public boolean supportsGetGeneratedKeys() throws SQLException {
        return false;
    }

    public java.sql.ResultSet getSuperTypes(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String typeNamePattern) throws SQLException {
        return result(SUPER_TYPES, connection.getSuperTypes(catalog, schemaPattern, typeNamePattern));
    }

    public java.sql.ResultSet getSuperTables(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String tableNamePattern) throws SQLException {
        return result(SUPER_TABLES, connection.getSuperTables(catalog, schemaPattern, tableNamePattern));
    }

    public java.sql.ResultSet getAttributes(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String typeNamePattern, java.lang.String attributeNamePattern) throws SQLException {
        return result(ATTRIBUTES, new ObjectArrayList(0));
    }

    public boolean supportsResultSetHoldability(int holdability) throws SQLException {
        return holdability == java.sql.ResultSet.HOLD_CURSORS_OVER_COMMIT || holdability == java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    public int getResultSetHoldability() throws SQLException {
        return connection.getHoldability();
    }

    public int getDatabaseMajorVersion() throws SQLException {
        return versionPart(0);
    }

    public int getDatabaseMinorVersion() throws SQLException {
        return versionPart(1);
    }

    public int getJDBCMajorVersion() throws SQLException {
        return 4;
    }

    public int getJDBCMinorVersion() throws SQLException {
        return 0;
    }

    public int getSQLStateType() throws SQLException {
        return sqlStateSQL;
    }

    public boolean locatorsUpdateCopy() throws SQLException {
        return false;
    }

    public boolean supportsStatementPooling() throws SQLException {
        return false;
    }

    public java.sql.RowIdLifetime getRowIdLifetime() throws SQLException {
        return java.sql.RowIdLifetime.ROWID_UNSUPPORTED;
    }

    public java.sql.ResultSet getSchemas(java.lang.String catalog, java.lang.String schemaPattern) throws SQLException {
        ObjectArrayList all = connection.getSchemas();
        ObjectArrayList rows = new ObjectArrayList(all.size());
        for (int i = 0; i < all.size(); i++) {
            Object[] row = (Object[]) all.get(i);
            // A catalog of "" asks for the schemas without one; the schema is matched as getTables matches it.
            if ((catalog == null || catalog.equals(row[1] == null ? "" : row[1]))
                    && InternalConnection.matchesPattern(String.valueOf(row[0]), schemaPattern))
                rows.add(row);
        }
        return result(SCHEMAS, rows);
    }

    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
        return false;
    }

    public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
        return false;
    }

    public java.sql.ResultSet getClientInfoProperties() throws SQLException {
        return result(CLIENT_INFO, new ObjectArrayList(0));
    }

    public java.sql.ResultSet getFunctions(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String functionNamePattern) throws SQLException {
        return result(FUNCTIONS, new ObjectArrayList(0));
    }

    public java.sql.ResultSet getFunctionColumns(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String functionNamePattern, java.lang.String columnNamePattern) throws SQLException {
        return result(FUNCTION_COLUMNS, new ObjectArrayList(0));
    }

    public java.sql.ResultSet getPseudoColumns(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String tableNamePattern, java.lang.String columnNamePattern) throws SQLException {
        return result(PSEUDO_COLUMNS, new ObjectArrayList(0));
    }

    public boolean generatedKeyAlwaysReturned() throws SQLException {
        return false;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw SQLState.SQLException("Not a wrapper for " + iface.getName(), 0x22023);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
