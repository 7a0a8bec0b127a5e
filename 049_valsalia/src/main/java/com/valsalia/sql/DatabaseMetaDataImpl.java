package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.sql.common.ColumnDef;
import com.valsalia.sql.common.MemoryResultSet;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The DatabaseMetaData BaseConnection.getMetaData makes: each catalog query is the connection's
 * rows of that kind (the lists it answers the remote calls with, as CallInterface reads them:
 * getProcedureList for the tables, getColumnList for the columns, getIndexList for the column
 * privileges, and the lists of the same name) under the columns java.sql gives the query, a row
 * shorter than those columns padded with nulls; the capabilities are what the engine holds:
 * transactions at the five isolation levels, savepoints, batches, scrollable and updatable result
 * sets, no stored procedures. Written from BaseConnection.
 */
public class DatabaseMetaDataImpl implements DatabaseMetaData {
    private final BaseConnection connection;
    private final String encoding;

    public DatabaseMetaDataImpl(BaseConnection connection, String encoding) {
        this.connection = connection;
        this.encoding = encoding;
    }

    /** The rows under the columns spec names, "NAME" text or "NAME/I", "/H", "/B" for INTEGER, SMALLINT, BOOLEAN. */
    private ResultSet rows(ObjectList rows, String spec) {
        String[] names = spec.split(",");
        ColumnDef[] columns = new ColumnDef[names.length];
        for (int i = 0; i < names.length; i++) {
            String[] p = names[i].split("/");
            int type = p.length == 1 ? Types.VARCHAR : p[1].equals("I") ? Types.INTEGER : p[1].equals("H") ? Types.SMALLINT : Types.BOOLEAN;
            columns[i] = new ColumnDef(null, i, p[0], type, DatabaseMetaData.columnNullable, type == Types.VARCHAR ? 128 : 11, 0, 0, encoding);
        }
        ObjectList padded = new ObjectList(rows == null ? 0 : rows.size());
        for (int i = 0; rows != null && i < rows.size(); i++) {
            Object[] row = (Object[]) rows.get(i);
            padded.add((Object) (row.length < names.length ? java.util.Arrays.copyOf(row, names.length) : row));
        }
        return new MemoryResultSet(columns, padded, encoding);
    }

