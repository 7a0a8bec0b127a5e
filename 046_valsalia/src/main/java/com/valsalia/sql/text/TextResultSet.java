/*
 * Provides a cursor over a TextFileTable holding a 1-based row number, where 0 means before the
 * first row and row count plus one means after the last. Field objects are made per column on
 * first use and cached, and every value read goes to the table with the current row number.
 */
package com.valsalia.sql.text;

import com.valsalia.datetime.Bookmark;
import com.valsalia.global.ValueConverter;
import com.valsalia.global.NumberBytes;
import com.valsalia.sql.RecordSet;
import com.valsalia.sql.ValueSource;

import java.sql.SQLException;

class TextResultSet extends RecordSet {
    private TextFileTable table;
    private int recno = 0;
    /**
     * Sized to the visible field count; entries stay null until first requested.
     */
    private ValueSource[] fields = null;
    private int handle;
    private String tableName;

    protected TextResultSet(com.valsalia.sql.common.TableSpec tl, TextFileTable table,
                            int handle, String tableName) throws SQLException {
        super(tl.getOwner());
        setOptions(tl.getOptions());
        this.table = table;
        this.handle = handle;
        this.tableName = tableName;

        fields = new TextField[getFieldCount()];
    }


    /**
     * An out-of-range column or a failure building the field yields null rather than an exception.
     */
    protected ValueSource getFieldAt(int column) {
        try {
            if (fields[column] == null) {
                fields[column] = table.getRowField(this, column, tableName);
            }
            return fields[column];
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        } catch (SQLException e) {
            return null;
        }
    }


    /**
     * Unknown names other than "_rowid_" are retried after re-encoding the key, first with the
     * table charset, then with tableName when it differs.
     */
    protected ValueSource findField(String key) throws SQLException {
        int i = table.getColumnIndex(key);
        if (i < 0) {
            if (key.equalsIgnoreCase("_rowid_")) { //增加_rowid_支持
                return getRowIdField();
            }
            if (tableName != null) {
                i = table.getColumnIndex(ValueConverter.decode(ValueConverter.encode(key, null), table.charset));
            }
            if ((i < 0) && !ValueConverter.areEqual((Object) table.charset, (Object) tableName)) {
                i = table.getColumnIndex(ValueConverter.decode(ValueConverter.encode(key, tableName), table.charset));
            }
        }
        if (i >= 0) {
            return getFieldAt(i);
        }
        return null;
    }

    protected int getFieldCount() throws SQLException {
        return table.schema.fieldCount;
    }

    /**
     * Waits for any running load, so the count covers the whole file.
     */
    public int getCurrentRowCount() {
        return table.getRowCount(true);
    }

    public int getRowCount(boolean ensureLoadedMax) throws SQLException {
        return getCurrentRowCount();
    }

    public void moveAfterLast() throws SQLException {
        recno = getCurrentRowCount() + 1;
    }

    public void beforeFirst() throws SQLException {
        recno = 0;
    }

    /**
     * The bookmark is just the row number as bytes, and moveToBytes turns it back.
     */
    public byte[] getRowBytes() throws SQLException {
        return NumberBytes.fromInt(getRow());
    }

    public int getRow() throws SQLException {
        return recno;
    }

    public boolean moveToBytes(byte[] bookmark) throws SQLException {
        return moveToRow(NumberBytes.toInt(bookmark));
    }

    public boolean moveToBookmark(Bookmark bookmark)
            throws SQLException {
        return moveToRow(bookmark.getRow());
    }

    public boolean moveRelative(int relative) throws SQLException {
        return moveToRow(recno + relative);
    }

    protected boolean moveToRow(int moveToRow) throws SQLException {
        if (moveToRow < 1) {
            beforeFirst();
            return false;
        } else if (moveToRow > table.getRowCount(false) && moveToRow > getCurrentRowCount()) {
            moveAfterLast();
            return false;
        } else {
            recno = moveToRow;
            return true;
        }
    }

    public Object getValue(ValueSource ci, int targetType, String className)
            throws SQLException {
        // className is passed on as the decoding name for the value.
        return table.readColumnValue(recno, ((TextField) ci).column, className);
    }

    protected void releaseTable(int openOptions) throws SQLException {
        TextFileTable tmpTable = null;
        // Detaching the table under the lock lets only one caller release it, while the release
        // itself runs outside the lock.
        synchronized (this) {
            if (table != null) {
                tmpTable = table;
                table = null;
            }
        }
        if (tmpTable != null) {
            tmpTable.release(handle, openOptions);
        }
    }

}
