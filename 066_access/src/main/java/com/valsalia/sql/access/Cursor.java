package com.valsalia.sql.access;

import com.valsalia.concurrent.LockHandle;
import com.valsalia.concurrent.RecordSource;
import com.valsalia.concurrent.RowSink;
import com.valsalia.concurrent.UrlInfo;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.Record;
import com.valsalia.sql.RowBuffer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

/**
 * An open table of a database, shared by the rowsets that read it, with the table lock it holds.
 * Open cursors are kept by database and table name until they are released.
 */
class Cursor {
    /** Lock mode that holds the table exclusively. */
    static final int EXCLUSIVE = 1;
    private static final HashMap<String, Cursor> open = new HashMap<>();

    final AccessDatabaseFile database;
    private final CatalogEntry meta;
    private final String key;
    AccessTable table;
    /** Where the values of the table's complex columns go. */
    final AccessDatabaseFile fieldStore;
    private UrlInfo url;
    private int mode;
    private LockHandle[] tableLocks;
    private AtomicReference<Object> holder;

    Cursor(AccessDatabaseFile database, CatalogEntry meta, UrlInfo url) {
        this.database = database;
        this.meta = meta;
        this.url = url;
        this.fieldStore = database;
        this.key = keyOf(database.source, meta.decodeName(url.charset));
        synchronized (open) {
            open.put(key, this);
        }
    }

    private static String keyOf(RecordSource source, String name) {
        return source.getKey() + "\0" + name.toUpperCase(Locale.ROOT);
    }

    /**
     * The open cursor on the named table of source, or null.
     */
    protected static Object find(int lockMode, RecordSource source, String name, int kind, UrlInfo url) {
        synchronized (open) {
            return source == null ? null : open.get(keyOf(source, name));
        }
    }

    /**
     * Releases every open cursor.
     */
    protected static void clearCache() {
        ArrayList<Cursor> all;
        synchronized (open) {
            all = new ArrayList<>(open.values());
        }
        for (Cursor c : all) {
            c.release(EXCLUSIVE, -1);
        }
    }

    protected String getName() {
        return meta.decodeName(url.charset);
    }

    protected void configure(UrlInfo url) {
        this.url = url;
    }

    /**
     * How the rowsets read columns; kept for them.
     */
    protected void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Opens the table; unless only its description is wanted, a cursor opened exclusively takes
     * the table lock.
     */
    protected void open(boolean metaOnly, UrlInfo url) throws SQLException {
        table = database.openTable(meta, url);
        if (!metaOnly && mode == EXCLUSIVE && tableLocks == null) {
            tableLocks = database.lockTable(this);
        }
    }

    protected int getIndexCount() {
        return table.indexes == null ? 0 : table.indexes.entries.length;
    }

    /**
     * A buffer for count rows of the table.
     */
    protected RowBuffer createRowData(int count) {
        Record[] records = new Record[Math.max(count, 1)];
        for (int i = 0; i < records.length; i++) {
            records[i] = new RowData(table.columns.length);
        }
        return new RowBuffer(records);
    }

    /**
     * Reads count rows from row first (0-based, table order): each an array of the column values
     * into rows, and its position into positions.
     */
    protected void readRows(int first, ObjectList rows, ObjectList positions, int count) throws SQLException {
        if (table == null) {
            throw SQLState.SQLException("The cursor on " + getName() + " isn't open.", 0x24000);
        }
        RowSink session = pageTable();
        RowBuffer buffer = createRowData(count);
        byte[][] found = new byte[Math.max(count, 1)][];
        byte[] start = table.seekValue(AccessTable.NULL_PTR, first + 1, session);
        int n = table.readRowsInto(start, found, count, buffer, session);
        for (int i = 0; i < n; i++) {
            RowData rd = (RowData) buffer.records[i];
            Object[] values = new Object[table.columns.length];
            for (int c = 0; c < values.length; c++) {
                values[c] = AccessPage.decodeValue(table.columns[c], rd.nulls[c], rd.bytes, rd.offsets[c], rd.lengths[c], table, table, session);
            }
            rows.add(values);
            positions.add(found[i]);
        }
    }

    /**
     * Remembers the holder a rowset keeps this cursor in, so releasing the cursor empties it.
     */
    protected void bind(AtomicReference<Object> holder) {
        this.holder = holder;
    }

    /**
     * Lets go of the table lock and of the table; the rowset holding the cursor loses it.
     */
    protected void release(int lockMode, int reason) {
        database.unlockAll(tableLocks);
        tableLocks = null;
        synchronized (open) {
            if (open.get(key) == this) {
                open.remove(key);
            }
        }
        if (holder != null) {
            holder.compareAndSet(this, null);
        }
    }

    /**
     * Moves from lock mode from to lock mode to: the exclusive mode takes the table lock, leaving
     * it gives the lock back.
     */
    protected void switchLock(int from, int to) throws SQLException {
        if (to == EXCLUSIVE && tableLocks == null) {
            tableLocks = database.lockTable(this);
        } else if (from == EXCLUSIVE && to != EXCLUSIVE) {
            database.unlockAll(tableLocks);
            tableLocks = null;
        }
    }

    /**
     * The database file the table's pages are in.
     */
    protected RowSink pageTable() throws SQLException {
        return database.getPageFile();
    }
}
