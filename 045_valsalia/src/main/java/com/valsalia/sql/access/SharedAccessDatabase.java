package com.valsalia.sql.access;

import com.valsalia.concurrent.AccessMode;
import com.valsalia.concurrent.CacheManager;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.DbFile;
import com.valsalia.concurrent.DbHandle;
import com.valsalia.concurrent.FileAccess;
import com.valsalia.concurrent.LockHandle;
import com.valsalia.concurrent.Monitor;
import com.valsalia.concurrent.RandomAccessStore;
import com.valsalia.concurrent.SharedFile;
import com.dorlafen.global.ObjectList;
import com.valsalia.expr.Operand;
import com.valsalia.sql.AbstractTable;
import com.valsalia.sql.IndexColumn;
import com.valsalia.sql.MemoryTable;
import com.valsalia.sql.ProcedureDefinition;

import java.sql.SQLException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The open Access database files, shared by the connections on one file and kept by name.
 */
class SharedAccessDatabase implements DbHandle {
    private static final java.util.HashMap<String, Object> databaseCache = new java.util.HashMap<>();
    private static final Timer releaseTimer = new Timer("access-database-release", true);

    /** The key this database is cached under, and the file it is read and written through. */
    private String cacheKey;
    private RandomAccessStore storage;
    private int uses;
    /** The lock type the database was opened with (ConnectionConfig.lockMode). */
    private int lockMode;

    /**
     * The database of file, taken once (openLock(mode)): the one already open on that file, else
     * the file opened in mode, with lockMode as its page size, and kept by its path.
     */
    static SharedAccessDatabase openDatabase(int lockMode, DbFile file, int mode, ConnectionConfig config) throws SQLException {
        String key = file.toString();
        while (true) {
        SharedAccessDatabase db;
        synchronized (databaseCache) {
            db = (SharedAccessDatabase) databaseCache.get(key);
            if (db == null) {
                db = new SharedAccessDatabase();
                db.storage = FileAccess.open(file, mode, lockMode, config);
                db.accessMode = mode;
                db.cacheKey = key;
                db.lockMode = lockMode;
                db.file = file;
                db.catalog = new AccessDatabaseFile(db, key, true);
                try {
                    db.catalog.readHeader(db.storage);
                } catch (SQLException e) {
                    db.storage.close();
                    throw e;
                }
                databaseCache.put(key, db);
            }
        }
        // A database its release timer closed meanwhile has left the cache: look again.
        synchronized (db) {
            if (db.storage != null) {
                db.openLock(mode);
                return db;
            }
        }
        }
    }

    /** The database file. */
    private DbFile file;

    /** The database's file, whose folder linked tables are also looked for in (getRoot). */
    DbFile getFileSystem() {
        return file;
    }

    /**
     * The table (AccessTableHandle) or stored query named tableName in the database file, which is
     * taken for the lookup only: an opened table holds the database itself.
     */
    static Object openTable(int lockMode, DbFile file, String tableName, int mode, ConnectionConfig config) throws SQLException {
        SharedAccessDatabase db = openDatabase(lockMode, file, mode, config);
        try {
            return new TableFactory(db).openObject(tableName, lockMode, tableName, mode, config, null);
        } finally {
            db.closeLock(mode, config.releaseTimeout);
        }
    }

    /** The catalog entry of the table name; an error where there is none. */
    CatalogEntry getTable(String name, DbFile root, boolean exclusive) throws SQLException {
        CatalogEntry entry = catalog.findEntry(name, null, false);
        if (entry == null) {
            throw com.dorlafen.global.SqlException.create("Table " + name + " doesn't exist.", 212992);
        }
        return entry;
    }

    /** The catalog entry of the table name, null for none. */
    CatalogEntry getTableObject(String name, int flags, boolean makeReal) {
        return catalog.findEntry(name, null, makeReal);
    }

    /** The tables, views and linked tables of the type names types (all where null), hidden ones left out. */
    CatalogEntry[] findTables(String[] types, String encoding) throws SQLException {
        return catalog.getCatalogEntries(types, encoding, false);
    }

    /** The tags of the users who committed to the database, kept in its lock file: none, as this release opens no lock file. */
    String[] getCommitTags() {
        return new String[0];
    }

