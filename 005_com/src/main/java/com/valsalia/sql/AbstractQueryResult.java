/*
 * Wraps the result of one AbstractTableQuery and answers cursor, row-count, lookup and locking
 * requests by forwarding them to that query or to its AbstractTable handle. The constructor copies
 * the query's state and raises its open count, and closeCursor binds the cursor, releases the
 * handle and drops both dataSource and the column cache. Column descriptors are built once per
 * DbValue by dataSource.createResult and memoized in cache, and findColumnBy resolves names
 * through direct lookup, pseudo-columns and rewritten names. Subclasses supply the current cursor
 * through getRowState, the row count and seeking.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

import com.dorlafen.global.CompoundName;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.sql.DbValue;
import com.valsalia.concurrent.LockHandle;
import com.valsalia.concurrent.StorageConfig;

/**
 * Container for the actual query result of ResultSet interface.
 */

public abstract class AbstractQueryResult extends AbstractDataOperation {

    /**
     * Cache of the result columns, keyed by their column value.
     */
    protected ObjectHashMap cache = new ObjectHashMap();
    /**
     * The invoked query to form this result.
     */
    protected AbstractTableQuery dataSource;


    /**
     * The superclass gets a null first argument, and copyFrom then takes state from the source
     * query before the qualifier is set.
     */
    protected AbstractQueryResult(
            AbstractTableQuery source, String qualifier, StorageConfig config) {
        super(null, config);
        copyFrom(source);
        setQualifier(qualifier);
        this.dataSource = source;

        // The open count is raised here; closeCursor is where the handle is released again.
        dataSource.incrementOpenCount();
    }

    protected int getRowIdSize() throws SQLException {
        return getSession().getKeyWidth();
    }


    /** @return the current record cursor */
    protected abstract ResultCursor getRowState();


    protected abstract int fetchRowCount(DbValue[] limit, ResultSet config)
            throws SQLException;

    protected int doUpdate(int parent, String child, Object[] path)
            throws SQLException {
        return dataSource.executeUpdate(parent, child, path);
    }

    /**
     * Prepares the query for the current cursor and condition, then picks the entry at
     * condition.quoteChar.
     */
    protected AbstractRowCursor lookupColumn(Condition condition) throws
            SQLException {
        return dataSource.prepareQuery(getRowState(), condition)
                         .getAt(condition.quoteChar);
    }

    protected AbstractRowCursor locateRowByKey(Object[] input,
                                                  int[] child) throws
            SQLException {
        return dataSource.prepareBatch(getRowState(), input, child);
    }

    /**
     * A failing count is reported as 0, so 0 here cannot tell an empty result from an error.
     */
    public long getRowCount() {
        try {
            return getLimit(false);
        } catch (SQLException e) {
            return 0L;
        }
    }

    public long getLimit(boolean input) throws SQLException {
        return dataSource.getRowCount(input);
    }

    /**
     * getPosition and setPosition read and write the query's fetch size, not a cursor position.
     */
    protected int getPosition() throws SQLException {
        return dataSource.getFetchSize();
    }

    protected void setPosition(int position) throws SQLException {
        dataSource.setFetchSize(position);
    }

    /** The number of columns the query reads from its table. */
    protected int getColumnCount() throws SQLException {
        return dataSource.fetchCount();
    }

    protected void beforeFetch() {}

    /** Whether the table read here has an index set. */
    protected boolean hasIndex() throws SQLException {
        // An index counts as present exactly when the table handle's tail is non-null.
        return dataSource.getHandle().getTail() != null;
    }

    protected boolean isSupported() throws SQLException {
        return getSession().supportsWrite();

    }

    /**
     * With a null column the descriptor is looked up by index child; findColumnBy passes
     * Integer.MIN_VALUE with a non-null column so that lookup is skipped.
     */
    protected ColumnDescriptor getColumn(int child, DbValue column) {
        ColumnDescriptor returned = null;
        try {
            if (column == null) {
                column = dataSource.getColumnAt(child);
            }
            if (column != null) {
                returned = (ColumnDescriptor)cache.get(column);
                // Descriptors are memoized per DbValue, so repeated lookups of one column return
                // the same object.
                if (returned == null) {
                    returned = dataSource.createResult(this, child, column);
                    cache.put(column, returned);
                }
            }
        }
        catch (ArrayIndexOutOfBoundsException e) {}
        catch (SQLException e) {}
        // An out-of-range index or a SQLException leaves returned null instead of propagating.
        return returned;
    }


    public AbstractTableQuery getDataSource() {
        return dataSource;
    }

    public AbstractTable getSession() throws SQLException {
        return dataSource.getHandle();
    }

    protected Object getProperty(String key) throws SQLException {
        return getSession().getProperty(key);
    }

