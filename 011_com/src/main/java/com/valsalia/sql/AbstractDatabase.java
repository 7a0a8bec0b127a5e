package com.valsalia.sql;

import com.dorlafen.concurrent.CachedFile;
import com.dorlafen.concurrent.DataSource;
import com.dorlafen.concurrent.FileHeader;
import com.dorlafen.concurrent.FileSource;
import com.dorlafen.concurrent.StoreConfig;
import com.dorlafen.concurrent.StreamFactory;
import com.dorlafen.global.AlterSpec;
import com.dorlafen.global.ErrorUtil;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.TableRef;
import com.dorlafen.msg.MessageHandler;
import com.dorlafen.msg.MessageHeader;

import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * The connection of a file database driver. The URL names a database file, or a folder whose
 * database files are the catalogs. The format's subclass reads the files (tables, keys, queries,
 * types); this class answers java.sql.Connection and DatabaseMetaData from what it reads.
 * Statements need the driver's SQL parser, which this release doesn't hold, so createStatement,
 * prepareStatement and prepareCall fail.
 */
public abstract class AbstractDatabase implements Connection {
    private static final String NO_PARSER = "this driver release holds no SQL parser";

    private final StoreConfig config;
    private final MessageHandler handler;
    private final ExtensionFilter fileFilter = new ExtensionFilter();
    private String catalog;
    private boolean closed;
    private boolean autoCommit = true;
    private boolean readOnly;
    private int isolation = Connection.TRANSACTION_READ_UNCOMMITTED;
    private SQLWarning warnings;
    private Map<String, Class<?>> typeMap = new HashMap<>();
    private final Properties clientInfo = new Properties();

    protected AbstractDatabase(StoreConfig config, MessageHandler handler) throws SQLException {
        this.config = config;
        this.handler = handler;
        this.readOnly = config.isReadOnly();
        String path = config.databasePath == null ? "." : config.databasePath;
        config.pageManager = StreamFactory.openByName(path, null, config);
        if (config.databasePath != null && !config.pageManager.exists()) {
            throw ErrorUtil.create("Failed to find database " + config.databasePath, 0x08001);
        }
        if (handler != null) {
            handler.connectionOpened(this);
        }
    }

    // ---- what the format gives ----

    protected abstract String[] getExtensions();

    protected abstract String getEvaluationVersion();

    /** Rows of name, type and remarks of the objects in one database file. */
    protected abstract void collectTables(ObjectArrayList rows, DataSource source, String namePattern, String[] types)
            throws SQLException;

    protected abstract String[] getResultInfo(int code, Object argument) throws SQLException;

    protected abstract ObjectArrayList getTypeInfo() throws SQLException;

    protected abstract ObjectArrayList getTableTypes() throws SQLException;

    /** The foreign keys of the table, in getImportedKeys rows. */
    protected abstract ObjectArrayList getTableKeys(String catalog, String schema, String table) throws SQLException;

    /** The foreign keys that reference the table, in getExportedKeys rows. */
    protected abstract ObjectArrayList getIndexes(String catalog, String schema, String table) throws SQLException;

    protected abstract void collectProcedures(ObjectArrayList rows, String catalog, String schemaPattern,
            String procedurePattern) throws SQLException;

    protected abstract void collectKeys(ObjectArrayList rows, String catalog, String schemaPattern,
            String procedurePattern, String columnPattern) throws SQLException;

    protected abstract CachedFile openDatabaseFile(DataSource source, int level) throws SQLException;

    protected abstract DatabaseConnection getUpdatableTable(DataSource source, TableRef ref, int level)
            throws SQLException;

    protected abstract TableSource openView(ObjectAccessor accessor, DataSource source, TableRef ref, int level, int mode,
            boolean flag) throws SQLException;

    protected abstract int createTable(boolean ifNotExists, TableRef ref, ObjectArrayList columns,
            ObjectArrayList[] constraints) throws SQLException;

    protected abstract int createTableFromStream(boolean ifNotExists, TableRef ref, InputStream in) throws SQLException;

    protected abstract int deleteAllRows(boolean ifExists, TableRef ref) throws SQLException;

    protected abstract int renameTable(boolean ifExists, TableRef ref, AlterSpec spec) throws SQLException;

    protected abstract String getDefaultExtension();

    protected abstract String getJetVersion(MessageHeader config) throws SQLException;

    protected abstract void writeVersionHeader(FileHeader header, MessageHeader config) throws SQLException;

    protected abstract int truncateDatabase(boolean ifExists, TableRef ref) throws SQLException;

