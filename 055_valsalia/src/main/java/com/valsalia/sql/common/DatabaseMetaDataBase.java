package com.valsalia.sql.common;

import com.valsalia.bytes.StringUtil;
import com.valsalia.global.ObjectArrayList;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * DatabaseMetaData of the drivers. The rows of each catalog query come from rows(code, arguments),
 * with the request codes and argument arrays that a remote server's connection calls take; the
 * rows are padded to the JDBC columns of the query. The other answers are the drivers' own.
 */
public abstract class DatabaseMetaDataBase implements java.sql.DatabaseMetaData {
    protected final Connection connection;
    protected final String charSet;

    private static final String PROCEDURES_COLUMNS = "PROCEDURE_CAT:V PROCEDURE_SCHEM:V PROCEDURE_NAME:V R1:V R2:V R3:V REMARKS:V PROCEDURE_TYPE:H";
    private static final String PROCEDURE_COLUMNS_COLUMNS = "PROCEDURE_CAT:V PROCEDURE_SCHEM:V PROCEDURE_NAME:V COLUMN_NAME:V COLUMN_TYPE:H DATA_TYPE:I TYPE_NAME:V PRECISION:I LENGTH:I SCALE:H RADIX:H NULLABLE:H REMARKS:V";
    private static final String TABLES_COLUMNS = "TABLE_CAT:V TABLE_SCHEM:V TABLE_NAME:V TABLE_TYPE:V REMARKS:V TYPE_CAT:V TYPE_SCHEM:V TYPE_NAME:V SELF_REFERENCING_COL_NAME:V REF_GENERATION:V";
    private static final String SCHEMAS_COLUMNS = "TABLE_SCHEM:V TABLE_CATALOG:V";
    private static final String CATALOGS_COLUMNS = "TABLE_CAT:V";
    private static final String TABLE_TYPES_COLUMNS = "TABLE_TYPE:V";
    private static final String COLUMNS_COLUMNS = "TABLE_CAT:V TABLE_SCHEM:V TABLE_NAME:V COLUMN_NAME:V DATA_TYPE:I TYPE_NAME:V COLUMN_SIZE:I BUFFER_LENGTH:I DECIMAL_DIGITS:I NUM_PREC_RADIX:I NULLABLE:I REMARKS:V COLUMN_DEF:V SQL_DATA_TYPE:I SQL_DATETIME_SUB:I CHAR_OCTET_LENGTH:I ORDINAL_POSITION:I IS_NULLABLE:V";
    private static final String COLUMN_PRIVILEGES_COLUMNS = "TABLE_CAT:V TABLE_SCHEM:V TABLE_NAME:V COLUMN_NAME:V GRANTOR:V GRANTEE:V PRIVILEGE:V IS_GRANTABLE:V";
    private static final String TABLE_PRIVILEGES_COLUMNS = "TABLE_CAT:V TABLE_SCHEM:V TABLE_NAME:V GRANTOR:V GRANTEE:V PRIVILEGE:V IS_GRANTABLE:V";
    private static final String BEST_ROW_IDENTIFIER_COLUMNS = "SCOPE:H COLUMN_NAME:V DATA_TYPE:I TYPE_NAME:V COLUMN_SIZE:I BUFFER_LENGTH:I DECIMAL_DIGITS:H PSEUDO_COLUMN:H";
    private static final String VERSION_COLUMNS_COLUMNS = "SCOPE:H COLUMN_NAME:V DATA_TYPE:I TYPE_NAME:V COLUMN_SIZE:I BUFFER_LENGTH:I DECIMAL_DIGITS:H PSEUDO_COLUMN:H";
    private static final String PRIMARY_KEYS_COLUMNS = "TABLE_CAT:V TABLE_SCHEM:V TABLE_NAME:V COLUMN_NAME:V KEY_SEQ:H PK_NAME:V";
    private static final String IMPORTED_KEYS_COLUMNS = "PKTABLE_CAT:V PKTABLE_SCHEM:V PKTABLE_NAME:V PKCOLUMN_NAME:V FKTABLE_CAT:V FKTABLE_SCHEM:V FKTABLE_NAME:V FKCOLUMN_NAME:V KEY_SEQ:H UPDATE_RULE:H DELETE_RULE:H FK_NAME:V PK_NAME:V DEFERRABILITY:H";
    private static final String EXPORTED_KEYS_COLUMNS = "PKTABLE_CAT:V PKTABLE_SCHEM:V PKTABLE_NAME:V PKCOLUMN_NAME:V FKTABLE_CAT:V FKTABLE_SCHEM:V FKTABLE_NAME:V FKCOLUMN_NAME:V KEY_SEQ:H UPDATE_RULE:H DELETE_RULE:H FK_NAME:V PK_NAME:V DEFERRABILITY:H";
    private static final String CROSS_REFERENCE_COLUMNS = "PKTABLE_CAT:V PKTABLE_SCHEM:V PKTABLE_NAME:V PKCOLUMN_NAME:V FKTABLE_CAT:V FKTABLE_SCHEM:V FKTABLE_NAME:V FKCOLUMN_NAME:V KEY_SEQ:H UPDATE_RULE:H DELETE_RULE:H FK_NAME:V PK_NAME:V DEFERRABILITY:H";
    private static final String TYPE_INFO_COLUMNS = "TYPE_NAME:V DATA_TYPE:I PRECISION:I LITERAL_PREFIX:V LITERAL_SUFFIX:V CREATE_PARAMS:V NULLABLE:H CASE_SENSITIVE:B SEARCHABLE:H UNSIGNED_ATTRIBUTE:B FIXED_PREC_SCALE:B AUTO_INCREMENT:B LOCAL_TYPE_NAME:V MINIMUM_SCALE:H MAXIMUM_SCALE:H SQL_DATA_TYPE:I SQL_DATETIME_SUB:I NUM_PREC_RADIX:I";
    private static final String INDEX_INFO_COLUMNS = "TABLE_CAT:V TABLE_SCHEM:V TABLE_NAME:V NON_UNIQUE:B INDEX_QUALIFIER:V INDEX_NAME:V TYPE:H ORDINAL_POSITION:H COLUMN_NAME:V ASC_OR_DESC:V CARDINALITY:I PAGES:I FILTER_CONDITION:V";
    private static final String U_D_TS_COLUMNS = "TYPE_CAT:V TYPE_SCHEM:V TYPE_NAME:V CLASS_NAME:V DATA_TYPE:I REMARKS:V BASE_TYPE:H";
    private static final String SUPER_TYPES_COLUMNS = "TYPE_CAT:V TYPE_SCHEM:V TYPE_NAME:V SUPERTYPE_CAT:V SUPERTYPE_SCHEM:V SUPERTYPE_NAME:V";
    private static final String SUPER_TABLES_COLUMNS = "TABLE_CAT:V TABLE_SCHEM:V TABLE_NAME:V SUPERTABLE_NAME:V";
    private static final String ATTRIBUTES_COLUMNS = "TYPE_CAT:V TYPE_SCHEM:V TYPE_NAME:V ATTR_NAME:V DATA_TYPE:I ATTR_TYPE_NAME:V ATTR_SIZE:I DECIMAL_DIGITS:I NUM_PREC_RADIX:I NULLABLE:I REMARKS:V ATTR_DEF:V SQL_DATA_TYPE:I SQL_DATETIME_SUB:I CHAR_OCTET_LENGTH:I ORDINAL_POSITION:I IS_NULLABLE:V SCOPE_CATALOG:V SCOPE_SCHEMA:V SCOPE_TABLE:V SOURCE_DATA_TYPE:H";