    /** The SQL of the stored query entry: reading Access queries (MSysQueries) into SQL is not in this release. */
    static ProcedureDefinition getViewSql(String name, CatalogEntry entry, SharedAccessDatabase db, ConnectionConfig config) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("The stored query " + name + " is not supported in this release");
    }

    /** The imported keys of the tables name matches, from the database's relationships (MSysRelationships). */
    static ObjectList getReferencedKeyRows(String catalog, String schema, String name, SharedAccessDatabase db, ConnectionConfig config) throws SQLException {
        return keyRows(catalog, schema, name, db, config, "szObject");
    }

    /** The exported keys of the tables name matches, from the database's relationships (MSysRelationships). */
    static ObjectList getForeignKeyRows(String catalog, String schema, String name, SharedAccessDatabase db, ConnectionConfig config) throws SQLException {
        return keyRows(catalog, schema, name, db, config, "szReferencedObject");
    }

    /**
     * The key rows (in DatabaseMetaData's imported-key columns) of the relationships whose table
     * column matches name (the system table's text is read as char[]). A relationship's grbit flags cascaded updates (0x100) and deletes
     * (0x1000); without them a referenced key is restricted.
     */
    private static ObjectList keyRows(String catalog, String schema, String name, SharedAccessDatabase db, ConnectionConfig config, String tableColumn) throws SQLException {
        ObjectList rows = new ObjectList();
        if (db.catalog.findEntry("MSysRelationships", config.encoding, true) == null) {
            return rows;
        }
        MemoryTable relationships = db.catalog.getRelationshipsTable(db.storage, config.encoding);
        int table = relationships.indexOf(tableColumn);
        int[] at = {relationships.indexOf("szReferencedObject"), relationships.indexOf("szReferencedColumn"), relationships.indexOf("szObject"),
                relationships.indexOf("szColumn"), relationships.indexOf("icolumn"), relationships.indexOf("grbit"), relationships.indexOf("szRelationship")};
        ObjectList all = relationships.getRows();
        for (int i = 0; i < all.size(); i++) {
            Object[] r = ((Object[]) all.get(i)).clone();
            for (int j = 0; j < r.length; j++) {
                if (r[j] instanceof char[]) {
                    r[j] = new String((char[]) r[j]);
                }
            }
            if (name != null && !name.equals("%") && !name.equalsIgnoreCase(String.valueOf(r[table]))) {
                continue;
            }
            int flags = r[at[5]] instanceof Number ? ((Number) r[at[5]]).intValue() : 0;
            int seq = r[at[4]] instanceof Number ? ((Number) r[at[4]]).intValue() : 0;
            rows.add(new Object[] {catalog, schema, r[at[0]], r[at[1]], catalog, schema, r[at[2]], r[at[3]], Short.valueOf((short) (seq + 1)),
                    Short.valueOf((short) ((flags & 0x100) != 0 ? java.sql.DatabaseMetaData.importedKeyCascade : java.sql.DatabaseMetaData.importedKeyRestrict)),
                    Short.valueOf((short) ((flags & 0x1000) != 0 ? java.sql.DatabaseMetaData.importedKeyCascade : java.sql.DatabaseMetaData.importedKeyRestrict)),
                    r[at[6]], null, Short.valueOf((short) java.sql.DatabaseMetaData.importedKeyNotDeferrable)});
        }
        return rows;
    }

    private static java.sql.SQLException ddlUnsupported(String what) {
        return new java.sql.SQLFeatureNotSupportedException(what + " is not supported in this release");
    }

    int createTable(boolean ifNotExists, Operand table, ObjectList columns, ObjectList[] constraints, ConnectionConfig config) throws SQLException {
        throw ddlUnsupported("CREATE TABLE");
    }

    int dropTable(boolean ifExists, Operand table, int pageSize, ConnectionConfig config) throws SQLException {
        throw ddlUnsupported("DROP TABLE");
    }

    int alterTable(boolean ifExists, Operand table, com.dorlafen.global.ObjectMap changes, int pageSize, ConnectionConfig config) throws SQLException {
        throw ddlUnsupported("ALTER TABLE");
    }

    int createIndexes(boolean unique, Operand table, AccessTable definition, IndexColumn[] columns, ConnectionConfig config) throws SQLException {
        throw ddlUnsupported("CREATE INDEX");
    }

    int addIndexes(boolean unique, Operand table, AccessTable definition, CatalogEntry entry, boolean ignoreNulls, IndexColumn[] columns, ConnectionConfig config) throws SQLException {
        throw ddlUnsupported("CREATE INDEX");
    }

    int dropIndexes(boolean unique, Operand table, ObjectList columns, ConnectionConfig config) throws SQLException {
        throw ddlUnsupported("DROP INDEX");
    }

    int reindexTable(AccessTableHandle table, String name, ObjectList columns, int mode, int pageSize, ConnectionConfig config) throws SQLException {
        throw ddlUnsupported("REINDEX");
    }

    /** The database file's header, catalog and pages, read when the database opens. */
    AccessDatabaseFile catalog;
    private final CacheManager tableCache = new CacheManager();
    private final Monitor monitor = new Monitor();

    CacheManager getTableCache() {
        return tableCache;
    }

    Monitor getMonitor() {
        return monitor;
    }

    /** The definition of the table entry names (read again where stale), as the open tables read it. */
    AccessTable getTableObject(CatalogEntry entry, boolean makeReal, ConnectionConfig config) throws SQLException {
        return catalog.getTableDef(entry, makeReal, storage, config.encoding);
    }

    /** The mode the database file was opened in (6: read only). */
    private int accessMode;

    /**
     * The access mode a table of the database is used in: a writing mode (AccessMode.isWrite)
     * reopens a file opened read only for reading and writing; the catalog's pages stay as read.
     */
    synchronized void setCacheLimit(int mode) throws SQLException {
        if (AccessMode.isWrite(mode) && accessMode == 6 && storage != null) {
            RandomAccessStore writable = FileAccess.open(file, mode, lockMode, null);
            storage.close();
            storage = writable;
            accessMode = mode;
        }
    }

    /**
     * The values a lookup (complex) column holds under key in its own table: such columns' tables
     * are not read in this release, so the read stops naming the column.
     */
    static Object loadMemoValues(String tableName, Column column, int key, SharedAccessDatabase database) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("The lookup column " + column.getName() + " of table " + tableName + " is not supported in this release");
    }

    RandomAccessStore getStorage() {
        return storage;
    }

    int getLockMode() {
        return lockMode;
    }

    public synchronized void openLock(int mode) throws SQLException {
        uses++;
    }

    /**
     * Gives back one use; after the last the database closes, at once where timeout is not
     * positive, else timeout milliseconds later unless it has been taken again.
     */
    public synchronized void closeLock(int mode, int timeout) throws SQLException {
        if (--uses > 0) {
            return;
        }
        if (timeout <= 0) {
            close();
            return;
        }
        releaseTimer.schedule(new TimerTask() {
            public void run() {
                synchronized (SharedAccessDatabase.this) {
                    if (uses <= 0) {
                        try {
                            close();
                        } catch (SQLException e) {
                            // the file is given up either way
                        }
                    }
                }
            }
        }, timeout);
    }

    /** Drops the database from the cache and closes its file. */
    synchronized void close() throws SQLException {
        synchronized (databaseCache) {
            if (databaseCache.get(cacheKey) == this) {
                databaseCache.remove(cacheKey);
            }
        }
        RandomAccessStore file = storage;
        storage = null;
        if (file != null) {
            file.close();
        }
    }

    /**
     * The lock file the database's row and table locks are taken in, by page; null where the
     * database has none. This release opens no lock file (openDatabase keeps the database in its
     * own file), so the tables lock rows by byte ranges of the database file (AccessTableHandle's
     * lockRecord) and lockRow and lockTables take nothing.
     */
    SharedFile rowLockTable;

    /** The lock on a page of table in the lock file; null where there is no lock file. */
    LockHandle lockRow(AbstractTable table, int pageNumber, boolean exclusive) throws SQLException {
        return null;
    }

    /** The locks on table in the lock file, which unlockTables gives back; null where there is no lock file. */
    LockHandle[] lockTables(AbstractTable table, boolean exclusive) throws SQLException {
        return null;
    }

    /**
     * Marks a commit of this user in the lock file, so that other users' refreshCommitState sees
     * their cached pages and table definitions stale; nothing where there is no lock file.
     */
    void writeCommitTag() throws SQLException {
    }

    /**
     * Whether other users committed since this database last looked (force: look now), its cached
     * pages and table definitions then being stale; false where there is no lock file.
     */
    boolean refreshCommitState(boolean force) throws SQLException {
        return false;
    }

    /** Releases the table locks that lockTables took (none where it took none), each once. */
    void unlockTables(LockHandle[] locks) throws SQLException {
        if (locks == null) {
            return;
        }
        SQLException failure = null;
        for (int i = 0; i < locks.length; i++) {
            try {
                LockHandle.release(locks[i]);
            } catch (SQLException e) {
                if (failure == null) {
                    failure = e;
                }
            }
            locks[i] = null;
        }
        if (failure != null) {
            throw failure;
        }
    }

    /**
     * A word of an Access expression as SQL: yes and no become true and false, and fix directly
     * before '(' becomes int. A word flagged by hasWord is wrapped in double quotes, unless the
     * next character is '"' or ']'.
     */
    static String convertLiteral(String word, char nextChar, boolean hasWord) {
        if (word.equalsIgnoreCase("yes")) {
            return "true";
        }
        if (word.equalsIgnoreCase("no")) {
            return "false";
        }
        if (word.equalsIgnoreCase("fix") && nextChar == '(') {
            return "int";
        }
        if (hasWord && nextChar != '"' && nextChar != ']') {
            word = '"' + word + '"';
        }
        return word;
    }

    /**
     * Forgets every cached database, so their data can be collected.
     */
    static void clearDatabaseCache() {
        synchronized (databaseCache) {
            databaseCache.clear();
        }
    }
}
