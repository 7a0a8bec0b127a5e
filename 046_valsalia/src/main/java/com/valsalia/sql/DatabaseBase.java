package com.valsalia.sql;

import com.valsalia.concurrent.FileNode;
import com.valsalia.concurrent.OpenContext;
import com.valsalia.global.ResultRows;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.BaseColumn;
import com.valsalia.sql.common.DriverInfo;
import com.valsalia.sql.common.TableSpec;
import com.valsalia.sql.common.TypeNames;

import java.sql.ClientInfoStatus;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * The base of the drivers' connections to a database folder: the open settings, the warnings, and
 * the finding of folders and files by name and pattern.
 * It holds the connection's own state (open or closed, auto-commit, read-only, isolation, catalog,
 * schema, type map, holdability, client info, network timeout); statements, transactions and
 * metadata are the database classes' work.
 */
public abstract class DatabaseBase implements Connection {
    private final OpenContext openContext;
    private final DriverInfo driverInfo;
    private SQLWarning warnings;
    private volatile boolean closed;
    private boolean autoCommit = true;
    private boolean readOnly;
    private int mode = Connection.TRANSACTION_READ_COMMITTED;
    private String catalog;
    private String schema;
    private Map<String, Class<?>> typeMap = new HashMap<String, Class<?>>();
    private int holdability = ResultSet.HOLD_CURSORS_OVER_COMMIT;
    private final Properties clientInfo = new Properties();
    private int networkTimeout;
    /** The database's metadata, made by the driver's database when it opens. */
    protected DatabaseMetaData metaData;
    /** The savepoints set in the current transaction, oldest first. */
    private final java.util.ArrayList<SavepointImpl> savepoints = new java.util.ArrayList<SavepointImpl>();

    protected DatabaseBase(OpenContext openContext, Properties props, DriverInfo driverInfo) {
        this.openContext = openContext;
        this.driverInfo = driverInfo;
        // the path is final once the driver has trimmed it
        openContext.rootFile = new FileNode(openContext.path == null ? "." : openContext.path);
    }

    public OpenContext getOpenContext() {
        return openContext;
    }

    /**
     * The flags the database's files are opened with (StoreFactory's fsyncMode; 0x1000 asks for
     * mapped, buffered stores). No connection property sets them, so files open as plain file
     * stores.
     */
    protected int getOpenFlags() {
        return 0;
    }

    /** The file of the table a statement names; refused when there is none. */
    protected abstract FileNode findTable(TableSpec table) throws SQLException;

    /** Opens a table's file for a session, as a statement reads or changes it. */
    protected abstract TableAccess openCursor(SessionContext context, FileNode file, TableSpec table,
                                              int openMode, int cursorType, boolean buildIndexes)
            throws SQLException;

    /**
     * Opens the table a statement changes as a whole (CsvDatabase's updateRows asks with 3,
     * reindexTable with SymbolID.REINDEX), for this connection's session: its file is found and
     * opened with the open mode and cursor type.
     */
    protected RecordBase openTableMode(int statement, TableSpec table, int openMode, int cursorType,
                                       boolean buildIndexes) throws SQLException {
        return (RecordBase) openCursor(new SessionContext(this), findTable(table), table, openMode,
                cursorType, buildIndexes);
    }

    /**
     * The rows MetaData hands out, each in its DatabaseMetaData method's column order; the
     * database names them its own way: getIndexInfo gives the getColumns rows, getPrimaryKeys
     * the getColumnPrivileges rows, getColumns the getIndexInfo rows, getVersionColumns the
     * getPrimaryKeys rows and getStatistics the getBestRowIdentifier rows.
     */
    protected abstract ResultRows getTables(String catalog, String schemaPattern, String tablePattern, String[] types,
                                            String remarks) throws SQLException;

    protected abstract ResultRows getIndexInfo(String catalog, String schemaPattern, String tablePattern,
                                               String remarks) throws SQLException;

    protected abstract ResultRows getPrimaryKeys(String catalog, String schemaPattern, String tablePattern,
                                                 String remarks) throws SQLException;

    protected abstract ResultRows getSchemas() throws SQLException;

    protected abstract ResultRows getTypeInfo() throws SQLException;

