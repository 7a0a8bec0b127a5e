package com.valsalia.sql;

import com.valsalia.expr.ValueBlock;
import com.valsalia.global.IntArrayList;
import com.valsalia.global.SQLState;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * The connection's prepared statement (missing from the first commit; written from
 * InternalConnection.prepareStatement, which makes it, and the socket server's CallInterface,
 * which runs it with the parameter values a remote client sends, naming it
 * BasePreparedStatement). Its SQL is parsed once into a command; each run hands the command the
 * parameter values as the one row of a ValueBlock, and des, what the connection gave it, as
 * BaseStatement.executeUpdate hands its own. A batch keeps a copy of the values per row.
 */
class RemoteCallStatement extends BaseStatement implements PreparedStatement {
    private final PreparedCommand command;
    private final Object des;
    private Object[] params = new Object[0];

    RemoteCallStatement(InternalConnection conn, String sql, int type, int concurrency, int holdability,
            Object des) throws SQLException {
        super(conn, type, concurrency, holdability);
        this.command = createCommand(conn.getConfig().sqlType, sql);
        this.command.options = true;
        this.des = des;
    }

    /** Runs the command as commandType (62 a query, 63 an update) with the given values. */
    protected Object executeWithParameters(int commandType, Object[] values) throws SQLException {
        checkOpen();
        ValueBlock block = new ValueBlock();
        block.values = new Object[][] {values};
        return runCommand(commandType, command, block, commandType == 62 ? null : des);
    }

    public ResultSet executeQuery() throws SQLException {
        return (ResultSet) executeWithParameters(62, params);
    }

    public int executeUpdate() throws SQLException {
        Object count = executeWithParameters(63, params);
        return count == null ? 0 : ((Number) count).intValue();
    }

    public boolean execute() throws SQLException {
        return executeWithParameters(-19720829, params) instanceof ResultSet;
    }

    public void addBatch() throws SQLException {
        checkOpen();
        batchSql.add(params.clone());
    }

    public int[] executeBatch() throws SQLException {
        checkOpen();
        try {
            IntArrayList counts = new IntArrayList(batchSql.size());
            for (int i = 0; i < batchSql.size(); i++) {
                try {
                    Object count = executeWithParameters(63, (Object[]) batchSql.get(i));
                    counts.add(count == null ? 0 : ((Number) count).intValue());
                } catch (SQLException e) {
                    BatchUpdateException b = new BatchUpdateException(e.toString(), e.getSQLState(),
                            e.getErrorCode(), counts.toArray());
                    b.setNextException(e);
                    throw b;
                }
            }
            return counts.toArray();
        } finally {
            clearBatch();
        }
    }

    public void close() throws SQLException {
        try {
            super.close();
        } finally {
            command.releaseResources();
        }
    }

    public void clearParameters() throws SQLException {
        params = new Object[0];
    }

    /** Sets parameter index (from 1) to value; the list grows to the highest index set. */
    private void setParam(int index, Object value) throws SQLException {
        checkOpen();
        if (index < 1) {
            throw SQLState.SQLException("Invalid parameter index: " + index, 217346);
        }
        if (index > params.length) {
            Object[] grown = new Object[index];
            System.arraycopy(params, 0, grown, 0, params.length);
            params = grown;
        }
        params[index - 1] = value;
    }

    private static byte[] readBytes(InputStream in, long length) throws SQLException {
        try {
            return length < 0 ? in.readAllBytes() : in.readNBytes((int) length);
        } catch (IOException e) {
            throw SQLState.SQLException(e.toString(), 393216);
        }
    }

    private static String readChars(Reader in, long length) throws SQLException {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[4096];
        try {
            for (int n; (length < 0 || text.length() < length)
                    && (n = in.read(buffer, 0, length < 0 ? buffer.length
                            : (int) Math.min(buffer.length, length - text.length()))) > 0;) {
                text.append(buffer, 0, n);
            }
        } catch (IOException e) {
            throw SQLState.SQLException(e.toString(), 393216);
        }
        return text.toString();
    }