    protected abstract void processDatabase(int kind, CachedFile file, DataSource source, DataSource target)
            throws SQLException;

    protected abstract int packDatabase(boolean ifExists, TableRef ref) throws SQLException;

    protected abstract int createIndex(boolean ifNotExists, TableRef ref, String name, boolean unique,
            IndexDefinition[] columns) throws SQLException;

    protected abstract int dropIndex(boolean ifExists, TableRef ref, String name, ObjectArrayList names)
            throws SQLException;

    protected abstract int reindex(TableRef ref, ObjectArrayList names) throws SQLException;

    protected abstract long truncateTable(boolean ifExists, TableRef ref) throws SQLException;

    protected abstract long getTableSize(boolean ifExists, TableRef ref) throws SQLException;

    // ---- settings ----

    public StoreConfig getConfig() {
        return config;
    }

    public String getCharset() {
        return config.charset;
    }

    /** The lock type the connection opens files with (4096 unless lockType says otherwise). */
    protected int getLockType() {
        return config.pageSize;
    }

    protected int getVersionMajor() {
        return 7;
    }

    protected int getVersionMinor() {
        return 1;
    }

    /** Chooses the URL's database as the current catalog. */
    public void initialize() throws SQLException {
        if (catalog == null) {
            catalog = defaultCatalog();
        }
    }

    private String defaultCatalog() throws SQLException {
        return config.pageManager.isFile() ? stripExtension(config.pageManager.getName()) : null;
    }

    private static String stripExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The file names a folder's catalogs are read from. */
    protected FilenameFilter getFileFilter() {
        return fileFilter;
    }

    protected static void registerExtensions(FilenameFilter filter, StoreConfig config, String[] extensions) {
        ((ExtensionFilter) filter).extensions = extensions;
    }

    private static final class ExtensionFilter implements FilenameFilter {
        String[] extensions = new String[0];

        public boolean accept(File dir, String name) {
            String lower = name.toLowerCase();
            for (String e : extensions) {
                if (lower.endsWith("." + e.toLowerCase())) {
                    return true;
                }
            }
            return false;
        }
    }

    // ---- names and data sources ----

    /** SQL LIKE matching without regard to case: % any run, _ one character; null matches all. */
    protected static boolean matchesPattern(String name, String pattern) {
        if (pattern == null || pattern.equals("%")) {
            return true;
        }
        if (name == null) {
            return false;
        }
        return like(name.toLowerCase(), 0, pattern.toLowerCase(), 0);
    }

    private static boolean like(String s, int i, String p, int j) {
        while (j < p.length()) {
            char c = p.charAt(j);
            if (c == '%') {
                for (int k = i; k <= s.length(); k++) {
                    if (like(s, k, p, j + 1)) {
                        return true;
                    }
                }
                return false;
            }
            if (c == '\\' && j + 1 < p.length()) {
                c = p.charAt(++j);
            } else if (c == '_') {
                if (i >= s.length()) {
                    return false;
                }
                i++;
                j++;
                continue;
            }
            if (i >= s.length() || s.charAt(i) != c) {
                return false;
            }
            i++;
            j++;
        }
        return i == s.length();
    }

    protected String normalizeCatalog(String name) throws SQLException {
        return name == null || name.length() == 0 ? getCatalog() : name;
    }

    protected String normalizeSchema(String name) {
        return name == null || name.length() == 0 ? null : name;
    }

    protected String normalizeTable(String name) {
        if (name != null && name.length() > 1 && (name.startsWith("\"") && name.endsWith("\"")
                || name.startsWith("[") && name.endsWith("]"))) {
            return name.substring(1, name.length() - 1);
        }
        return name;
    }

    protected void checkTableRef(TableRef ref) throws SQLException {
        if (ref == null || ref.getName() == null) {
            throw ErrorUtil.create("No table or database is named", 0x42000);
        }
    }

    /** The database file of a catalog: the URL's file, or the catalog's file in the URL's folder. */
    public DataSource getDataSource(String catalog, String schema) throws SQLException {
        DataSource base = config.pageManager;
        if (base.isFile()) {
            if (catalog == null || catalog.equalsIgnoreCase(defaultCatalog())
                    || catalog.equalsIgnoreCase(base.getName())) {
                return base;
            }
            base = base.getBaseDirectory();
        }
        if (catalog == null) {
            throw ErrorUtil.create("No database is chosen in folder " + base.getDisplayPath()
                    + ": name one with setCatalog", 0x3D000);
        }
        DataSource folder = schema == null ? base : base.resolve(schema);
        for (String ext : getExtensions()) {
            DataSource f = folder.resolve(catalog + "." + ext);
            if (f.exists()) {
                return f;
            }
        }
        DataSource f = folder.resolve(catalog);
        return f.exists() ? f : folder.resolve(catalog + "." + getDefaultExtension());
    }

