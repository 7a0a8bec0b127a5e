package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.storage.ConnectionConfig;
import com.valsalia.sql.common.BaseColumn;
import com.valsalia.sql.common.ConnectionInfo;
import com.valsalia.sql.common.Identifier;
import com.valsalia.sql.common.MemoryResultSet;
import com.valsalia.sql.common.ResultColumn;
import com.valsalia.sql.common.TableName;
import com.valsalia.storage.StorageFile;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.ResultSetMetaData;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A file database connection as its driver hands it out (the embedded driver returns the
 * metadata object itself as the connection): its settings and database folder, the connection
 * state, and the name rules that the metadata lookups share (catalog and schema folders, LIKE
 * patterns). SQL statements need the SQL engine, which is in no file of this release.
 */
public abstract class BaseMetaData implements Connection {
    /** The event of configure(int, Object) that opens the connection. */
    public static final int OPENED = 200;

    private ConnectionConfig context;
    protected final Properties properties;
    protected final ConnectionInfo environment;
    private boolean closed = true;
    private boolean readOnly;
    private boolean autoCommit = true;
    private String catalog;
    private String schema;
    private int isolation = Connection.TRANSACTION_NONE;
    private int holdability = ResultSet.CLOSE_CURSORS_AT_COMMIT;
    private int networkTimeout;
    private Map<String, Class<?>> typeMap = new HashMap<String, Class<?>>();
    private final Properties clientInfo = new Properties();
    /** The connection's table cursors are opened through it (the driver's metadata makes it). */
    protected CursorFactory cursorFactory;

    protected BaseMetaData(ConnectionConfig context, Properties properties, ConnectionInfo environment) {
        this.context = context;
        this.properties = properties == null ? new Properties() : properties;
        this.environment = environment;
    }

    /** Tells the connection of an event: OPENED, sent by the connection itself, opens it. */
    public void configure(int event, Object source) throws SQLException {
        if (event == OPENED && source == this)
            closed = false;
    }

    /** The lock mode the connection's tables are opened with. */
    protected void setLockMode(int mode) {
        context.lockMode = mode;
    }

    /**
     * The best row identifier of a table without a primary key: the record number, the pseudo
     * column _rowid_, valid while the row is in use (a getBestRowIdentifier row).
     */
    protected Object[] getRowIdDescriptor(String catalog, String schema, String table) {
        return new Object[] { Short.valueOf((short) DatabaseMetaData.bestRowTemporary), "_rowid_",
                Integer.valueOf(Types.INTEGER), "INTEGER", Integer.valueOf(10), Integer.valueOf(4), Short.valueOf((short) 0),
                Short.valueOf((short) DatabaseMetaData.bestRowPseudo) };
    }

    /** The share of a table that a cursor of the connection opens (its own, one a cursor). */
    public static TableShare getSharedTable(CursorFactory connection, String name, TableName statement, int mode,
            ConnectionConfig context) {
        return new TableShare(connection, name, statement, mode, context);
    }

    /** The file of a table that a statement names; an error when there is none. */
    protected abstract StorageFile resolveTableDescriptor(TableName table) throws SQLException;

    /** A cursor on the table file, opened with the access mode and rows a time of the caller. */
    protected abstract CatalogTable createTableCursor(CursorFactory factory, StorageFile file, TableName name,
            int resultSetType, int resultSetConcurrency, boolean showDeleted) throws SQLException;

    /**
     * A cursor on the table a statement names, in access mode mode, fetching rows records a time;
     * loadIndexes opens its index files too.
     */
    protected FileTable openTable(int mode, TableName table, int rows, int flags, boolean loadIndexes)
            throws SQLException {
        return createTableCursor(cursorFactory, resolveTableDescriptor(table), table, mode, rows, loadIndexes);
    }

