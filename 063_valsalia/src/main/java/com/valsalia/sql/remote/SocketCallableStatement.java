package com.valsalia.sql.remote;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * The callable statement of the socket remote driver, which RemoteProtocol.prepareCall gives. Its
 * IN parameters and executions are those of ClientPreparedStatement. The socket protocol carries no OUT parameters
 * and no parameters by name (the server's statement calls are SQL text and positional
 * parameters), so those members report that they aren't supported.
 */
public class SocketCallableStatement extends ClientPreparedStatement implements CallableStatement {
    public SocketCallableStatement(RemoteProtocol connector, RemoteSocketConnection handle, int resultSetType, int resultSetConcurrency, int resultSetHoldability, int paramCount) throws SQLException {
        super(connector, handle, resultSetType, resultSetConcurrency, resultSetHoldability, paramCount);
    }

    private static SQLException outParameters() {
        return new SQLFeatureNotSupportedException("The remote socket protocol carries neither OUT parameters nor parameters by name.");
    }

    public Array getArray(String p0) throws SQLException {
        throw outParameters();
    }

    public Array getArray(int p0) throws SQLException {
        throw outParameters();
    }

    public BigDecimal getBigDecimal(String p0) throws SQLException {
        throw outParameters();
    }

    public BigDecimal getBigDecimal(int p0, int p1) throws SQLException {
        throw outParameters();
    }

    public BigDecimal getBigDecimal(int p0) throws SQLException {
        throw outParameters();
    }

    public Blob getBlob(String p0) throws SQLException {
        throw outParameters();
    }

    public Blob getBlob(int p0) throws SQLException {
        throw outParameters();
    }

    public boolean getBoolean(String p0) throws SQLException {
        throw outParameters();
    }

    public boolean getBoolean(int p0) throws SQLException {
        throw outParameters();
    }

    public byte getByte(String p0) throws SQLException {
        throw outParameters();
    }

    public byte getByte(int p0) throws SQLException {
        throw outParameters();
    }

    public byte[] getBytes(String p0) throws SQLException {
        throw outParameters();
    }

    public byte[] getBytes(int p0) throws SQLException {
        throw outParameters();
    }

    public Reader getCharacterStream(String p0) throws SQLException {
        throw outParameters();
    }

    public Reader getCharacterStream(int p0) throws SQLException {
        throw outParameters();
    }

    public Clob getClob(String p0) throws SQLException {
        throw outParameters();
    }

    public Clob getClob(int p0) throws SQLException {
        throw outParameters();
    }

    public Date getDate(String p0, Calendar p1) throws SQLException {
        throw outParameters();
    }

    public Date getDate(String p0) throws SQLException {
        throw outParameters();
    }

    public Date getDate(int p0, Calendar p1) throws SQLException {
        throw outParameters();
    }

    public Date getDate(int p0) throws SQLException {
        throw outParameters();
    }

    public double getDouble(String p0) throws SQLException {
        throw outParameters();
    }

    public double getDouble(int p0) throws SQLException {
        throw outParameters();
    }

    public float getFloat(String p0) throws SQLException {
        throw outParameters();
    }

    public float getFloat(int p0) throws SQLException {
        throw outParameters();
    }

    public int getInt(String p0) throws SQLException {
        throw outParameters();
    }

    public int getInt(int p0) throws SQLException {
        throw outParameters();
    }

    public long getLong(String p0) throws SQLException {
        throw outParameters();
    }

    public long getLong(int p0) throws SQLException {
        throw outParameters();
    }

    public Reader getNCharacterStream(String p0) throws SQLException {
        throw outParameters();
    }

    public Reader getNCharacterStream(int p0) throws SQLException {
        throw outParameters();
    }

    public NClob getNClob(String p0) throws SQLException {
        throw outParameters();
    }

    public NClob getNClob(int p0) throws SQLException {
        throw outParameters();
    }

