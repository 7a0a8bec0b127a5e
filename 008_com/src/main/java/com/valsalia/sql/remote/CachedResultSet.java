package com.valsalia.sql.remote;

import com.dorlafen.global.Platform;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLType;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;

/**
 * ResultSet backed by a remote result set which buffers fetched rows
 * locally.
 */
public class CachedResultSet implements ResultSet, Serializable {
    /**
     * Rows buffered from the remote result set.
     */
    private transient Object[][] rows = null;

    /**
     * fetchSize is the number of rows per forward fetch, at least 1 after construction. rowCursor
     * is the 0-based absolute row, -1 before the first row. rowIndex is the position of the
     * current row inside rows, and may lie outside it until the next move refills the buffer.
     */
    private transient int fetchSize, rowCursor = -1, rowIndex = 0;

    /**
     * Holds the last value read from the buffer, for wasNull(). Only buffered reads change it.
     */
    private Object lastValue = null;

    private transient StatementProxy statement = null;
    /**
     * All positioning, conversions of buffered values, and updates go through this remote result
     * set.
     */
    private transient RemoteResultSet2 remote = null;

    /**
     * Reads column i (1-based) of the current buffered row and records it for wasNull(). Callers
     * use this only when a buffer exists. A NullPointerException here comes from a null row entry,
     * which is reported as a cursor-position error.
     */
    private Object getBufferedValue(int i) throws SQLException {
        try {
            // lastValue changes only on a successful read. A failed read leaves the previous value
            // for wasNull().
            lastValue = rows[rowIndex][i - 1];
            return lastValue;
        } catch (NullPointerException npe) {
            // Must call next();
            throw SqlErrors
                .create("Please move the cursor to a data row first!", 139264);
        } catch (ArrayIndexOutOfBoundsException aioobe) {
            // An index outside the buffer, such as the empty buffer left by a failed absolute move
            // (rowIndex 0, length 0), is a cursor-position error. Any other out-of-bounds case
            // comes from the column index, for example 0 or a value above the column count.
            if (rowIndex < 0 || rowIndex >= rows.length) {
                // Must call next();
                throw SqlErrors
                    .create("Please move the cursor to a data row first!", 139264);
            }
            // Column numbers start at 1, so i = 0 lands here as index -1.
            throw SqlErrors.create("Invalid column index: " + i, 217346);
        }
    }

    /**
     * The parameter rows is a row step and shadows the buffer field, so every buffer access here
     * goes through this.rows. A step that lands inside the buffer needs no remote call. A step
     * that leaves it replaces the whole buffer with a fresh fetch. Synchronized because rowIndex,
     * rowCursor and the buffer are changed together.
     */
    private synchronized boolean moveRelative(int rows) throws SQLException {
        // The index moves before the bounds test, so the test checks the target row. A negative
        // result means the target lies before the buffered block.
        rowIndex += rows;
        if (this.rows == null || rowIndex < 0 || rowIndex >= this.rows.length) {
            try {
                int searchFrom = 0;
                if ((this.rows != null) && (this.rows.length > 1)) {
                    // searchFrom depends only on the size of the buffer being dropped. In both
                    // directions it is length - 1, the distance from buffer index 0 to the last
                    // buffered row. Buffers of zero or one row
                    // use 0, which is why moveAbsolute always leaves at most one row buffered.
                    searchFrom = this.rows.length - 1;
                }
                // The first argument is an offset from the remote cursor, not an absolute row
                // number. With a buffer of more than one row, the forward case takes the remote
                // cursor to be on the last buffered row. Example: fetchSize 10, a full ten-row
                // buffer, rowIndex 9, then next(). rowIndex becomes 10 and searchFrom is 9, so the
                // call is getRows(1, 10), the ten rows that start one past the last buffered row.
                // With no buffer or a one-row buffer, searchFrom stays 0 and the offset is the
                // step itself. On a fresh result set the first next() gives rowIndex 0 + 1 = 1 and
                // calls getRows(1, fetchSize). Backward moves ask for a single row.
                this.rows = remote.getRows(rowIndex - searchFrom, rowIndex >= 0 ? fetchSize : 1);
                // The fetched block starts at the target row, so the new current row is always
                // index 0 of the new buffer.
                rowIndex = 0;
            } catch (RemoteException e) {
                throw SqlErrors.wrap(e, 655616);
            }
        }
        // The absolute position moves by the step whether or not a row was found. After a next()
        // that returns false, getRow() is one higher than before the call.
        rowCursor += rows;
        // An empty array from the remote means there is no row at the target. A step that stays
        // inside the buffer always returns true, because a buffer that holds the target index is
        // non-empty.
        return this.rows.length > 0;
    }

