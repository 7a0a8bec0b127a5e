/*
 * Holds a fully materialized, scroll-insensitive result set (column infos plus an in-memory list
 * of row arrays) that can move between processes in two ways: Java serialization through
 * writeObject/readObject, and the library's byte format through execute and the (byte[], int[])
 * constructor. Both formats write the same sequence: result-set type, SQL text, column count,
 * columns, row count, then exactly column-count values per row. Null or short rows are padded with
 * nulls so readers never need per-row lengths. Navigation moves rowIndex over rowList and loads
 * the current row into the inherited rows field. close() nulls the shared state, which the writers
 * catch as NullPointerException.
 */
package com.dorlafen.sql;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.ByteSupplier;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueCodec;
import com.dorlafen.global.ValueList;
import com.dorlafen.global.Writable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class SerializableRowSet extends ScrollableResultSet implements ByteSupplier, Writable, Serializable {
    /**
     * Each element is an Object[] with one slot per column; all rows are in memory, so fetching
     * never contacts a server.
     */
    private ValueList rowList = null;

    private String sqlText = null;

    /**
     * use serialVersionUID for interoperability.
     */
    private final static long serialVersionUID = 2L;
    /**
     * 73 is the tag that execute writes before the body; the byte-array constructor expects to
     * start reading after that tag.
     */
    public byte get2() {
        return 73;
    }
    public void setStatement(Statement stmt) {
        this.statement = stmt;
    }

    /**
     * The rows hold decoded values, so no encoding applies to them.
     */
    public String getEncoding() {
        return null;
    }

    public String getSqlText() {
        return sqlText;
    }
    @Override
    public int fetchRows(boolean forward) throws SQLException {

        return rowList.length();
    }

    @Override
    public int getFetchSize() throws SQLException {

        return rowList.length();
    }

    /**
     * The column array and row list are stored by reference, not copied; rowIndex -1 places the
     * cursor before the first row.
     */
    public SerializableRowSet(ColumnInfo[] _columns, ValueList _rows, String _sql) {
        columns = _columns;
        values = columns;
        rowList = _rows;
        sqlText = _sql;
        rowIndex = -1;
        columnMap = ColumnInfo.buildIndex(_columns);

    }

    @Override
    public Object clone() {
        Object result = null;
            // The clone gets the same column array, row list and column map objects, so rows
            // changed through one are visible through the other, while each keeps its own cursor.
            result = new SerializableRowSet(columns, rowList, sqlText);
            ((ScrollableResultSet) result).columnMap = columnMap;

        return result;
    }

    /**
     * Nulling rowList makes later navigation fail in checkNotClosed and makes the serializers hit
     * the NullPointerException paths below.
     */
    public void close() throws SQLException {
        closed = true;
        values = null;
        rowList = null;
        columns = null;
        columnMap = null;
        warnings = null;
    }

    protected void resetToStart() throws SQLException {
        rowIndex = -1;
        rows = null;
    }

    /**
     * After-last position is rowList.length(), one past the last valid index.
     */
    protected void resetToEnd() throws SQLException {
        rowIndex = rowList.length();
        rows = null;
    }


    private void writeObject(java.io.ObjectOutputStream stream) throws IOException {

        try {
            // Scroll-sensitive is written as scroll-insensitive because a detached copy cannot see
            // later changes to the source data.
            switch (getType()) {
                case ResultSet.TYPE_SCROLL_SENSITIVE:
                    stream.writeInt(ResultSet.TYPE_SCROLL_INSENSITIVE);
                    break;
                default:
                    stream.writeInt(getType());
            }

            stream.writeObject(getSqlText());

            int cols = ((columns == null) ? 0 : columns.length);

            stream.writeInt(cols);

            for (int i = 0; i < cols; i++) {
                stream.writeObject(columns[i]);
            }

            // Local rows shadows the inherited current-row field inside this method only.
            int rows = ((rowList == null) ? 0 : rowList.length());
            stream.writeInt(rows);

            for (int i = 0; i < rows; i++) {
                Object[] row = (Object[]) rowList.get3(i);

                if (row == null) {
                    for (int j = 0; j < cols; j++) {
                        stream.writeObject(null);
                    }
                } else if (row.length < cols) {
                    // shorter rows are padded with nulls up to the column count
                    for (int j = 0; j < row.length; j++) {
                        stream.writeObject(row[j]);
                    }

                    for (int j = row.length; j < cols; j++) {
                        stream.writeObject(null);
                    }
                } else {
                    // Rows longer than the column count are cut to cols values, so a reader that
                    // reads cols values per row stays in step.
                    for (int j = 0; j < cols; j++) {
                        stream.writeObject(row[j]);
                    }
                }
            }
        } catch (NullPointerException e) {

            // column or row metadata were wiped out by close()
            throw new IOException(e.getMessage());
        } catch (SQLException e) {
            // Only the message is kept; the original SQLException is not chained as the cause.
            throw new IOException(e.getMessage());
        }
    }

    public SerializableRowSet(byte[] src, int[] offset) throws SQLException {
        super();
        // The stored type is read only to advance offset past it, then overridden because a
        // rebuilt copy is always scroll-insensitive.
        setType(ByteBuilder.readNumber(src, offset));
        setType(ResultSet.TYPE_SCROLL_INSENSITIVE);
        sqlText = ByteBuilder.readString(src, offset);
        final int cols = ByteBuilder.readNumber(src, offset);
        // A count larger than the bytes left cannot be valid, so a corrupt count is rejected
        // before it can size a huge array.
        if (cols < 0 || cols > src.length - offset[0]) {
            throw SqlErrors.createSqlException("Invalid column count: " + cols, 0x22000);
        }
        values = columns = new ColumnInfo[cols];
        for (int i = 0; i < cols; ++i) {
            columns[i] = (ColumnInfo) ValueCodec.readBytes(src, offset);
        }
        int rows = ByteBuilder.readNumber(src, offset);
        // With 100 bytes left and 4 columns, at most 25 rows are accepted; with zero columns the
        // row count is not bounded this way, but the initial list capacity is capped at the
        // remaining byte count.
        int remaining = src.length - offset[0];
        if (rows < 0 || (cols > 0 && rows > remaining / cols)) {
            throw SqlErrors.createSqlException("Invalid row count: " + rows, 0x22000);
        }
        rowList = new ObjectList(cols > 0 ? rows : Math.min(rows, remaining));
        for (int i = 0; i < rows; i++) {
            Object currRow[] = new Object[cols];

            for (int j = 0; j < cols; j++) {
                currRow[j] = ValueCodec.readBytes(src, offset);
            }
            rowList.add(currRow);
        }
        // The cursor and column lookup index are rebuilt, since they are not part of the encoded
        // data.
        fetchDirection = ResultSet.FETCH_FORWARD;
        rowIndex = -1;
        columnMap = ColumnInfo.buildIndex(columns);
    }
    @Override
    public void execute(ByteBuilder endpoint) throws SQLException {
        // Writes the same tag that get2 returns, followed by the same field order the byte-array
        // constructor reads.
        endpoint.writeRawByte((byte) 73);
        try {
            switch (getType()) {
                case ResultSet.TYPE_SCROLL_SENSITIVE:
                    endpoint.writeCompactInt(ResultSet.TYPE_SCROLL_INSENSITIVE);
                    break;
                default:
                    endpoint.writeCompactInt(getType());
            }

            ByteBuilder.writeString(endpoint, getSqlText());

            int cols = ((columns == null) ? 0 : columns.length);

            endpoint.writeCompactInt(cols);

            for (int i = 0; i < cols; i++) {
                ValueCodec.writeValue(endpoint, columns[i]);
            }

            int rows = ((rowList == null) ? 0 : rowList.length());
            endpoint.writeCompactInt(rows);

            for (int i = 0; i < rows; i++) {
                Object row[] = (Object[]) rowList.get3(i);

                if (row == null) {
                    for (int j = 0; j < cols; j++) {
                        ValueCodec.writeValue(endpoint, null);
                    }
                } else if (row.length < cols) {
                    // shorter rows are padded with nulls up to the column count
                    for (int j = 0; j < row.length; j++) {
                        ValueCodec.writeValue(
                                endpoint,
                                row[j]);
                    }

                    for (int j = row.length; j < cols; j++) {
                        ValueCodec.writeValue(endpoint, null);
                    }
                } else {
                    for (int j = 0; j < cols; j++) {
                        ValueCodec.writeValue(endpoint, row[j]);
                    }
                }
            }
        } catch (NullPointerException e) {

            // column or row metadata were wiped out by close()
            throw SqlErrors.createSqlException("ResultSet is closed.", 0x22000);
        }
    }

    private void readObject(java.io.ObjectInputStream str) throws SQLException, IOException, ClassNotFoundException {

        // The stored type must be read to keep the stream aligned, then it is replaced with
        // scroll-insensitive, as in the byte-array constructor.
        setType(str.readInt());
        setType(ResultSet.TYPE_SCROLL_INSENSITIVE);

        sqlText = (String) str.readObject();

        int cols = str.readInt();
        values = columns = new ColumnInfo[cols];

        for (int i = 0; i < cols; i++) {
            columns[i] = (ColumnInfo) str.readObject();
        }

        int rows = str.readInt();
        rowList = new ObjectList(rows);

        for (int i = 0; i < rows; i++) {
            Object currRow[] = new Object[cols];

            for (int j = 0; j < cols; j++) {
                currRow[j] = str.readObject();
            }

            rowList.add(currRow);
        }

        fetchDirection = ResultSet.FETCH_FORWARD;
        rowIndex = -1;
        columnMap = ColumnInfo.buildIndex(columns);
    }

    /**
     * Adds the offset to rowIndex and loads that row when it lands inside the list. Otherwise the
     * cursor is clamped: with 3 rows at index 2, moveRelative(1) gives 3, so resetToEnd sets
     * rowIndex to 3, clears the current row and returns false; any negative result goes to -1.
     */
    protected synchronized boolean moveRelative(int rows) throws SQLException {
        checkNotClosed();
        rowIndex += rows;

        if (rowIndex >= 0 && rowIndex < rowList.length()) {
            this.rows = (Object[]) rowList.get3(rowIndex);

            return true;
        } else {
            if (rowIndex < 0) {
                resetToStart();
            } else {
                resetToEnd();
            }

            return false;
        }
    }
}