    protected DataSource dataSourceOf(TableRef ref) throws SQLException {
        return getDataSource(normalizeCatalog(ref.getCatalog()), normalizeSchema(ref.getSchema()));
    }

    protected DataSource resolveDataSource(boolean database, TableRef ref, boolean create) throws SQLException {
        return database ? getDataSource(ref.getName(), normalizeSchema(ref.getSchema())) : dataSourceOf(ref);
    }

    protected DataSource cursorDataSource(TableCursor cursor) {
        return cursor.getDataSource();
    }

    /**
     * The database files whose catalog matches, with their catalog names: the URL's file, or the
     * files of the URL's folder.
     */
    protected void collectDataSources(ObjectArrayList sources, ObjectArrayList catalogs, String catalogPattern,
            String schemaPattern) throws SQLException {
        DataSource base = config.pageManager;
        if (base.isFile()) {
            String name = defaultCatalog();
            if (catalogPattern == null || matchesPattern(name, catalogPattern)) {
                sources.add(base);
                catalogs.add(name);
            }
            return;
        }
        File dir = base.getFile();
        String[] names = dir == null ? null : dir.list(fileFilter);
        if (names == null) {
            return;
        }
        java.util.Arrays.sort(names);
        for (String n : names) {
            String name = stripExtension(n);
            if (catalogPattern == null || matchesPattern(name, catalogPattern)) {
                sources.add(base.resolve(n));
                catalogs.add(name);
            }
        }
    }

    /** The catalog names of the URL's file or folder. */
    protected ObjectArrayList getCatalogNames() throws SQLException {
        ObjectArrayList sources = new ObjectArrayList();
        ObjectArrayList names = new ObjectArrayList();
        collectDataSources(sources, names, null, null);
        return names;
    }

    // ---- tables ----

    /** Opens a table or view of a catalog for reading at the lock level. */
    public TableCursor openCursor(int kind, TableRef ref, int level, int mode, boolean flag) throws SQLException {
        checkOpen();
        return openView(null, dataSourceOf(ref), ref, level, mode, flag);
    }

    protected UpdatableCursor openTableCursor(ObjectAccessor accessor, BaseTable table, TableRef ref, int level,
            int mode, boolean flag) throws SQLException {
        return new LocalTableCursor(this, table, ref, dataSourceOf(ref), level);
    }

    /** Gives an opened database file back after delayMillis; null is ignored. */
    protected void releaseFile(CachedFile file, int level, int delayMillis) throws SQLException {
        if (file != null) {
            file.release(level, delayMillis);
        }
    }

    protected StoredQuery getStoredProcedure(String catalog, String schema, String name) throws SQLException {
        throw ErrorUtil.create("Failed to find procedure " + name, 0x42000);
    }

    /** Makes an empty database file; that takes a template of the format, which this release lacks. */
    protected void createDatabase(DataSource target, Object template, StoreConfig config) throws SQLException {
        throw ErrorUtil.create("Can't create database " + target.getDisplayPath()
                + ": this release holds no empty " + getJetVersion(config) + " database", 0x0A000);
    }

