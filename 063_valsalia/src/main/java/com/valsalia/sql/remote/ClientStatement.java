package com.valsalia.sql.remote;

import com.valsalia.global.SQLState;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.rmi.RemoteException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * The statement of the RMI remote driver (missing from the first commit; written from
 * ClientCallableStatement, its subclass, and ClientConnection). Plain calls go to the server's
 * statement `sql`; for a prepared or callable statement the parameters are kept here as the
 * server's setParameters reads them (per parameter: flag 2 when set, a type code and the value)
 * and sent with each execution.
 */
public class ClientStatement implements PreparedStatement {
    protected final ClientConnection connection;
    protected final RemoteStatement sql;
    private byte[] flags = new byte[0];
    private byte[] types = new byte[0];
    private Object[] values = new Object[0];
    private ResultSet current;
    private boolean closed, poolable, closeOnCompletion;

    public ClientStatement(ClientConnection connection, RemoteStatement sql) {
        this.connection = connection;
        this.sql = sql;
    }

    static SQLException remote(RemoteException e) {
        return SQLState.SQLException(null, e, 655616);
    }

    private RemotePreparedStatement prepared() throws SQLException {
        if (!(sql instanceof RemotePreparedStatement))
            throw SQLState.SQLException("Not a prepared statement.", 139299);
        return (RemotePreparedStatement) sql;
    }

    private ResultSet wrap(RemoteResultSet rs) {
        current = rs == null ? null : new ClientResultSet(this, rs);
        return current;
    }

    // ---- parameters, by the type codes RMIPreparedStatementServer.setParameters reads

    private void set(int index, int type, Object value) throws SQLException {
        if (index < 1)
            throw SQLState.SQLException("ParameterIndex is from 1, but you have used " + index, 139299);
        if (index > flags.length) {
            byte[] f = new byte[index], t = new byte[index];
            Object[] v = new Object[index];
            System.arraycopy(flags, 0, f, 0, flags.length);
            System.arraycopy(types, 0, t, 0, types.length);
            System.arraycopy(values, 0, v, 0, values.length);
            flags = f;
            types = t;
            values = v;
        }
        flags[index - 1] = 2;
        types[index - 1] = (byte) type;
        values[index - 1] = value;
    }

    private static byte[] readBytes(InputStream x, long length) throws SQLException {
        try {
            return length < 0 ? x.readAllBytes() : x.readNBytes((int) Math.min(length, Integer.MAX_VALUE));
        } catch (IOException e) {
            throw SQLState.SQLException(e.toString(), 393216);
        }
    }

    private static char[] readChars(Reader reader, long length) throws SQLException {
        try {
            java.io.CharArrayWriter out = new java.io.CharArrayWriter();
            char[] buf = new char[1024];
            long left = length < 0 ? Long.MAX_VALUE : length;
            int n;
            while (left > 0 && (n = reader.read(buf, 0, (int) Math.min(buf.length, left))) != -1) {
                out.write(buf, 0, n);
                left -= n;
            }
            return out.toCharArray();
        } catch (IOException e) {
            throw SQLState.SQLException(e.toString(), 393216);
        }
    }