    protected abstract ResultRows getColumns(String catalog, String schemaPattern, String tablePattern,
                                             boolean displayVirtual, boolean displayHidden) throws SQLException;

    protected abstract ResultRows getProcedures(String catalog, String schemaPattern, String procedureNamePattern)
            throws SQLException;

    protected abstract ResultRows getStatistics(String catalog, String schema, String table, int unique,
                                                boolean approximate) throws SQLException;

    protected abstract ResultRows getSuperTables(String catalog, String schemaPattern, String tableNamePattern)
            throws SQLException;

    protected abstract ResultRows getVersionColumns(String catalog, String schemaPattern, String tableNamePattern)
            throws SQLException;

    protected abstract ResultRows getSuperTypes(String catalog, String schemaPattern, String typeNamePattern)
            throws SQLException;

    protected abstract ResultRows getUDTs(String catalog, String schemaPattern, String typeNamePattern)
            throws SQLException;

    protected abstract ResultRows getAttributes(String catalog, String schemaPattern, String typeNamePattern,
                                                String attributeNamePattern, String remarks, String setting)
            throws SQLException;

    protected abstract ResultRows getCrossReference(String parentCatalog, String parentTableSchema,
                                                    String parentTable, int[] mask) throws SQLException;

    /** The driver's name as the metadata gives it. */
    protected abstract String getDriverName();

    /** Character set of the database's files (null: the platform's). */
    public String getEncoding() {
        return openContext.charset;
    }

    /** Chains a warning to the connection's warnings. */
    public synchronized void addWarning(SQLWarning warning) {
        if (warnings == null) warnings = warning;
        else warnings.setNextWarning(warning);
    }

    public synchronized SQLWarning getWarnings() {
        return warnings;
    }

    public synchronized void clearWarnings() {
        warnings = null;
    }

    /**
     * A name as a metadata call passes it: null stays null (any), surrounding spaces go, and a name
     * in double quotes loses them.
     */
    protected String normalizeName(String name) {
        if (name == null) return null;
        name = name.trim();
        if (name.length() >= 2 && name.charAt(0) == '"' && name.charAt(name.length() - 1) == '"') {
            name = name.substring(1, name.length() - 1);
        }
        return name;
    }

    /**
     * Whether name fits the search pattern, without regard to case: '%' stands for any text, '_'
     * for any one character, '\' makes the next character plain. A null pattern fits every name.
     */
    protected static boolean matchesPattern(String name, String pattern) {
        if (pattern == null) return true;
        return matches(name.toUpperCase(), 0, pattern.toUpperCase(), 0);
    }

    private static boolean matches(String s, int i, String p, int j) {
        while (j < p.length()) {
            char c = p.charAt(j);
            if (c == '%') {
                for (int k = i; k <= s.length(); k++) {
                    if (matches(s, k, p, j + 1)) return true;
                }
                return false;
            }
            if (c == '\\' && j + 1 < p.length()) c = p.charAt(++j);
            else if (c == '_') c = i < s.length() ? s.charAt(i) : c;
            if (i >= s.length() || s.charAt(i) != c) return false;
            i++;
            j++;
        }
        return i == s.length();
    }

    /** The folder that schema names below folder, or folder itself when schema is null or empty. */
    protected static FileNode findTableFile(FileNode folder, String schema) {
        if (schema == null || schema.length() == 0) return folder;
        return folder.getChild(schema);
    }

    /**
     * The file of the table a statement names: below root, in the table's folder and schema
     * subfolders where it names them; a name without an extension of its own gets ext when
     * addExtension is set.
     */
    protected static FileNode resolveTable(DatabaseBase db, FileNode root, TableSpec table, String ext,
                                           boolean addExtension) throws SQLException {
        String name = db.normalizeName(table.getName());
        if (name == null || name.length() == 0) {
            throw SQLState.SQLException("No table name is given.", 393216);
        }
        if (addExtension && name.indexOf('.') < 0) {
            name = name + "." + ext;
        }
        return findTableFile(findTableFile(root, db.normalizeName(table.getFolder())),
                             db.normalizeName(table.getSchema())).getChild(name);
    }