    /**
     * Every absolute move leaves the buffer holding exactly the current row, or nothing, with
     * rowIndex 0. The next relative move then uses searchFrom 0, and ensureCurrentRow treats the
     * buffer as already in step with the remote cursor. Synchronized for the same reason as
     * moveRelative.
     */
    private synchronized boolean moveAbsolute(int row) throws SQLException {
        try {
            boolean result;

            // Row 0 means before the first row. It goes to the remote as beforeFirst() and never
            // reaches remote.absolute. The method then reports false, because there is no current
            // row.
            if (row == 0) {
                result = false;
                remote.beforeFirst();
                rowCursor = -1;
            } else {
                // A negative row is passed through as is. last() sends -1 here, and the remote
                // interprets it.
                result = remote.absolute(row);
                if (result) {
                    // On success a positive request gives the local position directly. Example:
                    // absolute(5) sets rowCursor to 4, and getRow() reports 5. A negative request
                    // counts from the end, so the position is copied from remote.getRow().
                    rowCursor = row > 0 ? row - 1 : fetchRemoteRow() - 1;
                } else {
                    // On failure the remote decides where its cursor ended up, so the local
                    // position is copied from remote.getRow(). If the remote reports 0, rowCursor
                    // becomes -1, the before-first value.
                    rowCursor = fetchRemoteRow() - 1;
                }
            }
            // Reset on both outcomes, so the empty buffer below is indexed at 0 as well.
            rowIndex = 0; // Only the current row is buffered after an absolute move
            if (result) {
                // A one-element array left by an earlier absolute move is reused. Any larger
                // buffer from relative moves is replaced, so the buffer never keeps rows other
                // than the current one.
                if (rows == null || rows.length != 1) {
                    rows = new Object[1][];
                }
                // The snapshot is taken after the move, while the remote cursor sits on the row
                // just reached.
                rows[0] = remote.getCurrentRow();

            } else {
                // Empty rather than null, so getters stay on the buffered path. They report "move
                // the cursor" instead of reading whatever the remote is on. A following next()
                // sees index 1 outside the empty buffer and fetches from the remote.
                rows = new Object[0][];
            }
            return result;
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    /**
     * Row-level calls on the remote (updates, isFirst, rowUpdated, insert and delete) act on the
     * remote cursor. After a forward fetch of several rows, that cursor is on the last buffered
     * row, not the current one. An absolute move to getRow() puts it back on the current row and
     * shrinks the buffer to that one row. Buffers of zero or one row are taken as already in step.
     * A null buffer means no move has happened yet, and getRow() is then 0, which becomes
     * beforeFirst().
     */
    private void ensureCurrentRow() throws SQLException {
        // Make sure that current row buffered
        if (rows == null || rows.length > 1) {
            // This discards the rest of a multi-row buffer. The next forward step fetches again
            // from the remote.
            moveAbsolute(getRow());
        }
    }

    private int fetchRemoteRow() throws SQLException {
        try {
            return remote.getRow();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    /**
     * The statement is assigned after the delegated constructor, which needs only the remote.
     * Instances built with the one-argument constructor return null from getStatement().
     */
    CachedResultSet(StatementProxy statement, RemoteResultSet2 remote) throws SQLException {
        this(remote);
        this.statement = statement;
    }

    /**
     * remote must be set before the calls below, because getFetchSize() and getConcurrency() both
     * go to it. A RemoteException from either one fails construction.
     */
    CachedResultSet(RemoteResultSet2 remote) throws SQLException {
        this.remote = remote;

        fetchSize = getFetchSize();
        // A non-positive fetch size from the remote gives a local buffer of 10 rows per forward
        // fetch. After this point fetchSize is always at least 1.
        if (fetchSize <= 0) {
            fetchSize = 10;
        }
        // Updatable result sets fetch one row at a time. A one-row buffer is what ensureCurrentRow
        // accepts as in step, so updates do not need an extra absolute move first. This overrides
        // any size set above.
        if (getConcurrency() == CONCUR_UPDATABLE) {
            fetchSize = 1;
        }
    }

    /**
     * Get the value of a column in the current row as a java.math.BigDecimal
     * object
     * 
     * @param columnLabel
     *            is the SQL name of the column
     * @param scale
     *            the number of digits to right of decimal
     * @return the column value; null if SQL NULL
     * @exception SQLException
     *                thrown on failure.
     */
    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
        return getBigDecimal(findColumn(columnLabel), scale);
    }

    /**
     * Get the value of a column in the current row as a java.math.BigDecimal
     * object
     * 
     * @param columnIndex
     *            index of the column 1 is the first, 2 is the second,...
     * @param scale
     *            the number of digits to right of decimal
     * @return the column value; null if SQL NULL
     * @exception SQLException
     *                thrown on failure.
     */
    public BigDecimal getBigDecimal(int columnIndex, int scale)
        throws SQLException {
        try {
            // The buffer is null only until the first cursor move. Until then every getter reads
            // straight from the remote. A value of another type is converted by the remote through
            // getObject(o, Types.NUMERIC), which costs one remote call per read.
            if (rows != null) {
                Object o = getBufferedValue(columnIndex);

                // scale is used only when nothing is buffered. A buffered value is returned with
                // whatever scale it already has.
                return (o == null || o instanceof BigDecimal) ? (BigDecimal) o
                                                             : (BigDecimal) remote.getObject(o, Types.NUMERIC);
            } else {
                // Reached only before the first cursor move, when no buffer exists yet.
                return remote.getBigDecimal(columnIndex, scale);
            }
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Same as getAsciiStream(int).
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2.
     * @return the column value; if the value is SQL NULL, the value returned
     *         is null
     * @exception SQLException
     *                thrown on failure.
     */
    public java.io.InputStream getUnicodeStream(int columnIndex)
        throws SQLException {
        return getAsciiStream(columnIndex);
    }

    /**
     * Same as getAsciiStream(String).
     * 
     * @param columnLabel
     *            is the SQL name of the column
     * @return the column value; if the value is SQL NULL, the value returned
     *         is null
     * @exception SQLException
     *                thrown on failure.
     */
    public java.io.InputStream getUnicodeStream(String columnLabel)
        throws SQLException {
        return getUnicodeStream(findColumn(columnLabel));
    }

    /**
     * The number, types and properties of a ResultSet's columns are provided
     * by the getMetaData method
     * 
     * @return the description of a ResultSet's columns
     * 
     * @exception SQLException
     *                thrown on failure.
     */
    public ResultSetMetaData getMetaData() throws SQLException {
        try {
            // Every call fetches fresh metadata from the remote and wraps it in a new object.
            return new RemoteResultSetMetaData(remote.getMetaData());
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Map a ResultSet column name to a ResultSet column index
     * 
     * @param columnLabel
     *            the name of the column
     * @return the column index
     * 
     * @exception SQLException
     *                thrown on failure.
     */
    public int findColumn(String columnLabel) throws SQLException {
        try {
            // Every label lookup is a remote call, so label-based getters cost an extra round trip
            // per read.
            return remote.findColumn(columnLabel);
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Get the value of a column in the current row as a stream of ASCII
     * characters.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2.
     * @return a Java.io.InputStream object that contains the value; if the
     *         value is SQL NULL, the value returned is null
     * @exception SQLException
     *                thrown on failure.
     */
    public java.io.InputStream getAsciiStream(int columnIndex)
        throws SQLException {
        try {
            if (rows != null) {
                Object o = getBufferedValue(columnIndex);
                // Values that are not byte[] are converted by the remote as BINARY. Both ascii and
                // binary stream getters return the raw bytes.
                byte[] bytes = (o == null || o instanceof byte[]) ? (byte[]) o
                                                                 : (byte[]) remote.getObject(o, Types.BINARY);
                // Tested on o rather than bytes, so SQL NULL gives a null stream, not an empty
                // one.
                return o == null ? null : new ByteArrayInputStream(bytes);
            } else {
                byte[] bytes = remote.getAsciiStream(columnIndex);
                return bytes == null ? null : new ByteArrayInputStream(bytes);
            }
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Get the value of a column in the current row as a stream of ASCII
     * characters.
     * 
     * @param columnLabel
     *            is the SQL name of the column
     * @return a Java.io.InputStream object that contains the value; if the
     *         value is SQL NULL, the value returned is null
     * @exception SQLException
     *                thrown on failure.
     */
    public java.io.InputStream getAsciiStream(String columnLabel)
        throws SQLException {
        return getAsciiStream(findColumn(columnLabel));
    }

    /**
     * returned as a java.math.BigDecimal with full precision.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2
     * @return the column value (full precision); if the value is SQL NULL,
     *         the value returned is null
     * 
     * @exception SQLException
     *                thrown on failure.
     */
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        try {
            if (rows != null) {
                Object o = getBufferedValue(columnIndex);

                return (o == null || o instanceof BigDecimal) ? (BigDecimal) o
                                                             : (BigDecimal) remote.getObject(o, Types.NUMERIC);
            } else {
                return remote.getBigDecimal(columnIndex);
            }
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * returned as a java.math.BigDecimal with full precision.
     * 
     * @param columnLabel
     *            is the column name
     * @return the column value (full precision); if the value is SQL NULL,
     *         the value returned is null
     * @exception SQLException
     *                thrown on failure.
     */
    public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
        return getBigDecimal(findColumn(columnLabel));
    }

    /**
     * Get the value of a column in the current row as a stream of
     * uninterpreted bytes.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2
     * @return a Java.io.InputStream object that contains the value; if the
     *         value is SQL NULL, the value returned is null
     * @exception SQLException
     *                thrown if a database access error occurs
     */
    public java.io.InputStream getBinaryStream(int columnIndex)
        throws SQLException {
        try {
            if (rows != null) {
                Object o = getBufferedValue(columnIndex);
                byte[] bytes = (o == null || o instanceof byte[]) ? (byte[]) o
                                                                 : (byte[]) remote.getObject(o, Types.BINARY);
                return o == null ? null : new ByteArrayInputStream(bytes);
            } else {
                byte[] bytes = remote.getBinaryStream(columnIndex);
                return bytes == null ? null : new ByteArrayInputStream(bytes);
            }
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Get the value of a column in the current row as a stream of
     * uninterpreted bytes.
     * 
     * @param columnLabel
     *            is the SQL name of the column
     * @return a Java.io.InputStream object that contains the value; if the
     *         value is SQL NULL, the value returned is null
     * @exception SQLException
     *                thrown if a database access error occurs
     */
    public java.io.InputStream getBinaryStream(String columnLabel)
        throws SQLException {
        return getBinaryStream(findColumn(columnLabel));
    }

    /**
     * Get the value of a column in the current row as a Java boolean.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @return the column value; if the value is SQL NULL, the value returned
     *         is false
     * @exception SQLException
     *                thrown on failure.
     */
    public boolean getBoolean(int columnIndex) throws SQLException {
        try {
            if (rows != null) {
                Object o = getBufferedValue(columnIndex);
                // SQL NULL and a stored false both give false. wasNull() tells them apart.
                if (o == null) {
                    return false;
                } else {
                    return o instanceof Boolean ? ((Boolean) o).booleanValue()
                                               : ((Boolean) remote.getObject(o,
                                                                             Types.BIT))
                        .booleanValue();
                }
            } else {
                return remote.getBoolean(columnIndex);
            }
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Get the value of a column in the current row as a Java boolean.
     * 
     * @param columnLabel
     *            is the SQL name of the column
     * 
     * @return the column value; if the value is SQL NULL, the value returned
     *         is false
     * @exception SQLException
     *                thrown on failure.
     */
    public boolean getBoolean(String columnLabel) throws SQLException {
        return getBoolean(findColumn(columnLabel));
    }

    /**
     * Get the value of a column in the current row as a Java byte.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @return the column value; if the value is SQL NULL, the value returned
     *         is 0
     * @exception SQLException
     *                thrown on failure.
     */
    public byte getByte(int columnIndex) throws SQLException {
        try {
            if (rows != null) {
                Object o = getBufferedValue(columnIndex);
                if (o == null) {
                    return 0;
                } else {
                    // A Number is narrowed by Java's byteValue(). Example: Integer 300 becomes 44,
                    // its low eight bits.
                    return o instanceof Number ? ((Number) o).byteValue()
                                              : ((Number) remote.getObject(o, Types.TINYINT)).byteValue();
                }
            } else {
                return remote.getByte(columnIndex);
            }
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Get the value of a column in the current row as a Java byte.
     * 
     * @param columnLabel
     *            is the SQL name of the column
     * @return the column value; if the value is SQL NULL, the value returned
     *         is 0
     * @exception SQLException
     *                thrown on failure.
     */
    public byte getByte(String columnLabel) throws SQLException {
        return getByte(findColumn(columnLabel));
    }

    /**
     * Get the value of a column in the current row as a Java byte[] value.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @return the column value; if the value is SQL NULL, the value returned
     *         is null
     * @exception SQLException
     *                thrown on failure.
     */
    public byte[] getBytes(int columnIndex) throws SQLException {
        try {
            if (rows != null) {
                Object o = getBufferedValue(columnIndex);
                return (o == null || o instanceof byte[]) ? (byte[]) o
                                                         : (byte[]) remote.getObject(o, Types.BINARY);
            } else {
                return remote.getBytes(columnIndex);
            }
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Get the value of a column in the current row as a Java byte[] value.
     * 
     * @param columnLabel
     *            the SQL name of the column
     * @return the column value; if the value is SQL NULL, the value returned
     *         is null
     * @exception SQLException
     *                thrown on failure.
     */
    public byte[] getBytes(String columnLabel) throws SQLException {
        return getBytes(findColumn(columnLabel));
    }

    /**
     * Get the value of a column in the current row as a java.sql.Date object
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @return the column value; null if SQL NULL
     * @exception SQLException
     *                thrown on failure.
     */
    public java.sql.Date getDate(int columnIndex) throws SQLException {
        try {
            if (rows != null) {
                Object o = getBufferedValue(columnIndex);
                return (o == null || o instanceof java.sql.Date) ? (java.sql.Date) o
                                                                : (java.sql.Date) remote.getObject(o, Types.DATE);
            } else {
                return remote.getDate(columnIndex);
            }
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Get the value of a column in the current row as a java.sql.Date object
     * 
     * @param columnLabel
     *            the SQL name of the column
     * @return the column value; null if SQL NULL
     * @exception SQLException
     *                thrown on failure.
     */
    public java.sql.Date getDate(String columnLabel) throws SQLException {
        return getDate(findColumn(columnLabel));
    }

    /**
     * Get the value of a column in the current row as a Java double.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @return the column value; if the value is SQL NULL, the value returned
     *         is 0
     * @exception SQLException
     *                thrown on failure.
     */
    public double getDouble(int columnIndex) throws SQLException {
        try {
            if (rows != null) {
                Object o = getBufferedValue(columnIndex);
                if (o == null) {
                    return 0.0;
                } else {
                    // Any Number is accepted. Only values of other types are converted through the
                    // remote as DOUBLE.
                    return o instanceof Number ? ((Number) o).doubleValue()
                                              : ((Number) remote.getObject(o, Types.DOUBLE)).doubleValue();
                }
            } else {
                return remote.getDouble(columnIndex);
            }
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Get the value of a column in the current row as a Java double.
     * 
     * @param columnLabel
     *            is the SQL name of the column
     * @return the column value; if the value is SQL NULL, the value returned
     *         is 0
     * @exception SQLException
     *                thrown on failure.
     */
    public double getDouble(String columnLabel) throws SQLException {
        return getDouble(findColumn(columnLabel));
    }

    /**
     * Get the value of a column in the current row as a Java float.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @return the column value; if the value is SQL NULL, the value returned
     *         is 0
     * @exception SQLException
     *                thrown on failure.
     */
    public float getFloat(int columnIndex) throws SQLException {
        try {
            if (rows != null) {
                Object o = getBufferedValue(columnIndex);
                if (o == null) {
                    return 0.0f;
                } else {
                    return o instanceof Number ? ((Number) o).floatValue()
                                              : ((Number) remote.getObject(o, Types.REAL)).floatValue();
                }
            } else {
                return remote.getFloat(columnIndex);
            }
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Get the value of a column in the current row as a Java float.
     * 
     * @param columnLabel
     *            is the SQL name of the column
     * @return the column value; if the value is SQL NULL, the value returned
     *         is 0
     * @exception SQLException
     *                thrown on failure.
     */
    public float getFloat(String columnLabel) throws SQLException {
        return getFloat(findColumn(columnLabel));
    }

    /**
     * Get the value of a column in the current row as a Java int.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @return the column value; if the value is SQL NULL, the value returned
     *         is 0
     * @exception SQLException
     *                thrown on failure.
     */
    public int getInt(int columnIndex) throws SQLException {
        try {
            if (rows != null) {
                Object o = getBufferedValue(columnIndex);
                if (o == null) {
                    return 0;
                } else {
                    // A Number is narrowed by Java's intValue(). Example: Long 4294967297 becomes
                    // 1, its low 32 bits.
                    return o instanceof Number ? ((Number) o).intValue()
                                              : ((Number) remote.getObject(o, Types.INTEGER)).intValue();
                }
            } else {
                return remote.getInt(columnIndex);
            }
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Get the value of a column in the current row as a Java int.
     * 
     * @param columnLabel
     *            is the SQL name of the column
     * @return the column value; if the value is SQL NULL, the value returned
     *         is 0
     * @exception SQLException
     *                thrown on failure.
     */
    public int getInt(String columnLabel) throws SQLException {
        return getInt(findColumn(columnLabel));
    }

    /**
     * Get the value of a column in the current row as a Java long.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @return the column value; if the value is SQL NULL, the value returned
     *         is 0
     * @exception SQLException
     *                thrown on failure.
     */
    public long getLong(int columnIndex) throws SQLException {
        try {
            if (rows != null) {
                Object o = getBufferedValue(columnIndex);
                if (o == null) {
                    return 0L;
                } else {
                    // Any Number is accepted and truncated by longValue(). Example: Double 2.9
                    // becomes 2.
                    return o instanceof Number ? ((Number) o).longValue()
                                              : ((Number) remote.getObject(o, Types.BIGINT)).longValue();
                }
            } else {
                return remote.getLong(columnIndex);
            }
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Get the value of a column in the current row as a Java long.
     * 
     * @param columnLabel
     *            is the column name
     * @return the column value; if the value is SQL NULL, the value returned
     *         is 0
     * @exception SQLException
     *                thrown on failure.
     */
    public long getLong(String columnLabel) throws SQLException {
        return getLong(findColumn(columnLabel));
    }

    /**
     * Get the value of a column in the current row as a Java Object
     * 
     * @param columnIndex The first column is 1, the second is 2, ...
     * @return the column value; if the value is SQL NULL, the value returned
     *         is null
     * @exception SQLException
     *                thrown on failure.
     */
    public Object getObject(int columnIndex) throws SQLException {
        try {
            if (rows != null) {
                return getBufferedValue(columnIndex);
            } else {
                return remote.getObject(columnIndex);
            }
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Get the value of a column in the current row as a Java Object
     * 
     * @param columnLabel
     *            is the SQL name of the column
     * @return the column value; if the value is SQL NULL, the value returned
     *         is null
     * @exception SQLException
     *                thrown on failure.
     */
    public Object getObject(String columnLabel) throws SQLException {
        return getObject(findColumn(columnLabel));
    }

    /**
     * Get the value of a column in the current row as a Java short.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @return the column value; if the value is SQL NULL, the value returned
     *         is 0
     * @exception SQLException
     *                thrown on failure.
     */
    public short getShort(int columnIndex) throws SQLException {
        try {
            if (rows != null) {
                Object o = getBufferedValue(columnIndex);
                if (o == null) {
                    return 0;
                } else {
                    // A Number is narrowed by Java's shortValue(). Example: Integer 70000 becomes
                    // 4464, which is 70000 - 65536.
                    return o instanceof Number ? ((Number) o).shortValue()
                                              : ((Number) remote.getObject(o, Types.SMALLINT)).shortValue();
                }
            } else {
                return remote.getShort(columnIndex);
            }
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Get the value of a column in the current row as a Java short.
     * 
     * @param columnLabel
     *            is the SQL name of the column
     * @return the column value; if the value is SQL NULL, the value returned
     *         is 0
     * @exception SQLException
     *                thrown on failure.
     */
    public short getShort(String columnLabel) throws SQLException {
        return getShort(findColumn(columnLabel));
    }

    /**
     * Get the value of a column in the current row as a Java String.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @return the column value; if the value is SQL NULL, the value returned
     *         is null
     * @exception SQLException
     *                thrown on failure.
     */
    public String getString(int columnIndex) throws SQLException {
        try {
            if (rows != null) {
                Object o = getBufferedValue(columnIndex);
                return (o == null || o instanceof String) ? (String) o
                                                         : (String) remote.getObject(o, Types.VARCHAR);
            } else {
                return remote.getString(columnIndex);
            }
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Get the value of a column in the current row as a Java String.
     * 
     * @param columnLabel
     *            is the SQL name of the column
     * @return the column value; if the value is SQL NULL, the value returned
     *         is null
     * @exception SQLException
     *                thrown on failure.
     */
    public String getString(String columnLabel) throws SQLException {
        return getString(findColumn(columnLabel));
    }

    /**
     * Get the value of a column in the current row as a java.sql.Time object
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @return the column value; null if SQL NULL
     * @exception SQLException
     *                thrown on failure.
     */
    public java.sql.Time getTime(int columnIndex) throws SQLException {
        try {
            if (rows != null) {
                Object o = getBufferedValue(columnIndex);
                return (o == null || o instanceof java.sql.Time) ? (java.sql.Time) o
                                                                : (java.sql.Time) remote.getObject(o, Types.TIME);
            } else {
                return remote.getTime(columnIndex);
            }
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Get the value of a column in the current row as a java.sql.Time object
     * 
     * @param columnLabel
     *            is the SQL name of the column
     * @return the column value; null if SQL NULL
     * @exception SQLException
     *                thrown on failure.
     */
    public java.sql.Time getTime(String columnLabel) throws SQLException {
        return getTime(findColumn(columnLabel));
    }

    /**
     * Get the value of a column in the current row as a java.sql.Timestamp
     * object
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @return the column value; null if SQL NULL
     * @exception SQLException
     *                thrown on failure.
     */
    public java.sql.Timestamp getTimestamp(int columnIndex)
        throws SQLException {
        try {
            if (rows != null) {
                Object o = getBufferedValue(columnIndex);
                return (o == null || o instanceof java.sql.Timestamp) ? (java.sql.Timestamp) o
                                                                     : (java.sql.Timestamp) remote.getObject(o, Types.TIMESTAMP);
            } else {
                return remote.getTimestamp(columnIndex);
            }
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Get the value of a column in the current row as a java.sql.Timestamp
     * object
     * 
     * @param columnLabel
     *            is the SQL name of the column
     * @return the column value; null if SQL NULL
     * @exception SQLException
     *                thrown on failure.
     */
    public java.sql.Timestamp getTimestamp(String columnLabel)
        throws SQLException {
        return getTimestamp(findColumn(columnLabel));
    }

    /**
     * Closes the remote result set.
     * 
     * @exception SQLException
     *                thrown on failure.
     */
    public void close() throws SQLException {
        try {
            // Only the remote is closed. The local buffer and position are left as they are.
            remote.close();
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Moves the cursor to the next row.
     * 
     * @return true if the cursor is on a valid row; false if there are no
     *         more rows
     * @exception SQLException
     *                thrown on failure.
     */
    public synchronized boolean next() throws SQLException {
        // Synchronized like moveRelative. The lock is reentrant, so the nested call does not
        // block.
        return moveRelative(1);
    }

    /**
     * Reports whether the last column value read was SQL NULL.
     * 
     * @return true if the last column value read was null and false otherwise
     * @exception SQLException
     *                thrown on failure.
     */
    public boolean wasNull() throws SQLException {
        // Only reads served from the buffer set lastValue. Reads that go to the remote, before any
        // cursor move or through the Class-typed getObject, leave it unchanged. Before any read it
        // is null, so this returns true.
        return lastValue == null;
    }

    /**
     * Determine if the cursor is before the first row in the result set.
     * 
     * @return true if before the first row, false otherwise.
     * @exception SQLException
     *                thrown on failure.
     */
    public boolean isBeforeFirst() throws SQLException {
        try {
            // The remote answers about its own cursor position, so it is moved onto the local
            // current row first. The same applies to isAfterLast, isFirst and isLast.
            ensureCurrentRow();
            return remote.isBeforeFirst();
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Determine if the cursor is after the last row in the result set.
     * 
     * @return true if after the last row, false otherwise.
     * @exception SQLException
     *                thrown on failure.
     */
    public boolean isAfterLast() throws SQLException {
        try {
            ensureCurrentRow();
            return remote.isAfterLast();
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Determine if the cursor is on the first row of the result set.
     * 
     * @return true if on the first row, false otherwise.
     * @exception SQLException
     *                thrown on failure.
     */
    public boolean isFirst() throws SQLException {
        try {
            ensureCurrentRow();
            return remote.isFirst();
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Determine if the cursor is on the last row of the result set.
     * 
     * @return true if on the last row, false otherwise.
     * @exception SQLException
     *                thrown on failure.
     */
    public boolean isLast() throws SQLException {
        try {
            ensureCurrentRow();
            return remote.isLast();
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Move to before the first row of the result set.
     * 
     * @exception SQLException
     *                thrown on failure.
     */
    public void beforeFirst() throws SQLException {
        // Row 0 is the before-first position in moveAbsolute. It also leaves an empty buffer.
        moveAbsolute(0);
    }

    /**
     * Move to after the last row of the result set.
     * 
     * @exception SQLException
     *                thrown on failure.
     */
    public void afterLast() throws SQLException {
        // Integer.MAX_VALUE is used as a row past any real row. The remote absolute move fails,
        // and the local position is copied from remote.getRow().
        moveAbsolute(Integer.MAX_VALUE);
    }

    /**
     * Moves the cursor to the first row.
     * 
     * @return true if the cursor is on a valid row; false if there are no
     *         rows
     * 
     * @exception SQLException
     *                thrown on failure.
     */
    public boolean first() throws SQLException {
        return moveAbsolute(1);
    }

    /**
     * Get the current row number. The first row is number 1, the second
     * number 2, ...
     * 
     * @return the current row number; 0 if there is no current row
     * @exception SQLException
     *                thrown on failure.
     */
    public int getRow() throws SQLException {
        // rowCursor is 0-based and -1 before the first row. Example: after first() it is 0, and
        // this returns 1.
        return rowCursor + 1;
    }

    /**
     * Move to the last row in the result set.
     * 
     * @return true if on a valid row, false if no rows in the result set.
     * @exception SQLException
     *                thrown on failure.
     */
    public boolean last() throws SQLException {
        // -1 asks the remote for the last row, counting from the end.
        return moveAbsolute(-1);
    }

    /**
     * Move to an absolute row number in the result set.
     * 
     * @param row
     *            is an absolute row number
     * @return true if on a valid row, false otherwise.
     * @exception SQLException
     *                thrown on failure.
     */
    public boolean absolute(int row) throws SQLException {
        return moveAbsolute(row);
    }

    /**
     * Move to the previous row in the result set.
     * 
     * @return true if on a valid row, false if off the result set.
     * @exception SQLException
     *                thrown on failure.
     */
    public boolean previous() throws SQLException {
        // A backward step that leaves the buffer fetches only one row, so repeated previous()
        // calls make one remote call each.
        return moveRelative(-1);
    }

    /**
     * Move to a row relative to the current row. If offset is positive,
     * moves forward. If offset is negative, moves backward.
     * 
     * @param offset
     *            number of rows to shift
     * @return true if on a row, false otherwise.
     * @exception SQLException
     *                thrown on failure.
     */
    public boolean relative(int offset) throws SQLException {
        return moveRelative(offset);
    }

    /**
     * Update a column with an ascii stream value.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2
     * @param x
     *            the new column value
     * @param length
     *            of the stream
     * @exception SQLException
     *                thrown on failure.
     */
    public void updateAsciiStream(int columnIndex, InputStream x, int length)
        throws SQLException {
        // Aligned before the stream is read, so the update goes to the local current row.
        ensureCurrentRow();
        // The whole value is held in memory. The remote receives a byte array, not a stream.
        byte[] bytes = new byte[length];

        try {
            int off = 0;
            for (int n; off < length && (n = x.read(bytes, off, length - off)) > 0;) off += n;
        } catch (IOException ioe) {
            // Failures reading the caller's stream map to code 139264. Failures of the remote call
            // below map to 655616.
            throw SqlErrors.wrap(ioe, 139264);
        }
        try {
            remote.updateAsciiStream(columnIndex, bytes);
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Update a column with an ascii stream value.
     * 
     * @param columnLabel
     *            the name of the Column
     * @param x
     *            the new column value
     * @param length
     *            of the stream
     * @exception SQLException
     *                thrown on failure.
     */
    public void updateAsciiStream(String columnLabel, InputStream x, int length)
        throws SQLException {
        updateAsciiStream(findColumn(columnLabel), x, length);
    }

    /**
     * Update a column with a BigDecimal value.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2
     * @param x
     *            the new column value
     * @exception SQLException
     *                thrown on failure.
     */
    public void updateBigDecimal(int columnIndex, BigDecimal x)
        throws SQLException {
        ensureCurrentRow();
        try {
            remote.updateBigDecimal(columnIndex, x);
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Update a column with a BigDecimal value.
     * 
     * @param columnLabel
     *            the name of the Column
     * @param x
     *            the new column value
     * @exception SQLException
     *                thrown on failure.
     */
    public void updateBigDecimal(String columnLabel, BigDecimal x)
        throws SQLException {
        updateBigDecimal(findColumn(columnLabel), x);
    }

    /**
     * Update a column with a binary stream value.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2
     * @param x
     *            the new column value
     * @param length
     *            of the stream
     * @exception SQLException
     *                thrown on failure.
     */
    public void updateBinaryStream(int columnIndex, InputStream x, int length)
        throws SQLException {
        ensureCurrentRow();

        byte[] bytes = new byte[length];

        try {
            int off = 0;
            for (int n; off < length && (n = x.read(bytes, off, length - off)) > 0;) off += n;
        } catch (IOException ioe) {
            throw SqlErrors.wrap(ioe, 139264);
        }
        try {
            remote.updateBinaryStream(columnIndex, bytes);
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Update a column with a binary stream value.
     * 
     * @param columnLabel
     *            the name of the Column
     * @param x
     *            the new column value
     * @param length
     *            of the stream
     * @exception SQLException
     *                thrown on failure.
     */
    public void updateBinaryStream(String columnLabel, InputStream x, int length)
        throws SQLException {
        updateBinaryStream(findColumn(columnLabel), x, length);
    }

    /**
     * Update a column with a boolean value.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2
     * @param x
     *            the new column value
     * @exception SQLException
     *                thrown on failure.
     */
    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        ensureCurrentRow();
        try {
            remote.updateBoolean(columnIndex, x);
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Update a column with a boolean value.
     * 
     * @param columnLabel
     *            the name of the Column
     * @param x
     *            the new column value
     * @exception SQLException
     *                thrown on failure.
     */
    public void updateBoolean(String columnLabel, boolean x)
        throws SQLException {
        updateBoolean(findColumn(columnLabel), x);
    }

    /**
     * Update a column with a byte value.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2
     * @param x
     *            the new column value
     * @exception SQLException
     *                thrown on failure.
     */
    public void updateByte(int columnIndex, byte x) throws SQLException {
        ensureCurrentRow();
        try {
            remote.updateByte(columnIndex, x);
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Update a column with a byte value.
     * 
     * @param columnLabel
     *            the name of the Column
     * @param x
     *            the new column value
     * @exception SQLException
     *                thrown on failure.
     */
    public void updateByte(String columnLabel, byte x) throws SQLException {
        updateByte(findColumn(columnLabel), x);
    }

    /**
     * Update a column with a byte array value.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2
     * @param x
     *            the new column value
     * @exception SQLException
     *                thrown on failure.
     */
    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        ensureCurrentRow();
        try {
            remote.updateBytes(columnIndex, x);
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Update a column with a byte array value.
     * 
     * @param columnLabel
     *            the name of the Column
     * @param x
     *            the new column value
     * @exception SQLException
     *                thrown on failure.
     */
    public void updateBytes(String columnLabel, byte[] x) throws SQLException {
        updateBytes(findColumn(columnLabel), x);
    }

    /**
     * Update a column with a character stream value.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2
     * @param x
     *            the new column value
     * @param length
     *            of the stream
     * @exception SQLException
     *                thrown on failure.
     */
    public void updateCharacterStream(int columnIndex, Reader x, int length)
        throws SQLException {
        ensureCurrentRow();
        try {
            char[] chars = new char[length];

            try {
                // The reader is consumed here, before the remote call. Read failures get code
                // 139264, not the remote-failure code.
                int off = 0;
                for (int n; off < length && (n = x.read(chars, off, length - off)) > 0;) off += n;
            } catch (IOException ioe) {
                throw SqlErrors.wrap(ioe, 139264);
            }
            remote.updateCharacterStream(columnIndex, chars);
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Update a column with a character stream value.
     * 
     * @param columnLabel
     *            the name of the Column
     * @param x
     *            the new column value
     * @param length
     *            of the stream
     * @exception SQLException
     *                thrown on failure.
     */
    public void updateCharacterStream(String columnLabel, Reader reader, int length)
        throws SQLException {
        updateCharacterStream(findColumn(columnLabel), reader, length);
    }

    /**
     * Update a column with a Date value.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2
     * @param x
     *            the new column value
     * @exception SQLException
     *                thrown on failure.
     */
    public void updateDate(int columnIndex, java.sql.Date x)
        throws SQLException {
        ensureCurrentRow();
        try {
            remote.updateDate(columnIndex, x);
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Update a column with a Date value.
     * 
     * @param columnLabel
     *            the name of the Column
     * @param x
     *            the new column value
     * @exception SQLException
     *                thrown on failure.
     */
    public void updateDate(String columnLabel, java.sql.Date x)
        throws SQLException {
        updateDate(findColumn(columnLabel), x);
    }

    /**
     * Update a column with a Double value.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2
     * @param x
     *            the new column value
     * @exception SQLException
     *                thrown on failure.
     */
    public void updateDouble(int columnIndex, double x) throws SQLException {
        ensureCurrentRow();
        try {
            remote.updateDouble(columnIndex, x);
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Update a column with a Double value.
     * 
     * @param columnLabel
     *            the name of the Column
     * @param x
     *            the new column value
     * @exception SQLException
     *                thrown on failure.
     */
    public void updateDouble(String columnLabel, double x)
        throws SQLException {
        updateDouble(findColumn(columnLabel), x);
    }

    /**
     * Update a column with a float value.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2
     * @param x
     *            the new column value
     * @exception SQLException
     *                thrown on failure.
     */
    public void updateFloat(int columnIndex, float x) throws SQLException {
        ensureCurrentRow();
        try {
            remote.updateFloat(columnIndex, x);
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Update a column with a float value.
     * 
     * @param columnLabel
     *            the name of the Column
     * @param x
     *            the new column value
     * @exception SQLException
     *                thrown on failure.
     */
    public void updateFloat(String columnLabel, float x)
        throws SQLException {
        updateFloat(findColumn(columnLabel), x);
    }

    /**
     * Update a column with an integer value.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2
     * @param x
     *            the new column value
     * @exception SQLException
     *                thrown on failure.
     */
    public void updateInt(int columnIndex, int x) throws SQLException {
        ensureCurrentRow();
        try {
            remote.updateInt(columnIndex, x);
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Update a column with an integer value.
     * 
     * @param columnLabel
     *            the name of the Column
     * @param x
     *            the new column value
     * @exception SQLException
     *                thrown on failure.
     */
    public void updateInt(String columnLabel, int x)
        throws SQLException {
        updateInt(findColumn(columnLabel), x);
    }

    /**
     * Update a column with a long value.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2
     * @param x
     *            the new column value
     * @exception SQLException
     *                thrown on failure.
     */
    public void updateLong(int columnIndex, long x) throws SQLException {
        ensureCurrentRow();
        try {
            remote.updateLong(columnIndex, x);
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Update a column with a long value.
     * 
     * @param columnLabel
     *            name of the Column
     * @param x
     *            the new column value
     * @exception SQLException
     *                thrown on failure.
     */
    public void updateLong(String columnLabel, long x)
        throws SQLException {
        updateLong(findColumn(columnLabel), x);
    }

    /**
     * Update a column with a null value.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2
     * @exception SQLException
     *                thrown on failure.
     */
    public void updateNull(int columnIndex) throws SQLException {
        ensureCurrentRow();
        try {
            remote.updateNull(columnIndex);
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Update a column with a null value.
     * 
     * @param columnLabel
     *            the name of the Column
     * @exception SQLException
     *                thrown on failure.
     */
    public void updateNull(String columnLabel) throws SQLException {
        updateNull(findColumn(columnLabel));
    }

    /**
     * Update a column with an Object value.
     * 
     * @param columnIndex
     *            the first column is 1 , the second is 2
     * @param x
     *            the new column value
     * @exception SQLException
     *                thrown on failure.
     */
    public void updateObject(int columnIndex, Object x)
        throws SQLException {
        ensureCurrentRow();
        try {
            remote.updateObject(columnIndex, x);
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Update a column with an Object value.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2
     * @param x
     *            the new column value
     * @param scale
     *            passed on to the remote result set
     * @exception SQLException
     *                thrown on failure.
     */
    public void updateObject(int columnIndex, Object x, int scale)
        throws SQLException {
        ensureCurrentRow();
        try {
            remote.updateObject(columnIndex, x, scale);
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Update a column with an Object value.
     * 
     * @param columnLabel
     *            the name of the Column
     * @param x
     *            the new column value
     * @exception SQLException
     *                thrown on failure.
     */
    public void updateObject(String columnLabel, Object x)
        throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    /**
     * Update a column with an Object value.
     * 
     * @param columnLabel
     *            the name of the Column
     * @param x
     *            the new column value
     * @param scale
     *            passed on to the remote result set
     * @exception SQLException
     *                thrown on failure.
     */
    public void updateObject(String columnLabel, Object x, int scale)
        throws SQLException {
        updateObject(findColumn(columnLabel), x, scale);
    }

    /**
     * Update a column with a short value.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2
     * @param x
     *            the new column value
     * @exception SQLException
     *                thrown on failure.
     */
    public void updateShort(int columnIndex, short x) throws SQLException {
        ensureCurrentRow();
        try {
            remote.updateShort(columnIndex, x);
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Update a column with a short value.
     * 
     * @param columnLabel
     *            the name of the Column
     * @param x
     *            the new column value
     * @exception SQLException
     *                thrown on failure.
     */
    public void updateShort(String columnLabel, short x)
        throws SQLException {
        updateShort(findColumn(columnLabel), x);
    }

    /**
     * Update a column with a String value.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2
     * @param x
     *            the new column value
     * @exception SQLException
     *                thrown on failure.
     */
    public void updateString(int columnIndex, String x)
        throws SQLException {
        ensureCurrentRow();
        try {
            remote.updateString(columnIndex, x);
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Update a column with a String value.
     * 
     * @param columnLabel
     *            the name of the Column
     * @param x
     *            the new column value
     * @exception SQLException
     *                thrown on failure.
     */
    public void updateString(String columnLabel, String x)
        throws SQLException {
        updateString(findColumn(columnLabel), x);
    }

    /**
     * Update a column with a Time value.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2
     * @param x
     *            the new column value
     * @exception SQLException
     *                thrown on failure.
     */
    public void updateTime(int columnIndex, java.sql.Time x)
        throws SQLException {
        ensureCurrentRow();
        try {
            remote.updateTime(columnIndex, x);
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Update a column with a Time value.
     * 
     * @param columnLabel
     *            the name of the Column
     * @param x
     *            the new column value
     * @exception SQLException
     *                thrown on failure.
     */
    public void updateTime(String columnLabel, java.sql.Time x)
        throws SQLException {
        updateTime(findColumn(columnLabel), x);
    }

    /**
     * Update a column with a Timestamp value.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2
     * @param x
     *            the new column value
     * @exception SQLException
     *                thrown on failure.
     */
    public void updateTimestamp(int columnIndex, java.sql.Timestamp x)
        throws SQLException {
        ensureCurrentRow();
        try {
            remote.updateTimestamp(columnIndex, x);
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Update a column with a Timestamp value.
     * 
     * @param columnLabel
     *            the name of the Column
     * @param x
     *            the new column value
     * @exception SQLException
     *                thrown on failure.
     */
    public void updateTimestamp(String columnLabel,
                                java.sql.Timestamp x) throws SQLException {
        updateTimestamp(findColumn(columnLabel), x);
    }

    /**
     * The Statement that generated this ResultSet.
     * 
     * @return Statement that produced this ResultSet object.
     * @exception SQLException
     *                thrown on failure.
     */
    public Statement getStatement() throws SQLException {
        // null for instances built without a statement.
        return statement;
    }

    /**
     * Insert the contents of the insert row into the ResultSet and the
     * underlying database.
     * 
     * @exception SQLException
     *                thrown on failure.
     */
    public void insertRow() throws SQLException {
        try {
            remote.insertRow();
            // The insert happens on the remote first. Realigning afterwards keeps the remote
            // cursor on the local current row if a multi-row buffer is still in place.
            ensureCurrentRow();
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Delete the current row from the ResultSet and the underlying database.
     * 
     * @exception SQLException
     *                thrown on failure.
     */
    public void deleteRow() throws SQLException {
        try {
            ensureCurrentRow();
            remote.deleteRow();
            // The buffer still holds the deleted row's old values. An absolute move to the same
            // row number re-reads whatever row the remote now has at that number, and leaves an
            // empty buffer if there is none.
            moveAbsolute(getRow());
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Refresh the value of the current row with its current value in the
     * database.
     * 
     * @exception SQLException
     *                thrown on failure.
     */
    public void refreshRow() throws SQLException {
        try {
            ensureCurrentRow();
            remote.refreshRow();
            // Without re-buffering, buffered getters would keep returning the values read before
            // the refresh.
            moveAbsolute(getRow());
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Update the underlying database with the new contents of the current
     * row.
     * 
     * @exception SQLException
     *                thrown on failure.
     */
    public void updateRow() throws SQLException {
        try {
            ensureCurrentRow();
            remote.updateRow();
            // Re-buffering after the update lets buffered getters see the values the remote now
            // holds for this row.
            moveAbsolute(getRow());
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Cancel the updates made to a row.
     * 
     * @exception SQLException
     *                thrown on failure.
     */
    public void cancelRowUpdates() throws SQLException {
        try {
            remote.cancelRowUpdates();
            // Cancelling needs no local state. Alignment runs afterwards so later remote row
            // operations act on the current row.
            ensureCurrentRow();
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Move the cursor to the insert row.
     * 
     * @exception SQLException
     *                thrown on failure.
     */
    public void moveToInsertRow() throws SQLException {
        try {
            // Aligned first, so the row the remote remembers when it leaves for the insert row is
            // the local current row, not the last buffered one.
            ensureCurrentRow();
            remote.moveToInsertRow();
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Move the cursor to the current row.
     * 
     * @exception SQLException
     *                thrown on failure.
     */
    public void moveToCurrentRow() throws SQLException {
        // Makes no remote call of its own. It only realigns the remote cursor when more than one
        // row is buffered.
        ensureCurrentRow();
    }

    /**
     * The concurrency of this result set.
     * 
     * @return the concurrency type (CONCUR_READ_ONLY, etc)
     * @exception SQLException
     *                thrown on failure.
     */
    public int getConcurrency() throws SQLException {
        try {
            return remote.getConcurrency();
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * The type of this result set.
     * 
     * @return the result set type
     * @exception SQLException
     *                thrown on failure.
     */
    public int getType() throws SQLException {
        try {
            return remote.getType();
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Realigned first so the remote reports on the local current row. This also applies to
     * rowInserted and rowDeleted.
     */
    public boolean rowUpdated() throws SQLException {
        try {
            ensureCurrentRow();
            return remote.rowUpdated();
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    public boolean rowInserted() throws SQLException {
        try {
            ensureCurrentRow();
            return remote.rowInserted();
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    public boolean rowDeleted() throws SQLException {
        try {
            ensureCurrentRow();
            return remote.rowDeleted();
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    private void readState(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        try {
            remote.readObject(stream);
        } catch (RemoteException e) {
            // Only the text of the remote failure is carried over into the IOException.
            throw new IOException(e.toString());
        }
    }

    private void writeState(ObjectOutputStream stream) throws IOException {
        try {
            // Failures are reported as IOException with only the text of the remote failure.
            remote.writeObject(stream);
        } catch (RemoteException e) {
            throw new IOException(e.toString());
        }
    }

    /**
     * Get the name of the SQL cursor used by this ResultSet.
     * 
     * @return ResultSet's cursor name.
     * @exception SQLException
     *                thrown on failure.
     */
    public String getCursorName() throws SQLException {
        try {
            return remote.getCursorName();
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * The first warning reported by calls on this ResultSet is returned.
     * 
     * @return first SQLWarning or null
     * @exception SQLException
     *                thrown on failure.
     */
    public SQLWarning getWarnings() throws SQLException {
        try {
            return remote.getWarnings();
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Clears the warnings of the remote result set.
     * 
     * @exception SQLException
     *                thrown on failure.
     */
    public void clearWarnings() throws SQLException {
        try {
            remote.clearWarnings();
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * The method getDate(String columnLabel, Calendar cal) from the java.sql.
     * ResultSet interface...
     * 
     * @param columnLabel
     *            -
     * @param cal
     *            -
     * @exception SQLException
     *                on failure
     * @return Date
     */

    public java.sql.Date getDate(String columnLabel,
                                 Calendar cal) throws SQLException {
        return getDate(findColumn(columnLabel), cal);
    }

    /**
     * The method getDate(int columnIndex, Calendar cal) from the java.sql.
     * ResultSet interface...
     * 
     * @exception SQLException
     *                on failure
     * @return Date
     */
    public java.sql.Date getDate(int columnIndex,
                                 Calendar cal) throws SQLException {
        try {
            if (rows != null) {
                Object o = getBufferedValue(columnIndex);
                // cal is used only when nothing is buffered. A buffered Date is returned as
                // stored. The same holds for getTime and getTimestamp with a Calendar.
                return (o == null || o instanceof Date) ? (java.sql.Date) o
                                                       : (java.sql.Date) remote.getObject(o, Types.DATE);
            } else {
                return remote.getDate(columnIndex, cal);
            }
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Equivalent to getTime(findColumn(columnLabel), cal).
     * 
     * @param columnLabel
     * @param cal
     * @throws SQLException
     * @return java.sql.Time
     */
    public java.sql.Time getTime(String columnLabel,
                                 Calendar cal) throws SQLException {
        return getTime(findColumn(columnLabel), cal);
    }

    /**
     * The method getTime(int columnIndex, Calendar cal) from the java.sql
     * ResultSet interface.
     * 
     * @param columnIndex
     * @param cal
     * @throws SQLException
     * @return java.sql.Time
     */
    public java.sql.Time getTime(int columnIndex,
                                 Calendar cal) throws SQLException {
        try {
            if (rows != null) {
                Object o = getBufferedValue(columnIndex);
                return (o == null || o instanceof java.sql.Time) ? (java.sql.Time) o
                                                                : (java.sql.Time) remote.getObject(o, Types.TIME);
            } else {
                return remote.getTime(columnIndex, cal);
            }
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * The method getTimestamp(int columnIndex, Calendar cal) from the java.sql.
     * ResultSet interface...
     * 
     * @param columnIndex
     * @param cal
     * @throws SQLException
     * @return java.sql.Timestamp
     */
    public java.sql.Timestamp getTimestamp(int columnIndex,
                                           Calendar cal) throws SQLException {
        try {
            if (rows != null) {
                Object o = getBufferedValue(columnIndex);
                return (o == null || o instanceof java.sql.Timestamp) ? (java.sql.Timestamp) o
                                                                     : (java.sql.Timestamp) remote.getObject(o, Types.TIMESTAMP);
            } else {
                return remote.getTimestamp(columnIndex, cal);
            }
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * The method getTimestamp(String columnLabel, Calendar cal) from the
     * java.sql. ResultSet interface...
     * 
     * @param columnLabel
     * @param cal
     * @throws SQLException
     * @return java.sql.Timestamp
     */
    public java.sql.Timestamp getTimestamp(String columnLabel,
                                           Calendar cal) throws SQLException {
        return getTimestamp(findColumn(columnLabel), cal);
    }

    /**
     * The method getCharacterStream(String columnLabel) from the java.sql
     * ResultSet interface...
     * 
     * @param columnLabel
     * @throws SQLException
     * @return java.io.Reader
     */
    public java.io.Reader getCharacterStream(String columnLabel)
        throws SQLException {
        return getCharacterStream(findColumn(columnLabel));
    }

    /**
     * The method getCharacterStream(int columnIndex) from the java.sql
     * ResultSet interface...
     * 
     * @param columnIndex
     * @throws SQLException
     * @return java.io.Reader
     */
    public java.io.Reader getCharacterStream(int columnIndex)
        throws SQLException {
        try {
            if (rows != null) {
                Object o = getBufferedValue(columnIndex);
                // Values that are not char[] are converted by the remote as LONGVARCHAR. The
                // reader is built only for a non-null value.
                char[] chars = (o == null || o instanceof char[]) ? (char[]) o
                                                                 : (char[]) remote.getObject(o, Types.LONGVARCHAR);
                return o == null ? null : new CharArrayReader(chars);
            } else {
                char[] chars = remote.getCharacterStream(columnIndex);
                return chars == null ? null : new CharArrayReader(chars);
            }
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Get the value of a column in the current row as a Java array.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2.
     * @return the column value as an Array; if the value is SQL NULL, the
     *         value returned is null
     * @exception SQLException
     *                thrown on failure.
     */
    public java.sql.Array getArray(int columnIndex) throws SQLException {
        try {
            if (rows != null) {
                Object o = getBufferedValue(columnIndex);
                // No conversion is tried for arrays. Any other type raises error 139264, with the
                // value's class name and text in the message.
                if (o == null || o instanceof Array) {
                    return (java.sql.Array) o;
                } else {
                    throw SqlErrors
                        .create("Failed to get a java.sql.Array object from " + o.getClass().getName() + ": " + o, 139264);
                }
            } else {
                return remote.getArray(columnIndex);
            }
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Get the value of a column in the current row as a Java array.
     * 
     * @param columnLabel
     *            the name of the column
     * @return the column value as an Array; if the value is SQL NULL, the
     *         value returned is null
     * @exception SQLException
     *                thrown on failure.
     */
    public java.sql.Array getArray(String columnLabel)
        throws SQLException {
        return getArray(findColumn(columnLabel));
    }

    /**
     * Get the value of a column in the current row as a Java object.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @return a Java.lang.Object holding the column value.
     * @exception SQLException
     *                if we fail to get the java.lang.Object
     */
    public Object getObject(int columnIndex, Map map) throws SQLException {
        try {
            if (rows != null) {
                // map is used only when nothing is buffered. A buffered value is returned as
                // stored.
                return getBufferedValue(columnIndex);
            } else {
                return remote.getObject(columnIndex, map);
            }
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Get the value of a column in the current row as a Java object.
     * 
     * @param columnLabel
     *            the SQL name of the column
     * @return a Java.lang.Object holding the column value.
     * @exception SQLException
     *                if we fail to get the java.lang.Object
     */
    public Object getObject(String columnLabel, Map map)
        throws SQLException {
        return getObject(findColumn(columnLabel), map);
    }

    public void setFetchDirection(int direction) throws SQLException {
        try {
            // Only the remote receives the direction. Local buffering always fetches forward
            // blocks and single rows backward, whatever the direction is.
            remote.setFetchDirection(direction);
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    public int getFetchDirection() throws SQLException {
        try {
            return remote.getFetchDirection();
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Passes the fetch size on to the remote result set and uses a positive
     * value as the local buffer size; updatable result sets buffer one row.
     */
    public void setFetchSize(int fetchSize) throws SQLException {
        try {
            remote.setFetchSize(fetchSize);
            // Any value, including zero or a negative one, is passed to the remote. Only a
            // positive value changes the local buffer size, so the previous size stays otherwise.
            if (fetchSize > 0) {
                this.fetchSize = fetchSize;
                // Updatable result sets keep a one-row buffer even when a larger size is
                // requested. This matches the constructor.
                if (getConcurrency() == CONCUR_UPDATABLE) {
                    this.fetchSize = 1;
                }
            }
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Reports the remote's fetch size. It can differ from the local buffer size, for example 10
     * when the remote reports 0, or 1 for an updatable result set.
     */
    public int getFetchSize() throws SQLException {
        try {
            return remote.getFetchSize();
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Get a REF(&lt;structured-type&gt;) column.
     * 
     * @param columnIndex
     *            The first column is 1, the second is 2
     * @return the column value as a Ref; null if SQL NULL
     * @exception SQLException
     *                if we fail to get the SQL REF.
     */
    public Ref getRef(int columnIndex) throws SQLException {
        try {
            if (rows != null) {
                Object o = getBufferedValue(columnIndex);
                // Like getArray, there is no conversion. A non-Ref value raises error 139264
                // naming its class.
                if (o == null || o instanceof Ref) {
                    return (Ref) o;
                } else {
                    throw SqlErrors
                        .create("Failed to get a java.sql.Ref value  from " + o.getClass().getName() + ": " + o, 139264);
                }
            } else {
                return remote.getRef(columnIndex);
            }
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Get a REF(&lt;structured-type&gt;) column.
     * 
     * @param columnLabel
     *            The column name
     * @return the column value as a Ref; null if SQL NULL
     * @exception SQLException
     *                if we fail to get the SQL REF.
     */
    public Ref getRef(String columnLabel) throws SQLException {
        return getRef(findColumn(columnLabel));
    }

    /**
     * Retrieves the value of the designated column in the current row of this
     * ResultSet object as a java.sql.Clob object.
     * 
     * @param columnIndex
     *            the first column is 1,
     * @return the column value; if the value is SQL NULL, the value returned
     *         is null
     * @throws SQLException
     *             thrown on failure.
     */
    public Clob getClob(int columnIndex) throws SQLException {
        try {
            if (rows != null) {
                Object o = getBufferedValue(columnIndex);

                return o == null || o instanceof Clob ? (Clob) o
                                                     : (Clob) remote.getObject(o, Types.CLOB);
            } else {
                return remote.getClob(columnIndex);
            }
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * The name of column
     * 
     * @param columnLabel
     *            String
     * @return Blob
     * @throws SQLException
     */
    public Blob getBlob(String columnLabel) throws SQLException {
        return getBlob(findColumn(columnLabel));
    }

    /**
     * The first column is 1, the second is 2
     * 
     * @param columnIndex
     *            int
     * @return Blob
     * @throws SQLException
     */
    public Blob getBlob(int columnIndex) throws SQLException {
        try {
            if (rows != null) {
                Object o = getBufferedValue(columnIndex);

                return o == null || o instanceof Blob ? (Blob) o
                                                     : (Blob) remote.getObject(o, Types.BLOB);
            } else {
                return remote.getBlob(columnIndex);
            }
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Retrieves the value of the designated column in the current row of this
     * ResultSet object as a java.sql.Clob object.
     * 
     * @param columnLabel
     *            the SQL name of the column from which to retrieve the value
     * @return the column value; if the value is SQL NULL, the value returned
     *         is null
     * @throws SQLException
     *             thrown on failure.
     */
    public Clob getClob(String columnLabel) throws SQLException {

        return getClob(findColumn(columnLabel));
    }

    /**
     * Retrieves the value of the designated column as a java.net.URL object.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @return the column value; null if SQL NULL
     * @throws SQLException
     *             thrown on failure.
     */
    public URL getURL(int columnIndex) throws SQLException {
        try {
            if (rows == null) {
                return remote.getURL(columnIndex);
            }
            Object o = getBufferedValue(columnIndex);
            if (o == null || o instanceof URL) {
                return (URL) o;
            }
            try {
                // A non-URL value is converted to VARCHAR by the remote and then parsed as a URL.
                // A string that does not parse raises a conversion error naming the target type.
                return new URL((String) remote.getObject(o, Types.VARCHAR));
            } catch (MalformedURLException mue) {
                throw Platform.newFailure(o, "a java.net.URL object");
            }
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    public URL getURL(String columnLabel) throws SQLException {
        return getURL(findColumn(columnLabel));
    }

    public void updateRef(int columnIndex, Ref x) throws SQLException {
        ensureCurrentRow();
        try {
            remote.updateRef(columnIndex, x);
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    public void updateRef(String columnLabel, Ref x) throws SQLException {
        updateRef(findColumn(columnLabel), x);
    }

    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        ensureCurrentRow();
        try {
            remote.updateBlob(columnIndex, x);
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    public void updateBlob(String columnLabel, Blob x) throws SQLException {
        updateBlob(findColumn(columnLabel), x);
    }

    public void updateClob(int columnIndex, Clob x) throws SQLException {
        ensureCurrentRow();
        try {
            remote.updateClob(columnIndex, x);
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    public void updateClob(String columnLabel, Clob x) throws SQLException {
        updateClob(findColumn(columnLabel), x);
    }

    public void updateArray(int columnIndex, Array x) throws SQLException {
        ensureCurrentRow();
        try {
            remote.updateArray(columnIndex, x);
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    public void updateArray(String columnLabel, Array x) throws SQLException {
        updateArray(findColumn(columnLabel), x);
    }

    /**
     * Only this object itself can be returned. A type it does not implement raises error 217353,
     * with the requested interface in the message.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        try {
            return iface.cast(this);
        } catch (ClassCastException e) {
            throw SqlErrors
                .create("Unable to unwrap to " + iface.toString(), 217353);
        }
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // A null interface gives false instead of an exception.
        return iface != null && iface.isInstance(this);
    }

    /**
     * Not supported; always throws.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @throws SQLException
     *             always.
     */
    public RowId getRowId(int columnIndex) throws SQLException {
        throw SqlErrors
            .create("ResultSet.getRowId(int columnIndex) isn't supported now.", 40960);
    }

    /**
     * Not supported; always throws.
     * 
     * @param columnLabel
     *            the column name
     * @throws SQLException
     *             always.
     */
    public RowId getRowId(String columnLabel) throws SQLException {
        // The label is resolved first. An unknown label therefore fails with the remote lookup
        // error before the unsupported-operation error.
        return getRowId(findColumn(columnLabel));
    }

    /**
     * Updates a RowId value in the designated column of the current row of
     * this ResultSet object.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @param x
     *            the new column value
     * @throws SQLException
     *             thrown on failure.
     */
    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        // A RowId has no dedicated remote call. It goes through the generic object update, which
        // aligns the cursor first.
        updateObject(columnIndex, x);
    }

    /**
     * Updates a RowId value in the designated column of the current row of
     * this ResultSet object.
     * 
     * @param columnLabel
     *            the column name
     * @param x
     *            the new column value
     * @throws SQLException
     *             thrown on failure.
     */
    public void updateRowId(String columnLabel, RowId x) throws SQLException {
        updateRowId(this.findColumn(columnLabel), x);
    }

    /**
     * Returns the concurrency value reported by the remote result set.
     * 
     * @throws SQLException
     *             thrown on failure.
     */
    public int getHoldability() throws SQLException {
        try {
            return remote.getConcurrency();
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Updates the designated column with a String value. It is intended for
     * use when updating NCHAR,NVARCHAR and LONGNVARCHAR columns.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2
     * @param x
     *            the new column value
     * @exception SQLException
     *             if the columnIndex is not valid; if a database access error
     *             occurs or the result set concurrency is CONCUR_READ_ONLY
     */
    public void updateNString(int columnIndex, String nString) throws SQLException {
        // N-strings use the generic object update, not updateString.
        updateObject(columnIndex, nString);
    }

    /**
     * Updates the designated column with a String value. It is intended for
     * use when updating NCHAR,NVARCHAR and LONGNVARCHAR columns.
     * 
     * @param columnLabel
     *            the name of the column
     * @param x
     *            the new column value
     * @exception SQLException
     *             if the columnLabel is not valid; if a database access error
     *             occurs or the result set concurrency is CONCUR_READ_ONLY
     */
    public void updateNString(String columnLabel, String nString)
        throws SQLException {
        updateNString(this.findColumn(columnLabel), nString);
    }

    /**
     * Updates the designated column with a java.sql.NClob value.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2
     * @param x
     *            the new column value
     * @exception SQLException
     *             if the columnIndex is not valid; if a database access error
     *             occurs or the result set concurrency is CONCUR_READ_ONLY
     */
    public void updateNClob(int columnIndex, java.sql.NClob nClob)
        throws SQLException {
        updateObject(columnIndex, nClob);
    }

    /**
     * Updates the designated column with a java.sql.NClob value.
     * 
     * @param columnLabel
     *            the name of the column
     * @param x
     *            the new column value
     * @exception SQLException
     *             if a database access error occurs
     */
    public void updateNClob(String columnLabel, java.sql.NClob nClob)
        throws SQLException {
        updateNClob(this.findColumn(columnLabel), nClob);
    }

    /**
     * Retrieves the value of the designated column in the current row of this
     * ResultSet object as a NClob object in the Java programming language.
     * 
     * @param columnIndex
     *            the first column is 1,
     * @return a NClob object representing the SQL NCLOB value in the
     *         specified column
     * @throws SQLException
     *             thrown on failure.
     */
    public java.sql.NClob getNClob(int columnIndex) throws SQLException {
        try {
            if (rows != null) {
                Object o = getBufferedValue(columnIndex);

                return o == null || o instanceof NClob ? (NClob) o
                                                     : (NClob) remote.getObject(o, Types.NCLOB);
            } else {
                return remote.getNClob(columnIndex);
            }
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Retrieves the value of the designated column in the current row of this
     * ResultSet object as a NClob object in the Java programming language.
     * 
     * @param columnLabel
     *            the SQL name of the column from which to retrieve the value
     * @return a NClob object representing the SQL NCLOB value in the
     *         specified column
     * @throws SQLException
     *             thrown on failure.
     */
    public java.sql.NClob getNClob(String columnLabel) throws SQLException {
        return getNClob(findColumn(columnLabel));
    }

    /**
     * Not supported; always throws.
     * 
     * @param columnIndex
     *            the first column is 1,
     * @throws SQLException
     *             always.
     */
    public java.sql.SQLXML getSQLXML(int columnIndex) throws SQLException {
        throw SqlErrors
            .create("ResultSet.getSQLXML( columnIndex) isn't supported now.", 40960);
    }

    /**
     * Not supported; always throws.
     * 
     * @param columnLabel
     *            the SQL name of the column from which to retrieve the value
     * @throws SQLException
     *             always.
     */
    public SQLXML getSQLXML(String columnLabel) throws SQLException {
        // As with getRowId, the label lookup runs before the unsupported error is raised.
        return getSQLXML(findColumn(columnLabel));
    }

    /**
     * Updates the designated column with a SQLXML value.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2
     * @param x
     *            the new column value
     * @exception SQLException
     *             if a database access error occurs or the result set
     *             concurrency is CONCUR_READ_ONLY
     */
    public void updateSQLXML(int columnIndex, java.sql.SQLXML xmlObject)
        throws SQLException {
        updateObject(columnIndex, xmlObject);
    }

    /**
     * Updates the designated column with a SQLXML value.
     * 
     * @param columnLabel
     *            the name of the column
     * @param x
     *            the new column value
     * @exception SQLException
     *             if a database access error occurs or the result set
     *             concurrency is CONCUR_READ_ONLY
     */
    public void updateSQLXML(String columnLabel, java.sql.SQLXML xmlObject)
        throws SQLException {
        updateSQLXML(this.findColumn(columnLabel), xmlObject);
    }

    /**
     * Retrieves the value of the designated column in the current row of this
     * ResultSet object as a String.
     * 
     * @param columnIndex
     *            the first column is 1,
     * 
     * @return the column value as a String
     * @throws SQLException
     *             thrown on failure.
     */
    public String getNString(int columnIndex) throws SQLException {
        // N-strings are read exactly like ordinary strings, including the VARCHAR conversion of
        // buffered values.
        return getString(columnIndex);
    }

    /**
     * Retrieves the value of the designated column in the current row of this
     * ResultSet object as a String.
     * 
     * @param columnLabel
     *            the SQL name of the column
     * @return the column value as a String
     * @throws SQLException
     *             thrown on failure.
     */
    public String getNString(String columnLabel) throws SQLException {
        return getNString(findColumn(columnLabel));
    }

    /**
     * Same as getCharacterStream(int).
     * 
     * @param columnIndex
     *            the first column is 1
     * @return the value in the specified column as a character stream.
     * @exception SQLException
     *             if the columnIndex is not valid; if a database access error
     *             occurs or this method is called on a closed result set
     * @see #getCharacterStream
     */
    public java.io.Reader getNCharacterStream(int columnIndex)
        throws SQLException {
        return getCharacterStream(columnIndex);
    }

    /**
     * Same as getCharacterStream(String).
     * 
     * @param columnLabel
     *            the name of the column
     * @return the column value as a character stream
     * @exception SQLException
     *             if the columnLabel is not valid; if a database access error
     *             occurs or this method is called on a closed result set
     */
    public java.io.Reader getNCharacterStream(String columnLabel)
        throws SQLException {
        return getCharacterStream(findColumn(columnLabel));
    }

    /**
     * Updates the designated column with a character stream value.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2
     * @param x
     *            the new column value
     * @param length
     *            of the stream
     * @exception SQLException
     *             if the columnIndex is not valid; if a database access error
     *             occurs or this method is called on a closed result set
     */
    public void updateNCharacterStream(int columnIndex, Reader x, long length)
        throws SQLException {
        updateCharacterStream(columnIndex, x, (int) length);
    }

    /**
     * Updates the designated column with a character stream value.
     * 
     * @param columnLabel
     *            the name of the column
     * @param x
     *            the new column value
     * @param length
     *            of the stream
     * @exception SQLException
     *             if the columnLabel is not valid; if a database access error
     *             occurs or this method is called on a closed result set
     */
    public void updateNCharacterStream(String columnLabel, java.io.Reader reader,
                                       long length) throws SQLException {
        updateCharacterStream(findColumn(columnLabel), reader, length);
    }

    /**
     * Updates the designated column with an ascii stream value.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2
     * @param x
     *            the new column value
     * @param length
     *            of the stream
     * @exception SQLException
     *             if a database access error occurs
     */
    public void updateAsciiStream(int columnIndex, InputStream x, long length)
        throws SQLException {
        updateAsciiStream(columnIndex, x, (int) length);
    }

    /**
     * Updates the designated column with a binary stream value.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2
     * @param x
     *            the new column value
     * @param length
     *            of the stream
     * @exception SQLException
     *             if a database access error occurs
     */
    public void updateBinaryStream(int columnIndex, InputStream x, long length)
        throws SQLException {
        updateBinaryStream(columnIndex, x, (int) length);
    }

    /**
     * Updates the designated column with a character stream value.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2
     * @param x
     *            the new column value
     * @param length
     *            of the stream
     * @exception SQLException
     *             if a database access error occurs.
     */
    public void updateCharacterStream(int columnIndex, Reader x, long length)
        throws SQLException {
        updateCharacterStream(columnIndex, x, (int) length);
    }

    /**
     * Updates the designated column with an ascii stream value.
     * 
     * @param columnLabel
     *            the name of the Column
     * @param x
     *            the new column value
     * @param length
     *            of the stream
     * @exception SQLException
     *             if the columnLabel is not valid; if a database access error
     *             occurs or the result set concurrency is CONCUR_READ_ONLY
     */
    public void updateAsciiStream(String columnLabel, java.io.InputStream x,
                                  long length) throws SQLException {
        updateAsciiStream(findColumn(columnLabel), x, length);
    }

    /**
     * Updates the designated column with a binary stream value.
     * 
     * @param columnLabel
     *            the name of the Column
     * @param x
     *            the new column value
     * @param length
     *            of the stream
     * @exception SQLException
     *             if the columnLabel is not valid; if a database access error
     *             occurs or the result set concurrency is CONCUR_READ_ONLY
     */
    public void updateBinaryStream(String columnLabel, java.io.InputStream x,
                                   long length) throws SQLException {
        updateBinaryStream(findColumn(columnLabel), x, length);
    }

    /**
     * Updates the designated column with a character stream value.
     * 
     * @param columnLabel
     *            the name of the column
     * @param x
     *            the new column value
     * @param length
     *            of the stream
     * @exception SQLException
     *             if the columnLabel is not valid; if a database access error
     *             occurs or this method is called on a closed result set
     */
    public void updateCharacterStream(String columnLabel, java.io.Reader reader,
                                      long length) throws SQLException {
        updateCharacterStream(findColumn(columnLabel), reader, length);
    }

    /**
     * Updates the designated column with the content of a binary stream.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2
     * @param inputStream
     *            the new column value
     * @param length
     *            of the blobs value
     * @exception java.sql.SQLException
     *             if any problem occurs
     */
    public void updateBlob(int columnIndex, java.io.InputStream inputStream,
                           long length) throws SQLException {
        updateBinaryStream(columnIndex, inputStream, length);
    }

    /**
     * Updates the designated column with the content of a binary stream.
     * 
     * @param columnLabel
     *            the column name
     * @param inputStream
     *            the new column value
     * @param length
     *            of the blobs value
     * @exception java.sql.SQLException
     *             if any problem occurs
     */
    public void updateBlob(String columnLabel, java.io.InputStream inputStream,
                           long length) throws SQLException {
        updateBlob(findColumn(columnLabel), inputStream, length);
    }

    /**
     * Updates the designated column with the content of a character stream.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2
     * @param reader
     *            the new column value
     * @param length
     *            of the Clobs value
     * @exception java.sql.SQLException
     *             if any problem occurs
     */
    public void updateClob(int columnIndex, java.io.Reader reader, long length)
        throws SQLException {
        updateCharacterStream(columnIndex, reader, length);
    }

    /**
     * Updates the designated column with the content of a character stream.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2
     * @param reader
     *            the new column value
     * @param length
     *            of the Clobs value
     * @exception java.sql.SQLException
     *             if any problem occurs
     */
    public void updateNClob(int columnIndex, java.io.Reader reader, long length)
        throws SQLException {
        updateClob(columnIndex, reader, length);
    }

    /**
     * Updates the designated column with the content of a character stream.
     * 
     * @param columnLabel
     *            the column name
     * @param reader
     *            the new column value
     * @param length
     *            of the Clobs value
     * @exception java.sql.SQLException
     *             if any problem occurs
     */
    public void updateClob(String columnLabel, java.io.Reader reader,
                           long length) throws SQLException {
        updateCharacterStream(findColumn(columnLabel), reader, length);
    }

    /**
     * Updates the designated column with the content of a character stream.
     * 
     * @param columnLabel
     *            the column name
     * @param reader
     *            the new column value
     * @param length
     *            of the Clobs value
     * @exception java.sql.SQLException
     *             if any problem occurs
     */
    public void updateNClob(String columnLabel, java.io.Reader reader,
                            long length) throws SQLException {
        updateNClob(findColumn(columnLabel), reader, length);
    }

    /**
     * Updates the designated column with a character stream value.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2
     * @param x
     *            the new column value
     * @exception SQLException
     *             if the columnIndex is not valid; if a database access error
     *             occurs or the result set concurrency is CONCUR_READ_ONLY
     */
    public void updateNCharacterStream(int columnIndex, Reader x)
        throws SQLException {
        updateCharacterStream(columnIndex, x);
    }

    /**
     * Updates the designated column with a character stream value.
     * 
     * @param columnLabel
     *            the name of the column
     * @param x
     *            the new column value
     * @exception SQLException
     *             if the columnLabel is not valid; if a database access error
     *             occurs or the result set concurrency is CONCUR_READ_ONLY
     */
    public void updateNCharacterStream(String columnLabel, java.io.Reader reader)
        throws SQLException {
        updateNCharacterStream(findColumn(columnLabel), reader);
    }

    /**
     * Updates the designated column with an ascii stream value; a null
     * stream sets the column to null.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2
     * @param x
     *            the new column value
     * @exception SQLException
     *             if a database access error occurs
     */
    public void updateAsciiStream(int columnIndex, InputStream x)
        throws SQLException {
        // A null stream becomes a null column value. A non-null ascii stream is sent through the
        // binary-stream update as raw bytes.
        if (x == null) {
            updateObject(columnIndex, null);
        } else {
            updateBinaryStream(columnIndex, x);
        }
    }

    public void updateBinaryStream(int columnIndex, InputStream x)
        throws SQLException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            x.transferTo(out);
        } catch (IOException ioe) {
            throw SqlErrors.wrap(ioe, 139264);
        }
        updateBinaryStream(columnIndex, new ByteArrayInputStream(out.toByteArray()), out.size());
    }

    /**
     * Updates the designated column with a character stream value.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2
     * @param x
     *            the new column value
     * @exception SQLException
     *             if a database access error occurs.
     */
    public void updateCharacterStream(int columnIndex, Reader x)
        throws SQLException {
        CharArrayWriter out = new CharArrayWriter();
        try {
            x.transferTo(out);
        } catch (IOException ioe) {
            throw SqlErrors.wrap(ioe, 139264);
        }
        updateCharacterStream(columnIndex, new CharArrayReader(out.toCharArray()), out.size());
    }

    /**
     * Updates the designated column with an ascii stream value.
     * 
     * @param columnLabel
     *            the name of the Column
     * @param x
     *            the new column value
     * @exception SQLException
     *             if the columnLabel is not valid; if a database access error
     *             occurs or the result set concurrency is CONCUR_READ_ONLY
     */
    public void updateAsciiStream(String columnLabel, java.io.InputStream x)
        throws SQLException {
        updateAsciiStream(findColumn(columnLabel), x);
    }

    /**
     * Updates the designated column with a binary stream value.
     * 
     * @param columnLabel
     *            the name of the Column
     * @param x
     *            the new column value
     * @exception SQLException
     *             if the columnLabel is not valid; if a database access error
     *             occurs or the result set concurrency is CONCUR_READ_ONLY
     */
    public void updateBinaryStream(String columnLabel, java.io.InputStream x)
        throws SQLException {
        updateBinaryStream(findColumn(columnLabel), x);
    }

    /**
     * Updates the designated column with a character stream value.
     * 
     * @param columnLabel
     *            the name of the column
     * @param x
     *            the new column value
     * @exception SQLException
     *             if the columnLabel is not valid; if a database access error
     *             occurs or the result set concurrency is CONCUR_READ_ONLY
     */
    public void updateCharacterStream(String columnLabel, java.io.Reader reader)
        throws SQLException {
        updateCharacterStream(findColumn(columnLabel), reader);
    }

    /**
     * Updates the designated column with the content of a binary stream.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2
     * @param inputStream
     *            the new column value
     * @exception java.sql.SQLException
     *             if any problem occurs
     */
    public void updateBlob(int columnIndex, java.io.InputStream inputStream)
        throws SQLException {
        updateBinaryStream(columnIndex, inputStream);
    }

    /**
     * Updates the designated column with the content of a binary stream.
     * 
     * @param columnLabel
     *            the column name
     * @param inputStream
     *            the new column value
     * @exception java.sql.SQLException
     *             if any problem occurs
     */
    public void updateBlob(String columnLabel, java.io.InputStream inputStream)
        throws SQLException {
        updateBlob(findColumn(columnLabel), inputStream);
    }

    /**
     * Updates the designated column with the content of a character stream.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2
     * @param reader
     *            the new column value
     * @exception java.sql.SQLException
     *             if any problem occurs
     */
    public void updateClob(int columnIndex, java.io.Reader reader)
        throws SQLException {
        updateCharacterStream(columnIndex, reader);
    }

    /**
     * Updates the designated column with the content of a character stream.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2
     * @param reader
     *            the new column value
     * @exception java.sql.SQLException
     *             if any problem occurs
     */
    public void updateNClob(int columnIndex, java.io.Reader reader)
        throws SQLException {
        updateClob(columnIndex, reader);
    }

    /**
     * Updates the designated column with the content of a character stream.
     * 
     * @param columnLabel
     *            the column name
     * @param reader
     *            the new column value
     * @exception java.sql.SQLException
     *             if any problem occurs
     */
    public void updateClob(String columnLabel, java.io.Reader reader)
        throws SQLException {
        updateClob(findColumn(columnLabel), reader);
    }

    /**
     * Updates the designated column with the content of a character stream.
     * 
     * @param columnLabel
     *            the column name
     * @param reader
     *            the new column value
     * @exception java.sql.SQLException
     *             if any problem occurs
     */
    public void updateNClob(String columnLabel, java.io.Reader reader)
        throws SQLException {
        updateNClob(findColumn(columnLabel), reader);
    }

    /**
     * Retrieves whether the remote result set is closed.
     * 
     * @return true if closed; false otherwise
     * @throws SQLException
     *             thrown on failure.
     */
    public boolean isClosed() throws SQLException {
        try {
            return remote.isClosed();
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Retrieves the value of the designated column in the current row as an
     * object of the given Class, always from the remote result set.
     * 
     * @param i
     *            the first column is 1, the second is 2, ...
     * @param type
     *            the Class to convert the value to
     * @return the column value
     */
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        try {
            // Always answered by the remote, even when a buffer exists. No cursor alignment is
            // done first.
            return remote.getObject(columnIndex, type);
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * Retrieves the value of the designated column in the current row as an
     * object of the given Class, always from the remote result set.
     * 
     * @param colName
     *            the name of the column to retrieve
     * @param type
     *            the Class to convert the value to
     * @return the column value
     */
    public <T> T getObject(String colName, Class<T> type) throws SQLException {
        try {
            return remote.getObject(colName, type);
        } catch (RemoteException e) {
            throw SqlErrors
                .wrap(e, 655616);
        }
    }

    /**
     * @param columnIndex
     * @param x
     * @param targetSqlType
     * @param scaleOrLength
     * @throws SQLException
     */
    public void updateObject(int columnIndex, Object x,
                             SQLType targetSqlType, int scaleOrLength)
        throws SQLException {
        // Streams and non-BigDecimal numbers are handled by the target type.
        if (x != null) {
            // targetSqlType is dereferenced only when x is non-null. A null value skips every
            // conversion and reaches the generic update with scaleOrLength unchanged.
            switch (targetSqlType.getVendorTypeNumber()) {
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.BINARY:
            // The vendor type numbers 1113, 1114 and 1117 take the same path as the binary types.
            case 1113:
            case 1114:
            case 1117:
                // Check if is an io.InputStream
                if (x instanceof InputStream) {
                    // For stream types, scaleOrLength is the stream length passed on to the stream
                    // update. The method returns early, so the value is not sent a second time
                    // through updateObject.
                    updateBinaryStream(columnIndex, (InputStream) x, scaleOrLength);
                    return;
                }
                break;
            case Types.LONGVARCHAR:
                // Check if is a java.io.Reader
                if (x instanceof Reader) {
                    updateCharacterStream(columnIndex, (Reader) x, scaleOrLength);
                    return;
                }
                break;
            case Types.NUMERIC:
            case Types.DECIMAL:
                if (!(x instanceof BigDecimal)) {
                    // A value that is not already a BigDecimal is converted here, with
                    // scaleOrLength as the scale. The converted value then falls through to the
                    // generic update below, which also receives scaleOrLength. A BigDecimal is
                    // passed on unconverted.
                    x = ValueConverter.toScaledBigDecimal(x, scaleOrLength, null);
                }
                break;
            case Types.BLOB:
                if (x instanceof InputStream) {
                    updateBlob(columnIndex, (InputStream) x, scaleOrLength);
                    return;
                }
                break;
            case Types.CLOB:
                if (x instanceof Reader) {
                    updateClob(columnIndex, (Reader) x, scaleOrLength);
                    return;
                }
                break;
            default:
                break;
            }

        }
        // Also reached by a binary, LONGVARCHAR, BLOB or CLOB target whose value is not a stream.
        // Such a value is sent as an ordinary object with scaleOrLength as the scale.
        updateObject(columnIndex, x, scaleOrLength);
    }

    /**
     * @param columnLabel
     * @param x
     * @param targetSqlType
     * @param scaleOrLength
     * @throws SQLException
     */
    public void updateObject(String columnLabel,
                             Object x, SQLType targetSqlType, int scaleOrLength)
        throws SQLException {
        updateObject(findColumn(columnLabel), x, targetSqlType, scaleOrLength);
    }

    /**
     * @param columnIndex
     * @param x
     * @param targetSqlType
     * @throws SQLException
     */
    public void updateObject(int columnIndex, Object x,
                             SQLType targetSqlType) throws SQLException {
        // NUMERIC and DECIMAL targets get scale 0, so a non-BigDecimal value is converted with no
        // fractional digits requested. Every other type gets -1, which stream targets receive as
        // their length. Example: updateObject(1, 7.25, JDBCType.DECIMAL) calls
        // ValueConverter.toScaledBigDecimal(7.25, 0, null).
        int scale;
        // Unlike the four-argument overload, targetSqlType is dereferenced here even when x is
        // null.
        switch (targetSqlType.getVendorTypeNumber()) {
        case Types.NUMERIC:
        case Types.DECIMAL:
            scale = 0;
            break;
        default:
            scale = -1;
            break;
        }
        updateObject(columnIndex, x, targetSqlType, scale);
    }

    /**
     * @param columnLabel
     * @param x
     * @param targetSqlType
     * @throws SQLException
     */
    public void updateObject(String columnLabel, Object x, SQLType targetSqlType)
        throws SQLException {
        updateObject(findColumn(columnLabel), x, targetSqlType);
    }
}