    public void setNull(int i, int sqlType) throws SQLException { set(i, 0, Integer.valueOf(sqlType)); }
    public void setBoolean(int i, boolean x) throws SQLException { set(i, 1, Boolean.valueOf(x)); }
    public void setByte(int i, byte x) throws SQLException { set(i, 2, Byte.valueOf(x)); }
    public void setShort(int i, short x) throws SQLException { set(i, 3, Short.valueOf(x)); }
    public void setInt(int i, int x) throws SQLException { set(i, 4, Integer.valueOf(x)); }
    public void setFloat(int i, float x) throws SQLException { set(i, 5, Float.valueOf(x)); }
    public void setLong(int i, long x) throws SQLException { set(i, 6, Long.valueOf(x)); }
    public void setDouble(int i, double x) throws SQLException { set(i, 7, Double.valueOf(x)); }
    public void setBigDecimal(int i, BigDecimal x) throws SQLException { set(i, 8, x); }
    public void setString(int i, String x) throws SQLException { set(i, 9, x); }
    public void setBytes(int i, byte[] x) throws SQLException { set(i, 10, x); }
    public void setDate(int i, Date x) throws SQLException { set(i, 11, x); }
    public void setTime(int i, Time x) throws SQLException { set(i, 12, x); }
    public void setAsciiStream(int i, InputStream x, int length) throws SQLException { setAsciiStream(i, x, (long) length); }
    public void setAsciiStream(int i, InputStream x, long length) throws SQLException { set(i, 13, readBytes(x, length)); }
    public void setAsciiStream(int i, InputStream x) throws SQLException { setAsciiStream(i, x, -1L); }
    public void setTimestamp(int i, Timestamp x) throws SQLException { set(i, 14, x); }
    public void setBinaryStream(int i, InputStream x, int length) throws SQLException { setBinaryStream(i, x, (long) length); }
    public void setBinaryStream(int i, InputStream x, long length) throws SQLException { set(i, 15, readBytes(x, length)); }
    public void setBinaryStream(int i, InputStream x) throws SQLException { setBinaryStream(i, x, -1L); }
    /** Sent as its bytes, as the socket statement does. */
    public void setUnicodeStream(int i, InputStream x, int length) throws SQLException { setBinaryStream(i, x, length); }
    public void setObject(int i, Object x) throws SQLException { set(i, 16, x); }
    public void setObject(int i, Object x, int targetSqlType) throws SQLException { set(i, 17, new Object[]{x, Integer.valueOf(targetSqlType)}); }
    public void setObject(int i, Object x, int targetSqlType, int scale) throws SQLException {
        set(i, 18, new Object[]{x, Integer.valueOf(targetSqlType), Integer.valueOf(scale)});
    }
    public void setArray(int i, Array x) throws SQLException { set(i, 19, x); }
    public void setClob(int i, Clob x) throws SQLException { set(i, 20, x); }
    public void setBlob(int i, Blob x) throws SQLException { set(i, 21, x); }
    public void setRef(int i, Ref x) throws SQLException { set(i, 22, x); }
    public void setNull(int i, int sqlType, String typeName) throws SQLException { set(i, 23, new Object[]{Integer.valueOf(sqlType), typeName}); }
    public void setDate(int i, Date x, Calendar cal) throws SQLException { set(i, 24, new Object[]{x, cal}); }
    public void setTimestamp(int i, Timestamp x, Calendar cal) throws SQLException { set(i, 25, new Object[]{x, cal}); }
    public void setTime(int i, Time x, Calendar cal) throws SQLException { set(i, 26, new Object[]{x, cal}); }
    public void setCharacterStream(int i, Reader reader, int length) throws SQLException { setCharacterStream(i, reader, (long) length); }
    public void setCharacterStream(int i, Reader reader, long length) throws SQLException { set(i, 27, readChars(reader, length)); }
    public void setCharacterStream(int i, Reader reader) throws SQLException { setCharacterStream(i, reader, -1L); }
    public void setURL(int i, URL x) throws SQLException { set(i, 28, x); }
    public void setNString(int i, String x) throws SQLException { setString(i, x); }
    public void setNCharacterStream(int i, Reader x, long length) throws SQLException { setCharacterStream(i, x, length); }
    public void setNCharacterStream(int i, Reader x) throws SQLException { setCharacterStream(i, x); }
    public void setNClob(int i, NClob x) throws SQLException { setClob(i, x); }
    public void setClob(int i, Reader reader, long length) throws SQLException { setCharacterStream(i, reader, length); }
    public void setClob(int i, Reader reader) throws SQLException { setCharacterStream(i, reader); }
    public void setBlob(int i, InputStream x, long length) throws SQLException { setBinaryStream(i, x, length); }
    public void setBlob(int i, InputStream x) throws SQLException { setBinaryStream(i, x); }
    public void setNClob(int i, Reader reader, long length) throws SQLException { setCharacterStream(i, reader, length); }
    public void setNClob(int i, Reader reader) throws SQLException { setCharacterStream(i, reader); }
    public void setRowId(int i, RowId x) throws SQLException { setBytes(i, x == null ? null : x.getBytes()); }
    public void setSQLXML(int i, SQLXML x) throws SQLException { setString(i, x == null ? null : x.getString()); }

