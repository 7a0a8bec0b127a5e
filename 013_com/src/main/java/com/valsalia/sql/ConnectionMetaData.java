package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.global.DriverRegistry;
import com.valsalia.sql.common.Column;
import com.valsalia.sql.common.MemoryResultSet;
import com.valsalia.table.TableInfo;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * What a connection's database holds, read from its files: the tables are the files with the
 * connection's extensions in the database folder and its subfolders (the schemas), named
 * without the extension; their columns are those the driver reads from each file.
 */
public class ConnectionMetaData implements DatabaseMetaData {
    /** The mode tables are opened in to read their layout. */
    private static final int READ_MODE = 6;

    private final JdbcConnection connection;

    public ConnectionMetaData(JdbcConnection connection) {
        this.connection = connection;
    }

    // ---------------------------------------------------------------- results

    private static Column[] columns(String spec) {
        String[] parts = spec.split(",");
        Column[] cs = new Column[parts.length];
        for (int i = 0; i < parts.length; i++) {
            String[] nt = parts[i].trim().split(" ");
            int type = nt.length < 2 ? Types.VARCHAR : nt[1].equals("int") ? Types.INTEGER
                    : nt[1].equals("short") ? Types.SMALLINT : nt[1].equals("bool") ? Types.BOOLEAN : Types.VARCHAR;
            cs[i] = Column.of(nt[0], type);
        }
        return cs;
    }

    private static ResultSet result(String spec, ObjectArrayList rows) {
        return new MemoryResultSet(columns(spec), rows, null);
    }

    private static ResultSet empty(String spec) {
        return result(spec, new ObjectArrayList(0));
    }