    /**
     * A file by the name a setting gives: an absolute path as it is, another path below the
     * context's database folder.
     */
    protected static FileNode findFile(String name, OpenContext openContext) {
        java.io.File f = new java.io.File(name);
        return f.isAbsolute() ? new FileNode(f) : openContext.rootFile.getChild(name);
    }

    /**
     * When the URL's path names a file rather than a folder, reports the file's extension through
     * out[0] (the tables are the files with it) and makes the file's folder the database folder.
     */
    protected void readCsvExtension(OpenContext context, Object[] out) {
        FileNode root = context.rootFile;
        if (root != null && root.isFile()) {
            out[0] = root.getExtension();
            context.rootFile = root.getParent();
        }
    }

    /** Tells the connection of an event; 200, opened by its driver, warns when its folder can't be read. */
    public void doTransaction(int event, Object target) throws SQLException {
        FileNode root = openContext.rootFile;
        if (event == 200 && target == this && !(root.isDirectory() && root.canRead())) {
            addWarning(SQLState.SQLWarning("Database directory " + root + " doesn't exist or can't be read.", 4096));
        }
    }

    /** The _rowid_ pseudo column as a getBestRowIdentifier row: scope, name, type, type name, size, length, digits, kind. */
    protected Object[] getCaseInfo(String catalog, String schema, String table) {
        return new Object[] {Short.valueOf((short) DatabaseMetaData.bestRowTemporary), "_rowid_", Integer.valueOf(Types.INTEGER),
                             "INTEGER", Integer.valueOf(10), Integer.valueOf(4), Short.valueOf((short) 0),
                             Short.valueOf((short) DatabaseMetaData.bestRowPseudo)};
    }

    /**
     * Adds the metadata rows of the table in file, with cat, schema and table in their first
     * slots: kind 1 the getColumns rows of the columns whose names fit pattern, kind 2 their
     * getColumnPrivileges rows (SELECT where the file can be read; INSERT, UPDATE and DELETE where
     * it can be written too).
     */
    protected static void addRows(int kind, ResultRows rows, DatabaseBase db, FileNode file, String cat,
                                  String schema, String table, String pattern) throws SQLException {
        BaseColumn[] columns = readColumns(db, file, table);
        String[] privileges = file.canWrite() ? new String[] {"SELECT", "INSERT", "UPDATE", "DELETE"}
                              : new String[] {"SELECT"};
        for (int i = 0; i < columns.length; i++) {
            BaseColumn c = columns[i];
            if (!matchesPattern(c.getName(), pattern)) continue;
            if (kind == 2) {
                for (int p = 0; p < privileges.length; p++) {
                    rows.add(new Object[] {cat, schema, table, c.getName(), null, null, privileges[p], "NO"});
                }
                continue;
            }
            boolean text = isText(c.getSqlType());
            Object def = c.getDefaultValue();
            rows.add(new Object[] {cat, schema, table, c.getName(), Integer.valueOf(c.getSqlType()),
                TypeNames.typeName(c.getSqlType(), false), Integer.valueOf(c.getPrecision()),
                Integer.valueOf(c.getLength()), Integer.valueOf(c.getScale()), Integer.valueOf(10),
                Integer.valueOf(DatabaseMetaData.columnNullable), null, def == null ? null : String.valueOf(def),
                null, null, text ? Integer.valueOf(c.getLength()) : null, Integer.valueOf(i + 1), "YES",
                null, null, null, null, "NO", "NO"});
        }
    }