    public void setNull(int i, int sqlType) throws SQLException { setParam(i, null); }
    public void setNull(int i, int sqlType, String typeName) throws SQLException { setParam(i, null); }
    public void setBoolean(int i, boolean x) throws SQLException { setParam(i, Boolean.valueOf(x)); }
    public void setByte(int i, byte x) throws SQLException { setParam(i, Byte.valueOf(x)); }
    public void setShort(int i, short x) throws SQLException { setParam(i, Short.valueOf(x)); }
    public void setInt(int i, int x) throws SQLException { setParam(i, Integer.valueOf(x)); }
    public void setLong(int i, long x) throws SQLException { setParam(i, Long.valueOf(x)); }
    public void setFloat(int i, float x) throws SQLException { setParam(i, Float.valueOf(x)); }
    public void setDouble(int i, double x) throws SQLException { setParam(i, Double.valueOf(x)); }
    public void setBigDecimal(int i, BigDecimal x) throws SQLException { setParam(i, x); }
    public void setString(int i, String x) throws SQLException { setParam(i, x); }
    public void setNString(int i, String x) throws SQLException { setParam(i, x); }
    public void setBytes(int i, byte[] x) throws SQLException { setParam(i, x); }
    public void setDate(int i, Date x) throws SQLException { setParam(i, x); }
    public void setTime(int i, Time x) throws SQLException { setParam(i, x); }
    public void setTimestamp(int i, Timestamp x) throws SQLException { setParam(i, x); }
    public void setDate(int i, Date x, Calendar cal) throws SQLException { setParam(i, x); }
    public void setTime(int i, Time x, Calendar cal) throws SQLException { setParam(i, x); }
    public void setTimestamp(int i, Timestamp x, Calendar cal) throws SQLException { setParam(i, x); }
    public void setObject(int i, Object x) throws SQLException { setParam(i, x); }
    public void setObject(int i, Object x, int sqlType) throws SQLException { setParam(i, x); }
    public void setObject(int i, Object x, int sqlType, int scale) throws SQLException { setParam(i, x); }
    public void setRef(int i, Ref x) throws SQLException { setParam(i, x); }
    public void setArray(int i, Array x) throws SQLException { setParam(i, x); }
    public void setURL(int i, URL x) throws SQLException { setParam(i, x == null ? null : x.toString()); }
    public void setRowId(int i, RowId x) throws SQLException { setParam(i, x == null ? null : x.getBytes()); }
    public void setSQLXML(int i, SQLXML x) throws SQLException { setParam(i, x == null ? null : x.getString()); }
    public void setBlob(int i, Blob x) throws SQLException { setParam(i, x == null ? null : x.getBytes(1, (int) x.length())); }
    public void setClob(int i, Clob x) throws SQLException { setParam(i, x == null ? null : x.getSubString(1, (int) x.length())); }
    public void setNClob(int i, NClob x) throws SQLException { setClob(i, x); }
    public void setAsciiStream(int i, InputStream x, int length) throws SQLException { setAsciiStream(i, x, (long) length); }
    public void setAsciiStream(int i, InputStream x, long length) throws SQLException {
        setParam(i, x == null ? null : new String(readBytes(x, length), java.nio.charset.StandardCharsets.US_ASCII));
    }
    public void setAsciiStream(int i, InputStream x) throws SQLException { setAsciiStream(i, x, -1L); }
    @Deprecated
    public void setUnicodeStream(int i, InputStream x, int length) throws SQLException {
        setParam(i, x == null ? null : new String(readBytes(x, length), java.nio.charset.StandardCharsets.UTF_8));
    }
    public void setBinaryStream(int i, InputStream x, int length) throws SQLException { setBinaryStream(i, x, (long) length); }
    public void setBinaryStream(int i, InputStream x, long length) throws SQLException { setParam(i, x == null ? null : readBytes(x, length)); }
    public void setBinaryStream(int i, InputStream x) throws SQLException { setBinaryStream(i, x, -1L); }
    public void setBlob(int i, InputStream x, long length) throws SQLException { setBinaryStream(i, x, length); }
    public void setBlob(int i, InputStream x) throws SQLException { setBinaryStream(i, x, -1L); }
    public void setCharacterStream(int i, Reader x, int length) throws SQLException { setCharacterStream(i, x, (long) length); }
    public void setCharacterStream(int i, Reader x, long length) throws SQLException { setParam(i, x == null ? null : readChars(x, length)); }
    public void setCharacterStream(int i, Reader x) throws SQLException { setCharacterStream(i, x, -1L); }
    public void setNCharacterStream(int i, Reader x, long length) throws SQLException { setCharacterStream(i, x, length); }
    public void setNCharacterStream(int i, Reader x) throws SQLException { setCharacterStream(i, x, -1L); }
    public void setClob(int i, Reader x, long length) throws SQLException { setCharacterStream(i, x, length); }
    public void setClob(int i, Reader x) throws SQLException { setCharacterStream(i, x, -1L); }
    public void setNClob(int i, Reader x, long length) throws SQLException { setCharacterStream(i, x, length); }
    public void setNClob(int i, Reader x) throws SQLException { setCharacterStream(i, x, -1L); }

    /** Not known before the statement runs. */
    public ResultSetMetaData getMetaData() throws SQLException {
        checkOpen();
        return null;
    }

    public ParameterMetaData getParameterMetaData() throws SQLException {
        checkOpen();
        throw SQLState.SQLException("PreparedStatement.getParameterMetaData isn't supported now", 40960);
    }
}
