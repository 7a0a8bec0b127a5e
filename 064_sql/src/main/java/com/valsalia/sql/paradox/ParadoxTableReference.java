package com.valsalia.sql.paradox;

import com.valsalia.concurrent.LockHandle;
import com.valsalia.concurrent.Session;
import com.valsalia.concurrent.StatementOptions;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.sql.TableReference;
import com.valsalia.sql.Callback;
import com.valsalia.sql.DbConnection;
import com.valsalia.sql.common.NamedTable;
import com.valsalia.sql.common.TableIdentifier;
import com.valsalia.util.ChangeSet;
import com.valsalia.util.ObjectList;
import com.valsalia.util.SqlErrors;

import java.sql.SQLException;

/**
 * A statement's use of a Paradox table: it opens the table's shared object (ParadoxSharedTable, one a
 * file in this JVM) with its header and indexes loaded, and lets it go on close.
 */
final class ParadoxTableReference extends TableReference {
    /** Access mode of a statement's table: read-only; a write opens it for writing. */
    private static final int READ = 6;

    private final Session session;
    private final TableIdentifier table;

    ParadoxTableReference(DbConnection link, VirtualFile file, TableIdentifier table, int lockForUpdate, int optionFlags,
                  Session session, int sort, boolean locked) throws SQLException {
        super(link, table.getName(), named(table), READ, options(session, file));
        this.session = session;
        this.table = table;
        if (!file.isFile()) {
            throw SqlErrors.create("Table " + file + " doesn't exist.", 212992);
        }
        ParadoxSharedTable t = ParadoxSharedTable.openTable(optionFlags, file, READ, session);
        setHandle(t);
        incRefCount();
        try {
            t.initialize(session);
            t.loadIndexes(true, session);
            t.attach(this);
        } catch (SQLException e) {
            releaseHandle(-1);
            throw e;
        }
    }

    /** Another statement on the table of cursor. */
    ParadoxTableReference(ParadoxTableReference cursor, String name, int field, int optionFlags, Session session, int sort,
                  boolean locked) throws SQLException {
        this(cursor.getConnection(), cursor.getTableFile().getDataFile().store,
                new TableIdentifier(cursor.table.getPrefix(), name == null ? cursor.table.getName() : name), 0,
                optionFlags, session, sort, locked);
    }

    private static NamedTable named(TableIdentifier table) {
        NamedTable n = new NamedTable(table.getName());
        n.setSchema(table.getPrefix());
        return n;
    }

    private static StatementOptions options(Session session, VirtualFile file) {
        return new StatementOptions(session.timeout, null, file.getName(), null);
    }

    ParadoxSharedTable getTableFile() throws SQLException {
        return (ParadoxSharedTable) getHandle();
    }

    /** A buffer of this statement goes back; Paradox tables pool none, so it is just emptied. */
    protected void unregister(Callback buffer) {
        if (buffer != null) {
            buffer.clear();
        }
    }

    /** Locks a row for owner; null when it can't be locked within the statement's timeout. */
    protected LockHandle fetchRow(Object owner, byte[] rowKey) throws SQLException {
        try {
            return getHandle().acquireRowLock(owner, rowKey, false, settings.lockTimeout);
        } catch (SQLException e) {
            return null;
        }
    }

    /** Lets go the lock owner holds on a row. */
    protected boolean updateBlob(Object owner, byte[] rowKey) throws SQLException {
        return getHandle().unlockRow(owner, rowKey);
    }

    /** The statement keeps no rows of its own. */
    protected void clearRowCache() {
    }

    private static ParadoxSharedTable open(VirtualFile file, int flags, Session session) throws SQLException {
        if (!file.isFile()) {
            throw SqlErrors.create("Table " + file + " doesn't exist.", 212992);
        }
        ParadoxSharedTable t = ParadoxSharedTable.openTable(flags, file, 1, session);
        t.initialize(session);
        return t;
    }

    /** Packs a table: its records are written again without the room deleted ones left. */
    static int compact(boolean ignoreMissing, VirtualFile file, int flags, Session session) throws SQLException {
        return ParadoxSharedTable.packTable(ignoreMissing, file, flags, session);
    }

    /** Rebuilds every index of a table from its records; returns how many were rebuilt. */
    static int repair(boolean ignoreMissing, VirtualFile file, int flags, Session session) throws SQLException {
        if (!file.isFile() && ignoreMissing) {
            return 0;
        }
        ParadoxSharedTable t = open(file, flags, session);
        try {
            return t.reindex(file.getName(), null, 1, session.timeout, session, t.getTableName());
        } finally {
            t.closeTable(1, -1);
        }
    }

    /** Changes the structure of a table. */
    static int applyChanges(VirtualFile file, ChangeSet changes, int blockSize, int flags, Session session)
            throws SQLException {
        ParadoxSharedTable t = open(file, flags, session);
        try {
            return t.alterTable(null, flags, session.timeout, session);
        } finally {
            t.closeTable(1, -1);
        }
    }

    /** Rebuilds the named index files of the statement's table (all of them for null). */
    static int reindex(ParadoxTableReference cursor, ObjectList names, int operation, int flags, Session session,
                       String sortRule) throws SQLException {
        ParadoxSharedTable t = cursor.getTableFile();
        return t.reindex(t.getLocation(), names, operation, session.timeout, session, t.getTableName());
    }
}