    /**
     * Adds the metadata rows of a table file to result: kind 1 its columns matching columnPattern
     * (the layout of DatabaseMetaData.getColumns), kind 2 its imported keys, which Paradox tables
     * don't declare.
     */
    protected static void addTableMetadata(int kind, ObjectList result, BaseMetaData meta, StorageFile file,
            String catalog, String schema, String table, String columnPattern) throws SQLException {
        if (kind != 1 || !file.isFile())
            return;
        BaseTable cursor = (BaseTable) meta.createTableCursor(meta.cursorFactory, file, new TableName(schema, table),
                1, 1, false);
        try {
            AbstractTable handle = cursor.shared.getHandle();
            String charset = cursor.shared.getDescriptor();
            ObjectList types = meta.getTypeInfo();
            for (int i = 0; i < handle.getColumnCount(); i++) {
                String name = handle.newCursor(cursor, i, new Identifier(table), i, charset).getName();
                if (!matchesPattern(name, columnPattern))
                    continue;
                BaseColumn column = handle.getField(i);
                int type = column.getSqlType();
                String typeName = null;
                for (int t = 0; t < types.size() && typeName == null; t++)
                    if (((Number) ((Object[]) types.get(t))[1]).intValue() == type)
                        typeName = (String) ((Object[]) types.get(t))[0];
                boolean nullable = column.getNullability() != DatabaseMetaData.columnNoNulls;
                int size = column.getPrecision() > 0 ? column.getPrecision() : column.getSize();
                result.add(new Object[] { catalog, schema, table, name, Integer.valueOf(type), typeName,
                        Integer.valueOf(size), null, Integer.valueOf(column.getScale()), Integer.valueOf(10),
                        Integer.valueOf(column.getNullability()), null, null, null, null,
                        Integer.valueOf(column.getSize()), Integer.valueOf(i + 1), nullable ? "YES" : "NO", null, null,
                        null, null, column.isAutoIncrement() ? "YES" : "NO", "NO" });
            }
        } finally {
            cursor.close(-1);
        }
    }

    /**
     * The index rows of a table file: kind 3 in the layout of DatabaseMetaData.getIndexInfo (only
     * unique indexes when unique), kind 4 in that of getPrimaryKeys; none for a missing file.
     */
    protected static ObjectList readKeyMetadata(int kind, boolean unique, BaseMetaData meta, StorageFile file,
            String catalog, String schema, String table) throws SQLException {
        ObjectList result = new ObjectList();
        if (!file.isFile())
            return result;
        BaseTable cursor = (BaseTable) meta.createTableCursor(meta.cursorFactory, file, new TableName(schema, table),
                1, 1, true);
        try {
            for (Object row : cursor.readRecords(kind, unique, cursor.shared.getDescriptor())) {
                Object[] values = (Object[]) row;
                values[0] = catalog;
                values[1] = schema;
                values[2] = table;
                result.add(values);
            }
        } finally {
            cursor.close(-1);
        }
        return result;
    }

    /** Notes in the connection's transaction that it changed the table. */
    public static void markModified(SqlConnection connection, AbstractTable table) {
        connection.getTransaction().markModified(table);
    }

    /** The version text of the driver. */
    protected abstract String getDriverName();

    // The rows of the metadata lists, in the column order of the DatabaseMetaData method named
    // beside each (getMetaData hands them out as result sets).

    /** DatabaseMetaData.getTables; the filter is a remarks pattern. */
    protected abstract ObjectList getTables(String catalog, String schemaPattern, String tablePattern, String[] types,
            String filter) throws SQLException;

    /** DatabaseMetaData.getColumns: the columns of the tables, the filter their name pattern. */
    protected abstract ObjectList getIndexInfo(String catalog, String schemaPattern, String table, String filter)
            throws SQLException;

    /** DatabaseMetaData.getImportedKeys. */
    protected abstract ObjectList getImportedKeys(String catalog, String schemaPattern, String table, String filter)
            throws SQLException;

    /** DatabaseMetaData.getIndexInfo: the indexes of a table (only unique ones when indexRequired). */
    protected abstract ObjectList getExportedKeys(String catalog, String schemaPattern, String pkTable,
            boolean indexRequired, boolean approximate) throws SQLException;

    /** DatabaseMetaData.getSchemas: one entry a row, the schema name. */
    protected abstract ObjectList getSchemas() throws SQLException;

    protected abstract ObjectList getTypeInfo() throws SQLException;

    protected abstract ObjectList getProcedures(String catalog, String schemaPattern, String procedureNamePattern)
            throws SQLException;

    protected abstract ObjectList getBestRowIdentifier(String catalog, String schemaPattern, String table, int scope,
            boolean nullable) throws SQLException;