    /**
     * The rows of the indexes of the table in file, with cat, schema and table in their first
     * slots: kind 3 getIndexInfo rows of every index (only the unique ones with uniqueOnly), kind
     * 4 getPrimaryKeys rows of the unique indexes.
     */
    protected static ResultRows collectColumnRows(int kind, boolean uniqueOnly, DatabaseBase db, FileNode file,
                                                  String cat, String schema, String table) throws SQLException {
        ResultRows rows = new ResultRows(10);
        if (!file.isFile()) return rows;
        TableAccess access = db.openCursor(new SessionContext(db), file, tableSpec(table), 1, 0, false);
        try {
            if (!(access instanceof RecordBase)) return rows;
            TableBase store = (TableBase) ((ConnectionHandle) ((RecordBase) access).connection).getStore();
            Object[] indexes = store.indexes == null ? new Object[0] : store.indexes;
            for (int i = 0; i < indexes.length; i++) {
                String name;
                String column;
                boolean unique;
                if (indexes[i] instanceof IndexTag) {
                    IndexTag tag = (IndexTag) indexes[i];
                    name = tag.name;
                    column = String.valueOf(tag.expression);
                    unique = tag.unique;
                } else if (indexes[i] instanceof MemoryIndex) {
                    MemoryIndex index = (MemoryIndex) indexes[i];
                    name = index.name;
                    column = index.definition.getName();
                    unique = false;
                } else {
                    continue;
                }
                if ((uniqueOnly || kind == 4) && !unique) continue;
                if (kind == 4) {
                    rows.add(new Object[] {cat, schema, table, column, Short.valueOf((short) 1), name});
                } else {
                    rows.add(new Object[] {cat, schema, table, Boolean.valueOf(!unique), null, name,
                        Short.valueOf(DatabaseMetaData.tableIndexOther), Short.valueOf((short) 1), column, "A",
                        null, null, null});
                }
            }
        } finally {
            release(access);
        }
        return rows;
    }

    /** The visible columns of the table in file, read by opening it for this connection. */
    private static BaseColumn[] readColumns(DatabaseBase db, FileNode file, String table) throws SQLException {
        if (!file.isFile()) return new BaseColumn[0];
        TableAccess access = db.openCursor(new SessionContext(db), file, tableSpec(table), 1, 0, false);
        try {
            if (access instanceof RecordSet) {
                RecordSet set = (RecordSet) access;
                BaseColumn[] columns = new BaseColumn[set.getFieldCount()];
                for (int i = 0; i < columns.length; i++) columns[i] = set.getFieldAt(i);
                return columns;
            }
            TableBase store = (TableBase) ((ConnectionHandle) ((RecordBase) access).connection).getStore();
            BaseColumn[] columns = new BaseColumn[store.getColumnCount()];
            for (int i = 0; i < columns.length; i++) {
                columns[i] = store.newRowSet((RecordBase) access, i, db.getEncoding());
            }
            return columns;
        } finally {
            release(access);
        }
    }

    private static void release(TableAccess access) throws SQLException {
        if (access instanceof RecordSet) ((RecordSet) access).releaseTable(-1);
        else CursorMerger.release((RowSetRef) access, -1);
    }

    private static TableSpec tableSpec(String table) {
        TableSpec spec = new TableSpec();
        spec.setName(table);
        return spec;
    }

    private static boolean isText(int sqlType) {
        switch (sqlType) {
            case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR: case Types.NVARCHAR:
            case Types.CLOB:
                return true;
            default:
                return false;
        }
    }

    private static SQLException noParser() {
        return new java.sql.SQLFeatureNotSupportedException(
            "SQL statements need the SQL parser, whose tables are empty in this release.");
    }

    public java.sql.Statement createStatement() throws SQLException {
        checkOpen();
        throw noParser();
    }