    public void clearParameters() throws SQLException {
        flags = new byte[0];
        types = new byte[0];
        values = new Object[0];
        try {
            prepared().clearParameters();
        } catch (RemoteException e) {
            throw remote(e);
        }
    }

    // ---- executions

    public ResultSet executeQuery() throws SQLException {
        try {
            return wrap(prepared().executeQuery(flags, types, values));
        } catch (RemoteException e) {
            throw remote(e);
        }
    }

    public int executeUpdate() throws SQLException {
        try {
            return prepared().executeUpdate(flags, types, values);
        } catch (RemoteException e) {
            throw remote(e);
        }
    }

    public boolean execute() throws SQLException {
        try {
            return prepared().execute(flags, types, values);
        } catch (RemoteException e) {
            throw remote(e);
        }
    }

    /** The server queues the parameters it was last given, so they are sent first. */
    public void addBatch() throws SQLException {
        try {
            prepared().setParameters(flags, types, values);
            prepared().addBatch();
        } catch (RemoteException e) {
            throw remote(e);
        }
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        try {
            return new ClientResultSetMetaData(prepared().getMetaData());
        } catch (RemoteException e) {
            throw remote(e);
        }
    }

    public ParameterMetaData getParameterMetaData() throws SQLException {
        try {
            return prepared().getParameterMetaData();
        } catch (RemoteException e) {
            throw remote(e);
        }
    }

    public ResultSet executeQuery(String q) throws SQLException {
        try {
            return wrap(sql.executeQuery(q));
        } catch (RemoteException e) {
            throw remote(e);
        }
    }

    public int executeUpdate(String q) throws SQLException {
        try {
            return sql.executeUpdate(q);
        } catch (RemoteException e) {
            throw remote(e);
        }
    }

    public boolean execute(String q) throws SQLException {
        try {
            return sql.execute(q);
        } catch (RemoteException e) {
            throw remote(e);
        }
    }

    public void close() throws SQLException {
        if (closed)
            return;
        closed = true;
        try {
            sql.close();
        } catch (RemoteException e) {
            throw remote(e);
        }
    }

    public boolean isClosed() throws SQLException {
        return closed;
    }

    public int getMaxFieldSize() throws SQLException {
        try { return sql.getMaxFieldSize(); } catch (RemoteException e) { throw remote(e); }
    }

    public void setMaxFieldSize(int max) throws SQLException {
        try { sql.setMaxFieldSize(max); } catch (RemoteException e) { throw remote(e); }
    }

    public int getMaxRows() throws SQLException {
        try { return sql.getMaxRows(); } catch (RemoteException e) { throw remote(e); }
    }

    public void setMaxRows(int max) throws SQLException {
        try { sql.setMaxRows(max); } catch (RemoteException e) { throw remote(e); }
    }

    public void setEscapeProcessing(boolean enable) throws SQLException {
        try { sql.setEscapeProcessing(enable); } catch (RemoteException e) { throw remote(e); }
    }

    public int getQueryTimeout() throws SQLException {
        try { return sql.getQueryTimeout(); } catch (RemoteException e) { throw remote(e); }
    }

    public void setQueryTimeout(int seconds) throws SQLException {
        try { sql.setQueryTimeout(seconds); } catch (RemoteException e) { throw remote(e); }
    }

    public void cancel() throws SQLException {
        try { sql.cancel(); } catch (RemoteException e) { throw remote(e); }
    }

    public SQLWarning getWarnings() throws SQLException {
        try { return sql.getWarnings(); } catch (RemoteException e) { throw remote(e); }
    }

    public void clearWarnings() throws SQLException {
        try { sql.clearWarnings(); } catch (RemoteException e) { throw remote(e); }
    }

