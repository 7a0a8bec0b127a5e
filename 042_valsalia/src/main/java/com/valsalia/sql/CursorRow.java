/*
 * Row view of a result set that hands positioning, seeking, loading, encoding, updating, deleting
 * and value reads to the owning SqlStatement, passing its current RowBuffer along. The buffer's
 * position selects the active entry in its keys and states arrays. updateRow and findKey reset the
 * buffer's count to zero after the statement call, whether or not that call succeeds.
 */
package com.valsalia.sql;

import com.valsalia.index.IndexKey;

import java.sql.ResultSet;
import java.sql.SQLException;

public class CursorRow extends AbstractResultSet {

    /**
	 * Keep record of current row.
     */
	protected transient RowBuffer currentRow = null;

    protected CursorRow(SqlStatement statement, String row){
        super(statement, row);
    }

    @Override
    protected Locker getLockHolder() {
        return currentRow;
    }

    @Override
    protected int getRowType() {
        return -2;
    }

    @Override
    public byte[] getKeyBytes() {
        // Key of the active row: the keys entry selected by the buffer's position.
        return currentRow.keys[currentRow.position];
    }

    @Override
    public int getKeyIndex() throws SQLException {
        // The statement turns the current row's key bytes into an index.
        return ((SqlStatement) resultSource).indexOfKey(
                this.getKeyBytes());
    }

    @Override
    public void deleteCurrent() throws SQLException {
        ((SqlStatement) resultSource).delete(currentRow);
    }

    @Override
    public void updateCurrent() throws SQLException {
        ((SqlStatement) resultSource).update(currentRow);
    }

    @Override
    public boolean moveToRow(int index) throws SQLException {
        // search sql.
        return ((SqlStatement) resultSource).locate(currentRow, index);
    }

    @Override
    public boolean seekKey(byte[] value) throws SQLException {
        // seekKey and seekCursor both reduce to seekBytes with bookmark 1.
        return seekBytes(value, 1);
    }

    @Override
    public boolean seekCursor(IndexKey rv) throws SQLException {
        return seekBytes(rv.getBytes(),
                1);
    }

    /**
     * Shared path for both seek variants; the statement repositions currentRow itself.
     */
    private boolean seekBytes(byte[] value, int bookmark) throws SQLException {
        return ((SqlStatement) resultSource).seek(
                value, currentRow,
                bookmark);
    }


    @Override
    protected int loadResultSet(int[] columnSave, ResultSet rs)
            throws SQLException {
        return ((SqlStatement) resultSource).load(columnSave,
                rs);
    }

    @Override
    protected byte[] encodeRow(int[] columnSave, Object[] row, Object[] type)
            throws SQLException {
        return ((SqlStatement) resultSource).encode(columnSave,
                row, type);
    }

    @Override
    protected byte[] updateRow(byte[] key, int[] columnSave, Object[] row,
            Object[] type, int[] r, boolean f) throws SQLException {
        try {
            return ((SqlStatement) resultSource).updateRecord(
                    currentRow, key, columnSave, row,
                    type, r, f);
            
        } finally {
            // The finally zeroes the buffer count on success and on exception alike.
            currentRow.count = 0;
        }
    }

    @Override
    public boolean isNullRow() throws SQLException {
        // Null-row status is read from the states entry at the current position.
        return AbstractTable2.isNull(
                currentRow.states[currentRow.position]);
    }

    /**
     *
     * Find row by key value.
     * 
	 * @param key value list.
     * @throws java.sql.SQLException if failed.
     */
    @Override
    protected boolean findKey(byte[] key, boolean fromStart)
            throws SQLException {
        // search sql.
        try {
            return ((SqlStatement) resultSource).find(key,
                    fromStart);
        } finally {
            // As in updateRow, the count is zeroed whether find returns or throws.
            currentRow.count = 0;
        }
    }

	@Override
	public Object getColumnValue(ColumnValue c, int iFlags,
            String inputEncoding) throws SQLException {
        // The column is cast to ColumnDefinition, and the statement reads its value from the
        // current buffer.
        return ((SqlStatement) resultSource).getFieldValue(
				currentRow, (ColumnDefinition) c, iFlags,
                inputEncoding);
    }

    @Override
    public boolean isDeleted() throws SQLException {
        // Deletion is checked by the current key rather than by buffer position.
        return ((SqlStatement) resultSource).isDeleted(
                this.getKeyBytes());
    }
   
}