    protected abstract ObjectList getProcedureColumns(String catalog, String schemaPattern,
            String procedureNamePattern) throws SQLException;

    protected abstract ObjectList getPrimaryKeys(String catalog, String schemaPattern, String table)
            throws SQLException;

    protected abstract ObjectList getSuperTables(String catalog, String schemaPattern, String tableNamePattern)
            throws SQLException;

    protected abstract ObjectList getSuperTypes(String catalog, String schemaPattern, String typeNamePattern)
            throws SQLException;

    protected abstract ObjectList getAttributes(String catalog, String schemaPattern, String typeNamePattern,
            String attributeNamePattern, String filter) throws SQLException;

    protected abstract ObjectList getVersionColumns(String catalog, String schemaPattern, String table, int[] filter)
            throws SQLException;

    /** Takes the connection's settings; their database folder becomes root ("." when no path is given). */
    protected void setContext(ConnectionConfig context) {
        if (context.root == null)
            context.root = new StorageFile(new java.io.File(context.databasePath == null ? "." : context.databasePath));
        this.context = context;
    }

    public ConnectionConfig getContext() {
        return context;
    }

    /** The lock type the connection opens and creates tables with (ConnectionConfig.fileType). */
    public int getFileType() {
        return context.fileType;
    }

    /**
     * The text encoding that names and keys are compared and written in (ParadoxIndexHelper takes
     * it as its charset).
     */
    public String getCollation() {
        return context.encoding;
    }

    /** A name as given, without the quotes ("", [], ``) that may enclose it; null stays null. */
    protected static String normalizeName(String name) {
        if (name == null || name.length() < 2)
            return name;
        char first = name.charAt(0);
        char last = name.charAt(name.length() - 1);
        if ((first == '"' && last == '"') || (first == '[' && last == ']') || (first == '`' && last == '`'))
            return name.substring(1, name.length() - 1);
        return name;
    }

    /**
     * Whether name matches a JDBC pattern: '%' any run of characters, '_' one character, case
     * ignored; a null pattern matches every name.
     */
    protected static boolean matchesPattern(String name, String pattern) {
        if (pattern == null)
            return true;
        return matches(name.toUpperCase(), 0, pattern.toUpperCase(), 0);
    }

    private static boolean matches(String name, int n, String pattern, int p) {
        while (p < pattern.length()) {
            char c = pattern.charAt(p);
            if (c == '%') {
                for (int k = n; k <= name.length(); k++)
                    if (matches(name, k, pattern, p + 1))
                        return true;
                return false;
            }
            if (n >= name.length() || (c != '_' && c != name.charAt(n)))
                return false;
            n++;
            p++;
        }
        return n == name.length();
    }

    /**
     * The folder that a catalog or schema names under dir: dir itself for a null or empty name,
     * else each '/' or '\' separated part looked up in turn, whatever its case.
     */
    protected static StorageFile resolveDirectory(StorageFile dir, String name) {
        if (name == null || name.length() == 0)
            return dir;
        for (String part : name.split("[/\\\\]"))
            if (part.length() > 0)
                dir = dir.getChild(part);
        return dir;
    }

    /** The folder a path setting names (NETDIR): itself when absolute, else under the database folder. */
    protected StorageFile resolvePath(String path) {
        java.io.File f = new java.io.File(path);
        return f.isAbsolute() ? new StorageFile(f) : resolveDirectory(context.root, path);
    }

    /**
     * The file of a table: its qualifier names the folder under root, and a name without an
     * extension gets the driver's extension; found whatever the case of its name. The metadata and
     * the last flag are not needed to find it.
     */
    protected static StorageFile locateTableFile(BaseMetaData meta, StorageFile root, TableName table,
            String extension, boolean option) {
        StorageFile dir = resolveDirectory(root, normalizeName(table.getQualifier()));
        String name = normalizeName(table.getName());
        if (name.indexOf('.') < 0)
            name = name + "." + extension;
        return dir.getFile(name, extension);
    }

    private void checkOpen() throws SQLException {
        if (closed)
            throw SQLState.SQLException("The connection is closed.", 0x8002);
    }

