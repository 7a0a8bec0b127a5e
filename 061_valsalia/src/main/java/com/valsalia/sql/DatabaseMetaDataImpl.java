package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.CachedRows;
import com.valsalia.sql.common.ColumnDescriptor;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;

/**
 * What a connection's driver and files are (in no file; written from AbstractConnection.getMetaData,
 * which makes one for the connection and its data path). The listings are the connection's own
 * metadata queries, each given as a result set of the columns DatabaseMetaData names, matched by
 * what each query returns: tables, columns, column privileges (queryPrimaryKeys), primary keys
 * (queryForeignKeys), indexes, the best row identifier and the type info; the listings a flat file
 * has none of are empty. A row shorter than its listing's columns is padded with nulls.
 */
public class DatabaseMetaDataImpl implements DatabaseMetaData {

    private static final int S = Types.VARCHAR, I = Types.INTEGER, H = Types.SMALLINT,
            B = Types.BOOLEAN, L = Types.BIGINT;

    protected final AbstractConnection connection;
    protected final String path;

    public DatabaseMetaDataImpl(AbstractConnection connection, String path) {
        this.connection = connection;
        this.path = path;
    }

    /** The rows under the named columns; names and types are given in pairs of one string. */
    private ResultSet listing(String names, int[] types, ObjectArrayList rows) throws SQLException {
        String[] columnNames = names.split(",");
        ColumnDescriptor[] columns = new ColumnDescriptor[columnNames.length];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = new ColumnDescriptor(null, i, columnNames[i], types[i], columnNullable,
                    128, 0, 0, null);
        }
        ObjectArrayList padded = new ObjectArrayList(rows.size());
        for (int i = 0; i < rows.size(); i++) {
            Object[] row = (Object[]) rows.get(i);
            if (row.length < columns.length) {
                Object[] longer = new Object[columns.length];
                System.arraycopy(row, 0, longer, 0, row.length);
                row = longer;
            }
            padded.add((Object) row);
        }
        return new CachedRows(columns, padded, connection.getConfig().encoding);
    }

    private ResultSet empty(String names, int[] types) throws SQLException {
        return listing(names, types, new ObjectArrayList(0));
    }

    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern,
            String[] types) throws SQLException {
        return listing("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,TABLE_TYPE,REMARKS,TYPE_CAT,TYPE_SCHEM,"
                + "TYPE_NAME,SELF_REFERENCING_COL_NAME,REF_GENERATION",
                new int[] {S, S, S, S, S, S, S, S, S, S},
                connection.queryTables(catalog, schemaPattern, tableNamePattern, types, null));
    }

    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern,
            String columnNamePattern) throws SQLException {
        return listing("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,DATA_TYPE,TYPE_NAME,"
                + "COLUMN_SIZE,BUFFER_LENGTH,DECIMAL_DIGITS,NUM_PREC_RADIX,NULLABLE,REMARKS,"
                + "COLUMN_DEF,SQL_DATA_TYPE,SQL_DATETIME_SUB,CHAR_OCTET_LENGTH,ORDINAL_POSITION,"
                + "IS_NULLABLE,SCOPE_CATALOG,SCOPE_SCHEMA,SCOPE_TABLE,SOURCE_DATA_TYPE,"
                + "IS_AUTOINCREMENT,IS_GENERATEDCOLUMN",
                new int[] {S, S, S, S, I, S, I, I, I, I, I, S, S, I, I, I, I, S, S, S, S, H, S, S},
                connection.queryColumns(catalog, schemaPattern, tableNamePattern,
                        columnNamePattern));
    }

    public ResultSet getColumnPrivileges(String catalog, String schema, String table,
            String columnNamePattern) throws SQLException {
        return listing("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,GRANTOR,GRANTEE,PRIVILEGE,"
                + "IS_GRANTABLE", new int[] {S, S, S, S, S, S, S, S},
                connection.queryPrimaryKeys(catalog, schema, table, columnNamePattern));
    }

    public ResultSet getTablePrivileges(String catalog, String schemaPattern,
            String tableNamePattern) throws SQLException {
        return empty("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,GRANTOR,GRANTEE,PRIVILEGE,IS_GRANTABLE",
                new int[] {S, S, S, S, S, S, S});
    }

    public ResultSet getPrimaryKeys(String catalog, String schema, String table)
            throws SQLException {
        return listing("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,KEY_SEQ,PK_NAME",
                new int[] {S, S, S, S, H, S},
                connection.queryForeignKeys(catalog, schema, table));
    }

    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique,
            boolean approximate) throws SQLException {
        return listing("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,NON_UNIQUE,INDEX_QUALIFIER,INDEX_NAME,"
                + "TYPE,ORDINAL_POSITION,COLUMN_NAME,ASC_OR_DESC,CARDINALITY,PAGES,"
                + "FILTER_CONDITION", new int[] {S, S, S, B, S, S, H, H, S, S, L, L, S},
                connection.queryIndexInfo(catalog, schema, table, unique, approximate));
    }

    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope,
            boolean nullable) throws SQLException {
        return listing("SCOPE,COLUMN_NAME,DATA_TYPE,TYPE_NAME,COLUMN_SIZE,BUFFER_LENGTH,"
                + "DECIMAL_DIGITS,PSEUDO_COLUMN", new int[] {H, S, I, S, I, I, H, H},
                connection.queryBestRowIdentifier(catalog, schema, table, scope, nullable));
    }

    public ResultSet getVersionColumns(String catalog, String schema, String table)
            throws SQLException {
        return listing("SCOPE,COLUMN_NAME,DATA_TYPE,TYPE_NAME,COLUMN_SIZE,BUFFER_LENGTH,"
                + "DECIMAL_DIGITS,PSEUDO_COLUMN", new int[] {H, S, I, S, I, I, H, H},
                connection.queryVersionColumns(catalog, schema, table));
    }

    private static final String KEYS = "PKTABLE_CAT,PKTABLE_SCHEM,PKTABLE_NAME,PKCOLUMN_NAME,"
            + "FKTABLE_CAT,FKTABLE_SCHEM,FKTABLE_NAME,FKCOLUMN_NAME,KEY_SEQ,UPDATE_RULE,"
            + "DELETE_RULE,FK_NAME,PK_NAME,DEFERRABILITY";
    private static final int[] KEY_TYPES = {S, S, S, S, S, S, S, S, H, H, H, S, S, H};

    public ResultSet getImportedKeys(String catalog, String schema, String table)
            throws SQLException {
        return empty(KEYS, KEY_TYPES);
    }

    public ResultSet getExportedKeys(String catalog, String schema, String table)
            throws SQLException {
        return empty(KEYS, KEY_TYPES);
    }

    public ResultSet getCrossReference(String parentCatalog, String parentSchema,
            String parentTable, String foreignCatalog, String foreignSchema, String foreignTable)
            throws SQLException {
        return listing(KEYS, KEY_TYPES, connection.querySuperTypes(parentCatalog, parentSchema,
                parentTable, foreignCatalog, foreignSchema, foreignTable));
    }

    public ResultSet getTypeInfo() throws SQLException {
        return listing("TYPE_NAME,DATA_TYPE,PRECISION,LITERAL_PREFIX,LITERAL_SUFFIX,"
                + "CREATE_PARAMS,NULLABLE,CASE_SENSITIVE,SEARCHABLE,UNSIGNED_ATTRIBUTE,"
                + "FIXED_PREC_SCALE,AUTO_INCREMENT,LOCAL_TYPE_NAME,MINIMUM_SCALE,MAXIMUM_SCALE,"
                + "SQL_DATA_TYPE,SQL_DATETIME_SUB,NUM_PREC_RADIX",
                new int[] {S, I, I, S, S, S, H, B, H, B, B, B, S, H, H, I, I, I},
                connection.buildTypeInfo());
    }

    public ResultSet getProcedures(String catalog, String schemaPattern,
            String procedureNamePattern) throws SQLException {
        return listing("PROCEDURE_CAT,PROCEDURE_SCHEM,PROCEDURE_NAME,RESERVED1,RESERVED2,"
                + "RESERVED3,REMARKS,PROCEDURE_TYPE,SPECIFIC_NAME",
                new int[] {S, S, S, S, S, S, S, H, S},
                connection.queryProcedures(catalog, schemaPattern, procedureNamePattern));
    }

    public ResultSet getProcedureColumns(String catalog, String schemaPattern,
            String procedureNamePattern, String columnNamePattern) throws SQLException {
        return listing("PROCEDURE_CAT,PROCEDURE_SCHEM,PROCEDURE_NAME,COLUMN_NAME,COLUMN_TYPE,"
                + "DATA_TYPE,TYPE_NAME,PRECISION,LENGTH,SCALE,RADIX,NULLABLE,REMARKS,COLUMN_DEF,"
                + "SQL_DATA_TYPE,SQL_DATETIME_SUB,CHAR_OCTET_LENGTH,ORDINAL_POSITION,IS_NULLABLE,"
                + "SPECIFIC_NAME", new int[] {S, S, S, S, H, I, S, I, I, H, H, H, S, S, I, I, I, I, S, S},
                connection.listProcedureColumns(catalog, schemaPattern, procedureNamePattern,
                        columnNamePattern));
    }

    public ResultSet getSchemas() throws SQLException {
        return getSchemas(null, null);
    }

    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
        return listing("TABLE_SCHEM,TABLE_CATALOG", new int[] {S, S},
                connection.listSchemaNames(catalog, schemaPattern));
    }

    public ResultSet getCatalogs() throws SQLException {
        return listing("TABLE_CAT", new int[] {S}, connection.getCatalogEntries());
    }

    public ResultSet getTableTypes() throws SQLException {
        return listing("TABLE_TYPE", new int[] {S}, connection.getTableTypes());
    }

    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern,
            int[] types) throws SQLException {
        return listing("TYPE_CAT,TYPE_SCHEM,TYPE_NAME,CLASS_NAME,DATA_TYPE,REMARKS,BASE_TYPE",
                new int[] {S, S, S, S, I, S, H},
                connection.queryPseudoColumns(catalog, schemaPattern, typeNamePattern, types));
    }

    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern)
            throws SQLException {
        return listing("TYPE_CAT,TYPE_SCHEM,TYPE_NAME,SUPERTYPE_CAT,SUPERTYPE_SCHEM,"
                + "SUPERTYPE_NAME", new int[] {S, S, S, S, S, S},
                connection.queryUdts(catalog, schemaPattern, typeNamePattern));
    }

    public ResultSet getSuperTables(String catalog, String schemaPattern,
            String tableNamePattern) throws SQLException {
        return listing("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,SUPERTABLE_NAME", new int[] {S, S, S, S},
                connection.querySuperTables(catalog, schemaPattern, tableNamePattern));
    }

    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern,
            String attributeNamePattern) throws SQLException {
        return empty("TYPE_CAT,TYPE_SCHEM,TYPE_NAME,ATTR_NAME,DATA_TYPE,ATTR_TYPE_NAME,ATTR_SIZE,"
                + "DECIMAL_DIGITS,NUM_PREC_RADIX,NULLABLE,REMARKS,ATTR_DEF,SQL_DATA_TYPE,"
                + "SQL_DATETIME_SUB,CHAR_OCTET_LENGTH,ORDINAL_POSITION,IS_NULLABLE,SCOPE_CATALOG,"
                + "SCOPE_SCHEMA,SCOPE_TABLE,SOURCE_DATA_TYPE",
                new int[] {S, S, S, S, I, S, I, I, I, I, S, S, I, I, I, I, S, S, S, S, H});
    }

    public ResultSet getClientInfoProperties() throws SQLException {
        return empty("NAME,MAX_LEN,DEFAULT_VALUE,DESCRIPTION", new int[] {S, I, S, S});
    }

    public ResultSet getFunctions(String catalog, String schemaPattern,
            String functionNamePattern) throws SQLException {
        return empty("FUNCTION_CAT,FUNCTION_SCHEM,FUNCTION_NAME,REMARKS,FUNCTION_TYPE,"
                + "SPECIFIC_NAME", new int[] {S, S, S, S, H, S});
    }

    public ResultSet getFunctionColumns(String catalog, String schemaPattern,
            String functionNamePattern, String columnNamePattern) throws SQLException {
        return empty("FUNCTION_CAT,FUNCTION_SCHEM,FUNCTION_NAME,COLUMN_NAME,COLUMN_TYPE,DATA_TYPE,"
                + "TYPE_NAME,PRECISION,LENGTH,SCALE,RADIX,NULLABLE,REMARKS,CHAR_OCTET_LENGTH,"
                + "ORDINAL_POSITION,IS_NULLABLE,SPECIFIC_NAME",
                new int[] {S, S, S, S, H, I, S, I, I, H, H, H, S, I, I, S, S});
    }

    public ResultSet getPseudoColumns(String catalog, String schemaPattern,
            String tableNamePattern, String columnNamePattern) throws SQLException {
        return empty("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,DATA_TYPE,COLUMN_SIZE,"
                + "DECIMAL_DIGITS,NUM_PREC_RADIX,COLUMN_USAGE,REMARKS,CHAR_OCTET_LENGTH,"
                + "IS_NULLABLE", new int[] {S, S, S, S, I, I, I, I, S, S, I, S});
    }

    public Connection getConnection() throws SQLException {
        return connection;
    }

    public String getURL() throws SQLException {
        return connection.getConfig().rawUrl;
    }

    public String getUserName() throws SQLException {
        return connection.getConfig().user;
    }

    public boolean isReadOnly() throws SQLException {
        return connection.isReadOnly();
    }

    public String getDatabaseProductName() throws SQLException {
        return SQLState.Driver_Infos[connection.getDriverIndex()][0];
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
        return 4;
    }

    public int getDriverMinorVersion() {
        return 2;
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
        return "directory";
    }

    public String getCatalogSeparator() throws SQLException {
        return "/";
    }

    public boolean isCatalogAtStart() throws SQLException {
        return true;
    }

    public int getDefaultTransactionIsolation() throws SQLException {
        return Connection.TRANSACTION_NONE;
    }

    /** The levels setTransactionIsolation accepts. */
    public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
        return level == Connection.TRANSACTION_NONE
                || level == Connection.TRANSACTION_READ_UNCOMMITTED
                || level == Connection.TRANSACTION_READ_COMMITTED
                || level == Connection.TRANSACTION_REPEATABLE_READ
                || level == Connection.TRANSACTION_SERIALIZABLE;
    }

    public boolean supportsTransactions() throws SQLException {
        return true;
    }

    public boolean supportsResultSetType(int type) throws SQLException {
        return type == ResultSet.TYPE_FORWARD_ONLY || type == ResultSet.TYPE_SCROLL_INSENSITIVE
                || type == ResultSet.TYPE_SCROLL_SENSITIVE;
    }

    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
        return supportsResultSetType(type) && (concurrency == ResultSet.CONCUR_READ_ONLY
                || concurrency == ResultSet.CONCUR_UPDATABLE);
    }

    public boolean supportsResultSetHoldability(int holdability) throws SQLException {
        return holdability == ResultSet.HOLD_CURSORS_OVER_COMMIT;
    }

    public int getResultSetHoldability() throws SQLException {
        return ResultSet.HOLD_CURSORS_OVER_COMMIT;
    }

    public int getSQLStateType() throws SQLException {
        return sqlStateSQL;
    }

    public RowIdLifetime getRowIdLifetime() throws SQLException {
        return RowIdLifetime.ROWID_VALID_FOREVER;
    }

    public boolean allProceduresAreCallable() throws SQLException { return false; }
    public boolean allTablesAreSelectable() throws SQLException { return true; }
    public boolean nullsAreSortedHigh() throws SQLException { return false; }
    public boolean nullsAreSortedLow() throws SQLException { return true; }
    public boolean nullsAreSortedAtStart() throws SQLException { return false; }
    public boolean nullsAreSortedAtEnd() throws SQLException { return false; }
    public boolean supportsMixedCaseIdentifiers() throws SQLException { return false; }
    public boolean storesUpperCaseIdentifiers() throws SQLException { return false; }
    public boolean storesLowerCaseIdentifiers() throws SQLException { return false; }
    public boolean storesMixedCaseIdentifiers() throws SQLException { return true; }
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { return false; }
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { return false; }
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { return false; }
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { return true; }
    public boolean supportsAlterTableWithAddColumn() throws SQLException { return false; }
    public boolean supportsAlterTableWithDropColumn() throws SQLException { return false; }
    public boolean supportsColumnAliasing() throws SQLException { return true; }
    public boolean nullPlusNonNullIsNull() throws SQLException { return true; }
    public boolean supportsConvert() throws SQLException { return true; }
    public boolean supportsConvert(int fromType, int toType) throws SQLException { return true; }
    public boolean supportsTableCorrelationNames() throws SQLException { return true; }
    public boolean supportsDifferentTableCorrelationNames() throws SQLException { return false; }
    public boolean supportsExpressionsInOrderBy() throws SQLException { return true; }
    public boolean supportsOrderByUnrelated() throws SQLException { return true; }
    public boolean supportsGroupBy() throws SQLException { return true; }
    public boolean supportsGroupByUnrelated() throws SQLException { return true; }
    public boolean supportsGroupByBeyondSelect() throws SQLException { return true; }
    public boolean supportsLikeEscapeClause() throws SQLException { return true; }
    public boolean supportsMultipleResultSets() throws SQLException { return true; }
    public boolean supportsMultipleTransactions() throws SQLException { return true; }
    public boolean supportsNonNullableColumns() throws SQLException { return true; }
    public boolean supportsMinimumSQLGrammar() throws SQLException { return true; }
    public boolean supportsCoreSQLGrammar() throws SQLException { return true; }
    public boolean supportsExtendedSQLGrammar() throws SQLException { return false; }
    public boolean supportsANSI92EntryLevelSQL() throws SQLException { return true; }
    public boolean supportsANSI92IntermediateSQL() throws SQLException { return false; }
    public boolean supportsANSI92FullSQL() throws SQLException { return false; }
    public boolean supportsIntegrityEnhancementFacility() throws SQLException { return false; }
    public boolean supportsOuterJoins() throws SQLException { return true; }
    public boolean supportsFullOuterJoins() throws SQLException { return true; }
    public boolean supportsLimitedOuterJoins() throws SQLException { return true; }
    public boolean supportsSchemasInDataManipulation() throws SQLException { return true; }
    public boolean supportsSchemasInProcedureCalls() throws SQLException { return false; }
    public boolean supportsSchemasInTableDefinitions() throws SQLException { return true; }
    public boolean supportsSchemasInIndexDefinitions() throws SQLException { return true; }
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { return false; }
    public boolean supportsCatalogsInDataManipulation() throws SQLException { return true; }
    public boolean supportsCatalogsInProcedureCalls() throws SQLException { return false; }
    public boolean supportsCatalogsInTableDefinitions() throws SQLException { return true; }
    public boolean supportsCatalogsInIndexDefinitions() throws SQLException { return true; }
    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { return false; }
    public boolean supportsPositionedDelete() throws SQLException { return false; }
    public boolean supportsPositionedUpdate() throws SQLException { return false; }
    public boolean supportsSelectForUpdate() throws SQLException { return false; }
    public boolean supportsStoredProcedures() throws SQLException { return false; }
    public boolean supportsSubqueriesInComparisons() throws SQLException { return true; }
    public boolean supportsSubqueriesInExists() throws SQLException { return true; }
    public boolean supportsSubqueriesInIns() throws SQLException { return true; }
    public boolean supportsSubqueriesInQuantifieds() throws SQLException { return true; }
    public boolean supportsCorrelatedSubqueries() throws SQLException { return true; }
    public boolean supportsUnion() throws SQLException { return true; }
    public boolean supportsUnionAll() throws SQLException { return true; }
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException { return true; }
    public boolean supportsOpenCursorsAcrossRollback() throws SQLException { return true; }
    public boolean supportsOpenStatementsAcrossCommit() throws SQLException { return true; }
    public boolean supportsOpenStatementsAcrossRollback() throws SQLException { return true; }
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { return false; }
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { return false; }
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException { return true; }
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException { return true; }
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException { return false; }
    public boolean ownUpdatesAreVisible(int type) throws SQLException { return true; }
    public boolean ownDeletesAreVisible(int type) throws SQLException { return true; }
    public boolean ownInsertsAreVisible(int type) throws SQLException { return true; }
    public boolean othersUpdatesAreVisible(int type) throws SQLException { return false; }
    public boolean othersDeletesAreVisible(int type) throws SQLException { return false; }
    public boolean othersInsertsAreVisible(int type) throws SQLException { return false; }
    public boolean updatesAreDetected(int type) throws SQLException { return false; }
    public boolean deletesAreDetected(int type) throws SQLException { return false; }
    public boolean insertsAreDetected(int type) throws SQLException { return false; }
    public boolean supportsBatchUpdates() throws SQLException { return true; }
    public boolean supportsSavepoints() throws SQLException { return false; }
    public boolean supportsNamedParameters() throws SQLException { return false; }
    public boolean supportsMultipleOpenResults() throws SQLException { return false; }
    public boolean supportsGetGeneratedKeys() throws SQLException { return false; }
    public boolean locatorsUpdateCopy() throws SQLException { return true; }
    public boolean supportsStatementPooling() throws SQLException { return false; }
    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { return false; }
    public boolean autoCommitFailureClosesAllResultSets() throws SQLException { return false; }
    public boolean generatedKeyAlwaysReturned() throws SQLException { return false; }

    /** 0: no limit or not known. */
    public int getMaxBinaryLiteralLength() throws SQLException { return 0; }
    public int getMaxCharLiteralLength() throws SQLException { return 0; }
    public int getMaxColumnNameLength() throws SQLException { return 0; }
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
    public int getMaxStatementLength() throws SQLException { return 0; }
    public int getMaxStatements() throws SQLException { return 0; }
    public int getMaxTableNameLength() throws SQLException { return 0; }
    public int getMaxTablesInSelect() throws SQLException { return 0; }
    public int getMaxUserNameLength() throws SQLException { return 0; }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw SQLState.SQLException("Not a wrapper for " + iface.getName(), 0);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