    public void setCursorName(String name) throws SQLException {
        try { sql.setCursorName(name); } catch (RemoteException e) { throw remote(e); }
    }

    public ResultSet getResultSet() throws SQLException {
        try { return wrap(sql.getResultSet()); } catch (RemoteException e) { throw remote(e); }
    }

    public int getUpdateCount() throws SQLException {
        try { return sql.getUpdateCount(); } catch (RemoteException e) { throw remote(e); }
    }

    public boolean getMoreResults() throws SQLException {
        try { return sql.getMoreResults(); } catch (RemoteException e) { throw remote(e); }
    }

    public boolean getMoreResults(int current) throws SQLException {
        try { return sql.getMoreResults(current); } catch (RemoteException e) { throw remote(e); }
    }

    public void setFetchDirection(int direction) throws SQLException {
        try { sql.setFetchDirection(direction); } catch (RemoteException e) { throw remote(e); }
    }

    public int getFetchDirection() throws SQLException {
        try { return sql.getFetchDirection(); } catch (RemoteException e) { throw remote(e); }
    }

    public void setFetchSize(int rows) throws SQLException {
        try { sql.setFetchSize(rows); } catch (RemoteException e) { throw remote(e); }
    }

    public int getFetchSize() throws SQLException {
        try { return sql.getFetchSize(); } catch (RemoteException e) { throw remote(e); }
    }

    public int getResultSetConcurrency() throws SQLException {
        try { return sql.getResultSetConcurrency(); } catch (RemoteException e) { throw remote(e); }
    }

    public int getResultSetType() throws SQLException {
        try { return sql.getResultSetType(); } catch (RemoteException e) { throw remote(e); }
    }

    public int getResultSetHoldability() throws SQLException {
        try { return sql.getResultSetHoldability(); } catch (RemoteException e) { throw remote(e); }
    }

    public void addBatch(String q) throws SQLException {
        try { sql.addBatch(q); } catch (RemoteException e) { throw remote(e); }
    }

    public void clearBatch() throws SQLException {
        try { sql.clearBatch(); } catch (RemoteException e) { throw remote(e); }
    }

    public int[] executeBatch() throws SQLException {
        try { return sql.executeBatch(); } catch (RemoteException e) { throw remote(e); }
    }

    public Connection getConnection() throws SQLException {
        return connection;
    }

    public ResultSet getGeneratedKeys() throws SQLException {
        try { return wrap(sql.getGeneratedKeys()); } catch (RemoteException e) { throw remote(e); }
    }

    public int executeUpdate(String q, int autoGeneratedKeys) throws SQLException {
        try { return sql.executeUpdate(q, autoGeneratedKeys); } catch (RemoteException e) { throw remote(e); }
    }

    public int executeUpdate(String q, int[] columnIndexes) throws SQLException {
        try { return sql.executeUpdate(q, columnIndexes); } catch (RemoteException e) { throw remote(e); }
    }

    public int executeUpdate(String q, String[] columnNames) throws SQLException {
        try { return sql.executeUpdate(q, columnNames); } catch (RemoteException e) { throw remote(e); }
    }

    public boolean execute(String q, int autoGeneratedKeys) throws SQLException {
        try { return sql.execute(q, autoGeneratedKeys); } catch (RemoteException e) { throw remote(e); }
    }

    public boolean execute(String q, int[] columnIndexes) throws SQLException {
        try { return sql.execute(q, columnIndexes); } catch (RemoteException e) { throw remote(e); }
    }

    public boolean execute(String q, String[] columnNames) throws SQLException {
        try { return sql.execute(q, columnNames); } catch (RemoteException e) { throw remote(e); }
    }

    public void setPoolable(boolean poolable) throws SQLException {
        this.poolable = poolable;
    }

    public boolean isPoolable() throws SQLException {
        return poolable;
    }

    public void closeOnCompletion() throws SQLException {
        closeOnCompletion = true;
    }

    public boolean isCloseOnCompletion() throws SQLException {
        return closeOnCompletion;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this))
            return iface.cast(this);
        throw new SQLException("Not a wrapper for " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