    private SQLException noEngine() {
        return new SQLFeatureNotSupportedException("SQL statements need the SQL engine, which is not in this build.");
    }

    public Statement createStatement() throws SQLException {
        checkOpen();
        throw noEngine();
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        return createStatement();
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
        return createStatement();
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        checkOpen();
        throw noEngine();
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
            throws SQLException {
        return prepareStatement(sql);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException {
        return prepareStatement(sql);
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        return prepareStatement(sql);
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        return prepareStatement(sql);
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        return prepareStatement(sql);
    }

    public CallableStatement prepareCall(String sql) throws SQLException {
        checkOpen();
        throw noEngine();
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
            throws SQLException {
        return prepareCall(sql);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException {
        return prepareCall(sql);
    }

    public String nativeSQL(String sql) throws SQLException {
        checkOpen();
        return sql;
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException {
        checkOpen();
        this.autoCommit = autoCommit;
    }

    public boolean getAutoCommit() throws SQLException {
        checkOpen();
        return autoCommit;
    }

    /** Nothing is pending: without the SQL engine no statement changes a table. */
    public void commit() throws SQLException {
        checkOpen();
    }

    public void rollback() throws SQLException {
        checkOpen();
    }

    public void close() throws SQLException {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        checkOpen();
        return new MetaData();
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
        checkOpen();
        this.readOnly = readOnly;
    }

    public boolean isReadOnly() throws SQLException {
        checkOpen();
        return readOnly;
    }

    /** The catalog is the folder under the database folder that unqualified tables are looked for in. */
    public void setCatalog(String catalog) throws SQLException {
        checkOpen();
        this.catalog = catalog;
    }

    public String getCatalog() throws SQLException {
        checkOpen();
        return catalog;
    }

    public void setTransactionIsolation(int level) throws SQLException {
        checkOpen();
        isolation = level;
    }

    public int getTransactionIsolation() throws SQLException {
        checkOpen();
        return isolation;
    }

    public SQLWarning getWarnings() throws SQLException {
        checkOpen();
        return null;
    }

    public void clearWarnings() throws SQLException {
        checkOpen();
    }

    public Map<String, Class<?>> getTypeMap() throws SQLException {
        checkOpen();
        return typeMap;
    }

    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        checkOpen();
        typeMap = map;
    }

    public void setHoldability(int holdability) throws SQLException {
        checkOpen();
        this.holdability = holdability;
    }

    public int getHoldability() throws SQLException {
        checkOpen();
        return holdability;
    }

    public Savepoint setSavepoint() throws SQLException {
        throw new SQLFeatureNotSupportedException("setSavepoint");
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        throw new SQLFeatureNotSupportedException("setSavepoint");
    }

    public void rollback(Savepoint savepoint) throws SQLException {
        throw new SQLFeatureNotSupportedException("rollback(Savepoint)");
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        throw new SQLFeatureNotSupportedException("releaseSavepoint");
    }

    public Clob createClob() throws SQLException {
        throw new SQLFeatureNotSupportedException("createClob");
    }

    public Blob createBlob() throws SQLException {
        throw new SQLFeatureNotSupportedException("createBlob");
    }

    public NClob createNClob() throws SQLException {
        throw new SQLFeatureNotSupportedException("createNClob");
    }

    public SQLXML createSQLXML() throws SQLException {
        throw new SQLFeatureNotSupportedException("createSQLXML");
    }

    public boolean isValid(int timeout) throws SQLException {
        if (timeout < 0)
            throw SQLState.SQLException("A negative timeout: " + timeout, 0x8002);
        return !closed;
    }

    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        clientInfo.setProperty(name, value);
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        clientInfo.clear();
        clientInfo.putAll(properties);
    }

    public String getClientInfo(String name) throws SQLException {
        return clientInfo.getProperty(name);
    }

    public Properties getClientInfo() throws SQLException {
        return (Properties) clientInfo.clone();
    }

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw new SQLFeatureNotSupportedException("createArrayOf");
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw new SQLFeatureNotSupportedException("createStruct");
    }

    /** The schema is the folder under the catalog's that unqualified tables are looked for in. */
    public void setSchema(String schema) throws SQLException {
        checkOpen();
        this.schema = schema;
    }

    public String getSchema() throws SQLException {
        checkOpen();
        return schema;
    }

    public void abort(Executor executor) throws SQLException {
        close();
    }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        networkTimeout = milliseconds;
    }

    public int getNetworkTimeout() throws SQLException {
        return networkTimeout;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this))
            return iface.cast(this);
        throw SQLState.SQLException("Not a wrapper for " + iface.getName(), 0x8002);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }

    /**
     * A result set over rows: columns names the columns (comma separated), types gives each a
     * letter (S text, I integer, H small integer, J big integer, B boolean); a shorter row leaves
     * its last columns null.
     */
    private static ResultSet rows(String columns, String types, ObjectList list) throws SQLException {
        String[] names = columns.split(",");
        ResultColumn[] result = new ResultColumn[names.length];
        for (int i = 0; i < names.length; i++) {
            int type = typeOf(types.charAt(i));
            int size = type == Types.VARCHAR ? 128 : 11;
            result[i] = new ResultColumn(null, ResultSetMetaData.columnNullable, names[i], type, size, size, 0, 0, null);
        }
        return new MemoryResultSet(result, list, null);
    }

    private static int typeOf(char letter) {
        switch (letter) {
            case 'I':
                return Types.INTEGER;
            case 'H':
                return Types.SMALLINT;
            case 'J':
                return Types.BIGINT;
            case 'B':
                return Types.BOOLEAN;
            default:
                return Types.VARCHAR;
        }
    }

    /** The schemas whose names match the pattern. */
    private ObjectList schemas(String schemaPattern) throws SQLException {
        ObjectList result = new ObjectList();
        for (Object row : getSchemas())
            if (matchesPattern((String) ((Object[]) row)[0], schemaPattern))
                result.add(row);
        return result;
    }

    /** The table types the connection lists: plain tables only. */
    private static ObjectList tableTypes() {
        ObjectList result = new ObjectList(1);
        result.add(new Object[] { "TABLE" });
        return result;
    }

    /** The connection's DatabaseMetaData: the lists above as result sets, and what the driver supports. */
    private final class MetaData implements DatabaseMetaData {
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

        public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern)
                throws SQLException {
            return rows("TYPE_CAT,TYPE_SCHEM,TYPE_NAME,ATTR_NAME,DATA_TYPE,ATTR_TYPE_NAME,ATTR_SIZE,"
                    + "DECIMAL_DIGITS,NUM_PREC_RADIX,NULLABLE,REMARKS,ATTR_DEF,SQL_DATA_TYPE,SQL_DATETIME_SUB,"
                    + "CHAR_OCTET_LENGTH,ORDINAL_POSITION,IS_NULLABLE,SCOPE_CATALOG,SCOPE_SCHEMA,SCOPE_TABLE,"
                    + "SOURCE_DATA_TYPE", "SSSSISIIIISSIIIISSSSH",
                    BaseMetaData.this.getAttributes(catalog, schemaPattern, typeNamePattern, attributeNamePattern, null));
        }

        public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable)
                throws SQLException {
            return rows("SCOPE,COLUMN_NAME,DATA_TYPE,TYPE_NAME,COLUMN_SIZE,BUFFER_LENGTH,DECIMAL_DIGITS,"
                    + "PSEUDO_COLUMN", "HSISIIHH",
                    BaseMetaData.this.getBestRowIdentifier(catalog, schema, table, scope, nullable));
        }

        public String getCatalogSeparator() throws SQLException {
            return ".";
        }

        public String getCatalogTerm() throws SQLException {
            return "directory";
        }

        public ResultSet getCatalogs() throws SQLException {
            return rows("TABLE_CAT", "S",
                    new ObjectList(0));
        }

        public ResultSet getClientInfoProperties() throws SQLException {
            return rows("NAME,MAX_LEN,DEFAULT_VALUE,DESCRIPTION", "SISS",
                    new ObjectList(0));
        }

        public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern)
                throws SQLException {
            return rows("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,GRANTOR,GRANTEE,PRIVILEGE,IS_GRANTABLE", "SSSSSSSS",
                    new ObjectList(0));
        }

        public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
                throws SQLException {
            return rows("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,DATA_TYPE,TYPE_NAME,COLUMN_SIZE,"
                    + "BUFFER_LENGTH,DECIMAL_DIGITS,NUM_PREC_RADIX,NULLABLE,REMARKS,COLUMN_DEF,SQL_DATA_TYPE,"
                    + "SQL_DATETIME_SUB,CHAR_OCTET_LENGTH,ORDINAL_POSITION,IS_NULLABLE,SCOPE_CATALOG,"
                    + "SCOPE_SCHEMA,SCOPE_TABLE,SOURCE_DATA_TYPE,IS_AUTOINCREMENT,IS_GENERATEDCOLUMN",
                    "SSSSISIIIIISSIIIISSSSHSS",
                    BaseMetaData.this.getIndexInfo(catalog, schemaPattern, tableNamePattern, columnNamePattern));
        }

        public Connection getConnection() throws SQLException {
            return BaseMetaData.this;
        }

        public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable)
                throws SQLException {
            return rows("PKTABLE_CAT,PKTABLE_SCHEM,PKTABLE_NAME,PKCOLUMN_NAME,FKTABLE_CAT,FKTABLE_SCHEM,"
                    + "FKTABLE_NAME,FKCOLUMN_NAME,KEY_SEQ,UPDATE_RULE,DELETE_RULE,FK_NAME,PK_NAME,"
                    + "DEFERRABILITY", "SSSSSSSSHHHSSH",
                    new ObjectList(0));
        }

        public int getDatabaseMajorVersion() throws SQLException {
            return 3;
        }

        public int getDatabaseMinorVersion() throws SQLException {
            return 1;
        }

        public String getDatabaseProductName() throws SQLException {
            return "Paradox";
        }

        public String getDatabaseProductVersion() throws SQLException {
            return BaseMetaData.this.getDriverName();
        }

        public int getDefaultTransactionIsolation() throws SQLException {
            return Connection.TRANSACTION_NONE;
        }

        public int getDriverMajorVersion() {
            return 3;
        }

        public int getDriverMinorVersion() {
            return 1;
        }

        public String getDriverName() throws SQLException {
            return "Paradox JDBC Driver";
        }

        public String getDriverVersion() throws SQLException {
            return BaseMetaData.this.getDriverName();
        }

        public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
            return rows("PKTABLE_CAT,PKTABLE_SCHEM,PKTABLE_NAME,PKCOLUMN_NAME,FKTABLE_CAT,FKTABLE_SCHEM,"
                    + "FKTABLE_NAME,FKCOLUMN_NAME,KEY_SEQ,UPDATE_RULE,DELETE_RULE,FK_NAME,PK_NAME,"
                    + "DEFERRABILITY", "SSSSSSSSHHHSSH",
                    new ObjectList(0));
        }

        public String getExtraNameCharacters() throws SQLException {
            return "";
        }

        public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern)
                throws SQLException {
            return rows("FUNCTION_CAT,FUNCTION_SCHEM,FUNCTION_NAME,COLUMN_NAME,COLUMN_TYPE,DATA_TYPE,TYPE_NAME,"
                    + "PRECISION,LENGTH,SCALE,RADIX,NULLABLE,REMARKS,CHAR_OCTET_LENGTH,ORDINAL_POSITION,"
                    + "IS_NULLABLE,SPECIFIC_NAME", "SSSSHISIIHHHSIISS",
                    new ObjectList(0));
        }

        public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern)
                throws SQLException {
            return rows("FUNCTION_CAT,FUNCTION_SCHEM,FUNCTION_NAME,REMARKS,FUNCTION_TYPE,SPECIFIC_NAME", "SSSSHS",
                    new ObjectList(0));
        }

        public String getIdentifierQuoteString() throws SQLException {
            return "\"";
        }

        public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
            return rows("PKTABLE_CAT,PKTABLE_SCHEM,PKTABLE_NAME,PKCOLUMN_NAME,FKTABLE_CAT,FKTABLE_SCHEM,"
                    + "FKTABLE_NAME,FKCOLUMN_NAME,KEY_SEQ,UPDATE_RULE,DELETE_RULE,FK_NAME,PK_NAME,"
                    + "DEFERRABILITY", "SSSSSSSSHHHSSH",
                    BaseMetaData.this.getImportedKeys(catalog, schema, table, null));
        }

        public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate)
                throws SQLException {
            return rows("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,NON_UNIQUE,INDEX_QUALIFIER,INDEX_NAME,TYPE,"
                    + "ORDINAL_POSITION,COLUMN_NAME,ASC_OR_DESC,CARDINALITY,PAGES,FILTER_CONDITION",
                    "SSSBSSHHSSJJS",
                    BaseMetaData.this.getExportedKeys(catalog, schema, table, unique, approximate));
        }

        public int getJDBCMajorVersion() throws SQLException {
            return 4;
        }

        public int getJDBCMinorVersion() throws SQLException {
            return 3;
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

        public String getNumericFunctions() throws SQLException {
            return "";
        }

        public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
            return rows("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,KEY_SEQ,PK_NAME", "SSSSHS",
                    BaseMetaData.this.getPrimaryKeys(catalog, schema, table));
        }

        public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern)
                throws SQLException {
            return rows("PROCEDURE_CAT,PROCEDURE_SCHEM,PROCEDURE_NAME,COLUMN_NAME,COLUMN_TYPE,DATA_TYPE,"
                    + "TYPE_NAME,PRECISION,LENGTH,SCALE,RADIX,NULLABLE,REMARKS,COLUMN_DEF,SQL_DATA_TYPE,"
                    + "SQL_DATETIME_SUB,CHAR_OCTET_LENGTH,ORDINAL_POSITION,IS_NULLABLE,SPECIFIC_NAME",
                    "SSSSHISIIHHHSSIIIISS",
                    BaseMetaData.this.getProcedureColumns(catalog, schemaPattern, procedureNamePattern));
        }

        public String getProcedureTerm() throws SQLException {
            return "procedure";
        }

        public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern)
                throws SQLException {
            return rows("PROCEDURE_CAT,PROCEDURE_SCHEM,PROCEDURE_NAME,RESERVED1,RESERVED2,RESERVED3,REMARKS,"
                    + "PROCEDURE_TYPE,SPECIFIC_NAME", "SSSSSSSHS",
                    BaseMetaData.this.getProcedures(catalog, schemaPattern, procedureNamePattern));
        }

        public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
                throws SQLException {
            return rows("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,DATA_TYPE,COLUMN_SIZE,DECIMAL_DIGITS,"
                    + "NUM_PREC_RADIX,COLUMN_USAGE,REMARKS,CHAR_OCTET_LENGTH,IS_NULLABLE", "SSSSIIIISSIS",
                    new ObjectList(0));
        }

        public int getResultSetHoldability() throws SQLException {
            return ResultSet.CLOSE_CURSORS_AT_COMMIT;
        }

        public RowIdLifetime getRowIdLifetime() throws SQLException {
            return RowIdLifetime.ROWID_UNSUPPORTED;
        }

        public String getSQLKeywords() throws SQLException {
            return "";
        }

        public int getSQLStateType() throws SQLException {
            return DatabaseMetaData.sqlStateSQL;
        }

        public String getSchemaTerm() throws SQLException {
            return "directory";
        }

        public ResultSet getSchemas() throws SQLException {
            return getSchemas(null, null);
        }

        public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
            return rows("TABLE_SCHEM,TABLE_CATALOG", "SS",
                    schemas(schemaPattern));
        }

        public String getSearchStringEscape() throws SQLException {
            return "";
        }

        public String getStringFunctions() throws SQLException {
            return "";
        }

        public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern)
                throws SQLException {
            return rows("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,SUPERTABLE_NAME", "SSSS",
                    BaseMetaData.this.getSuperTables(catalog, schemaPattern, tableNamePattern));
        }

        public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern)
                throws SQLException {
            return rows("TYPE_CAT,TYPE_SCHEM,TYPE_NAME,SUPERTYPE_CAT,SUPERTYPE_SCHEM,SUPERTYPE_NAME", "SSSSSS",
                    BaseMetaData.this.getSuperTypes(catalog, schemaPattern, typeNamePattern));
        }

        public String getSystemFunctions() throws SQLException {
            return "";
        }

        public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern)
                throws SQLException {
            return rows("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,GRANTOR,GRANTEE,PRIVILEGE,IS_GRANTABLE", "SSSSSSS",
                    new ObjectList(0));
        }

        public ResultSet getTableTypes() throws SQLException {
            return rows("TABLE_TYPE", "S",
                    tableTypes());
        }

        public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
                throws SQLException {
            return rows("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,TABLE_TYPE,REMARKS,TYPE_CAT,TYPE_SCHEM,TYPE_NAME,"
                    + "SELF_REFERENCING_COL_NAME,REF_GENERATION", "SSSSSSSSSS",
                    BaseMetaData.this.getTables(catalog, schemaPattern, tableNamePattern, types, null));
        }

        public String getTimeDateFunctions() throws SQLException {
            return "";
        }

        public ResultSet getTypeInfo() throws SQLException {
            return rows("TYPE_NAME,DATA_TYPE,PRECISION,LITERAL_PREFIX,LITERAL_SUFFIX,CREATE_PARAMS,NULLABLE,"
                    + "CASE_SENSITIVE,SEARCHABLE,UNSIGNED_ATTRIBUTE,FIXED_PREC_SCALE,AUTO_INCREMENT,"
                    + "LOCAL_TYPE_NAME,MINIMUM_SCALE,MAXIMUM_SCALE,SQL_DATA_TYPE,SQL_DATETIME_SUB,"
                    + "NUM_PREC_RADIX", "SIISSSHBHBBBSHHIII",
                    BaseMetaData.this.getTypeInfo());
        }

        public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types)
                throws SQLException {
            return rows("TYPE_CAT,TYPE_SCHEM,TYPE_NAME,CLASS_NAME,DATA_TYPE,REMARKS,BASE_TYPE", "SSSSISH",
                    new ObjectList(0));
        }

        public String getURL() throws SQLException {
            return null;
        }

        public String getUserName() throws SQLException {
            return properties.getProperty("user");
        }

        public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
            return rows("SCOPE,COLUMN_NAME,DATA_TYPE,TYPE_NAME,COLUMN_SIZE,BUFFER_LENGTH,DECIMAL_DIGITS,"
                    + "PSEUDO_COLUMN", "HSISIIHH",
                    BaseMetaData.this.getVersionColumns(catalog, schema, table, null));
        }

        public boolean insertsAreDetected(int type) throws SQLException {
            return false;
        }

        public boolean isCatalogAtStart() throws SQLException {
            return true;
        }

        public boolean isReadOnly() throws SQLException {
            return BaseMetaData.this.isReadOnly();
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
            return true;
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

        public boolean storesMixedCaseIdentifiers() throws SQLException {
            return true;
        }

        public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
            return true;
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

        public boolean supportsBatchUpdates() throws SQLException {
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

        public boolean supportsColumnAliasing() throws SQLException {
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

        public boolean supportsGetGeneratedKeys() throws SQLException {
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

        public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
            return false;
        }

        public boolean supportsMultipleOpenResults() throws SQLException {
            return false;
        }

        public boolean supportsMultipleResultSets() throws SQLException {
            return false;
        }

        public boolean supportsMultipleTransactions() throws SQLException {
            return false;
        }

        public boolean supportsNamedParameters() throws SQLException {
            return false;
        }

        public boolean supportsNonNullableColumns() throws SQLException {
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

        public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
            return type == ResultSet.TYPE_FORWARD_ONLY && concurrency == ResultSet.CONCUR_READ_ONLY;
        }

        public boolean supportsResultSetHoldability(int holdability) throws SQLException {
            return holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT;
        }

        public boolean supportsResultSetType(int type) throws SQLException {
            return type == ResultSet.TYPE_FORWARD_ONLY;
        }

        public boolean supportsSavepoints() throws SQLException {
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

        public boolean supportsTableCorrelationNames() throws SQLException {
            return false;
        }

        public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
            return level == Connection.TRANSACTION_NONE;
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

        public <T> T unwrap(Class<T> iface) throws SQLException {
            if (iface.isInstance(this))
                return iface.cast(this);
            throw SQLState.SQLException("Not a wrapper for " + iface.getName(), 0x8002);
        }

        public boolean isWrapperFor(Class<?> iface) throws SQLException {
            return iface.isInstance(this);
        }
    }
}