    /** Copies a database file to the target. */
    protected void processDatabaseFile(int kind, DataSource source, DataSource target) throws SQLException {
        if (source.getFile() == null || target.getFile() == null) {
            throw ErrorUtil.create("Can't copy " + source.getDisplayPath() + ": only local files are copied", 0x0A000);
        }
        try {
            java.nio.file.Files.copy(source.getFile().toPath(), target.getFile().toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (java.io.IOException e) {
            throw ErrorUtil.create("Failed to copy " + source.getDisplayPath() + ": " + e.getMessage(), e, 0x60000);
        }
    }

    // ---- java.sql.Connection ----

    protected void checkOpen() throws SQLException {
        if (closed) {
            throw ErrorUtil.create("The connection is closed", 0x08003);
        }
    }

    private SQLException noParser() {
        return ErrorUtil.create("Can't run SQL: " + NO_PARSER, 0x0A000);
    }

    public Statement createStatement() throws SQLException {
        checkOpen();
        throw noParser();
    }

    public Statement createStatement(int type, int concurrency) throws SQLException {
        return createStatement();
    }

    public Statement createStatement(int type, int concurrency, int holdability) throws SQLException {
        return createStatement();
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        checkOpen();
        throw noParser();
    }

    public PreparedStatement prepareStatement(String sql, int type, int concurrency) throws SQLException {
        return prepareStatement(sql);
    }

    public PreparedStatement prepareStatement(String sql, int type, int concurrency, int holdability)
            throws SQLException {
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
        throw noParser();
    }

    public CallableStatement prepareCall(String sql, int type, int concurrency) throws SQLException {
        return prepareCall(sql);
    }

    public CallableStatement prepareCall(String sql, int type, int concurrency, int holdability) throws SQLException {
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

    /** Nothing is pending: without statements the connection writes nothing. */
    public void commit() throws SQLException {
        checkOpen();
    }

    public void rollback() throws SQLException {
        checkOpen();
    }

    public void close() throws SQLException {
        if (!closed) {
            closed = true;
            if (handler != null) {
                handler.connectionClosed(this);
            }
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        checkOpen();
        return new ConnectionMetaData(this);
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
        checkOpen();
        this.readOnly = readOnly;
    }

    public boolean isReadOnly() throws SQLException {
        checkOpen();
        return readOnly;
    }

    /** Chooses a catalog: a database file of the URL's folder, or the URL's own file. */
    public void setCatalog(String catalog) throws SQLException {
        checkOpen();
        if (catalog != null && !getDataSource(catalog, null).exists()) {
            throw ErrorUtil.create("Failed to find database " + catalog, 0x3D000);
        }
        this.catalog = catalog;
    }

    public String getCatalog() throws SQLException {
        checkOpen();
        if (catalog == null) {
            catalog = defaultCatalog();
        }
        return catalog;
    }

    public void setTransactionIsolation(int level) throws SQLException {
        checkOpen();
        this.isolation = level;
    }

    public int getTransactionIsolation() throws SQLException {
        checkOpen();
        return isolation;
    }

    public SQLWarning getWarnings() throws SQLException {
        checkOpen();
        return warnings;
    }

    public void clearWarnings() throws SQLException {
        checkOpen();
        warnings = null;
    }

    public Map<String, Class<?>> getTypeMap() throws SQLException {
        return typeMap;
    }

    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        this.typeMap = map;
    }

    public void setHoldability(int holdability) throws SQLException {
        checkOpen();
    }

    public int getHoldability() throws SQLException {
        return java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    public Savepoint setSavepoint() throws SQLException {
        throw ErrorUtil.create("The driver has no savepoints", 0x0A000);
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        return setSavepoint();
    }

    public void rollback(Savepoint savepoint) throws SQLException {
        setSavepoint();
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        setSavepoint();
    }

    public Clob createClob() throws SQLException {
        return new javax.sql.rowset.serial.SerialClob(new char[0]);
    }

    public Blob createBlob() throws SQLException {
        return new javax.sql.rowset.serial.SerialBlob(new byte[0]);
    }

    public NClob createNClob() throws SQLException {
        throw ErrorUtil.create("The driver has no NCLOB values", 0x0A000);
    }

    public SQLXML createSQLXML() throws SQLException {
        throw ErrorUtil.create("The driver has no SQLXML values", 0x0A000);
    }

    /** Open while not closed and its database file or folder is still there. */
    public boolean isValid(int timeout) throws SQLException {
        if (timeout < 0) {
            throw ErrorUtil.create("timeout < 0", 0x22023);
        }
        return !closed && config.pageManager.exists();
    }

    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        if (value == null) {
            clientInfo.remove(name);
        } else {
            clientInfo.setProperty(name, value);
        }
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        clientInfo.clear();
        if (properties != null) {
            clientInfo.putAll(properties);
        }
    }

    public String getClientInfo(String name) throws SQLException {
        return clientInfo.getProperty(name);
    }

    public Properties getClientInfo() throws SQLException {
        return (Properties) clientInfo.clone();
    }

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw ErrorUtil.create("The driver has no ARRAY values", 0x0A000);
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw ErrorUtil.create("The driver has no STRUCT values", 0x0A000);
    }

    /** Access files have no schemas. */
    public void setSchema(String schema) throws SQLException {
        checkOpen();
    }

    public String getSchema() throws SQLException {
        checkOpen();
        return null;
    }

    public void abort(Executor executor) throws SQLException {
        if (executor == null) {
            throw ErrorUtil.create("No executor", 0x22023);
        }
        close();
    }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        checkOpen();
        config.timeout = milliseconds;
    }

    public int getNetworkTimeout() throws SQLException {
        return config.timeout;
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
}