    public String getNString(String p0) throws SQLException {
        throw outParameters();
    }

    public String getNString(int p0) throws SQLException {
        throw outParameters();
    }

    public <T> T getObject(String p0, Class<T> p1) throws SQLException {
        throw outParameters();
    }

    public Object getObject(String p0, Map<String, Class<?>> p1) throws SQLException {
        throw outParameters();
    }

    public Object getObject(String p0) throws SQLException {
        throw outParameters();
    }

    public <T> T getObject(int p0, Class<T> p1) throws SQLException {
        throw outParameters();
    }

    public Object getObject(int p0, Map<String, Class<?>> p1) throws SQLException {
        throw outParameters();
    }

    public Object getObject(int p0) throws SQLException {
        throw outParameters();
    }

    public Ref getRef(String p0) throws SQLException {
        throw outParameters();
    }

    public Ref getRef(int p0) throws SQLException {
        throw outParameters();
    }

    public RowId getRowId(String p0) throws SQLException {
        throw outParameters();
    }

    public RowId getRowId(int p0) throws SQLException {
        throw outParameters();
    }

    public SQLXML getSQLXML(String p0) throws SQLException {
        throw outParameters();
    }

    public SQLXML getSQLXML(int p0) throws SQLException {
        throw outParameters();
    }

    public short getShort(String p0) throws SQLException {
        throw outParameters();
    }

    public short getShort(int p0) throws SQLException {
        throw outParameters();
    }

    public String getString(String p0) throws SQLException {
        throw outParameters();
    }

    public String getString(int p0) throws SQLException {
        throw outParameters();
    }

    public Time getTime(String p0, Calendar p1) throws SQLException {
        throw outParameters();
    }

    public Time getTime(String p0) throws SQLException {
        throw outParameters();
    }

    public Time getTime(int p0, Calendar p1) throws SQLException {
        throw outParameters();
    }

    public Time getTime(int p0) throws SQLException {
        throw outParameters();
    }

    public Timestamp getTimestamp(String p0, Calendar p1) throws SQLException {
        throw outParameters();
    }

    public Timestamp getTimestamp(String p0) throws SQLException {
        throw outParameters();
    }

    public Timestamp getTimestamp(int p0, Calendar p1) throws SQLException {
        throw outParameters();
    }

    public Timestamp getTimestamp(int p0) throws SQLException {
        throw outParameters();
    }

    public URL getURL(String p0) throws SQLException {
        throw outParameters();
    }

    public URL getURL(int p0) throws SQLException {
        throw outParameters();
    }

    public void registerOutParameter(String p0, int p1, String p2) throws SQLException {
        throw outParameters();
    }

    public void registerOutParameter(String p0, int p1, int p2) throws SQLException {
        throw outParameters();
    }

    public void registerOutParameter(String p0, int p1) throws SQLException {
        throw outParameters();
    }

    public void registerOutParameter(int p0, int p1, String p2) throws SQLException {
        throw outParameters();
    }

    public void registerOutParameter(int p0, int p1, int p2) throws SQLException {
        throw outParameters();
    }

    public void registerOutParameter(int p0, int p1) throws SQLException {
        throw outParameters();
    }

    public void setAsciiStream(String p0, InputStream p1, int p2) throws SQLException {
        throw outParameters();
    }

    public void setAsciiStream(String p0, InputStream p1, long p2) throws SQLException {
        throw outParameters();
    }

    public void setAsciiStream(String p0, InputStream p1) throws SQLException {
        throw outParameters();
    }

    public void setBigDecimal(String p0, BigDecimal p1) throws SQLException {
        throw outParameters();
    }

    public void setBinaryStream(String p0, InputStream p1, int p2) throws SQLException {
        throw outParameters();
    }

    public void setBinaryStream(String p0, InputStream p1, long p2) throws SQLException {
        throw outParameters();
    }

    public void setBinaryStream(String p0, InputStream p1) throws SQLException {
        throw outParameters();
    }

