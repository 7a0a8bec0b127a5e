package com.valsalia.sql;

import com.dorlafen.concurrent.DataSource;
import com.dorlafen.global.ErrorUtil;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.TableRef;
import com.dorlafen.global.TypeMapper;
import com.dorlafen.sql.AbstractColumn;
import com.dorlafen.sql.SqlColumn;
import com.dorlafen.sql.StreamConverter;
import com.dorlafen.sql.UpdatableResultSet;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;

/**
 * DatabaseMetaData of a file database connection. Catalogs are the database files of the URL's
 * file or folder; tables, columns, keys, indexes and stored queries are read from the files. The
 * release holds no SQL parser, so every SQL feature is reported as unsupported.
 */
public class ConnectionMetaData implements DatabaseMetaData {
    private final AbstractDatabase connection;

    ConnectionMetaData(AbstractDatabase connection) {
        this.connection = connection;
    }

    private ResultSet result(SqlColumn[] columns, ObjectArrayList rows) {
        return new UpdatableResultSet(columns, rows, connection.getCharset());
    }

    private static SqlColumn[] columns(String names, int... types) {
        String[] n = names.split(",");
        SqlColumn[] c = new SqlColumn[n.length];
        for (int i = 0; i < n.length; i++) {
            int type = i < types.length ? types[i] : Types.VARCHAR;
            c[i] = new SqlColumn(null, i, n[i].trim(), type, 1, type == Types.VARCHAR ? 128 : 11, 0, 10, null);
        }
        return c;
    }

    private SqlColumn[] metaColumns(int kind) throws SQLException {
        return SqlColumn.createMetaColumns(kind, connection.getConfig(), connection.getCatalog());
    }

    /** A result with the columns of the named metadata method and no rows: the files have none. */
    private ResultSet empty(String method) throws SQLException {
        SqlColumn[] c;
        switch (method) {
            case "getColumnPrivileges":
                c = metaColumns(32);
                break;
            case "getTablePrivileges":
                c = metaColumns(22);
                break;
            case "getBestRowIdentifier":
                c = metaColumns(41);
                break;
            case "getVersionColumns":
                c = columns("SCOPE,COLUMN_NAME,DATA_TYPE,TYPE_NAME,COLUMN_SIZE,BUFFER_LENGTH,DECIMAL_DIGITS,PSEUDO_COLUMN",
                        Types.SMALLINT, Types.VARCHAR, Types.INTEGER, Types.VARCHAR, Types.INTEGER, Types.INTEGER,
                        Types.SMALLINT, Types.SMALLINT);
                break;
            case "getUDTs":
                c = columns("TYPE_CAT,TYPE_SCHEM,TYPE_NAME,CLASS_NAME,DATA_TYPE,REMARKS,BASE_TYPE", Types.VARCHAR,
                        Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.INTEGER, Types.VARCHAR, Types.SMALLINT);
                break;
            case "getSuperTypes":
                c = columns("TYPE_CAT,TYPE_SCHEM,TYPE_NAME,SUPERTYPE_CAT,SUPERTYPE_SCHEM,SUPERTYPE_NAME");
                break;
            case "getSuperTables":
                c = columns("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,SUPERTABLE_NAME");
                break;
            case "getAttributes":
                c = columns("TYPE_CAT,TYPE_SCHEM,TYPE_NAME,ATTR_NAME,DATA_TYPE,ATTR_TYPE_NAME,ATTR_SIZE,DECIMAL_DIGITS,"
                        + "NUM_PREC_RADIX,NULLABLE,REMARKS,ATTR_DEF,SQL_DATA_TYPE,SQL_DATETIME_SUB,CHAR_OCTET_LENGTH,"
                        + "ORDINAL_POSITION,IS_NULLABLE,SCOPE_CATALOG,SCOPE_SCHEMA,SCOPE_TABLE,SOURCE_DATA_TYPE");
                break;
            case "getClientInfoProperties":
                c = columns("NAME,MAX_LEN,DEFAULT_VALUE,DESCRIPTION", Types.VARCHAR, Types.INTEGER);
                break;
            case "getFunctions":
                c = columns("FUNCTION_CAT,FUNCTION_SCHEM,FUNCTION_NAME,REMARKS,FUNCTION_TYPE,SPECIFIC_NAME", Types.VARCHAR,
                        Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.SMALLINT);
                break;
            case "getFunctionColumns":
                c = columns("FUNCTION_CAT,FUNCTION_SCHEM,FUNCTION_NAME,COLUMN_NAME,COLUMN_TYPE,DATA_TYPE,TYPE_NAME,"
                        + "PRECISION,LENGTH,SCALE,RADIX,NULLABLE,REMARKS,CHAR_OCTET_LENGTH,ORDINAL_POSITION,IS_NULLABLE,"
                        + "SPECIFIC_NAME");
                break;
            default:
                c = columns("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,DATA_TYPE,COLUMN_SIZE,DECIMAL_DIGITS,"
                        + "NUM_PREC_RADIX,COLUMN_USAGE,REMARKS,CHAR_OCTET_LENGTH,IS_NULLABLE");
                break;
        }
        return result(c, new ObjectArrayList(0));
    }

