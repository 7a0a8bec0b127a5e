package com.valsalia.sql;

import com.valsalia.bytes.TextSource;
import com.valsalia.global.ByteUtils;

import java.sql.SQLException;

/**
 * Cursor over a list of rows, read from the end when order is 81.
 */
public abstract class RowListCursor implements TextSource {

    protected int order;

    protected boolean ascending;

    /**
     * current position, -1 before the first row
     */
    int position = -1;

    protected RowListCursor(boolean flag, int order) {
        this.ascending = flag;
        this.order = order;
    }

    public int size() {
        return getPosition();
    }

    public void open() throws SQLException{
        // open puts the cursor before the first row, and close puts it after the last.
        this.position = -1;
    }

    public void close() throws SQLException{
        this.position = getPosition();
    }

    public int available() throws SQLException {
        // This counts rows up to and including the current one, so it is 0 before the first row.
        return position + 1;
    }

    /**
     * @param offset number of rows to move
     * @return true if the new position is inside the list
     * @throws SQLException Thrown if get an error.
     */
    public boolean seek(int offset) throws SQLException {
        // A move out of range stops at -1 or rowCount and returns false. For example, with 10
        // rows, position 8 and seek(5) leave position at 10.
        position += offset;
        if (position >= 0 && position < getPosition()) {
            return true;
        }
        if (position < 0) {
            position = -1;
        } else {
            position = getPosition();
        }
        return false;
    }

    public byte[] readAll() throws SQLException {
        // With order 81 the index is mirrored: with 10 rows, position 0 reads row 9.
        return getBytesAt(order != 81 ? position : getPosition() - 1 - position);
    }

    public int length() throws SQLException {
        return getIntAt(order != 81 ? position : getPosition() - 1 - position);
    }

    protected byte[] getBytesAt(int position) throws SQLException {
        return ByteUtils.toBytes(getIntAt(position));
    }

    protected abstract int getIntAt(int position) throws SQLException;

    public abstract void setBytesAt(int position, byte[] b);

    public abstract void appendBytes(byte[] bytes);

    public abstract void removeAt(int position);

    public abstract void setDirty(int status);
}
