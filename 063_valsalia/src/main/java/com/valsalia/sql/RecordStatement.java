/*
 * Implements the table statement's hooks by forwarding each one to the TableHandle obtained
 * through getTable. It passes this statement's accessMode and tableAlias where the table needs
 * them. Traversal state lives in a SeekState: per-slot keys, records, cached field values and read
 * flags, plus a current position and a count of cached rows. seekRelative tries the expected slot,
 * then every cached slot, then the table itself. getFieldValue fills the value cache lazily. The
 * write paths call prepareWrite on the table before encoding records.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.OpenOptions;
import com.valsalia.global.ArrayUtils;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.QualifiedName;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class RecordStatement extends AbstractTableStatement {

    protected RecordStatement(Database d, String sql,
                              QualifiedName meta, int cursorType, OpenOptions timeout) {
        super(d, sql, meta, cursorType, timeout);
    }

    /*-----------------------------------------------------------------------*
     * Methods
     *-----------------------------------------------------------------------*/

    protected TableHandle getTable() throws SQLException {
        // Every method below reaches the table through this cast of the backend.
        return (TableHandle) getBackend();
    }

    /** What says whether a fetched record is deleted or flagged: the table itself. */
    protected TableHandle getRowStatus() throws SQLException {
        return getTable();
    }

    protected boolean matchesNull(byte[] key) throws SQLException {
        return getTable().isNullKey(key);
    }

    protected boolean tryInsert(Object owner, byte[] key)
            throws SQLException {
        // A key that is already locked gives false without trying. A SQLException while taking the
        // record lock also becomes false, so the caller only sees success or no success.
        if (getTable().isLocked(key)) {
            return false;
        }
        try {
            getTable().acquireRecordLock(owner, key, false, accessMode);
            return true;

        } catch (SQLException e) {
            return false;
        }
    }

    protected boolean writeRow(Object owner, byte[] key)
            throws SQLException {
        return getTable().encodeValue(owner, key);
    }

    /*-----------------------------------------------------------------------*
     * Row Methods
     *-----------------------------------------------------------------------*/

    public void setBatchParams(Vector rows) throws SQLException {
        // Rows are filled only while the statement is not open. On an open statement, the vector
        // is left exactly as passed.
        if (!isOpen()) {
            TableHandle table = getTable();
            table.fillRows(rows);
        }
    }

    public ResultSet getResultSet() throws SQLException {
        // Because a new vector is passed, an open statement hands toResultSet an empty vector.
        Vector rows = new Vector();
        setBatchParams(rows);

        TableHandle table = getTable();
        return table.toResultSet(rows, tableAlias);
    }

    /**
     * Works out the target key from the current key and the offset, then looks for it from the
     * cheapest place to the dearest. When it is found, position is moved to that slot.
     */
    protected boolean seekRelative(SeekState d, int offset) throws SQLException {

        // Puts the relative key into 'key'
        byte[] key = transformBytes(d.keys[d.position], offset);

        // Try the expected position first
        int i = d.position + offset;
        // Example: with position 3 and offset 2, slot 5 is checked only if count is above 5. The
        // bounds test also stops a negative offset from indexing below 0.
        if (i < d.count && i >= 0 && ArrayUtils.compareBytes(d.keys[i], key) == 0) {
            d.position = i;
            return true;
        }

        // Then search the whole cache
        for (i = 0; i < d.count; i++) {
            // Scans all count cached keys in order, and the first equal key wins.
            if (ArrayUtils.compareBytes(d.keys[i], key) == 0) {
                d.position = i;
                return true;
            }
        }

        // OK, at last search the table
        return seekSlow(key, d, d.position);
    }

    protected boolean seekSlow(byte[] key, SeekState d, int from)
            throws SQLException {

        TableHandle handle = getTable();
        // Loads the record from the table. seekRelative passes the old position as from, not the
        // slot it expected.
        return handle.loadRecord(source, key, d, from, accessMode);
    }

    public byte[] transformBytes(byte[] key, int offset)
            throws SQLException {
        return getTable().decodeBlock(key, offset);
    }

    protected int loadFromResultSet(int[] columns, ResultSet rs)
            throws SQLException {

        TableHandle handle = getTable();
        // prepareWrite is called once before the loop, not once per row.
        handle.prepareWrite();

        // Read each row and add it to the table
        int rows = 0;
        // The same values array is refilled for each row.
        Object[] values = new Object[columns.length];
        while (rs.next()) {
            for (int j = 0; j < columns.length; j++) {
                // Result-set column j+1 goes to values[j] (JDBC columns start at 1), whatever
                // numbers columns holds.
                values[j] = rs.getObject(j + 1);
            }
            // Unlike buildRow, null is passed for fields.
            handle.encodeRecord(this, columns, values, accessMode, tableAlias, null);
            rows++;
        }
        return rows;
    }

    /*-----------------------------------------------------------------------*
     * Update Methods
     *-----------------------------------------------------------------------*/

    protected byte[] buildRow(int[] columns, Object[] values, Object[] fields)
            throws SQLException {
        TableHandle table = getTable();
        // Like loadFromResultSet, this prepares the table before encoding.
        table.prepareWrite();

        return table.encodeRecord(this, columns, values, accessMode, tableAlias,
                fields);
    }

    protected byte[] buildRowFrom(SeekState d, byte[] key, int[] columns,
                                  Object[] values, Object[] fields, int[] links, boolean append,
                                  int from) throws SQLException {
        TableHandle table = getTable();

        return table.fetchRecord(this, key, d, columns, values, fields, links,
                append, from, accessMode, tableAlias);
    }

    protected boolean updateKey(byte[] key, boolean fix)
            throws SQLException {

        TableHandle table = getTable();
        // The fix flag is passed through unchanged as acquireLock's third argument.
        return table.acquireLock(this, key, fix, accessMode, tableAlias);
    }

    /*-----------------------------------------------------------------------*
     * Field Values
     *-----------------------------------------------------------------------*/

    protected Object getFieldValue(SeekState d, ColumnDescriptor field,
                                   int id, String alias) throws SQLException {

        // A null key gives SQL NULL before any cache or field is read.
        if (getTable().isNullKey(d.keys[d.position])) {
            return null;
        }

        try {
            // For odd ids other than 7 on fields of type 12 or 1, the value is read from the
            // record on every call and is never cached.
            if (id != 7 && (id & 1) != 0 &&
                    (field.getType() == 12 || field.getType() == 1)) {
                return getTable().readField(d.records[d.position], field, id, alias);
            }

            // flags records which cells of the current row have been read. The first read fills
            // values and sets the flag, and later reads return the cached object, even a cached
            // null.
            if (!d.flags[d.position][field.index]) {
                d.values[d.position][field.index] = getTable().readField(d.records[d.position],
                        field, id, alias);
                d.flags[d.position][field.index] = true;
            }
            return d.values[d.position][field.index];

        } catch (NullPointerException npe) {
            // A NullPointerException anywhere in the lookup is reported as an SQLException with
            // code 393216.
            throw SQLState.SQLException(
                    "Maybe you are trying to access a closed table.",
                    393216);
        }
    }

    /*-----------------------------------------------------------------------*
     * Traversal Methods
     *-----------------------------------------------------------------------*/

    protected void initFirstKey(SeekState d) throws SQLException {
        // Only keys[0] is set. With count at 0, seekRelative's cache checks find no slots until
        // rows are loaded.
        d.keys[0] = getFirstKey();
        d.position = 0;
        d.count = 0;
    }

    protected void initLastKey(SeekState d) throws SQLException {
        d.keys[0] = getLastKey();
        d.position = 0;
        d.count = 0;
    }

    protected byte[] getFirstKey() throws SQLException {
        return getTable().getFirstKey();
    }

    protected byte[] getLastKey() throws SQLException {
        return getTable().getLastKey();
    }

    protected int lookupIndex(byte[] key) throws SQLException {
        return getTable().getRecordNumber(key);
    }

    /**
     * Gives the record number, or 0 when the lookup throws, so a failure and record 0 return the
     * same value.
     */
    protected int compareKeys(byte[] key) {
        try {
            return getTable().getRecordNumber(key);
        } catch (SQLException e) {
            return 0;
        }
    }

    protected int compareKeysQuietly(byte[] key) {
        try {
            return getTable().getRecordNumber(key);
        } catch (SQLException e) {
            return 0;
        }
    }

    protected byte[] readBytes(int addr, int length) {
        try {
            // Gives null instead of throwing when the table fails to build the key.
            return getTable().buildKey(addr, length);
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * Passes the specified callback to the table, ignoring any failure.
     */
    protected void applyEvent(UpdateCallback operator) {
        try {
            getTable().apply(operator);
        } catch (SQLException e) {
        }
    }
}
