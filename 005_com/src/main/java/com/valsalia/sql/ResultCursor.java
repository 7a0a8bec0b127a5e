/*
 * Contract for a row buffer used by the cursor result sets. It carries warnings, a closed flag and
 * flags, column cells, row count, position and fetch size, the raw row bytes with their offset,
 * and a lock object. Values can be read and written by column index, either for the current row or
 * at an absolute row. It also offers range checks, copying from another buffer and creating byte
 * arrays.
 */
package com.valsalia.sql;

import java.sql.SQLWarning;

public interface ResultCursor
{
    Object getAttachment();

    SQLWarning getWarnings();

    void setWarnings(SQLWarning warning);

    void clearWarnings();

    boolean isClosed();

    void setClosed(boolean closed);

    LazyCell[] getColumns();

    void setColumns(LazyCell[] columns);

    public int getRowCount();

    public void setRowCount(int rowCount);

    public int getPosition();

    public int getFetchSize();

    int getFlags();

    void setFlags(int flags);

    void resetCursor();

    byte[] getBytes();

    long getOffset();

    long getLong(int columnIndex);

    void flush();

    void setRange(int imin, int imax);

    Object getLock();

    Object getObject(int columnIndex);

    Object getCachedObject(int columnIndex);

    void setEntry(int columnindex, ValueWrapper cell);

    void addEntry(ValueWrapper cell);

    void setLong(int columnIndex, long value);

    public void setObject(int columnIndex, Object value);

    public void putObject(int columnIndex, Object value);

    void copyFrom(ResultCursor buffer);

    public void setFlag(int position, int flag, boolean isKey);

    boolean hasRange(int imin, int imax);

    Object getObjectAt(int absoluteRow, int columnIndex);

    void setObjectAt(int absoluteRow, int columnIndex, Object value);

    byte[] createBytes(int length);

    void setAt(int index, Object field);

}