    protected ObjectList getEmptyRows(int local, boolean awt, String target) throws SQLException {
        return getSession().listIndexes(local, awt, target);
    }


    /**
     * Extract column data from current table
     */
    protected ColumnDescriptor findColumnBy(CompoundName replaced) throws SQLException {
        ColumnDescriptor returned = null;
        // Pseudo-columns for the row id, "_LockFlag_" and "_values_" are checked before any name
        // rewriting and bypass the descriptor cache; "_LockFlag_" also closes the current cursor
        // state before returning.
        DbValue source = dataSource.getColumn(replaced);
        if (source == null) {
            if (DbValue.isRowIdColumn(replaced)) {
                return createRowSet();
            }
            else if (replaced.matches("_LockFlag_", true)) {
                getRowState().setClosed(true);
                return new LockFlagProperty(this);
            }
            else if (replaced.matches("_values_", true)) {
                return new ValuesTable(this);
            }


            // If the direct lookup fails, the name is retried with replaceInParts(null, base name)
            // when a user is set, and then with replaceInParts(user, base name) when
            // ValueConverter.stringsEqual reports that the base name and the user differ.
            String me = dataSource.getHandle().getBaseName();
            if (dataSource.getUser() != null) {
                source = dataSource.getColumn(replaced.replaceInParts(
                        null, me));
            }
            if (null == source &&
                !ValueConverter.stringsEqual(
                    me, dataSource.getUser(), true)) {
                source = dataSource.getColumn(replaced.replaceInParts(
                        dataSource.getUser(), me));
            }
        }
        if (source != null) {
            returned = getColumn(Integer.MIN_VALUE, source);
        }
        return returned;
    }

    /**
     * Read-only means the table handle reports the current snapshot as locked.
     */
    public final boolean isReadOnly() throws SQLException {
        return dataSource.getHandle().isLocked(getSnapshot());
    }

    protected LockHandle newLock(Object column,
                                        Object position) throws SQLException {
        return dataSource.createRowSource(column, position);
    }

    protected boolean acquire(Object table,
                             Object queue) throws SQLException {
        return dataSource.isSame(table, queue);
    }

    /**
     * Equality compares only dataSource, and a non-result argument is compared against dataSource
     * directly, so a result can equal its own query object.
     */
    public boolean equals(Object obj) {
        if (obj instanceof AbstractQueryResult) {
            return dataSource.equals(
                    ( (AbstractQueryResult) obj).dataSource);
        }
        else {
            return dataSource.equals(obj);
        }
    }

    protected void collectRows(int condition, ObjectList limit,
                              ObjectList expression, int parent) throws
            SQLException {
        dataSource.getHandle().applyIndexes(this, condition, limit, expression, parent, getContext());
    }

    protected final int openLock(boolean numbers,
                              String support,
                              String extra, boolean extractNames,
                              ColumnInfo[] map, int values, int field,
                              StorageConfig tables) throws
            SQLException {
        return 0;
    }


    protected abstract void seekTo(int relativeTo) throws SQLException;

    public final long getRowNumber() throws SQLException {
        return dataSource.getHandle().getRecordPosition(getRowState());
    }

    public final boolean isExhausted() throws SQLException {
        return dataSource.getHandle().isEmptyRecord(getRowState());
    }

    protected boolean advance(boolean input) throws SQLException {
        return dataSource.positionCursor(getRowState(), input);
    }

    /**
     * Checked for null because closeCursor clears dataSource.
     */
    protected void releaseObject(Object[] rowid) {
        if (dataSource != null) {
            dataSource.pushValue(rowid);
        }
    }

    protected boolean matchesValue(Object column, boolean location) throws SQLException {
        return dataSource.locate(column, location);
    }

    /**
     * The cursor's flags are reset to 0 in the finally, whether the lookup returns or throws.
     */
    protected Object computeResult(Object position, Object thread, Object[] column,
                                Object[] done, int[] true_, boolean unique) throws SQLException {
        try {
            return dataSource.lookup(position, thread, column, done, true_, unique);
        } finally {
            getRowState().setFlags(0);
        }
    }

    public Object getSnapshot() throws SQLException {
        return getRowState().getAttachment();
    }

    /**
     * The nested finally blocks make releaseHandle run even if bindStatement throws, and clear
     * dataSource even if the release throws; a second call finds dataSource null and only clears
     * cache.
     */
    protected void closeCursor(int flag) throws SQLException {
        synchronized (this) {
            if (dataSource != null) {
                try {
                    try {
                        dataSource.bindStatement(getRowState());
                    }
                    finally {
                        dataSource.releaseHandle(flag);
                    }
                }
                finally {
                    dataSource = null;
                }
            }
            cache = null;
        }

    }
}