    protected DatabaseMetaDataBase(Connection connection, String charSet) {
        this.connection = connection;
        this.charSet = charSet;
    }

    /** The rows (Object[] each) of the catalog query with the given request code. */
    protected abstract ObjectArrayList rows(int code, Object[] arguments) throws SQLException;

    /** The driver's description, such as "HXTT DBF JDBC Driver". */
    protected abstract String productName() throws SQLException;

    private ResultSet resultSet(String columnText, ObjectArrayList rows) {
        String[] names = columnText.split(" ");
        QualifiedName[] columns = new QualifiedName[names.length];
        for (int i = 0; i < names.length; i++) {
            String[] nt = names[i].split(":");
            int type = nt[1].equals("V") ? java.sql.Types.VARCHAR : nt[1].equals("I") ? java.sql.Types.INTEGER
                    : nt[1].equals("H") ? java.sql.Types.SMALLINT : java.sql.Types.BOOLEAN;
            columns[i] = new QualifiedName(null, i, nt[0], type, java.sql.ResultSetMetaData.columnNullable,
                    type == java.sql.Types.VARCHAR ? 128 : 11, type == java.sql.Types.VARCHAR ? 128 : 10, 0, charSet);
        }
        ObjectArrayList padded = new ObjectArrayList(rows == null ? 0 : rows.size());
        for (int r = 0; rows != null && r < rows.size(); r++) {
            Object[] row = (Object[]) rows.get(r);
            Object[] full = new Object[names.length];
            System.arraycopy(row, 0, full, 0, Math.min(row.length, full.length));
            padded.add(full);
        }
        return new JdbcResultSet(columns, padded, 0, charSet);
    }

    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
        return resultSet(PROCEDURES_COLUMNS, new ObjectArrayList(0));
    }

    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
        return resultSet(PROCEDURE_COLUMNS_COLUMNS, new ObjectArrayList(0));
    }

    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
        return resultSet(TABLES_COLUMNS, rows(8208, new Object[] {catalog, schemaPattern, tableNamePattern, types, null}));
    }

    public ResultSet getSchemas() throws SQLException {
        return resultSet(SCHEMAS_COLUMNS, rows(8212, null));
    }

    public ResultSet getCatalogs() throws SQLException {
        return resultSet(CATALOGS_COLUMNS, rows(8211, null));
    }

    public ResultSet getTableTypes() throws SQLException {
        return resultSet(TABLE_TYPES_COLUMNS, rows(8213, null));
    }

    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        return resultSet(COLUMNS_COLUMNS, rows(8209, new Object[] {catalog, schemaPattern, tableNamePattern, columnNamePattern}));
    }

    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
        return resultSet(COLUMN_PRIVILEGES_COLUMNS, rows(8210, new Object[] {catalog, schema, table, columnNamePattern}));
    }

    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        return resultSet(TABLE_PRIVILEGES_COLUMNS, rows(8216, new Object[] {catalog, schemaPattern, tableNamePattern}));
    }

    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
        return resultSet(BEST_ROW_IDENTIFIER_COLUMNS, rows(8217, new Object[] {catalog, schema, table, new int[] {scope}, new boolean[] {nullable}}));
    }

    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
        return resultSet(VERSION_COLUMNS_COLUMNS, rows(8224, new Object[] {catalog, schema, table}));
    }

    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
        return resultSet(PRIMARY_KEYS_COLUMNS, rows(8225, new Object[] {catalog, schema, table}));
    }

    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
        return resultSet(IMPORTED_KEYS_COLUMNS, rows(8226, new Object[] {catalog, schema, table}));
    }

    public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
        return resultSet(EXPORTED_KEYS_COLUMNS, rows(8227, new Object[] {catalog, schema, table}));
    }

    public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
        return resultSet(CROSS_REFERENCE_COLUMNS, rows(8228, new Object[] {parentCatalog, parentSchema, parentTable, null, foreignCatalog, foreignSchema, foreignTable}));
    }

    public ResultSet getTypeInfo() throws SQLException {
        return resultSet(TYPE_INFO_COLUMNS, rows(8214, null));
    }

    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
        return resultSet(INDEX_INFO_COLUMNS, rows(8215, new Object[] {catalog, schema, table, new boolean[] {unique, approximate}}));
    }

    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
        return resultSet(U_D_TS_COLUMNS, rows(8229, new Object[] {catalog, schemaPattern, typeNamePattern, types}));
    }

    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
        return resultSet(SUPER_TYPES_COLUMNS, rows(8230, new Object[] {catalog, schemaPattern, typeNamePattern}));
    }

    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        return resultSet(SUPER_TABLES_COLUMNS, new ObjectArrayList(0));
    }

    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
        return resultSet(ATTRIBUTES_COLUMNS, rows(8231, new Object[] {catalog, schemaPattern, typeNamePattern, attributeNamePattern}));
    }

    public boolean allProceduresAreCallable() throws SQLException {
        return true;
    }

    public boolean allTablesAreSelectable() throws SQLException {
        return true;
    }

    public String getURL() throws SQLException {
        return null;
    }

    public String getUserName() throws SQLException {
        return null;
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

    public String getDatabaseProductName() throws SQLException {
        return productName();
    }

    public String getDatabaseProductVersion() throws SQLException {
        return "3.0";
    }

    public String getDriverName() throws SQLException {
        return productName();
    }

    public String getDriverVersion() throws SQLException {
        return "3.0";
    }

    public int getDriverMajorVersion() {
        return 3;
    }

    public int getDriverMinorVersion() {
        return 0;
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
        return true;
    }

    public boolean storesLowerCaseIdentifiers() throws SQLException {
        return false;
    }

    public boolean storesMixedCaseIdentifiers() throws SQLException {
        return false;
    }

    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
        return true;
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

    public String getIdentifierQuoteString() throws SQLException {
        return "\"";
    }

    public String getSQLKeywords() throws SQLException {
        return "";
    }

    public String getNumericFunctions() throws SQLException {
        return "ABS,CEILING,FLOOR,MOD,ROUND,SIGN,SQRT";
    }

    public String getStringFunctions() throws SQLException {
        return "CONCAT,LEFT,LENGTH,LOWER,LTRIM,REPLACE,RIGHT,RTRIM,SUBSTRING,UPPER";
    }

    public String getSystemFunctions() throws SQLException {
        return "IFNULL,USER";
    }

    public String getTimeDateFunctions() throws SQLException {
        return "CURDATE,CURTIME,DAYOFMONTH,MONTH,NOW,YEAR";
    }

    public String getSearchStringEscape() throws SQLException {
        return "\\";
    }

    public String getExtraNameCharacters() throws SQLException {
        return "";
    }

    public boolean supportsAlterTableWithAddColumn() throws SQLException {
        return true;
    }

    public boolean supportsAlterTableWithDropColumn() throws SQLException {
        return true;
    }

    public boolean supportsColumnAliasing() throws SQLException {
        return true;
    }

    public boolean nullPlusNonNullIsNull() throws SQLException {
        return true;
    }

    public boolean supportsConvert() throws SQLException {
        return true;
    }

    public boolean supportsConvert(int fromType, int toType) throws SQLException {
        return true;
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
        return true;
    }

    public boolean supportsMultipleTransactions() throws SQLException {
        return true;
    }

    public boolean supportsNonNullableColumns() throws SQLException {
        return true;
    }

    public boolean supportsMinimumSQLGrammar() throws SQLException {
        return true;
    }

    public boolean supportsCoreSQLGrammar() throws SQLException {
        return true;
    }

    public boolean supportsExtendedSQLGrammar() throws SQLException {
        return false;
    }

    public boolean supportsANSI92EntryLevelSQL() throws SQLException {
        return true;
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
        return true;
    }

    public boolean supportsLimitedOuterJoins() throws SQLException {
        return true;
    }

    public String getSchemaTerm() throws SQLException {
        return "directory";
    }

    public String getProcedureTerm() throws SQLException {
        return "procedure";
    }

    public String getCatalogTerm() throws SQLException {
        return "catalog";
    }

    public boolean isCatalogAtStart() throws SQLException {
        return true;
    }

    public String getCatalogSeparator() throws SQLException {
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
        return true;
    }

    public boolean supportsPositionedUpdate() throws SQLException {
        return true;
    }

    public boolean supportsSelectForUpdate() throws SQLException {
        return true;
    }

    public boolean supportsStoredProcedures() throws SQLException {
        return true;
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

    public int getMaxBinaryLiteralLength() throws SQLException {
        return 0;
    }

    public int getMaxCharLiteralLength() throws SQLException {
        return 254;
    }

    public int getMaxColumnNameLength() throws SQLException {
        return 128;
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
        return true;
    }

    public int getMaxStatementLength() throws SQLException {
        return 0;
    }

    public int getMaxStatements() throws SQLException {
        return 0;
    }

    public int getMaxTableNameLength() throws SQLException {
        return 128;
    }

    public int getMaxTablesInSelect() throws SQLException {
        return 0;
    }

    public int getMaxUserNameLength() throws SQLException {
        return 0;
    }

    public int getDefaultTransactionIsolation() throws SQLException {
        return java.sql.Connection.TRANSACTION_READ_COMMITTED;
    }

    public boolean supportsTransactions() throws SQLException {
        return true;
    }

    public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
        return level != java.sql.Connection.TRANSACTION_NONE;
    }

    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
        return false;
    }

    public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
        return true;
    }

    public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
        return false;
    }

    public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
        return false;
    }

    public boolean supportsResultSetType(int type) throws SQLException {
        return true;
    }

    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
        return true;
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
        return true;
    }

    public boolean supportsResultSetHoldability(int holdability) throws SQLException {
        return holdability == java.sql.ResultSet.HOLD_CURSORS_OVER_COMMIT;
    }

    public int getResultSetHoldability() throws SQLException {
        return java.sql.ResultSet.HOLD_CURSORS_OVER_COMMIT;
    }

    public int getDatabaseMajorVersion() throws SQLException {
        return 3;
    }

    public int getDatabaseMinorVersion() throws SQLException {
        return 0;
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
        return true;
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

    public Connection getConnection() {
        return connection;
    }

    public java.sql.RowIdLifetime getRowIdLifetime() {
        return java.sql.RowIdLifetime.ROWID_UNSUPPORTED;
    }

    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
        ObjectArrayList all = rows(8212, null);
        ObjectArrayList rows = new ObjectArrayList(all.size());
        for (int i = 0; i < all.size(); i++) {
            Object[] row = (Object[]) all.get(i);
            // A catalog of "" asks for the schemas without one; the schema is matched as getTables
            // matches it (null, "" or "%" takes all, else a case-insensitive LIKE).
            Object rowCatalog = row.length > 1 && row[1] != null ? row[1] : "";
            if ((catalog == null || catalog.equals(rowCatalog))
                    && (schemaPattern == null || schemaPattern.length() == 0 || schemaPattern.equals("%")
                    || StringUtil.matchLike(String.valueOf(row[0]).toUpperCase(), schemaPattern.toUpperCase())))
                rows.add(row);
        }
        return resultSet(SCHEMAS_COLUMNS, rows);
    }

    public ResultSet getClientInfoProperties() throws SQLException {
        return resultSet("NAME:V MAX_LEN:I DEFAULT_VALUE:V DESCRIPTION:V", new ObjectArrayList(0));
    }

    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
        return resultSet("FUNCTION_CAT:V FUNCTION_SCHEM:V FUNCTION_NAME:V REMARKS:V FUNCTION_TYPE:H SPECIFIC_NAME:V", new ObjectArrayList(0));
    }

    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern)
            throws SQLException {
        return resultSet("FUNCTION_CAT:V FUNCTION_SCHEM:V FUNCTION_NAME:V COLUMN_NAME:V COLUMN_TYPE:H DATA_TYPE:I TYPE_NAME:V PRECISION:I LENGTH:I SCALE:H RADIX:H NULLABLE:H REMARKS:V CHAR_OCTET_LENGTH:I ORDINAL_POSITION:I IS_NULLABLE:V SPECIFIC_NAME:V", new ObjectArrayList(0));
    }

    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
            throws SQLException {
        return resultSet("TABLE_CAT:V TABLE_SCHEM:V TABLE_NAME:V COLUMN_NAME:V DATA_TYPE:I COLUMN_SIZE:I DECIMAL_DIGITS:I NUM_PREC_RADIX:I COLUMN_USAGE:V REMARKS:V CHAR_OCTET_LENGTH:I IS_NULLABLE:V", new ObjectArrayList(0));
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this))
            return iface.cast(this);
        throw new SQLException("Not a wrapper for " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) {
        return iface.isInstance(this);
    }
}
