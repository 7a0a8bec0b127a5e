package com.valsalia.sql;

import com.valsalia.data.CursorResult;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Every operation goes to the parent, which must be a KeyedRowStore, using this cursor's state.
 */
public class RecordCursor2 extends ColumnFilter {

    protected transient CursorState state = null;

    protected RecordCursor2(KeyedRowStore owner, String lang) {
        super(owner, lang);
    }

    protected Handle getHandle() {
        return state;
    }

    protected int getFetchSize() {
        return -2;
    }

    /**
     * Returns the current key array from state itself, not a copy.
     */
    public byte[] saveState() {
        return state.values2[state.current];
    }

    /**
     * The position is found by looking up the current key.
     */
    public int getCount() throws SQLException {
        return ((KeyedRowStore) parent).indexOfRow(saveState());
    }

    public void lockCurrent() throws SQLException {
        ((KeyedRowStore) parent).rewindToStart(state);
    }

    public void unlockCurrent() throws SQLException {
        ((KeyedRowStore) parent).resetToEnd(state);
    }

    public boolean selectCurrent(int offset) throws SQLException {
        return ((KeyedRowStore) parent).moveCursor(state, offset);
    }

    /**
     * Restoring a state and applying a filter both seek by key with mode 1.
     */
    public boolean restoreState(byte[] currentState) throws SQLException {
        return moveToKey(currentState, 1);
    }

    public boolean applyFilter(CursorResult result) throws SQLException {
        return moveToKey(result.getBytes(), 1);
    }

    private boolean moveToKey(byte[] key, int mode) throws SQLException {
        KeyedRowStore owner = (KeyedRowStore) parent;
        return owner.moveToKey(key, state, mode);
    }

    protected int readColumn(int[] checkTable, ResultSet needLog) throws SQLException {
        return ((KeyedRowStore) parent).loadFromResultSet(checkTable, needLog);
    }

    protected byte[] encodeParams(int[] columnIndexes, Object[] values, Object[] processInfo) throws SQLException {
        return ((KeyedRowStore) parent).prepareRows(columnIndexes, values, processInfo);
    }

    protected byte[] transform(byte[] key, Object checkValue, Object[] parameters, Object[] usingList,
                               int[] indexList, boolean flag) throws SQLException {

        // pending is reset to 0 even when the fetch throws.
        try {
            return ((KeyedRowStore) parent).fetchWithParams(
                    state, key, checkValue, parameters, usingList, indexList, flag);
        } finally {
            state.pending = 0;
        }
    }

    public boolean hasMore() throws SQLException {
        return RowHandler.isNull(state.fixedValues[state.current]);
    }

    protected boolean matches(byte[] row, boolean existed) throws SQLException {

        // pending is reset to 0 even when the filter throws.
        try {
            return ((KeyedRowStore) parent).applyFilter(row, existed);
        } finally {
            state.pending = 0;
        }
    }

    public Object fetchValue(ResultValue column, int type, String language) throws SQLException {
        return ((KeyedRowStore) parent).getColumnValue(state, (ColumnDef2) column, type, language);
    }

    public boolean isBeforeFirst() throws SQLException {
        return ((KeyedRowStore) parent).seekRow(saveState());
    }

}
