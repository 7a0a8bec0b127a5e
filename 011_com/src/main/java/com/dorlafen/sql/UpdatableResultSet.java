/*
 * Keeps a result set's rows in memory as a list of Object[] arrays and supports scrolling,
 * inserting, deleting and in-place updating of those rows, plus two matching serialised forms.
 * Cursor moves go through moveRelative, which adjusts cursor and reloads currentValues from rows;
 * deleteRow and absolute both rely on it. Edits are staged in insertValues and the changed flags,
 * and updateRow copies them into currentValues. insertRow appends a new row from insertValues only
 * while rowIndex holds the insert-row marker Integer.MIN_VALUE. writeTo and the byte-array
 * constructor share one binary layout, and writeObject and readObject use the same field order for
 * Java serialisation.
 */
package com.dorlafen.sql;

import com.dorlafen.global.ArrayCopier;
import com.dorlafen.global.BinaryWriter;
import com.dorlafen.global.ByteReader;
import com.dorlafen.global.ByteValue;
import com.dorlafen.global.ErrorUtil;
import com.dorlafen.global.BinaryWritable;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectCodec;
import com.dorlafen.global.ObjectList;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class UpdatableResultSet extends ListResultSet implements ByteValue,
        BinaryWritable {
    private static final long serialVersion = 3L;

    public String getCursorName() throws SQLException {
        // cursorName stays null unless a constructor or reader assigns it; the charset constructor
        // alone leaves it null, so this throws.
        if (cursorName == null) {
            throw ErrorUtil.create(
                    "That CONCUR_READ_ONLY resultSet hasn't cursorName.",
                    393216);
        }
        return cursorName;
    }

    protected int getRowTotal() {
        return rows.size();
    }

    public void insertRow() throws SQLException {
        // The concurrency check comes first, then the check that the cursor is on the insert row.
        if (getConcurrency() != ResultSet.CONCUR_UPDATABLE) {
            throw ErrorUtil
                    .create(
                            "Can't call ResultSet.insertRow() because it is not updatable.",
                            139264);
        }
        if (rowIndex != Integer.MIN_VALUE) {
            throw ErrorUtil
                    .create(
                            "ResultSet.insertRow() called when not on the insert row.",
                            139264);
        }
        // Appends the result of ArrayCopier.copyOf(insertValues) as a new last row; neither the
        // cursor nor currentValues changes.
        rows.add(ArrayCopier.copyOf(insertValues));

    }

    public void deleteRow() throws SQLException {
        if (getConcurrency() != ResultSet.CONCUR_UPDATABLE) {
            throw ErrorUtil
                    .create(
                            "Can't call ResultSet.deleteRow() because it is not updatable.",
                            139264);
        }
        int row = checkNotOnInsertRow();
        // A negative rowIndex, or one at or beyond rows.size(), is not on any row and is rejected
        // before anything is removed.
        if (row < 0 || row >= rows.size()) {
            throw ErrorUtil.create("ResultSet.deleteRow() called when not on a row.", 139264);
        }
        rows.deleteAt(row);
        clearWarnings();
        // Later rows shift down, so a zero move reloads currentValues from the same cursor index,
        // which now holds the next row. With 3 rows and cursor 2, deleting leaves 2 rows, and
        // cursor 2 falls past the end and moves to after-last.
        moveRelative(0);
    }

    public boolean rowDeleted() throws SQLException {
        return false;
    }

    public boolean rowInserted() throws SQLException {
        return false;
    }

    public boolean rowUpdated() throws SQLException {
        return false;
    }

    public void refreshRow() throws SQLException {
        // Only the insert-row position is rejected; any other position goes straight to reloadRow.
        if (rowIndex == Integer.MIN_VALUE) {
            throw ErrorUtil
                    .create(
                            "ResultSet.refreshRow() called when on the insert row.",
                            139264);
        }
        reloadRow();
    }

    public void updateRow() throws SQLException {
        // Does nothing unless some update has marked the row dirty.
        if (dirty) {
            checkNotOnInsertRow();
            try {
                // Moves each changed slot from insertValues into currentValues, then clears its
                // flag and its staged value. With changed = {false, true}, only index 1 is copied.
                for (int i = 0; i < changed.length; i++) {
                    if (changed[i]) {
                        currentValues[i] = insertValues[i];
                        changed[i] = false;
                        insertValues[i] = null;
                    }
                }
            } catch (NullPointerException e) {
                throw ErrorUtil
                        .create(
                                "Can't call ResultSet.updateRow() because it is not updatable.",
                                139264);
            }
            dirty = false;
        }
    }

    private int checkNotOnInsertRow() throws SQLException {
        if (rowIndex == Integer.MIN_VALUE) {
            throw ErrorUtil
                    .create(
                            "ResultSet.refreshRow(), ResultSet.deleteRow(), and ResultSet.updateRow() can't be called when on the insert row.",
                            139264);
        } else {
            return rowIndex;
        }
    }

    public boolean isAfterLast() throws SQLException {
        // With an empty row list, any rowIndex of 0 or more counts as after-last; the insert-row
        // marker never does.
        return rowIndex >= rows.size();
    }

    public boolean isLast() throws SQLException {
        // Negative positions, including the insert-row marker, are never last; with 5 rows only
        // rowIndex 4 returns true.
        if (rowIndex < 0)
            return false;
        return rowIndex == rows.size() - 1;
    }

    private String cursorName;

    @Override
    public byte getByte() {
        // Returns the same byte value that writeTo emits first.
        return 73;
    }
    public void setStatement(Statement statement) {
        this.statement = statement;
    }
    @Override
    public int getRowCount(boolean resetCursor) throws SQLException {
        // The resetCursor flag is ignored; the count is the size of the in-memory row list, which
        // getFetchSize also reports.
        return rows.size();
    }
    @Override
    public int getFetchSize() throws SQLException {
        return rows.size();
    }

    private String encoding = null;
    public String getEncoding() {
        return encoding;
    }

    @Override
    protected SqlColumn[] asColumns(Object[] columns) {
        // The cast succeeds only if the runtime array is a SqlColumn[]; an Object[] holding
        // SqlColumn elements still throws ClassCastException.
        return (SqlColumn[]) columns;
    }

    public UpdatableResultSet(SqlColumn columns[], ObjectList rows, String charset) {
        this.encoding = charset;
        initialize(columns, rows);
    }

    public UpdatableResultSet(String cursorName, SqlColumn columns[],
                              ObjectList rows) {
        // Defaults the charset to UTF-8 and, unlike the plain charset constructor, makes the set
        // updatable.
        this(columns, rows, "UTF-8");
        this.cursorName = cursorName;
        setConcurrency(ResultSet.CONCUR_UPDATABLE);
    }

    public UpdatableResultSet(UpdatableResultSet other) {
        // Passes the other set's columns and rows references to initialize, then takes over its
        // cursor name and concurrency.
        this(other.columns, other.rows, other.getEncoding());
        this.cursorName = other.cursorName;
        setConcurrency(other.getConcurrency());
    }

    @Override
    public Object clone() {
        Object o1 = null;
        // Builds the copy from the same columns and rows references and shares lookup; cursorName
        // and concurrency are not carried over, unlike the copy constructor.
        UpdatableResultSet r1 = new UpdatableResultSet(this.columns, this.rows, this.encoding);
        r1.lookup = this.lookup;
        return r1;
    }

    public void close() throws SQLException {
        // Nulls the data fields, so writeTo and writeObject later see zero columns and zero rows
        // instead of failing on them.
        closed = true;
        metaColumns = null;
        rows = null;
        columns = null;
        lookup = null;
        warnings = null;
    }

    private void writeObject(java.io.ObjectOutputStream s) throws IOException {
        try {
            s.writeObject(this.cursorName);
            // TYPE_SCROLL_SENSITIVE is written as TYPE_SCROLL_INSENSITIVE; any other type is
            // written unchanged.
            switch (this.getType()) {
                case ResultSet.TYPE_SCROLL_SENSITIVE:
                    s.writeInt(ResultSet.TYPE_SCROLL_INSENSITIVE);
                    break;
                default:
                    s.writeInt(this.getType());
                    break;
            }
            s.writeObject(getEncoding());
            int columnCount = columns == null ? 0 : columns.length;
            s.writeInt(columnCount);
            for (int i = 0; i < columnCount; i++) {
                s.writeObject(columns[i]);
            }
            int count = rows == null ? 0 : rows.size();
            s.writeInt(count);
            // Each row is written with exactly columnCount values. A null row becomes all nulls, a
            // short row is padded with nulls, and entries beyond columnCount are dropped, so a
            // reader can allocate arrays of the column count. With 3 columns, a row {a} writes a,
            // null, null.
            for (int i = 0; i < count; i++) {
                Object[] row = (Object[]) rows.getChecked(i);
                if (row == null) {
                    for (int x = 0, size = columnCount; x < size; x++) {
                        s.writeObject(null);
                    }
                    continue;
                }
                if (row.length < columnCount) {
                    for (int x = 0, size = row.length; x < size; x++) {
                        Object value = row[x];
                        s.writeObject(value);
                    }
                    for (int x = row.length, size = columnCount; x < size; x++) {
                        s.writeObject(null);
                    }
                } else {
                    for (int x = 0, size = columnCount; x < size; x++) {
                        Object value = row[x];
                        s.writeObject(value);
                    }
                }
            }
        } catch (java.lang.NullPointerException e) {
            throw new IOException(e.getMessage());
        } catch (java.sql.SQLException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Reads what writeTo emits after its leading byte, in the same order; that byte is not read
     * here. The column and row counts read from the input size the arrays, and each row takes one
     * value per column.
     */
    public UpdatableResultSet(byte[] bytes, ByteReader reader) throws SQLException {
        this.cursorName = BinaryWriter.readString(bytes, reader);
        int value = BinaryWriter.readInt(bytes, reader);
        this.setType(value);
        this.setType(ResultSet.TYPE_SCROLL_INSENSITIVE);
        encoding = BinaryWriter.readString(bytes, reader);

        int count = BinaryWriter.readInt(bytes, reader);
        SqlColumn[] _columns = new SqlColumn[count];
        for (int i = 0; i < count; i++) {
            _columns[i] = (SqlColumn) ObjectCodec.readObject(bytes, reader);
        }
        count = BinaryWriter.readInt(bytes, reader);
        ObjectList arrayList = new ObjectArrayList(count);
        for (int i = 0; i < count; i++) {
            Object[] row = new Object[_columns.length];
            for (int x = 0, size = row.length; x < size; x++) {
                Object o = ObjectCodec.readObject(bytes, reader);
                row[x] = o;
            }
            arrayList.add(row);
        }
        initialize(_columns, arrayList);
    }

    public void writeTo(BinaryWriter s) throws SQLException {
        // The leading byte matches getByte, and the rest follows writeObject's order, written
        // through BinaryWriter and ObjectCodec instead.
        s.writeByte((byte) 73);
        try {
            BinaryWriter.writeString(s, this.cursorName);
            switch (this.getType()) {
                case ResultSet.TYPE_SCROLL_SENSITIVE:
                    s.writeInt(ResultSet.TYPE_SCROLL_INSENSITIVE);
                    break;
                default:
                    s.writeInt(this.getType());
                    break;
            }
            BinaryWriter.writeString(s, getEncoding());
            int columnCount = columns == null ? 0 : columns.length;
            s.writeInt(columnCount);
            for (int i = 0; i < columnCount; i++) {
                ObjectCodec.writeObject(s, columns[i]);
            }
            int count = rows == null ? 0 : rows.size();
            s.writeInt(count);
            // Rows are padded or cut to columnCount values by the same rule as in writeObject.
            for (int i = 0; i < count; i++) {
                Object[] row = (Object[]) rows.getChecked(i);
                if (row == null) {
                    for (int x = 0, size = columnCount; x < size; x++) {
                        ObjectCodec.writeObject(s, (Object) null);
                    }
                    continue;
                }
                if (row.length < columnCount) {
                    for (int x = 0, size = row.length; x < size; x++) {
                        Object value = row[x];
                        ObjectCodec.writeObject(s, value);
                    }
                    for (int x = row.length, size = columnCount; x < size; x++) {
                        ObjectCodec.writeObject(s, (Object) null);
                    }
                } else {
                    for (int x = 0, size = columnCount; x < size; x++) {
                        Object value = row[x];
                        ObjectCodec.writeObject(s, value);
                    }
                }
            }
        } catch (java.lang.NullPointerException e) {
            throw ErrorUtil.create("ResultSet is closed.", 139264);
        }

    }

    private void readObject(java.io.ObjectInputStream s)
            throws SQLException, IOException, ClassNotFoundException {
        // Reads fields in writeObject's order, then points columns and metaColumns at the same new
        // array.
        this.cursorName = (String) s.readObject();
        int value = s.readInt();
        this.setType(value);
        this.setType(ResultSet.TYPE_SCROLL_INSENSITIVE);
        this.encoding = (String) s.readObject();
        int count = s.readInt();
        this.columns = this.metaColumns = new SqlColumn[count];
        for (int i = 0; i < count; i++) {
            columns[i] = (SqlColumn) s.readObject();
        }
        count = s.readInt();
        this.rows = new ObjectArrayList(count);
        for (int i = 0; i < count; i++) {
            Object[] row = new Object[columns.length];
            for (int x = 0, size = row.length; x < size; x++) {
                Object o = s.readObject();
                row[x] = o;
            }
            this.rows.add(row);
        }
        this.setConcurrency(1007);
        // The position fields are not in the stream, so they are reset here.
        this.fetchSize = 1000;
        this.cursor = -1;
        this.rowIndex = -1;
        this.markedRow = -1;
        // The column lookup is not serialised, so it is rebuilt from the restored columns.
        this.lookup = SqlColumn.buildLookup(this.columns);
    }

    protected synchronized boolean moveRelative(int movement)
            throws SQLException {
        // checkOpen runs before the cursor changes, so a closed set fails without moving.
        checkOpen();
        cursor += movement;
        // In range, currentValues is taken from rows at the new cursor. Out of range, the set
        // moves to before-first or after-last and false is returned.
        if (cursor >= 0 && cursor < rows.size()) {
            currentValues = (Object[]) rows.getChecked(cursor);
            return true;
        } else {
            if (cursor < 0) {
                beforeFirstRow();
            } else {
                afterLastRow();
            }
            return false;
        }
    }

    public boolean absolute(int row) throws SQLException {
        if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
            throw ErrorUtil
                    .create(
                            "Called ResultSet.absolute(int row), but this resultset is TYPE_FORWARD_ONLY.",
                            139264);
        }
        // Row 0 is rejected; positive values count from the first row and negative ones from the
        // last.
        if (row == 0) {
            throw ErrorUtil.create(
                    "Row is 0 in ResultSet.absolute(int row).",
                    139264);
        }
        clearWarnings();
        clearRowCache();
        int rows;

        // make the index 0 based
        if (row > 0) {
            // With 10 rows, row 3 gives index 2, and row -1 gives 10 + -1 = 9, the last row.
            rows = row - 1;
        } else {
            rows = getRowCount(true) + row;
        }

        if (rows >= 0 && rows < this.rows.size()) {
            if (rows < cursor) {
                // direction: back
                if (rows < (cursor - rows)) {
                    // closer to beforeFirst
                    beforeFirstRow();
                }
            }
            return moveRelative(rows - cursor);
        } else {
            // A target outside the rows places the set before-first or after-last and returns
            // false without calling moveRelative.
            if (rows < 0) {
                beforeFirstRow();
            } else {
                afterLastRow();
            }
            return false;
        }
    }
}