    private static final String TABLES = "TABLE_CAT,TABLE_SCHEM,TABLE_NAME";
    private static final String KEYS = "PKTABLE_CAT,PKTABLE_SCHEM,PKTABLE_NAME,PKCOLUMN_NAME,FKTABLE_CAT,FKTABLE_SCHEM,"
            + "FKTABLE_NAME,FKCOLUMN_NAME,KEY_SEQ/H,UPDATE_RULE/H,DELETE_RULE/H,FK_NAME,PK_NAME,DEFERRABILITY/H";
    private static final String ROW_ID = "SCOPE/H,COLUMN_NAME,DATA_TYPE/I,TYPE_NAME,COLUMN_SIZE/I,BUFFER_LENGTH/I,DECIMAL_DIGITS/H,PSEUDO_COLUMN/H";

    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
        return rows(connection.getProcedureList(catalog, schemaPattern, tableNamePattern, types, connection.getCatalog()),
                TABLES + ",TABLE_TYPE,REMARKS,TYPE_CAT,TYPE_SCHEM,TYPE_NAME,SELF_REFERENCING_COL_NAME,REF_GENERATION");
    }

    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        return rows(connection.getColumnList(catalog, schemaPattern, tableNamePattern, columnNamePattern), TABLES
                + ",COLUMN_NAME,DATA_TYPE/I,TYPE_NAME,COLUMN_SIZE/I,BUFFER_LENGTH/I,DECIMAL_DIGITS/I,NUM_PREC_RADIX/I,NULLABLE/I,"
                + "REMARKS,COLUMN_DEF,SQL_DATA_TYPE/I,SQL_DATETIME_SUB/I,CHAR_OCTET_LENGTH/I,ORDINAL_POSITION/I,IS_NULLABLE,"
                + "SCOPE_CATALOG,SCOPE_SCHEMA,SCOPE_TABLE,SOURCE_DATA_TYPE/H,IS_AUTOINCREMENT,IS_GENERATEDCOLUMN");
    }

    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
        return rows(connection.getIndexList(catalog, schema, table, columnNamePattern), TABLES + ",COLUMN_NAME,GRANTOR,GRANTEE,PRIVILEGE,IS_GRANTABLE");
    }

    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        return rows(connection.getTablePrivileges(catalog, schemaPattern, tableNamePattern), TABLES + ",GRANTOR,GRANTEE,PRIVILEGE,IS_GRANTABLE");
    }

    public ResultSet getSchemas() throws SQLException {
        return getSchemas(null, null);
    }

    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
        return rows(connection.getCatalogList(catalog, schemaPattern), "TABLE_SCHEM,TABLE_CATALOG");
    }

    public ResultSet getCatalogs() throws SQLException {
        return rows(connection.getCatalogs(), "TABLE_CAT");
    }

    public ResultSet getTableTypes() throws SQLException {
        return rows(connection.getTableTypes(), "TABLE_TYPE");
    }

    public ResultSet getTypeInfo() throws SQLException {
        return rows(connection.getTypeInfo(), "TYPE_NAME,DATA_TYPE/I,PRECISION/I,LITERAL_PREFIX,LITERAL_SUFFIX,CREATE_PARAMS,NULLABLE/H,"
                + "CASE_SENSITIVE/B,SEARCHABLE/H,UNSIGNED_ATTRIBUTE/B,FIXED_PREC_SCALE/B,AUTO_INCREMENT/B,LOCAL_TYPE_NAME,"
                + "MINIMUM_SCALE/H,MAXIMUM_SCALE/H,SQL_DATA_TYPE/I,SQL_DATETIME_SUB/I,NUM_PREC_RADIX/I");
    }

    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
        return rows(connection.getIndexInfo(catalog, schema, table, unique, approximate), TABLES
                + ",NON_UNIQUE/B,INDEX_QUALIFIER,INDEX_NAME,TYPE/H,ORDINAL_POSITION/H,COLUMN_NAME,ASC_OR_DESC,CARDINALITY/I,PAGES/I,FILTER_CONDITION");
    }

    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
        return rows(connection.getPrimaryKeys(catalog, schema, table), TABLES + ",COLUMN_NAME,KEY_SEQ/H,PK_NAME");
    }

    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
        return rows(connection.getBestRowIdentifier(catalog, schema, table, scope, nullable), ROW_ID);
    }

    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
        return rows(connection.getVersionColumns(catalog, schema, table, new int[1]), ROW_ID);
    }

    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
        return rows(connection.getImportedKeys(catalog, schema, table), KEYS);
    }

    public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
        return rows(connection.getExportedKeys(catalog, schema, table), KEYS);
    }

    public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog,
            String foreignSchema, String foreignTable) throws SQLException {
        return rows(connection.getCrossReference(parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable), KEYS);
    }

    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
        return rows(connection.getUdts(catalog, schemaPattern, typeNamePattern), "TYPE_CAT,TYPE_SCHEM,TYPE_NAME,CLASS_NAME,DATA_TYPE/I,REMARKS,BASE_TYPE/H");
    }

    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        return rows(connection.getSuperTables(catalog, schemaPattern, tableNamePattern, null), TABLES + ",SUPERTABLE_NAME");
    }

    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
        return rows(null, "TYPE_CAT,TYPE_SCHEM,TYPE_NAME,SUPERTYPE_CAT,SUPERTYPE_SCHEM,SUPERTYPE_NAME");
    }

    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
        return rows(null, "TYPE_CAT,TYPE_SCHEM,TYPE_NAME,ATTR_NAME,DATA_TYPE/I,ATTR_TYPE_NAME,ATTR_SIZE/I,DECIMAL_DIGITS/I,NUM_PREC_RADIX/I,"
                + "NULLABLE/I,REMARKS,ATTR_DEF,SQL_DATA_TYPE/I,SQL_DATETIME_SUB/I,CHAR_OCTET_LENGTH/I,ORDINAL_POSITION/I,IS_NULLABLE,"
                + "SCOPE_CATALOG,SCOPE_SCHEMA,SCOPE_TABLE,SOURCE_DATA_TYPE/H");
    }

    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
        return rows(null, "PROCEDURE_CAT,PROCEDURE_SCHEM,PROCEDURE_NAME,RESERVED1,RESERVED2,RESERVED3,REMARKS,PROCEDURE_TYPE/H,SPECIFIC_NAME");
    }

    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
        return rows(null, "PROCEDURE_CAT,PROCEDURE_SCHEM,PROCEDURE_NAME,COLUMN_NAME,COLUMN_TYPE/H,DATA_TYPE/I,TYPE_NAME,PRECISION/I,LENGTH/I,"
                + "SCALE/H,RADIX/H,NULLABLE/H,REMARKS,COLUMN_DEF,SQL_DATA_TYPE/I,SQL_DATETIME_SUB/I,CHAR_OCTET_LENGTH/I,ORDINAL_POSITION/I,"
                + "IS_NULLABLE,SPECIFIC_NAME");
    }

    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
        return rows(null, "FUNCTION_CAT,FUNCTION_SCHEM,FUNCTION_NAME,REMARKS,FUNCTION_TYPE/H,SPECIFIC_NAME");
    }

    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
        return rows(null, "FUNCTION_CAT,FUNCTION_SCHEM,FUNCTION_NAME,COLUMN_NAME,COLUMN_TYPE/H,DATA_TYPE/I,TYPE_NAME,PRECISION/I,LENGTH/I,"
                + "SCALE/H,RADIX/H,NULLABLE/H,REMARKS,CHAR_OCTET_LENGTH/I,ORDINAL_POSITION/I,IS_NULLABLE,SPECIFIC_NAME");
    }

    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        return rows(null, TABLES + ",COLUMN_NAME,DATA_TYPE/I,COLUMN_SIZE/I,DECIMAL_DIGITS/I,NUM_PREC_RADIX/I,COLUMN_USAGE,REMARKS,"
                + "CHAR_OCTET_LENGTH/I,IS_NULLABLE");
    }

    public ResultSet getClientInfoProperties() throws SQLException {
        return rows(null, "NAME,MAX_LEN/I,DEFAULT_VALUE,DESCRIPTION");
    }

    public Connection getConnection() throws SQLException { return connection; }
    public String getURL() throws SQLException { return null; }
    public String getUserName() throws SQLException { return null; }
    public boolean isReadOnly() throws SQLException { return connection.isReadOnly(); }
    public String getDatabaseProductName() throws SQLException { return connection.getProductName(); }
    public String getDatabaseProductVersion() throws SQLException { return getDriverVersion(); }
    public String getDriverName() throws SQLException { return connection.getDriverName(); }
    public String getDriverVersion() throws SQLException { return getDriverMajorVersion() + "." + getDriverMinorVersion(); }
    public int getDriverMajorVersion() { return 4; }
    public int getDriverMinorVersion() { return 2; }
    public int getDatabaseMajorVersion() throws SQLException { return 4; }
    public int getDatabaseMinorVersion() throws SQLException { return 2; }
    public int getJDBCMajorVersion() throws SQLException { return 4; }
    public int getJDBCMinorVersion() throws SQLException { return 0; }

    public boolean allProceduresAreCallable() throws SQLException { return false; }
    public boolean allTablesAreSelectable() throws SQLException { return true; }
    public boolean nullsAreSortedHigh() throws SQLException { return false; }
    public boolean nullsAreSortedLow() throws SQLException { return true; }
    public boolean nullsAreSortedAtStart() throws SQLException { return false; }
    public boolean nullsAreSortedAtEnd() throws SQLException { return false; }
    public boolean usesLocalFiles() throws SQLException { return true; }
    public boolean usesLocalFilePerTable() throws SQLException { return true; }
    public boolean supportsMixedCaseIdentifiers() throws SQLException { return false; }
    public boolean storesUpperCaseIdentifiers() throws SQLException { return false; }
    public boolean storesLowerCaseIdentifiers() throws SQLException { return false; }
    public boolean storesMixedCaseIdentifiers() throws SQLException { return true; }
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { return false; }
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { return false; }
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { return false; }
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { return true; }
    public String getIdentifierQuoteString() throws SQLException { return "\""; }
    public String getSQLKeywords() throws SQLException { return ""; }
    public String getNumericFunctions() throws SQLException { return "ABS,ACOS,ASIN,ATAN,ATAN2,CEILING,COS,COT,DEGREES,EXP,FLOOR,LOG,LOG10,MOD,PI,POWER,RADIANS,RAND,ROUND,SIGN,SIN,SQRT,TAN,TRUNCATE"; }
    public String getStringFunctions() throws SQLException { return "ASCII,CHAR,CONCAT,LEFT,LENGTH,LOCATE,LOWER,LPAD,LTRIM,POSITION,REPEAT,REPLACE,REVERSE,RIGHT,RPAD,RTRIM,SPACE,SUBSTRING,TRIM,UPPER"; }
    public String getSystemFunctions() throws SQLException { return "IFNULL,COALESCE,NULLIF"; }
    public String getTimeDateFunctions() throws SQLException { return "CURDATE,CURTIME,DAYOFMONTH,DAYOFWEEK,DAYOFYEAR,HOUR,MINUTE,MONTH,NOW,QUARTER,SECOND,WEEK,YEAR"; }
    public String getSearchStringEscape() throws SQLException { return "\\"; }
    public String getExtraNameCharacters() throws SQLException { return ""; }
    public boolean supportsAlterTableWithAddColumn() throws SQLException { return true; }
    public boolean supportsAlterTableWithDropColumn() throws SQLException { return true; }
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
    public String getSchemaTerm() throws SQLException { return "schema"; }
    public String getProcedureTerm() throws SQLException { return "procedure"; }
    public String getCatalogTerm() throws SQLException { return "catalog"; }
    public boolean isCatalogAtStart() throws SQLException { return true; }
    public String getCatalogSeparator() throws SQLException { return "."; }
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
    public boolean supportsPositionedDelete() throws SQLException { return true; }
    public boolean supportsPositionedUpdate() throws SQLException { return true; }
    public boolean supportsSelectForUpdate() throws SQLException { return true; }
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
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { return false; }
    public int getMaxStatementLength() throws SQLException { return 0; }
    public int getMaxStatements() throws SQLException { return 0; }
    public int getMaxTableNameLength() throws SQLException { return 0; }
    public int getMaxTablesInSelect() throws SQLException { return 0; }
    public int getMaxUserNameLength() throws SQLException { return 0; }
    public int getDefaultTransactionIsolation() throws SQLException { return Connection.TRANSACTION_NONE; }
    public boolean supportsTransactions() throws SQLException { return true; }

    /** The five levels Connection.setTransactionIsolation accepts. */
    public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
        return level == Connection.TRANSACTION_NONE || level == Connection.TRANSACTION_READ_UNCOMMITTED
                || level == Connection.TRANSACTION_READ_COMMITTED || level == Connection.TRANSACTION_REPEATABLE_READ
                || level == Connection.TRANSACTION_SERIALIZABLE;
    }

    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { return false; }
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException { return true; }
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException { return true; }
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException { return false; }

    /** Forward-only and scroll-insensitive results, read-only or updatable. */
    public boolean supportsResultSetType(int type) throws SQLException {
        return type == ResultSet.TYPE_FORWARD_ONLY || type == ResultSet.TYPE_SCROLL_INSENSITIVE;
    }

    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
        return supportsResultSetType(type);
    }

    public boolean ownUpdatesAreVisible(int type) throws SQLException { return true; }
    public boolean ownDeletesAreVisible(int type) throws SQLException { return true; }
    public boolean ownInsertsAreVisible(int type) throws SQLException { return true; }
    public boolean othersUpdatesAreVisible(int type) throws SQLException { return false; }
    public boolean othersDeletesAreVisible(int type) throws SQLException { return false; }
    public boolean othersInsertsAreVisible(int type) throws SQLException { return false; }
    public boolean updatesAreDetected(int type) throws SQLException { return true; }
    public boolean deletesAreDetected(int type) throws SQLException { return true; }
    public boolean insertsAreDetected(int type) throws SQLException { return false; }
    public boolean supportsBatchUpdates() throws SQLException { return true; }
    public boolean supportsSavepoints() throws SQLException { return true; }
    public boolean supportsNamedParameters() throws SQLException { return true; }
    public boolean supportsMultipleOpenResults() throws SQLException { return true; }
    public boolean supportsGetGeneratedKeys() throws SQLException { return true; }

    public boolean supportsResultSetHoldability(int holdability) throws SQLException {
        return holdability == ResultSet.HOLD_CURSORS_OVER_COMMIT || holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    public int getResultSetHoldability() throws SQLException { return connection.getHoldability(); }
    public int getSQLStateType() throws SQLException { return sqlStateSQL; }
    public boolean locatorsUpdateCopy() throws SQLException { return true; }
    public boolean supportsStatementPooling() throws SQLException { return false; }
    public RowIdLifetime getRowIdLifetime() throws SQLException { return RowIdLifetime.ROWID_UNSUPPORTED; }
    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { return false; }
    public boolean autoCommitFailureClosesAllResultSets() throws SQLException { return false; }
    public boolean generatedKeyAlwaysReturned() throws SQLException { return false; }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this))
            return iface.cast(this);
        throw new SQLException("Not a wrapper for " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