    public void setBlob(String p0, InputStream p1, long p2) throws SQLException {
        throw outParameters();
    }

    public void setBlob(String p0, InputStream p1) throws SQLException {
        throw outParameters();
    }

    public void setBlob(String p0, Blob p1) throws SQLException {
        throw outParameters();
    }

    public void setBoolean(String p0, boolean p1) throws SQLException {
        throw outParameters();
    }

    public void setByte(String p0, byte p1) throws SQLException {
        throw outParameters();
    }

    public void setBytes(String p0, byte[] p1) throws SQLException {
        throw outParameters();
    }

    public void setCharacterStream(String p0, Reader p1, int p2) throws SQLException {
        throw outParameters();
    }

    public void setCharacterStream(String p0, Reader p1, long p2) throws SQLException {
        throw outParameters();
    }

    public void setCharacterStream(String p0, Reader p1) throws SQLException {
        throw outParameters();
    }

    public void setClob(String p0, Reader p1, long p2) throws SQLException {
        throw outParameters();
    }

    public void setClob(String p0, Reader p1) throws SQLException {
        throw outParameters();
    }

    public void setClob(String p0, Clob p1) throws SQLException {
        throw outParameters();
    }

    public void setDate(String p0, Date p1, Calendar p2) throws SQLException {
        throw outParameters();
    }

    public void setDate(String p0, Date p1) throws SQLException {
        throw outParameters();
    }

    public void setDouble(String p0, double p1) throws SQLException {
        throw outParameters();
    }

    public void setFloat(String p0, float p1) throws SQLException {
        throw outParameters();
    }

    public void setInt(String p0, int p1) throws SQLException {
        throw outParameters();
    }

    public void setLong(String p0, long p1) throws SQLException {
        throw outParameters();
    }

    public void setNCharacterStream(String p0, Reader p1, long p2) throws SQLException {
        throw outParameters();
    }

    public void setNCharacterStream(String p0, Reader p1) throws SQLException {
        throw outParameters();
    }

    public void setNClob(String p0, Reader p1, long p2) throws SQLException {
        throw outParameters();
    }

    public void setNClob(String p0, Reader p1) throws SQLException {
        throw outParameters();
    }

    public void setNClob(String p0, NClob p1) throws SQLException {
        throw outParameters();
    }

    public void setNString(String p0, String p1) throws SQLException {
        throw outParameters();
    }

    public void setNull(String p0, int p1, String p2) throws SQLException {
        throw outParameters();
    }

    public void setNull(String p0, int p1) throws SQLException {
        throw outParameters();
    }

    public void setObject(String p0, Object p1, int p2, int p3) throws SQLException {
        throw outParameters();
    }

    public void setObject(String p0, Object p1, int p2) throws SQLException {
        throw outParameters();
    }

    public void setObject(String p0, Object p1) throws SQLException {
        throw outParameters();
    }

    public void setRowId(String p0, RowId p1) throws SQLException {
        throw outParameters();
    }

    public void setSQLXML(String p0, SQLXML p1) throws SQLException {
        throw outParameters();
    }

    public void setShort(String p0, short p1) throws SQLException {
        throw outParameters();
    }

    public void setString(String p0, String p1) throws SQLException {
        throw outParameters();
    }

    public void setTime(String p0, Time p1, Calendar p2) throws SQLException {
        throw outParameters();
    }

    public void setTime(String p0, Time p1) throws SQLException {
        throw outParameters();
    }

    public void setTimestamp(String p0, Timestamp p1, Calendar p2) throws SQLException {
        throw outParameters();
    }

    public void setTimestamp(String p0, Timestamp p1) throws SQLException {
        throw outParameters();
    }

    public void setURL(String p0, URL p1) throws SQLException {
        throw outParameters();
    }

    public boolean wasNull() throws SQLException {
        throw outParameters();
    }
}