    // ---- catalogs and tables ----

    public ResultSet getCatalogs() throws SQLException {
        ObjectArrayList rows = new ObjectArrayList();
        ObjectArrayList names = connection.getCatalogNames();
        for (int i = 0; i < names.size(); i++) {
            rows.add(new Object[] {names.get(i)});
        }
        return result(columns("TABLE_CAT"), rows);
    }

    public ResultSet getSchemas() throws SQLException {
        return result(metaColumns(1), new ObjectArrayList(0));
    }

    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
        return getSchemas();
    }

    public ResultSet getTableTypes() throws SQLException {
        return result(columns("TABLE_TYPE"), connection.getTableTypes());
    }

    public ResultSet getTypeInfo() throws SQLException {
        int s = Types.SMALLINT;
        int i = Types.INTEGER;
        int b = Types.BOOLEAN;
        int v = Types.VARCHAR;
        return result(columns("TYPE_NAME,DATA_TYPE,PRECISION,LITERAL_PREFIX,LITERAL_SUFFIX,CREATE_PARAMS,NULLABLE,"
                + "CASE_SENSITIVE,SEARCHABLE,UNSIGNED_ATTRIBUTE,FIXED_PREC_SCALE,AUTO_INCREMENT,LOCAL_TYPE_NAME,"
                + "MINIMUM_SCALE,MAXIMUM_SCALE,SQL_DATA_TYPE,SQL_DATETIME_SUB,NUM_PREC_RADIX", v, s, i, v, v, v, s, b, s, b,
                b, b, v, s, s, i, i, i), connection.getTypeInfo());
    }

    private interface PerSource {
        void visit(DataSource source, String catalog) throws SQLException;
    }

    private void eachSource(String catalogPattern, PerSource visitor) throws SQLException {
        ObjectArrayList sources = new ObjectArrayList();
        ObjectArrayList catalogs = new ObjectArrayList();
        connection.collectDataSources(sources, catalogs, catalogPattern == null || catalogPattern.length() == 0
                ? null : catalogPattern, null);
        for (int i = 0; i < sources.size(); i++) {
            visitor.visit((DataSource) sources.get(i), (String) catalogs.get(i));
        }
    }

    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
            throws SQLException {
        ObjectArrayList rows = new ObjectArrayList();
        eachSource(catalog, (source, cat) -> {
            ObjectArrayList found = new ObjectArrayList();
            connection.collectTables(found, source, tableNamePattern, types);
            for (int i = 0; i < found.size(); i++) {
                String[] t = (String[]) found.get(i);
                rows.add(new Object[] {cat, null, t[0], t[1], t[2], null, null, null, null, null});
            }
        });
        rows.processIndexes(new int[] {3, 0, 2}, connection.getCharset());
        return result(metaColumns(21), rows);
    }

    /** The table's cursor, or null when it can't be opened as a table (a view, say). */
    private LocalTableCursor open(String catalog, String table) throws SQLException {
        try {
            TableCursor c = connection.openCursor(31, new TableRef(catalog, null, table, null), 6, 0, false);
            if (c instanceof LocalTableCursor) {
                return (LocalTableCursor) c;
            }
            com.valsalia.sql.ConnectionFactory.release(c, -1);
        } catch (SQLException e) {
            // tables and views that can't be opened are left out
        }
        return null;
    }

    private static final String[] TABLES = {"TABLE", "SYSTEM TABLE"};

    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
            throws SQLException {
        ObjectArrayList rows = new ObjectArrayList();
        eachSource(catalog, (source, cat) -> {
            ObjectArrayList found = new ObjectArrayList();
            connection.collectTables(found, source, tableNamePattern, TABLES);
            for (int t = 0; t < found.size(); t++) {
                String table = ((String[]) found.get(t))[0];
                LocalTableCursor cursor = open(cat, table);
                if (cursor == null) {
                    continue;
                }
                try {
                    StatementColumn[] columns = cursor.getStatementColumns();
                    for (int i = 0; i < columns.length; i++) {
                        StatementColumn c = columns[i];
                        if (!AbstractDatabase.matchesPattern(c.getName(), columnNamePattern)) {
                            continue;
                        }
                        rows.add(columnRow(cat, table, c, i));
                    }
                } finally {
                    cursor.release(connection.getConfig().delayedCloseMillis);
                }
            }
        });
        return result(metaColumns(31), rows);
    }

    private Object[] columnRow(String catalog, String table, StatementColumn c, int i) {
        int type = TypeMapper.toSqlType(c.getType());
        boolean text = type == Types.VARCHAR || type == Types.CHAR || type == Types.LONGVARCHAR;
        int size = text ? ((BaseColumn) c).getColumnWidth() : StreamConverter.precision(c.getType(), c);
        Object def = c.getBaseColumn().getDefault();
        return new Object[] {catalog, null, table, c.getName(), Short.valueOf((short) type),
            AbstractColumn.typeName(c.getType()), Integer.valueOf(size), null,
            Short.valueOf((short) StreamConverter.scale(c.getType(), c)), Short.valueOf((short) 10),
            Short.valueOf((short) c.getBaseColumn().getNullable()), null, def == null ? null : String.valueOf(def),
            Short.valueOf((short) type), null, text ? Integer.valueOf(c.getBaseColumn().getColumnSize()) : null,
            Integer.valueOf(i + 1), c.getBaseColumn().getNullable() == 0 ? "NO" : "YES"};
    }

    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
        return indexRows(catalog, table, true, false);
    }

    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate)
            throws SQLException {
        return indexRows(catalog, table, false, unique);
    }

    private ResultSet indexRows(String catalog, String table, boolean primary, boolean uniqueOnly)
            throws SQLException {
        String cat = connection.normalizeCatalog(catalog);
        ObjectArrayList rows = new ObjectArrayList();
        LocalTableCursor cursor = open(cat, connection.normalizeTable(table));
        if (cursor != null) {
            try {
                IndexInfo info = cursor.getTable().getStatistics();
                ObjectArrayList list = primary ? info.primaryKeys : info.indexes;
                for (int i = 0; i < list.size(); i++) {
                    Object[] r = (Object[]) list.get(i);
                    r[0] = cat;
                    r[1] = null;
                    r[2] = cursor.getName();
                    if (!primary && uniqueOnly && Boolean.TRUE.equals(r[3])) {
                        continue;
                    }
                    rows.add(r);
                }
            } finally {
                cursor.release(connection.getConfig().delayedCloseMillis);
            }
        }
        if (primary) {
            return result(columns("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,KEY_SEQ,PK_NAME", Types.VARCHAR,
                    Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.SMALLINT), rows);
        }
        int v = Types.VARCHAR;
        return result(columns("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,NON_UNIQUE,INDEX_QUALIFIER,INDEX_NAME,TYPE,"
                + "ORDINAL_POSITION,COLUMN_NAME,ASC_OR_DESC,CARDINALITY,PAGES,FILTER_CONDITION", v, v, v, Types.BOOLEAN, v,
                v, Types.SMALLINT, Types.SMALLINT, v, v, Types.BIGINT, Types.BIGINT, v), rows);
    }

    private static SqlColumn[] keyColumns() {
        int v = Types.VARCHAR;
        int s = Types.SMALLINT;
        return columns("PKTABLE_CAT,PKTABLE_SCHEM,PKTABLE_NAME,PKCOLUMN_NAME,FKTABLE_CAT,FKTABLE_SCHEM,FKTABLE_NAME,"
                + "FKCOLUMN_NAME,KEY_SEQ,UPDATE_RULE,DELETE_RULE,FK_NAME,PK_NAME,DEFERRABILITY", v, v, v, v, v, v, v, v, s, s,
                s, v, v, s);
    }

    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
        return result(keyColumns(), connection.getTableKeys(catalog, schema, table));
    }

    public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
        return result(keyColumns(), connection.getIndexes(catalog, schema, table));
    }

    public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable,
            String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
        ObjectArrayList all = connection.getIndexes(parentCatalog, parentSchema, parentTable);
        ObjectArrayList rows = new ObjectArrayList();
        for (int i = 0; i < all.size(); i++) {
            Object[] r = (Object[]) all.get(i);
            if (foreignTable == null || foreignTable.equalsIgnoreCase(String.valueOf(r[6]))) {
                rows.add(r);
            }
        }
        return result(keyColumns(), rows);
    }

    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern)
            throws SQLException {
        ObjectArrayList rows = new ObjectArrayList();
        connection.collectProcedures(rows, catalog, schemaPattern, procedureNamePattern);
        int v = Types.VARCHAR;
        int s = Types.SMALLINT;
        return result(columns("PROCEDURE_CAT,PROCEDURE_SCHEM,PROCEDURE_NAME,NUM_INPUT_PARAMS,NUM_OUTPUT_PARAMS,"
                + "NUM_RESULT_SETS,REMARKS,PROCEDURE_TYPE", v, v, v, s, s, s, v, s), rows);
    }

    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern,
            String columnNamePattern) throws SQLException {
        ObjectArrayList rows = new ObjectArrayList();
        connection.collectKeys(rows, catalog, schemaPattern, procedureNamePattern, columnNamePattern);
        return result(columns("PROCEDURE_CAT,PROCEDURE_SCHEM,PROCEDURE_NAME,COLUMN_NAME,COLUMN_TYPE,DATA_TYPE,"
                + "TYPE_NAME,PRECISION,LENGTH,SCALE,RADIX,NULLABLE,REMARKS"), rows);
    }

    // ---- the connection and driver ----

    public Connection getConnection() throws SQLException {
        return connection;
    }

    public String getURL() throws SQLException {
        return connection.getConfig().location;
    }

    public String getUserName() throws SQLException {
        return connection.getConfig().user;
    }

    public boolean isReadOnly() throws SQLException {
        return connection.isReadOnly();
    }

    public String getDatabaseProductName() throws SQLException {
        return "Access";
    }

    public String getDatabaseProductVersion() throws SQLException {
        return connection.getEvaluationVersion();
    }

    public String getDriverName() throws SQLException {
        return "Acme Access JDBC Driver";
    }

    public String getDriverVersion() throws SQLException {
        return connection.getEvaluationVersion();
    }

    public int getDriverMajorVersion() {
        return connection.getVersionMajor();
    }

    public int getDriverMinorVersion() {
        return connection.getVersionMinor();
    }

    public int getDatabaseMajorVersion() throws SQLException {
        return connection.getVersionMajor();
    }

    public int getDatabaseMinorVersion() throws SQLException {
        return connection.getVersionMinor();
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

    public String getCatalogSeparator() throws SQLException {
        return ".";
    }

    public String getCatalogTerm() throws SQLException {
        return "database";
    }

    public String getSchemaTerm() throws SQLException {
        return "schema";
    }

    public String getProcedureTerm() throws SQLException {
        return "query";
    }

    public String getSearchStringEscape() throws SQLException {
        return "\\";
    }

    public String getExtraNameCharacters() throws SQLException {
        return " ";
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

    public int getDefaultTransactionIsolation() throws SQLException {
        return Connection.TRANSACTION_READ_UNCOMMITTED;
    }

    public boolean supportsTransactions() throws SQLException {
        return false;
    }

    public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
        return level == Connection.TRANSACTION_READ_UNCOMMITTED;
    }

    public int getResultSetHoldability() throws SQLException {
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    public boolean supportsResultSetHoldability(int holdability) throws SQLException {
        return holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    /** Metadata results scroll and don't change. */
    public boolean supportsResultSetType(int type) throws SQLException {
        return type == ResultSet.TYPE_SCROLL_INSENSITIVE;
    }

    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
        return type == ResultSet.TYPE_SCROLL_INSENSITIVE && concurrency == ResultSet.CONCUR_READ_ONLY;
    }

    public int getSQLStateType() throws SQLException {
        return DatabaseMetaData.sqlStateSQL;
    }

    public RowIdLifetime getRowIdLifetime() throws SQLException {
        return RowIdLifetime.ROWID_UNSUPPORTED;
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

    public boolean allTablesAreSelectable() throws SQLException {
        return true;
    }

    public boolean nullsAreSortedLow() throws SQLException {
        return true;
    }

    /** Names keep their case and are found without regard to it. */
    public boolean storesMixedCaseIdentifiers() throws SQLException {
        return true;
    }

    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
        return true;
    }

    public boolean supportsMixedCaseIdentifiers() throws SQLException {
        return false;
    }

    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
        return false;
    }

    public boolean supportsCatalogsInDataManipulation() throws SQLException {
        return true;
    }

    public boolean supportsCatalogsInTableDefinitions() throws SQLException {
        return true;
    }

    public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
        return true;
    }

    public boolean supportsCatalogsInProcedureCalls() throws SQLException {
        return true;
    }

    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
        return false;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw ErrorUtil.create(getClass().getName() + " isn't a " + iface.getName(), 0x22023);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }

    // ---- SQL features: none, since the release holds no SQL parser; limits: none known ----

    public boolean allProceduresAreCallable() throws SQLException {
        return false;
    }

    public boolean nullsAreSortedHigh() throws SQLException {
        return false;
    }

    public boolean nullsAreSortedAtStart() throws SQLException {
        return false;
    }

    public boolean nullsAreSortedAtEnd() throws SQLException {
        return false;
    }

    public boolean storesUpperCaseIdentifiers() throws SQLException {
        return false;
    }

    public boolean storesLowerCaseIdentifiers() throws SQLException {
        return false;
    }

    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
        return false;
    }

    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
        return false;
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
        return false;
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
        return false;
    }

    public boolean supportsMultipleTransactions() throws SQLException {
        return false;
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

    public boolean supportsSchemasInDataManipulation() throws SQLException {
        return false;
    }

    public boolean supportsSchemasInProcedureCalls() throws SQLException {
        return false;
    }

    public boolean supportsSchemasInTableDefinitions() throws SQLException {
        return false;
    }

    public boolean supportsSchemasInIndexDefinitions() throws SQLException {
        return false;
    }

    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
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

    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
        return false;
    }

    public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
        return false;
    }

    public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
        return false;
    }

    public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
        return false;
    }

    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
        return empty("getColumnPrivileges");
    }

    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        return empty("getTablePrivileges");
    }

    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
        return empty("getBestRowIdentifier");
    }

    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
        return empty("getVersionColumns");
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
        return false;
    }

    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
        return empty("getUDTs");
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
        return false;
    }

    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
        return empty("getSuperTypes");
    }

    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        return empty("getSuperTables");
    }

    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
        return empty("getAttributes");
    }

    public boolean locatorsUpdateCopy() throws SQLException {
        return false;
    }

    public boolean supportsStatementPooling() throws SQLException {
        return false;
    }

    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
        return false;
    }

    public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
        return false;
    }

    public ResultSet getClientInfoProperties() throws SQLException {
        return empty("getClientInfoProperties");
    }

    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
        return empty("getFunctions");
    }

    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
        return empty("getFunctionColumns");
    }

    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        return empty("getPseudoColumns");
    }

    public boolean generatedKeyAlwaysReturned() throws SQLException {
        return false;
    }

    public long getMaxLogicalLobSize() throws SQLException {
        return 0;
    }

    public boolean supportsRefCursors() throws SQLException {
        return false;
    }

    public boolean supportsSharding() throws SQLException {
        return false;
    }
}