    public java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        return createStatement();
    }

    public java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
        return createStatement();
    }

    public java.sql.PreparedStatement prepareStatement(String sql) throws SQLException {
        checkOpen();
        throw noParser();
    }

    public java.sql.PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        return prepareStatement(sql);
    }

    public java.sql.PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        return prepareStatement(sql);
    }

    public java.sql.PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        return prepareStatement(sql);
    }

    public java.sql.PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
            throws SQLException {
        return prepareStatement(sql);
    }

    public java.sql.PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
                                                       int resultSetHoldability) throws SQLException {
        return prepareStatement(sql);
    }

    public java.sql.CallableStatement prepareCall(String sql) throws SQLException {
        checkOpen();
        throw noParser();
    }

    public java.sql.CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
            throws SQLException {
        return prepareCall(sql);
    }

    public java.sql.CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
                                                  int resultSetHoldability) throws SQLException {
        return prepareCall(sql);
    }

    /** No statement runs, so a transaction holds nothing to commit but its savepoints; refused in auto-commit, as JDBC says. */
    public synchronized void commit() throws SQLException {
        checkOpen();
        if (autoCommit) {
            throw SQLState.SQLException("Can't commit when auto-commit is on.", 32768);
        }
        savepoints.clear();
    }

    /** No statement runs, so a transaction holds nothing to undo but its savepoints; refused in auto-commit, as JDBC says. */
    public synchronized void rollback() throws SQLException {
        checkOpen();
        if (autoCommit) {
            throw SQLState.SQLException("Can't roll back when auto-commit is on.", 32768);
        }
        savepoints.clear();
    }

    public java.sql.Savepoint setSavepoint() throws SQLException {
        return addSavepoint(null);
    }

    public java.sql.Savepoint setSavepoint(String name) throws SQLException {
        if (name == null || name.length() == 0) {
            throw SQLState.SQLException("savepoint name is null", 270337);
        }
        return addSavepoint(name);
    }

    /**
     * Marks the transaction's place: no statement runs, so no change is kept before it (level 0);
     * it is taken at the connection's isolation.
     */
    private synchronized java.sql.Savepoint addSavepoint(String name) throws SQLException {
        checkOpen();
        if (autoCommit) {
            throw SQLState.SQLException("connection is autocommit", 139299);
        }
        if (name != null && indexOfSavepoint(name, 0) >= 0) {
            throw SQLState.SQLException("savepoint " + name + " already exists", 270337);
        }
        SavepointImpl savepoint = new SavepointImpl(name, 0, mode);
        savepoints.add(savepoint);
        return new com.valsalia.sql.common.HxttSavepoint(savepoint.getId(), name);
    }

    /** Drops the savepoints set after this one; the changes after it are none, as no statement runs. */
    public synchronized void rollback(java.sql.Savepoint savepoint) throws SQLException {
        int i = findSavepoint(savepoint);
        while (savepoints.size() > i + 1) {
            savepoints.remove(savepoints.size() - 1);
        }
    }

    public synchronized void releaseSavepoint(java.sql.Savepoint savepoint) throws SQLException {
        int i = findSavepoint(savepoint);
        while (savepoints.size() > i) {
            savepoints.remove(savepoints.size() - 1);
        }
    }

    private int findSavepoint(java.sql.Savepoint savepoint) throws SQLException {
        checkOpen();
        if (autoCommit) {
            throw SQLState.SQLException("connection is autocommit", 139299);
        }
        int i = savepoint instanceof com.valsalia.sql.common.HxttSavepoint
            ? indexOfSavepoint(null, savepoint.getSavepointId()) : -1;
        if (i < 0 && savepoint != null) {
            try {
                i = indexOfSavepoint(savepoint.getSavepointName(), 0);
            } catch (SQLException unnamed) {
                // an unnamed savepoint of another connection
            }
        }
        if (i < 0) {
            throw SQLState.SQLException("savepoint " + savepoint + " doesn't exist", 270337);
        }
        return i;
    }

    /** The place of the savepoint of that name (without regard to case), or of that id when name is null. */
    private int indexOfSavepoint(String name, int id) throws SQLException {
        for (int i = 0; i < savepoints.size(); i++) {
            SavepointImpl s = savepoints.get(i);
            if (name != null ? s.equals(name) : s.getId() == id) {
                return i;
            }
        }
        return -1;
    }

    /** Throws when the connection is closed, as the Connection methods require. */
    protected void checkOpen() throws SQLException {
        if (closed) throw SQLState.SQLException("Connection is closed.", 32768);
    }

    /** The transaction isolation level the connection runs at. */
    protected void setMode(int mode) {
        this.mode = mode;
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        checkOpen();
        return metaData;
    }

    public void close() throws SQLException {
        closed = true;
    }

    public boolean isClosed() throws SQLException {
        return closed;
    }

    public void abort(Executor executor) throws SQLException {
        if (executor == null) throw SQLState.SQLException("abort needs an executor.", 32768);
        closed = true;
    }

    public boolean isValid(int timeout) throws SQLException {
        if (timeout < 0) throw SQLState.SQLException("Invalid timeout: " + timeout, 32768);
        return !closed;
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException {
        checkOpen();
        if (autoCommit && !this.autoCommit) commit();
        this.autoCommit = autoCommit;
    }

    public boolean getAutoCommit() throws SQLException {
        checkOpen();
        return autoCommit;
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
        checkOpen();
        this.readOnly = readOnly;
    }

    public boolean isReadOnly() throws SQLException {
        checkOpen();
        return readOnly;
    }

    public void setTransactionIsolation(int level) throws SQLException {
        checkOpen();
        if (level != Connection.TRANSACTION_READ_UNCOMMITTED && level != Connection.TRANSACTION_READ_COMMITTED
                && level != Connection.TRANSACTION_REPEATABLE_READ && level != Connection.TRANSACTION_SERIALIZABLE) {
            throw SQLState.SQLException("Invalid transaction isolation level: " + level, 32768);
        }
        setMode(level);
    }

    public int getTransactionIsolation() throws SQLException {
        checkOpen();
        return mode;
    }

    public void setCatalog(String catalog) throws SQLException {
        checkOpen();
        this.catalog = catalog;
    }

    public String getCatalog() throws SQLException {
        checkOpen();
        return catalog;
    }

    public void setSchema(String schema) throws SQLException {
        checkOpen();
        this.schema = schema;
    }

    public String getSchema() throws SQLException {
        checkOpen();
        return schema;
    }

    public String nativeSQL(String sql) throws SQLException {
        checkOpen();
        return sql;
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
        if (holdability != ResultSet.HOLD_CURSORS_OVER_COMMIT && holdability != ResultSet.CLOSE_CURSORS_AT_COMMIT) {
            throw SQLState.SQLException("Invalid holdability: " + holdability, 32768);
        }
        this.holdability = holdability;
    }

    public int getHoldability() throws SQLException {
        checkOpen();
        return holdability;
    }

    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        if (closed) {
            Map<String, ClientInfoStatus> failed = new HashMap<String, ClientInfoStatus>();
            failed.put(name, ClientInfoStatus.REASON_UNKNOWN);
            throw new SQLClientInfoException("Connection is closed.", failed);
        }
        if (value == null) clientInfo.remove(name);
        else clientInfo.setProperty(name, value);
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        if (closed) {
            Map<String, ClientInfoStatus> failed = new HashMap<String, ClientInfoStatus>();
            for (String name : properties.stringPropertyNames()) failed.put(name, ClientInfoStatus.REASON_UNKNOWN);
            throw new SQLClientInfoException("Connection is closed.", failed);
        }
        clientInfo.clear();
        clientInfo.putAll(properties);
    }

    public String getClientInfo(String name) throws SQLException {
        checkOpen();
        return clientInfo.getProperty(name);
    }

    public Properties getClientInfo() throws SQLException {
        checkOpen();
        Properties copy = new Properties();
        copy.putAll(clientInfo);
        return copy;
    }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        checkOpen();
        if (milliseconds < 0) throw SQLState.SQLException("Invalid network timeout: " + milliseconds, 32768);
        networkTimeout = milliseconds;
    }

    public int getNetworkTimeout() throws SQLException {
        checkOpen();
        return networkTimeout;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) return iface.cast(this);
        throw SQLState.SQLException("Not a wrapper for " + iface.getName(), 32768);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }

    /** The text files hold no structured, array, LOB or XML values of their own: not supported. */
    public java.sql.Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        checkOpen();
        throw new java.sql.SQLFeatureNotSupportedException("createStruct");
    }

    public java.sql.Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        checkOpen();
        throw new java.sql.SQLFeatureNotSupportedException("createArrayOf");
    }

    public java.sql.Clob createClob() throws SQLException {
        checkOpen();
        throw new java.sql.SQLFeatureNotSupportedException("createClob");
    }

    public java.sql.Blob createBlob() throws SQLException {
        checkOpen();
        throw new java.sql.SQLFeatureNotSupportedException("createBlob");
    }

    public java.sql.NClob createNClob() throws SQLException {
        checkOpen();
        throw new java.sql.SQLFeatureNotSupportedException("createNClob");
    }

    public java.sql.SQLXML createSQLXML() throws SQLException {
        checkOpen();
        throw new java.sql.SQLFeatureNotSupportedException("createSQLXML");
    }
}
