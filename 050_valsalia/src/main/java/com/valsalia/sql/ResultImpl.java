/*
 * Moves a result cursor over the records of an ArrayWrapper, the cursorSource cast on each call,
 * and hands each request to it together with handle. Records are named by int numbers, and
 * wherever a key, bookmark or encoded value crosses as bytes, ArrayUtil.toInt and toBytes convert
 * it. beforeFirst, afterLast, skip and moveToBookmark keep position in step with the cursor. skip
 * and moveToBookmark test each record through doInsert with mode 1.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.ColumnDescriptor;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ResultImpl extends AbstractResultSet {

    /**
     * Starts null. Methods that pass it to the wrapper or reset its count need it set first.
     */
    protected transient IntIndexBase handle = null;

    protected ResultImpl(ArrayWrapper parent, String encoding) {
        super(parent, encoding);
    }

    @Override
    protected BufferKey getCursor() {
        return handle;
    }

    @Override
    public byte[] currentKey() throws SQLException {
        // The key is the record number the wrapper reports for handle, turned into bytes;
        // getBookmark returns these same bytes.
        return com.valsalia.global.ArrayUtil.toBytes(getRecordNumber());
    }
    @Override
    public int getRecordNumber() throws SQLException {
        return ((ArrayWrapper)cursorSource).getRowId(handle);
    }

    @Override
    public void clearRows() throws SQLException {
        ((ArrayWrapper)cursorSource).clear(handle);
    }

    @Override
    public void flush() throws SQLException {
        ((ArrayWrapper)cursorSource).flush(handle);
    }

    @Override
    public boolean isSet(int what) throws SQLException{
        return ((ArrayWrapper)cursorSource).isSet(handle,what);
    }

    @Override
    public boolean addRowBytes(byte[] key) throws SQLException {
        // Both insert paths reduce the key to an int record number and use mode 1, the only mode
        // this class passes.
        return doInsert(com.valsalia.global.ArrayUtil.toInt(key),1);
    }

    @Override
    public boolean addRow(com.valsalia.store.KeySource reader) throws SQLException {
        return doInsert(reader.getKey(),1);
    }

    private boolean doInsert(int key,int mode) throws SQLException {
        return ((ArrayWrapper)cursorSource).insert(key,handle,mode);
    }
    @Override
    protected int readRow(int[] fields, ResultSet rs) throws SQLException{
        return ((ArrayWrapper)cursorSource).readRow(fields, rs);
    }
    @Override
    protected byte[] encodeRow(int[] fields, Object[] values, Object[] types) throws SQLException{
        return com.valsalia.global.ArrayUtil.toBytes(((ArrayWrapper)cursorSource).encodeRow(fields, values, types));
    }

    @Override
    protected byte[] encodeBlock(byte[] data,
                             int[] sq,
                             Object[] iv,
                             Object[] bs,
                             int[] RowId,
                             boolean filesync) throws java.sql.SQLException{
        // A positive length comes back as bytes; a length of zero or below gives null.
        int length = ((ArrayWrapper)cursorSource).encodeBlock(handle, com.valsalia.global.ArrayUtil.toInt(data), sq, iv, bs, RowId,filesync);
        if(length>0) return com.valsalia.global.ArrayUtil.toBytes(length);
        return null;
    }

    @Override
    protected boolean checkFlag(byte[] key,boolean filesync)throws SQLException{
        return doSetFlag(com.valsalia.global.ArrayUtil.toInt(key),filesync);
    }

    @Override
    protected boolean checkCurrent(boolean filesync)throws java.sql.SQLException{
        // Same flag check as checkFlag, but for the record the wrapper reports for handle rather
        // than for a given key.
        return doSetFlag(getRecordNumber(),filesync);
    }

    private boolean doSetFlag(int key,boolean filesync)throws SQLException{
    	return ((ArrayWrapper)cursorSource).setFlag(key, filesync);
    }

    @Override
    public Object getValue(ColumnDescriptor column, int mode, String key) throws SQLException {
        return ((ArrayWrapper)cursorSource).getColumnValue(handle, (ValueSource)column, mode, key);
    }
    /** The record the result stands on: 0 before the first, the count + 1 after the last. */
    private transient int position;

    @Override
    protected int getColumnCount() {
        try {
            return ((ArrayWrapper)cursorSource).getHandle().getColumnCount();
        } catch (SQLException x) {
            // a closed table has no columns
            return 0;
        }
    }

    @Override
    public void beforeFirst() throws SQLException {
        // Both ends reset handle.count to 0; position 0 stands before the first record.
        position = 0;
        handle.count = 0;
    }

    @Override
    public void afterLast() throws SQLException {
        // With 10 rows counted, position becomes 11.
        position = getRowCount(true) + 1;
        handle.count = 0;
    }

    /** Moves offset records on, or back for a negative offset, past the deleted ones; false past either end. */
    @Override
    public boolean skip(int offset) throws SQLException {
        // Example: at position 2 of 5, with record 3 refused by doInsert, skip(2) visits 3 (not
        // counted), 4 and 5 and returns true at 5. skip(-3) from 2 counts 1, then reaches 0, calls
        // beforeFirst and returns false. An offset of 0 moves nothing and returns true.
        int step = offset < 0 ? -1 : 1;
        int last = getRowCount(true);
        for (int n = Math.abs(offset); n > 0;) {
            position += step;
            if (position < 1) {
                beforeFirst();
                return false;
            }
            if (position > last) {
                afterLast();
                return false;
            }
            // Only records doInsert accepts count toward the offset; the others are passed over.
            if (doInsert(position, 1)) {
                n--;
            }
        }
        return true;
    }

    @Override
    public byte[] getBookmark() throws SQLException {
        return currentKey();
    }

    @Override
    public boolean moveToBookmark(byte[] bookmark) throws SQLException {
        // position takes the bookmark's number even when doInsert then refuses the record and
        // false is returned.
        position = com.valsalia.global.ArrayUtil.toInt(bookmark);
        return doInsert(position, 1);
    }

    /** Whether the current record was deleted: it holds no row. */
    @Override
    public boolean isDeleted() throws SQLException {
        // isActive asks the wrapper about the record number taken through handle, not about
        // position.
        return !isActive();
    }

    @Override
    public boolean isActive() throws SQLException{
        return ((ArrayWrapper)cursorSource).isActive(getRecordNumber());
    }
}