    /** Whether the text matches a JDBC pattern ('%' any characters, '_' one, '\' escapes), ignoring case. */
    static boolean like(String text, String pattern) {
        if (pattern == null) {
            return true;
        }
        if (text == null) {
            return false;
        }
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '\\' && i + 1 < pattern.length()) {
                regex.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
            } else if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(text).matches();
    }

    // ---------------------------------------------------------------- tables and columns

    /** The schemas: the subfolders of the database folder, by name. */
    private String[] schemaNames() {
        VirtualFile root = connection.getConfig().rootDir;
        String[] names = root.list();
        if (names == null) {
            return new String[0];
        }
        ObjectArrayList dirs = new ObjectArrayList();
        for (String n : names) {
            if (root.getChild(n).isDirectory()) {
                dirs.add(n);
            }
        }
        String[] out = new String[dirs.size()];
        dirs.copyTo(out);
        Arrays.sort(out);
        return out;
    }

    /** The table files of a folder: {table name, file name}, in name order. */
    private String[][] tableFiles(VirtualFile folder) {
        String[] names = folder.list();
        if (names == null) {
            return new String[0][];
        }
        Arrays.sort(names);
        String[] extensions = connection.getExtensions();
        ObjectArrayList tables = new ObjectArrayList();
        for (String n : names) {
            VirtualFile f = folder.getChild(n);
            if (!f.isFile()) {
                continue;
            }
            String ext = f.getExtension();
            for (String e : extensions) {
                if (e == null ? ext == null : e.equalsIgnoreCase(ext)) {
                    tables.add(new String[] {f.getBaseName(), n});
                    break;
                }
            }
        }
        String[][] out = new String[tables.size()][];
        tables.copyTo(out);
        return out;
    }

    /** The tables matching the patterns: {schema, table name, file name}. */
    private ObjectArrayList findTables(String schemaPattern, String tablePattern) {
        ObjectArrayList found = new ObjectArrayList();
        VirtualFile root = connection.getConfig().rootDir;
        if (schemaPattern == null || schemaPattern.length() == 0 || like("", schemaPattern)) {
            for (String[] t : tableFiles(root)) {
                if (like(t[0], tablePattern)) {
                    found.add(new String[] {null, t[0], t[1]});
                }
            }
        }
        if (schemaPattern == null || schemaPattern.length() > 0) {
            for (String s : schemaNames()) {
                if (like(s, schemaPattern)) {
                    for (String[] t : tableFiles(root.getChild(s))) {
                        if (like(t[0], tablePattern)) {
                            found.add(new String[] {s, t[0], t[1]});
                        }
                    }
                }
            }
        }
        return found;
    }

    public ResultSet getTables(String catalog, String schemaPattern, String tablePattern, String[] types)
            throws SQLException {
        connection.checkOpen();
        ObjectArrayList rows = new ObjectArrayList();
        if (types == null || Arrays.asList(types).stream().anyMatch(t -> "TABLE".equalsIgnoreCase(t))) {
            ObjectArrayList tables = findTables(schemaPattern, tablePattern);
            for (int i = 0; i < tables.size(); i++) {
                String[] t = (String[]) tables.get(i);
                rows.add(new Object[] {null, t[0], t[1], "TABLE", null, null, null, null, null, null});
            }
        }
        return result("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,TABLE_TYPE,REMARKS,TYPE_CAT,TYPE_SCHEM,TYPE_NAME,"
                + "SELF_REFERENCING_COL_NAME,REF_GENERATION", rows);
    }

    /** A cursor on a table file, for its layout. */
    private TableCursor open(String[] table, boolean withIndexes) throws SQLException {
        return connection.openDataTable(READ_MODE, new TableInfo(null, table[0], table[2]), 0, 0, withIndexes);
    }

    /** Whether a column holds one of the table's settings rather than data. */
    private static boolean hidden(String name) {
        return name == null || name.equalsIgnoreCase("_StuffedColumn") || name.startsWith("_CSV_");
    }

    public ResultSet getColumns(String catalog, String schemaPattern, String tablePattern, String columnPattern)
            throws SQLException {
        connection.checkOpen();
        ObjectArrayList rows = new ObjectArrayList();
        ObjectArrayList tables = findTables(schemaPattern, tablePattern);
        for (int i = 0; i < tables.size(); i++) {
            String[] t = (String[]) tables.get(i);
            TableCursor cursor = open(t, false);
            try {
                int position = 0;
                for (int c = 0; c < cursor.getColumnCount(); c++) {
                    Expression accessor = cursor.getColumnAccessor(c, null);
                    ColumnDefinition col = ((ColumnExpression) accessor).getColumn();
                    if (hidden(col.getName())) {
                        continue;
                    }
                    position++;
                    if (!like(col.getName(), columnPattern)) {
                        continue;
                    }
                    int type = col.getSqlType();
                    int size = col.isLongValue() && accessor instanceof RowSetBase
                            ? ((RowSetBase) accessor).getRecordCount() : col.getPrecision();
                    boolean text = type == Types.CHAR || type == Types.VARCHAR || type == Types.LONGVARCHAR;
                    boolean decimal = type == Types.NUMERIC || type == Types.DECIMAL || type == Types.DOUBLE
                            || type == Types.FLOAT || type == Types.REAL;
                    rows.add(new Object[] {null, t[0], t[1], col.getName(), Integer.valueOf(type), col.getTypeName(),
                        Integer.valueOf(size), null, decimal ? Integer.valueOf(col.getScale()) : null, Integer.valueOf(10),
                        Integer.valueOf(col.isNullable() ? columnNullable : columnNoNulls), null, null, null, null,
                        text ? Integer.valueOf(size) : null, Integer.valueOf(position), col.isNullable() ? "YES" : "NO",
                        null, null, null, null, "NO", "NO"});
                }
            } finally {
                SqlUtil.release(cursor, -1);
            }
        }
        return result("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,DATA_TYPE int,TYPE_NAME,COLUMN_SIZE int,"
                + "BUFFER_LENGTH int,DECIMAL_DIGITS int,NUM_PREC_RADIX int,NULLABLE int,REMARKS,COLUMN_DEF,"
                + "SQL_DATA_TYPE int,SQL_DATETIME_SUB int,CHAR_OCTET_LENGTH int,ORDINAL_POSITION int,IS_NULLABLE,"
                + "SCOPE_CATALOG,SCOPE_SCHEMA,SCOPE_TABLE,SOURCE_DATA_TYPE short,IS_AUTOINCREMENT,IS_GENERATEDCOLUMN", rows);
    }

    /** The index rows the table's index files give, their first three slots filled with the table. */
    private ObjectArrayList indexRows(String schema, String table, int infoType, boolean unique) throws SQLException {
        ObjectArrayList rows = new ObjectArrayList();
        ObjectArrayList tables = findTables(schema, table);
        for (int i = 0; i < tables.size(); i++) {
            String[] t = (String[]) tables.get(i);
            if (!t[1].equalsIgnoreCase(table) || (schema != null && !schema.equalsIgnoreCase(t[0]))) {
                continue;
            }
            TableCursor cursor = open(t, true);
            try {
                if (cursor instanceof AbstractFileTable) {
                    ObjectArrayList found = ((AbstractFileTable) cursor).getRowSet(infoType, unique, null);
                    for (int k = 0; k < found.size(); k++) {
                        Object[] row = (Object[]) found.get(k);
                        row[1] = t[0];
                        row[2] = t[1];
                        rows.add(row);
                    }
                }
            } finally {
                SqlUtil.release(cursor, -1);
            }
        }
        return rows;
    }

    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
        connection.checkOpen();
        return result("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,KEY_SEQ short,PK_NAME",
                indexRows(schema, table, 52, true));
    }

    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate)
            throws SQLException {
        connection.checkOpen();
        return result("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,NON_UNIQUE bool,INDEX_QUALIFIER,INDEX_NAME,TYPE short,"
                + "ORDINAL_POSITION short,COLUMN_NAME,ASC_OR_DESC,CARDINALITY int,PAGES int,FILTER_CONDITION",
                indexRows(schema, table, 51, unique));
    }

    public ResultSet getSchemas() throws SQLException {
        return getSchemas(null, null);
    }

    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
        connection.checkOpen();
        ObjectArrayList rows = new ObjectArrayList();
        for (String s : schemaNames()) {
            if (like(s, schemaPattern)) {
                rows.add(new Object[] {s, null});
            }
        }
        return result("TABLE_SCHEM,TABLE_CATALOG", rows);
    }

    public ResultSet getCatalogs() throws SQLException {
        connection.checkOpen();
        return empty("TABLE_CAT");
    }

    public ResultSet getTableTypes() throws SQLException {
        connection.checkOpen();
        ObjectArrayList rows = new ObjectArrayList(1);
        rows.add(new Object[] {"TABLE"});
        return result("TABLE_TYPE", rows);
    }

    public ResultSet getTypeInfo() throws SQLException {
        connection.checkOpen();
        return result("TYPE_NAME,DATA_TYPE short,PRECISION int,LITERAL_PREFIX,LITERAL_SUFFIX,CREATE_PARAMS,"
                + "NULLABLE short,CASE_SENSITIVE bool,SEARCHABLE short,UNSIGNED_ATTRIBUTE bool,FIXED_PREC_SCALE bool,"
                + "AUTO_INCREMENT bool,LOCAL_TYPE_NAME,MINIMUM_SCALE short,MAXIMUM_SCALE short,SQL_DATA_TYPE int,"
                + "SQL_DATETIME_SUB int,NUM_PREC_RADIX int", connection.getTypeInfo());
    }

    // ---------------------------------------------------------------- what no text table has

    public ResultSet getProcedures(String catalog, String schema, String procedure) throws SQLException {
        return empty("PROCEDURE_CAT,PROCEDURE_SCHEM,PROCEDURE_NAME,R1,R2,R3,REMARKS,PROCEDURE_TYPE short,SPECIFIC_NAME");
    }

    public ResultSet getProcedureColumns(String catalog, String schema, String procedure, String column)
            throws SQLException {
        return empty("PROCEDURE_CAT,PROCEDURE_SCHEM,PROCEDURE_NAME,COLUMN_NAME,COLUMN_TYPE short,DATA_TYPE int,"
                + "TYPE_NAME,PRECISION int,LENGTH int,SCALE short,RADIX short,NULLABLE short,REMARKS,COLUMN_DEF,"
                + "SQL_DATA_TYPE int,SQL_DATETIME_SUB int,CHAR_OCTET_LENGTH int,ORDINAL_POSITION int,IS_NULLABLE,"
                + "SPECIFIC_NAME");
    }

    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String column)
            throws SQLException {
        return empty("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,GRANTOR,GRANTEE,PRIVILEGE,IS_GRANTABLE");
    }

    public ResultSet getTablePrivileges(String catalog, String schema, String table) throws SQLException {
        return empty("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,GRANTOR,GRANTEE,PRIVILEGE,IS_GRANTABLE");
    }

    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable)
            throws SQLException {
        return empty("SCOPE short,COLUMN_NAME,DATA_TYPE int,TYPE_NAME,COLUMN_SIZE int,BUFFER_LENGTH int,"
                + "DECIMAL_DIGITS short,PSEUDO_COLUMN short");
    }

    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
        return empty("SCOPE short,COLUMN_NAME,DATA_TYPE int,TYPE_NAME,COLUMN_SIZE int,BUFFER_LENGTH int,"
                + "DECIMAL_DIGITS short,PSEUDO_COLUMN short");
    }

    private static final String KEYS = "PKTABLE_CAT,PKTABLE_SCHEM,PKTABLE_NAME,PKCOLUMN_NAME,FKTABLE_CAT,"
            + "FKTABLE_SCHEM,FKTABLE_NAME,FKCOLUMN_NAME,KEY_SEQ short,UPDATE_RULE short,DELETE_RULE short,FK_NAME,"
            + "PK_NAME,DEFERRABILITY short";

    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
        return empty(KEYS);
    }

    public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
        return empty(KEYS);
    }

    public ResultSet getCrossReference(String pc, String ps, String pt, String fc, String fs, String ft)
            throws SQLException {
        return empty(KEYS);
    }

    public ResultSet getUDTs(String catalog, String schema, String type, int[] types) throws SQLException {
        return empty("TYPE_CAT,TYPE_SCHEM,TYPE_NAME,CLASS_NAME,DATA_TYPE int,REMARKS,BASE_TYPE short");
    }

    public ResultSet getSuperTypes(String catalog, String schema, String type) throws SQLException {
        return empty("TYPE_CAT,TYPE_SCHEM,TYPE_NAME,SUPERTYPE_CAT,SUPERTYPE_SCHEM,SUPERTYPE_NAME");
    }

    public ResultSet getSuperTables(String catalog, String schema, String table) throws SQLException {
        return empty("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,SUPERTABLE_NAME");
    }

    public ResultSet getAttributes(String catalog, String schema, String type, String attribute)
            throws SQLException {
        return empty("TYPE_CAT,TYPE_SCHEM,TYPE_NAME,ATTR_NAME,DATA_TYPE int,ATTR_TYPE_NAME,ATTR_SIZE int,"
                + "DECIMAL_DIGITS int,NUM_PREC_RADIX int,NULLABLE int,REMARKS,ATTR_DEF,SQL_DATA_TYPE int,"
                + "SQL_DATETIME_SUB int,CHAR_OCTET_LENGTH int,ORDINAL_POSITION int,IS_NULLABLE,SCOPE_CATALOG,"
                + "SCOPE_SCHEMA,SCOPE_TABLE,SOURCE_DATA_TYPE short");
    }

    public ResultSet getClientInfoProperties() throws SQLException {
        return empty("NAME,MAX_LEN int,DEFAULT_VALUE,DESCRIPTION");
    }

    public ResultSet getFunctions(String catalog, String schema, String function) throws SQLException {
        return empty("FUNCTION_CAT,FUNCTION_SCHEM,FUNCTION_NAME,REMARKS,FUNCTION_TYPE short,SPECIFIC_NAME");
    }

    public ResultSet getFunctionColumns(String catalog, String schema, String function, String column)
            throws SQLException {
        return empty("FUNCTION_CAT,FUNCTION_SCHEM,FUNCTION_NAME,COLUMN_NAME,COLUMN_TYPE short,DATA_TYPE int,"
                + "TYPE_NAME,PRECISION int,LENGTH int,SCALE short,RADIX short,NULLABLE short,REMARKS,"
                + "CHAR_OCTET_LENGTH int,ORDINAL_POSITION int,IS_NULLABLE,SPECIFIC_NAME");
    }

    public ResultSet getPseudoColumns(String catalog, String schema, String table, String column)
            throws SQLException {
        return empty("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,DATA_TYPE int,COLUMN_SIZE int,"
                + "DECIMAL_DIGITS int,NUM_PREC_RADIX int,COLUMN_USAGE,REMARKS,CHAR_OCTET_LENGTH int,IS_NULLABLE");
    }

    // ---------------------------------------------------------------- the database and driver

    public Connection getConnection() {
        return connection;
    }

    public String getURL() {
        return connection.getConfig().url;
    }

    public String getUserName() {
        return null;
    }

    public boolean isReadOnly() throws SQLException {
        return connection.isReadOnly();
    }

    public String getDatabaseProductName() {
        return DriverRegistry.getDriverName(connection.getConfig().dbType);
    }

    public String getDatabaseProductVersion() {
        return connection.getVersionString();
    }

    public String getDriverName() {
        return DriverRegistry.getDriverName(connection.getConfig().dbType) + " JDBC Driver";
    }

    public String getDriverVersion() {
        return connection.getMajorVersionNumber() + "." + connection.getMinorVersionNumber();
    }

    public int getDriverMajorVersion() {
        return connection.getMajorVersionNumber();
    }

    public int getDriverMinorVersion() {
        return connection.getMinorVersionNumber();
    }

    public int getDatabaseMajorVersion() {
        return connection.getMajorVersionNumber();
    }

    public int getDatabaseMinorVersion() {
        return connection.getMinorVersionNumber();
    }

    public int getJDBCMajorVersion() {
        return 4;
    }

    public int getJDBCMinorVersion() {
        return 2;
    }

    public int getSQLStateType() {
        return sqlStateSQL;
    }

    public String getIdentifierQuoteString() {
        return "\"";
    }

    public String getSQLKeywords() {
        return "";
    }

    public String getNumericFunctions() {
        return "";
    }

    public String getStringFunctions() {
        return "";
    }

    public String getSystemFunctions() {
        return "";
    }

    public String getTimeDateFunctions() {
        return "";
    }

    public String getSearchStringEscape() {
        return "\\";
    }

    public String getExtraNameCharacters() {
        return "";
    }

    public String getSchemaTerm() {
        return "folder";
    }

    public String getProcedureTerm() {
        return "procedure";
    }

    public String getCatalogTerm() {
        return "database";
    }

    public String getCatalogSeparator() {
        return ".";
    }

    /** No limit is known: 0. */
    public int getMaxBinaryLiteralLength() {
        return 0;
    }

    public int getMaxCharLiteralLength() {
        return 0;
    }

    public int getMaxColumnNameLength() {
        return 0;
    }

    public int getMaxColumnsInGroupBy() {
        return 0;
    }

    public int getMaxColumnsInIndex() {
        return 0;
    }

    public int getMaxColumnsInOrderBy() {
        return 0;
    }

    public int getMaxColumnsInSelect() {
        return 0;
    }

    public int getMaxColumnsInTable() {
        return 0;
    }

    public int getMaxConnections() {
        return 0;
    }

    public int getMaxCursorNameLength() {
        return 0;
    }

    /** Index keys are at most 100 bytes. */
    public int getMaxIndexLength() {
        return 100;
    }

    public int getMaxSchemaNameLength() {
        return 0;
    }

    public int getMaxProcedureNameLength() {
        return 0;
    }

    public int getMaxCatalogNameLength() {
        return 0;
    }

    public int getMaxRowSize() {
        return 0;
    }

    public int getMaxStatementLength() {
        return 0;
    }

    public int getMaxStatements() {
        return 0;
    }

    public int getMaxTableNameLength() {
        return 0;
    }

    public int getMaxTablesInSelect() {
        return 0;
    }

    public int getMaxUserNameLength() {
        return 0;
    }

    public int getDefaultTransactionIsolation() {
        return Connection.TRANSACTION_READ_COMMITTED;
    }

    public int getResultSetHoldability() {
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    public RowIdLifetime getRowIdLifetime() {
        return RowIdLifetime.ROWID_VALID_FOREVER;
    }

    public boolean supportsResultSetType(int type) {
        return type == ResultSet.TYPE_FORWARD_ONLY || type == ResultSet.TYPE_SCROLL_INSENSITIVE;
    }

    public boolean supportsResultSetConcurrency(int type, int concurrency) {
        return supportsResultSetType(type) && concurrency == ResultSet.CONCUR_READ_ONLY;
    }

    public boolean supportsResultSetHoldability(int holdability) {
        return holdability == ResultSet.HOLD_CURSORS_OVER_COMMIT || holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    public boolean supportsTransactionIsolationLevel(int level) {
        return level == Connection.TRANSACTION_READ_UNCOMMITTED || level == Connection.TRANSACTION_READ_COMMITTED
                || level == Connection.TRANSACTION_REPEATABLE_READ || level == Connection.TRANSACTION_SERIALIZABLE;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw com.dorlafen.global.SqlErrors.create("Not a wrapper of " + iface.getName(), 139299);
    }

    public boolean isWrapperFor(Class<?> iface) {
        return iface.isInstance(this);
    }

    // ---------------------------------------------------------------- what this release does

    public boolean allProceduresAreCallable() {
        return false;
    }

    public boolean allTablesAreSelectable() {
        return false;
    }

    public boolean nullsAreSortedHigh() {
        return false;
    }

    public boolean nullsAreSortedLow() {
        return true;
    }

    public boolean nullsAreSortedAtStart() {
        return false;
    }

    public boolean nullsAreSortedAtEnd() {
        return false;
    }

    public boolean usesLocalFiles() {
        return true;
    }

    public boolean usesLocalFilePerTable() {
        return true;
    }

    public boolean supportsMixedCaseIdentifiers() {
        return false;
    }

    public boolean storesUpperCaseIdentifiers() {
        return false;
    }

    public boolean storesLowerCaseIdentifiers() {
        return false;
    }

    public boolean storesMixedCaseIdentifiers() {
        return true;
    }

    public boolean supportsMixedCaseQuotedIdentifiers() {
        return false;
    }

    public boolean storesUpperCaseQuotedIdentifiers() {
        return false;
    }

    public boolean storesLowerCaseQuotedIdentifiers() {
        return false;
    }

    public boolean storesMixedCaseQuotedIdentifiers() {
        return true;
    }

    public boolean supportsAlterTableWithAddColumn() {
        return false;
    }

    public boolean supportsAlterTableWithDropColumn() {
        return false;
    }

    public boolean supportsColumnAliasing() {
        return false;
    }

    public boolean nullPlusNonNullIsNull() {
        return true;
    }

    public boolean supportsConvert() {
        return false;
    }

    public boolean supportsConvert(int fromType, int toType) {
        return false;
    }

    public boolean supportsTableCorrelationNames() {
        return false;
    }

    public boolean supportsDifferentTableCorrelationNames() {
        return false;
    }

    public boolean supportsExpressionsInOrderBy() {
        return false;
    }

    public boolean supportsOrderByUnrelated() {
        return false;
    }

    public boolean supportsGroupBy() {
        return false;
    }

    public boolean supportsGroupByUnrelated() {
        return false;
    }

    public boolean supportsGroupByBeyondSelect() {
        return false;
    }

    public boolean supportsLikeEscapeClause() {
        return false;
    }

    public boolean supportsMultipleResultSets() {
        return false;
    }

    public boolean supportsMultipleTransactions() {
        return true;
    }

    public boolean supportsNonNullableColumns() {
        return true;
    }

    public boolean supportsMinimumSQLGrammar() {
        return false;
    }

    public boolean supportsCoreSQLGrammar() {
        return false;
    }

    public boolean supportsExtendedSQLGrammar() {
        return false;
    }

    public boolean supportsANSI92EntryLevelSQL() {
        return false;
    }

    public boolean supportsANSI92IntermediateSQL() {
        return false;
    }

    public boolean supportsANSI92FullSQL() {
        return false;
    }

    public boolean supportsIntegrityEnhancementFacility() {
        return false;
    }

    public boolean supportsOuterJoins() {
        return false;
    }

    public boolean supportsFullOuterJoins() {
        return false;
    }

    public boolean supportsLimitedOuterJoins() {
        return false;
    }

    public boolean isCatalogAtStart() {
        return false;
    }

    public boolean supportsSchemasInDataManipulation() {
        return true;
    }

    public boolean supportsSchemasInProcedureCalls() {
        return false;
    }

    public boolean supportsSchemasInTableDefinitions() {
        return true;
    }

    public boolean supportsSchemasInIndexDefinitions() {
        return false;
    }

    public boolean supportsSchemasInPrivilegeDefinitions() {
        return false;
    }

    public boolean supportsCatalogsInDataManipulation() {
        return false;
    }

    public boolean supportsCatalogsInProcedureCalls() {
        return false;
    }

    public boolean supportsCatalogsInTableDefinitions() {
        return false;
    }

    public boolean supportsCatalogsInIndexDefinitions() {
        return false;
    }

    public boolean supportsCatalogsInPrivilegeDefinitions() {
        return false;
    }

    public boolean supportsPositionedDelete() {
        return false;
    }

    public boolean supportsPositionedUpdate() {
        return false;
    }

    public boolean supportsSelectForUpdate() {
        return false;
    }

    public boolean supportsStoredProcedures() {
        return false;
    }

    public boolean supportsSubqueriesInComparisons() {
        return false;
    }

    public boolean supportsSubqueriesInExists() {
        return false;
    }

    public boolean supportsSubqueriesInIns() {
        return false;
    }

    public boolean supportsSubqueriesInQuantifieds() {
        return false;
    }

    public boolean supportsCorrelatedSubqueries() {
        return false;
    }

    public boolean supportsUnion() {
        return false;
    }

    public boolean supportsUnionAll() {
        return false;
    }

    public boolean supportsOpenCursorsAcrossCommit() {
        return false;
    }

    public boolean supportsOpenCursorsAcrossRollback() {
        return false;
    }

    public boolean supportsOpenStatementsAcrossCommit() {
        return false;
    }

    public boolean supportsOpenStatementsAcrossRollback() {
        return false;
    }

    public boolean doesMaxRowSizeIncludeBlobs() {
        return false;
    }

    public boolean supportsTransactions() {
        return false;
    }

    public boolean supportsDataDefinitionAndDataManipulationTransactions() {
        return false;
    }

    public boolean supportsDataManipulationTransactionsOnly() {
        return false;
    }

    public boolean dataDefinitionCausesTransactionCommit() {
        return false;
    }

    public boolean dataDefinitionIgnoredInTransactions() {
        return false;
    }

    public boolean ownUpdatesAreVisible(int type) {
        return false;
    }

    public boolean ownDeletesAreVisible(int type) {
        return false;
    }

    public boolean ownInsertsAreVisible(int type) {
        return false;
    }

    public boolean othersUpdatesAreVisible(int type) {
        return false;
    }

    public boolean othersDeletesAreVisible(int type) {
        return false;
    }

    public boolean othersInsertsAreVisible(int type) {
        return false;
    }

    public boolean updatesAreDetected(int type) {
        return false;
    }

    public boolean deletesAreDetected(int type) {
        return false;
    }

    public boolean insertsAreDetected(int type) {
        return false;
    }

    public boolean supportsBatchUpdates() {
        return false;
    }

    public boolean supportsSavepoints() {
        return false;
    }

    public boolean supportsNamedParameters() {
        return false;
    }

    public boolean supportsMultipleOpenResults() {
        return false;
    }

    public boolean supportsGetGeneratedKeys() {
        return false;
    }

    public boolean locatorsUpdateCopy() {
        return false;
    }

    public boolean supportsStatementPooling() {
        return false;
    }

    public boolean supportsStoredFunctionsUsingCallSyntax() {
        return false;
    }

    public boolean autoCommitFailureClosesAllResultSets() {
        return false;
    }

    public boolean generatedKeyAlwaysReturned() {
        return false;
    }

}
