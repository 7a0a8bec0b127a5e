/*
 * Keeps only a CursorState and forwards moves, reads, writes and filters to the owning
 * CachedResultSet with that state. The current row's key is state.values2[state.currentRow];
 * getCount and isBeforeFirst look the row up by it. restoreState and applyFilter reposition by key
 * with mode 1.
 */
package com.valsalia.sql;


import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Every operation goes to the context, which must be a CachedResultSet, using this cursor's state.
 */
public class RecordCursor2 extends ColumnFilter {

    /**
     * Starts null, and every method reading it needs it set first.
     */
    protected transient CursorState state = null;

    protected RecordCursor2(CachedResultSet owner, String lang) {
        super(owner, lang);
    }

    protected Handle getQueryContext() {
        return state;
    }

    protected int getFetchSize() {
        return -2;
    }

    public byte[] saveState() {
        // Returns the stored array itself, so a caller changing it changes the cursor state.
        return state.values2[state.currentRow];
    }

    public int getCount() throws SQLException {
        // Finds the current row's key in the owner to get its position.
        return ((CachedResultSet) context).indexOfRow(saveState());
    }

    public void lockCurrent() throws SQLException {
        ((CachedResultSet) context).rewindToStart(state);
    }

    public void seekEnd() throws SQLException {
        ((CachedResultSet) context).resetToEnd(state);
    }

    public boolean selectCurrent(int offset) throws SQLException {
        return ((CachedResultSet) context).moveCursor(state, offset);
    }

    public boolean restoreState(byte[] currentState) throws SQLException {
        // Takes the same moveToKey route with mode 1 as applyFilter, which passes the result's
        // current bytes instead.
        return moveToKey(currentState, 1);
    }

    public boolean applyFilter(ResultCursor result) throws SQLException {
        return moveToKey(result.getCurrentBytes(), 1);
    }

    private boolean moveToKey(byte[] key, int mode) throws SQLException {
        CachedResultSet owner = (CachedResultSet) context;
        return owner.moveToKey(key, state, mode);
    }

    protected int readColumn(int[] checkTable, ResultSet needLog) throws SQLException {
        return ((CachedResultSet) context).loadFromResultSet(checkTable, needLog);
    }

    protected byte[] encodeParams(int[] columnIndexes, Object[] values, Object[] processInfo) throws SQLException {
        return ((CachedResultSet) context).prepareRows(columnIndexes, values, processInfo);
    }

    protected byte[] transform(byte[] key, Object checkValue, Object[] parameters, Object[] usingList,
                               int[] indexList, boolean flag) throws SQLException {

        // caseIndex is reset to 0 even when the fetch throws.
        try {
            return ((CachedResultSet) context).fetchWithParams(
                    state, key, checkValue, parameters, usingList, indexList, flag);
        } finally {
            state.caseIndex = 0;
        }
    }

    public boolean hasMore() throws SQLException {
        // Reports whether the current row's fixedValues entry is null, as RowHandler judges it.
        return RowHandler.isNull(state.fixedValues[state.currentRow]);
    }

    protected boolean matches(byte[] row, boolean existed) throws SQLException {

        // caseIndex is reset to 0 even when the filter throws.
        try {
            return ((CachedResultSet) context).applyFilter(row, existed);
        } finally {
            state.caseIndex = 0;
        }
    }

    public Object fetchValue(ResultValue column, int type, String language) throws SQLException {
        return ((CachedResultSet) context).getColumnValue(state, (ColumnDef2) column, type, language);
    }

    public boolean isBeforeFirst() throws SQLException {
        // Asks the owner to seek by the current row's key.
        return ((CachedResultSet) context).seekRow(saveState());
    }

}
