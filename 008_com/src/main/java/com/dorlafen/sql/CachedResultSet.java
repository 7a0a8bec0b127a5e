/*
 * Holds a whole result in memory as a list of row arrays and moves through it by index, applying
 * inserts, updates and deletes directly to that list. Navigation funnels into moveCursor, which
 * shifts cursorPos and loads currentValues from rowStore, or falls back to the base class's
 * before-first and after-last positions. The set can be written in two ways: by Java serialization
 * through writeObject and readObject, or in a compact binary form through writeTo and the byte[]
 * constructor. Both forms hold the cursor name, type, encoding and columns, then each row's cells
 * in order. A scroll-sensitive type is written as scroll-insensitive, and both readers force
 * scroll-insensitive.
 */
package com.dorlafen.sql;

import com.dorlafen.global.AbstractObjectList;
import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.BinaryBuffer;
import com.dorlafen.global.NextByteSource;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.SqlCallback;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueCodec;
import com.dorlafen.global.MutableInt;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class CachedResultSet extends BaseUpdatableResultSet  implements NextByteSource, SqlCallback {
    /**
     * Set only by the cursor-name constructor, the copy constructor and the two readers;
     * getCursorName fails while it is null.
     */
    private String cursorName;

    private String encoding = null;

    private static final long formatVersion = 3;

    @Override
    protected int getRowCount() {
        return rowStore.size();
    }

    @Override
    public String getCursorName() throws SQLException {
        if (cursorName == null)
            throw SqlErrors.create("That CONCUR_READ_ONLY resultSet hasn't cursorName.", 393216);
        else
            return cursorName;
    }

    @Override
    public void insertRow() throws SQLException {
        if (getConcurrency() != ResultSet.CONCUR_UPDATABLE)
            throw SqlErrors.create("Can't call ResultSet.insertRow() because it is not updatable.", 139264);

        if (currentRow != Integer.MIN_VALUE)
            throw SqlErrors.create("ResultSet.insertRow() called when not on the insert row.", 139264);

        // Appends the result of ArrayUtil.copyArrayObject over the staged values, which hold one
        // slot more than there are columns; the staged values are not cleared and the cursor stays
        // on the insert row.
        rowStore.append(ArrayUtil.copyArrayObject(updatedValues));
    }

    @Override
    public void deleteRow() throws SQLException {
        if (getConcurrency() != ResultSet.CONCUR_UPDATABLE)
            throw SqlErrors.create("Can't call ResultSet.deleteRow() because it is not updatable.", 139264);

        // Removes the row at currentRow, then moveCursor(0) reloads currentValues from whatever
        // row is now at cursorPos, or moves after last if cursorPos is now past the end.
        rowStore.removeAt(checkNotInsertRow());

        clearWarnings();
        moveCursor(0);
    }

    @Override
    public void refreshRow() throws SQLException {
        if (currentRow == Integer.MIN_VALUE)
            throw SqlErrors.create("ResultSet.refreshRow() called when on the insert row.", 139264);

        clearUpdates();
    }

    @Override
    public void updateRow() throws SQLException {
        if (updated) {
            // The insert row is rejected because its staged values belong to insertRow.
            checkNotInsertRow();
            try {
                for (int i = 0; i < updatedColumns.length; i++)
                    if (updatedColumns[i]) {
                        // Flagged values are written into currentValues, the array last fetched
                        // from rowStore, and each flag is reset as it is applied; a null staging
                        // array is reported as not updatable.
                        currentValues[i] = updatedValues[i];
                        updatedColumns[i] = false;
                        updatedValues[i] = null;
                    }
            } catch (NullPointerException e) {
                throw SqlErrors.create("Can't call ResultSet.updateRow() because it is not updatable.",
                        139264);
            }
            updated = false;
        }
    }

    private int checkNotInsertRow() throws SQLException {
        if (currentRow == Integer.MIN_VALUE)
            throw SqlErrors.create("ResultSet.refreshRow(), ResultSet.deleteRow(), and ResultSet.updateRow() " + "can't be called when on the insert row.",
                    139264);

        return currentRow;
    }

    @Override
    public boolean isAfterLast() throws SQLException {
        // With five rows, a currentRow of 5, as set by positionAfterLast, or more counts as after
        // last.
        return (currentRow >= rowStore.size());
    }

    @Override
    public boolean isLast() throws SQLException {
        if (currentRow < 0)
            return false;
        else
            return (currentRow == (rowStore.size() - 1));
    }

    @Override
    public byte nextByte() {
        // Returns the same leading byte that writeTo puts before the encoded set.
        return 73;
    }

    public void setStatement(Statement statement) {
        this.statement = statement;
    }

    @Override
    public int resolveRowCount(boolean readAllRows) throws SQLException {
        // All rows are already in memory, so the count is the list size whatever readAllRows asks.
        return rowStore.size();
    }

    @Override
    public int getFetchSize() throws SQLException {
        return rowStore.size();
    }

    @Override
    public String getEncoding() {
        return encoding;
    }

    @Override
    protected ResultColumn[] toColumns(Object data[]) {
        // The cast holds because each constructor and readObject store a ResultColumn array as
        // data.
        return (ResultColumn[]) data;
    }

    public CachedResultSet(ResultColumn columns[], AbstractObjectList rowData, String encoding) {
        this.encoding = encoding;
        initialize(columns, rowData);
    }

    public CachedResultSet(String cursorName, ResultColumn columns[], AbstractObjectList rowData) {
        // Named cursors get UTF-8 and are made updatable; setConcurrency must follow initialize
        // because it sizes the staging arrays from data.
        this(columns, rowData, "UTF-8");
        this.cursorName = cursorName;
        setConcurrency(ResultSet.CONCUR_UPDATABLE);
    }

    public CachedResultSet(CachedResultSet crs) {
        // Passes the source's column array and row list themselves, so rows inserted or deleted
        // through either set are seen by both.
        this(crs.columns, crs.rowStore, crs.getEncoding());
        this.cursorName = crs.cursorName;
        setConcurrency(crs.getConcurrency());
    }

    @Override
    public Object clone() {
        // Unlike the copy constructor, this keeps no cursor name and stays read-only, and it
        // reuses this set's columnIndex in place of the one setData built.
        CachedResultSet crs = new CachedResultSet(this.columns, this.rowStore, this.encoding);
        crs.columnIndex = columnIndex;
        return crs;
    }

    @Override
    public void close() throws SQLException {
        // Later calls then fail; writeTo reports the resulting NullPointerException as a closed
        // set, and writeObject writes a closed set with zero columns and zero rows.
        closed = true;
        data = null;
        rowStore = null;
        columns = null;
        columnIndex = null;
        warnings = null;
    }

    /**
     * Writes only these fields, in the order readObject reads them back; the cursor position and
     * staged updates are not stored.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        try {
            Object row[];
            out.writeObject(cursorName);
            switch (getType()) {
                case ResultSet.TYPE_SCROLL_SENSITIVE:
                    out.writeInt(ResultSet.TYPE_SCROLL_INSENSITIVE);
                    break;
                default:
                    out.writeInt(getType());
            }
            out.writeObject(getEncoding());
            final int columnCount = (columns == null) ? 0 : columns.length;

            out.writeInt(columnCount);
            for (int i = 0; i < columnCount; i++) {
                out.writeObject(columns[i]);
            }

            final int rowCount = (rowStore == null) ? 0 : rowStore.size();
            out.writeInt(rowCount);

            for (int i = 0; i < rowCount; i++) {
                row = (Object[]) rowStore.getAt(i);
                // Each row is written as exactly columnCount cells: a null row becomes all nulls,
                // a short row is padded with nulls and a longer row is cut, e.g. a two-cell row
                // under three columns writes its two cells then one null.
                if (row == null) {
                    for (int j = 0; j < columnCount; j++)
                        out.writeObject(null);
                } else if (row.length < columnCount) {
                    for (int j = 0; j < row.length; j++)
                        out.writeObject(row[j]);
                    for (int j = row.length; j < columnCount; j++)
                        out.writeObject(null);
                } else {
                    for (int j = 0; j < columnCount; j++)
                        out.writeObject(row[j]);
                }
            }
        } catch (NullPointerException e) {
            throw new IOException(e.getMessage());
        } catch (SQLException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Reads in writeTo's order but does not read the leading byte writeTo puts first, so
     * bufferOffset must already point past it.
     */
    public CachedResultSet(final byte[] buffer, MutableInt bufferOffset) throws SQLException {
        cursorName = BinaryBuffer.readString(buffer, bufferOffset);

        // The decoded type is set and then at once replaced, so the set always ends up
        // scroll-insensitive.
        setResultSetType(BinaryBuffer.decodeInt(buffer, bufferOffset));
        setResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE);

        encoding = BinaryBuffer.readString(buffer, bufferOffset);

        int columnCount = BinaryBuffer.decodeInt(buffer, bufferOffset);

        ResultColumn[] resultColumns = new ResultColumn[columnCount];
        for (int i = 0; i < columnCount; i++) {
            resultColumns[i] = (ResultColumn) ValueCodec.readValue(buffer, bufferOffset);
        }

        int rowCount = BinaryBuffer.decodeInt(buffer, bufferOffset);

        AbstractObjectList rows = new ObjectArrayList(rowCount);

        for (int i = 0; i < rowCount; i++) {
            Object[] currentRow = new Object[columnCount];
            for (int j = 0; j < columnCount; j++) {
                currentRow[j] = ValueCodec.readValue(buffer, bufferOffset);
            }
            rows.append(currentRow);
        }
        // Concurrency keeps its read-only default, so this set cannot be updated until
        // setConcurrency is called.
        initialize(resultColumns, rows);
    }

    @Override
    public void writeTo(BinaryBuffer buffer) throws SQLException {
        buffer.putByte((byte) 73);

        try {
            Object row[];

            BinaryBuffer.writeString(buffer,cursorName);

            switch (getType()) {
                case ResultSet.TYPE_SCROLL_SENSITIVE:
                    buffer.writeCompactInt(ResultSet.TYPE_SCROLL_INSENSITIVE);
                    break;
                default:
                    buffer.writeCompactInt(getType());
            }

            BinaryBuffer.writeString(buffer, getEncoding());

            final int columnCount = (columns == null) ? 0 : columns.length;

            buffer.writeCompactInt(columnCount);
            for (int i = 0; i < columnCount; i++) {
                ValueCodec.writeValue(buffer, columns[i]);
            }

            final int rowCount = (rowStore == null) ? 0 : rowStore.size();
            buffer.writeCompactInt(rowCount);

            for (int i = 0; i < rowCount; i++) {
                row = (Object[]) rowStore.getAt(i);
                if (row == null) {
                    for (int j = 0; j < columnCount; j++)
                        ValueCodec.writeValue(buffer, (Object) null);
                } else if (row.length < columnCount) {
                    for (int j = 0; j < row.length; j++)
                        ValueCodec.writeValue(buffer, row[j]);
                    for (int j = row.length; j < columnCount; j++)
                        ValueCodec.writeValue(buffer, (Object) null);
                } else {
                    for (int j = 0; j < columnCount; j++)
                        ValueCodec.writeValue(buffer, row[j]);
                }
            }
        } catch (NullPointerException e) {
            throw SqlErrors.create("ResultSet is closed.", 139264);
        }
    }

    /**
     * Java serialization does not restore transient fields or run field initializers here, so
     * after reading the fields in writeObject's order this sets concurrency, positions, fetch size
     * and the name index again.
     */
    private void readObject(ObjectInputStream in) throws SQLException, IOException, ClassNotFoundException {
        Object row[];

        cursorName = (String) in.readObject();
        setResultSetType(in.readInt());
        setResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE);
        encoding = (String) in.readObject();

        final int columnCount = in.readInt();
        // data and columns share one array, as setData would leave them.
        data = columns = new ResultColumn[columnCount];

        for (int i = 0; i < columnCount; i++) {
            columns[i] = (ResultColumn) in.readObject();
        }

        final int rowCount = in.readInt();
        rowStore = new ObjectArrayList(rowCount);

        for (int i = 0; i < rowCount; i++) {
            row = new Object[columnCount];
            for (int j = 0; j < columnCount; j++) {
                row[j] = in.readObject();
            }
            rowStore.append(row);
        }
        setConcurrency(ResultSet.CONCUR_READ_ONLY);

        fetchSize = 1000;
        cursorPos = -1;
        currentRow = -1;
        savedRow = -1;

        columnIndex = ResultColumn.buildIndex(columns);
    }

    @Override
    synchronized protected boolean moveCursor(int offset) throws SQLException {
        ensureOpen();

        // With five rows and cursorPos 4, an offset of 1 gives 5, past the end, so the set moves
        // after last and returns false.
        cursorPos += offset;
        if ((cursorPos < 0) || (cursorPos >= rowStore.size())) {
            if (cursorPos < 0)
                positionBeforeFirst();
            else
                positionAfterLast();
            return false;
        }
        currentValues = (Object[]) rowStore.getAt(cursorPos);
        return true;
    }

    @Override
    public boolean rowUpdated() throws SQLException {
        // Always false, whatever inserts, updates or deletes were made.
        return false;
    }

    @Override
    public boolean rowInserted() throws SQLException {
        return false;
    }

    @Override
    public boolean rowDeleted() throws SQLException {
        return false;
    }

    @Override
    public boolean absolute(int row) throws SQLException {
        if (resultSetType == ResultSet.TYPE_FORWARD_ONLY)
            throw SqlErrors.create("Called ResultSet.absolute(int row), but this resultset is TYPE_FORWARD_ONLY.",
                    139264);

        if (row == 0)
            throw SqlErrors.create("Row is 0 in ResultSet.absolute(int row).", 139264);

        clearWarnings();
        leaveInsertRow();
        // Positive rows are one-based and negative rows count back from the end: with ten rows, 3
        // gives index 2 and -1 gives index 9.
        int correctRow = (row > 0) ? row - 1 : resolveRowCount(true) + row;

        // Targets outside the rows, such as -11 on ten rows, park the cursor before first or after
        // last and return false.
        if ((correctRow < 0) || (correctRow >= rowStore.size())) {
            if (correctRow < 0)
                positionBeforeFirst();
            else
                positionAfterLast();
            return false;
        }
        // When the target is behind the cursor and nearer the start than the cursor, the cursor
        // restarts at -1 first; e.g. from 8 to 2 it resets and moves by 3, ending where a step of
        // -6 would.
        if ((correctRow < cursorPos) && (correctRow < cursorPos - correctRow))
            positionBeforeFirst();

        return moveCursor(correctRow - cursorPos);
    }
}
