package com.valsalia.sql;

import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlException;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;

/**
 * A JDBC callable statement: a call of a stored procedure (a stored query), its OUT parameters
 * read from the row the call leaves.
 */
public class JdbcCallableStatement extends JdbcPreparedStatement implements java.sql.CallableStatement {
    private int[] outTypes = new int[0];
    /** The row of OUT values the last call left, positioned on it. */
    private com.valsalia.sql.common.ListResultSet outRow;

    JdbcCallableStatement(AbstractConnection connection, String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException {
        super(connection, sql, resultSetType, resultSetConcurrency, resultSetHoldability, null);
    }

    /** Runs a procedure call: running stored queries needs the statement engine, which is not in this release. */
    Object executeProcedure(ProcedureCall call, int fetchDirection) throws SQLException {
        throw new SQLFeatureNotSupportedException("Stored procedures are not supported in this release");
    }

    private void registerOut(int index, int sqlType) throws SQLException {
        if (index < 1) {
            throw SqlException.create("Invalid parameter index " + index, 0x7001);
        }
        if (outTypes.length < index) {
            outTypes = java.util.Arrays.copyOf(outTypes, index);
        }
        outTypes[index - 1] = sqlType;
    }

    private com.valsalia.sql.common.ListResultSet outValues() throws SQLException {
        if (outRow == null) {
            throw SqlException.create("No OUT parameter values: the statement has not been run", 0x7001);
        }
        return outRow;
    }

    private int findParameter(String name) throws SQLException {
        throw SqlException.create("Unknown parameter name: " + name, 0x7001);
    }

    public boolean getBoolean(int p0) throws SQLException {
        return outValues().getBoolean(p0);
    }
    public boolean getBoolean(String p0) throws SQLException {
        return getBoolean(findParameter(p0));
    }
    public boolean wasNull() throws SQLException {
        return outValues().wasNull();
    }
    public byte getByte(int p0) throws SQLException {
        return outValues().getByte(p0);
    }
    public byte getByte(String p0) throws SQLException {
        return getByte(findParameter(p0));
    }
    public byte[] getBytes(int p0) throws SQLException {
        return outValues().getBytes(p0);
    }
    public byte[] getBytes(String p0) throws SQLException {
        return getBytes(findParameter(p0));
    }
    public double getDouble(int p0) throws SQLException {
        return outValues().getDouble(p0);
    }
    public double getDouble(String p0) throws SQLException {
        return getDouble(findParameter(p0));
    }
    public float getFloat(int p0) throws SQLException {
        return outValues().getFloat(p0);
    }
    public float getFloat(String p0) throws SQLException {
        return getFloat(findParameter(p0));
    }
    public int getInt(int p0) throws SQLException {
        return outValues().getInt(p0);
    }
    public int getInt(String p0) throws SQLException {
        return getInt(findParameter(p0));
    }
    public java.io.Reader getCharacterStream(int p0) throws SQLException {
        return outValues().getCharacterStream(p0);
    }
    public java.io.Reader getCharacterStream(String p0) throws SQLException {
        return getCharacterStream(findParameter(p0));
    }
    public java.io.Reader getNCharacterStream(int p0) throws SQLException {
        return outValues().getNCharacterStream(p0);
    }
    public java.io.Reader getNCharacterStream(String p0) throws SQLException {
        return getNCharacterStream(findParameter(p0));
    }
    public Object getObject(int p0) throws SQLException {
        return outValues().getObject(p0);
    }
    public <T> T getObject(int p0, Class<T> p1) throws SQLException {
        return outValues().getObject(p0, p1);
    }
    public Object getObject(int p0, java.util.Map<String, Class<?>> p1) throws SQLException {
        return outValues().getObject(p0, p1);
    }
    public Object getObject(String p0) throws SQLException {
        return getObject(findParameter(p0));
    }
    public <T> T getObject(String p0, Class<T> p1) throws SQLException {
        return getObject(findParameter(p0), p1);
    }
    public Object getObject(String p0, java.util.Map<String, Class<?>> p1) throws SQLException {
        return getObject(findParameter(p0), p1);
    }
    public String getNString(int p0) throws SQLException {
        return outValues().getNString(p0);
    }
    public String getNString(String p0) throws SQLException {
        return getNString(findParameter(p0));
    }
    public String getString(int p0) throws SQLException {
        return outValues().getString(p0);
    }
    public String getString(String p0) throws SQLException {
        return getString(findParameter(p0));
    }
    public java.math.BigDecimal getBigDecimal(int p0) throws SQLException {
        return outValues().getBigDecimal(p0);
    }
    public java.math.BigDecimal getBigDecimal(int p0, int p1) throws SQLException {
        return outValues().getBigDecimal(p0, p1);
    }
    public java.math.BigDecimal getBigDecimal(String p0) throws SQLException {
        return getBigDecimal(findParameter(p0));
    }
    public java.net.URL getURL(int p0) throws SQLException {
        return outValues().getURL(p0);
    }
    public java.net.URL getURL(String p0) throws SQLException {
        return getURL(findParameter(p0));
    }
    public java.sql.Array getArray(int p0) throws SQLException {
        return outValues().getArray(p0);
    }
    public java.sql.Array getArray(String p0) throws SQLException {
        return getArray(findParameter(p0));
    }
    public java.sql.Blob getBlob(int p0) throws SQLException {
        return outValues().getBlob(p0);
    }
    public java.sql.Blob getBlob(String p0) throws SQLException {
        return getBlob(findParameter(p0));
    }
    public java.sql.Clob getClob(int p0) throws SQLException {
        return outValues().getClob(p0);
    }
    public java.sql.Clob getClob(String p0) throws SQLException {
        return getClob(findParameter(p0));
    }
    public java.sql.Date getDate(int p0) throws SQLException {
        return outValues().getDate(p0);
    }
    public java.sql.Date getDate(int p0, java.util.Calendar p1) throws SQLException {
        return outValues().getDate(p0, p1);
    }
    public java.sql.Date getDate(String p0) throws SQLException {
        return getDate(findParameter(p0));
    }
    public java.sql.Date getDate(String p0, java.util.Calendar p1) throws SQLException {
        return getDate(findParameter(p0), p1);
    }
    public java.sql.NClob getNClob(int p0) throws SQLException {
        return outValues().getNClob(p0);
    }
    public java.sql.NClob getNClob(String p0) throws SQLException {
        return getNClob(findParameter(p0));
    }
    public java.sql.Ref getRef(int p0) throws SQLException {
        return outValues().getRef(p0);
    }
    public java.sql.Ref getRef(String p0) throws SQLException {
        return getRef(findParameter(p0));
    }
    public java.sql.RowId getRowId(int p0) throws SQLException {
        return outValues().getRowId(p0);
    }
    public java.sql.RowId getRowId(String p0) throws SQLException {
        return getRowId(findParameter(p0));
    }
    public java.sql.SQLXML getSQLXML(int p0) throws SQLException {
        return outValues().getSQLXML(p0);
    }
    public java.sql.SQLXML getSQLXML(String p0) throws SQLException {
        return getSQLXML(findParameter(p0));
    }
    public java.sql.Time getTime(int p0) throws SQLException {
        return outValues().getTime(p0);
    }
    public java.sql.Time getTime(int p0, java.util.Calendar p1) throws SQLException {
        return outValues().getTime(p0, p1);
    }
    public java.sql.Time getTime(String p0) throws SQLException {
        return getTime(findParameter(p0));
    }
    public java.sql.Time getTime(String p0, java.util.Calendar p1) throws SQLException {
        return getTime(findParameter(p0), p1);
    }
    public java.sql.Timestamp getTimestamp(int p0) throws SQLException {
        return outValues().getTimestamp(p0);
    }
    public java.sql.Timestamp getTimestamp(int p0, java.util.Calendar p1) throws SQLException {
        return outValues().getTimestamp(p0, p1);
    }
    public java.sql.Timestamp getTimestamp(String p0) throws SQLException {
        return getTimestamp(findParameter(p0));
    }
    public java.sql.Timestamp getTimestamp(String p0, java.util.Calendar p1) throws SQLException {
        return getTimestamp(findParameter(p0), p1);
    }
    public long getLong(int p0) throws SQLException {
        return outValues().getLong(p0);
    }
    public long getLong(String p0) throws SQLException {
        return getLong(findParameter(p0));
    }
    public short getShort(int p0) throws SQLException {
        return outValues().getShort(p0);
    }
    public short getShort(String p0) throws SQLException {
        return getShort(findParameter(p0));
    }
    public void registerOutParameter(int p0, int p1) throws SQLException {
        registerOut(p0, p1);
    }
    public void registerOutParameter(int p0, int p1, int p2) throws SQLException {
        registerOut(p0, p1);
    }
    public void registerOutParameter(int p0, int p1, String p2) throws SQLException {
        registerOut(p0, p1);
    }
    public void registerOutParameter(String p0, int p1) throws SQLException {
        registerOutParameter(findParameter(p0), p1);
    }
    public void registerOutParameter(String p0, int p1, int p2) throws SQLException {
        registerOutParameter(findParameter(p0), p1, p2);
    }
    public void registerOutParameter(String p0, int p1, String p2) throws SQLException {
        registerOutParameter(findParameter(p0), p1, p2);
    }
    public void setAsciiStream(String p0, java.io.InputStream p1) throws SQLException {
        setAsciiStream(findParameter(p0), p1);
    }
    public void setAsciiStream(String p0, java.io.InputStream p1, int p2) throws SQLException {
        setAsciiStream(findParameter(p0), p1, p2);
    }
    public void setAsciiStream(String p0, java.io.InputStream p1, long p2) throws SQLException {
        setAsciiStream(findParameter(p0), p1, p2);
    }
    public void setBigDecimal(String p0, java.math.BigDecimal p1) throws SQLException {
        setBigDecimal(findParameter(p0), p1);
    }
    public void setBinaryStream(String p0, java.io.InputStream p1) throws SQLException {
        setBinaryStream(findParameter(p0), p1);
    }
    public void setBinaryStream(String p0, java.io.InputStream p1, int p2) throws SQLException {
        setBinaryStream(findParameter(p0), p1, p2);
    }
    public void setBinaryStream(String p0, java.io.InputStream p1, long p2) throws SQLException {
        setBinaryStream(findParameter(p0), p1, p2);
    }
    public void setBlob(String p0, java.io.InputStream p1) throws SQLException {
        setBlob(findParameter(p0), p1);
    }
    public void setBlob(String p0, java.io.InputStream p1, long p2) throws SQLException {
        setBlob(findParameter(p0), p1, p2);
    }
    public void setBlob(String p0, java.sql.Blob p1) throws SQLException {
        setBlob(findParameter(p0), p1);
    }
    public void setBoolean(String p0, boolean p1) throws SQLException {
        setBoolean(findParameter(p0), p1);
    }
    public void setByte(String p0, byte p1) throws SQLException {
        setByte(findParameter(p0), p1);
    }
    public void setBytes(String p0, byte[] p1) throws SQLException {
        setBytes(findParameter(p0), p1);
    }
    public void setCharacterStream(String p0, java.io.Reader p1) throws SQLException {
        setCharacterStream(findParameter(p0), p1);
    }
    public void setCharacterStream(String p0, java.io.Reader p1, int p2) throws SQLException {
        setCharacterStream(findParameter(p0), p1, p2);
    }
    public void setCharacterStream(String p0, java.io.Reader p1, long p2) throws SQLException {
        setCharacterStream(findParameter(p0), p1, p2);
    }
    public void setClob(String p0, java.io.Reader p1) throws SQLException {
        setClob(findParameter(p0), p1);
    }
    public void setClob(String p0, java.io.Reader p1, long p2) throws SQLException {
        setClob(findParameter(p0), p1, p2);
    }
    public void setClob(String p0, java.sql.Clob p1) throws SQLException {
        setClob(findParameter(p0), p1);
    }
    public void setDate(String p0, java.sql.Date p1) throws SQLException {
        setDate(findParameter(p0), p1);
    }
    public void setDate(String p0, java.sql.Date p1, java.util.Calendar p2) throws SQLException {
        setDate(findParameter(p0), p1, p2);
    }
    public void setDouble(String p0, double p1) throws SQLException {
        setDouble(findParameter(p0), p1);
    }
    public void setFloat(String p0, float p1) throws SQLException {
        setFloat(findParameter(p0), p1);
    }
    public void setInt(String p0, int p1) throws SQLException {
        setInt(findParameter(p0), p1);
    }
    public void setLong(String p0, long p1) throws SQLException {
        setLong(findParameter(p0), p1);
    }
    public void setNCharacterStream(String p0, java.io.Reader p1) throws SQLException {
        setNCharacterStream(findParameter(p0), p1);
    }
    public void setNCharacterStream(String p0, java.io.Reader p1, long p2) throws SQLException {
        setNCharacterStream(findParameter(p0), p1, p2);
    }
    public void setNClob(String p0, java.io.Reader p1) throws SQLException {
        setNClob(findParameter(p0), p1);
    }
    public void setNClob(String p0, java.io.Reader p1, long p2) throws SQLException {
        setNClob(findParameter(p0), p1, p2);
    }
    public void setNClob(String p0, java.sql.NClob p1) throws SQLException {
        setNClob(findParameter(p0), p1);
    }
    public void setNString(String p0, String p1) throws SQLException {
        setNString(findParameter(p0), p1);
    }
    public void setNull(String p0, int p1) throws SQLException {
        setNull(findParameter(p0), p1);
    }
    public void setNull(String p0, int p1, String p2) throws SQLException {
        setNull(findParameter(p0), p1, p2);
    }
    public void setObject(String p0, Object p1) throws SQLException {
        setObject(findParameter(p0), p1);
    }
    public void setObject(String p0, Object p1, int p2) throws SQLException {
        setObject(findParameter(p0), p1, p2);
    }
    public void setObject(String p0, Object p1, int p2, int p3) throws SQLException {
        setObject(findParameter(p0), p1, p2, p3);
    }
    public void setRowId(String p0, java.sql.RowId p1) throws SQLException {
        setRowId(findParameter(p0), p1);
    }
    public void setSQLXML(String p0, java.sql.SQLXML p1) throws SQLException {
        setSQLXML(findParameter(p0), p1);
    }
    public void setShort(String p0, short p1) throws SQLException {
        setShort(findParameter(p0), p1);
    }
    public void setString(String p0, String p1) throws SQLException {
        setString(findParameter(p0), p1);
    }
    public void setTime(String p0, java.sql.Time p1) throws SQLException {
        setTime(findParameter(p0), p1);
    }
    public void setTime(String p0, java.sql.Time p1, java.util.Calendar p2) throws SQLException {
        setTime(findParameter(p0), p1, p2);
    }
    public void setTimestamp(String p0, java.sql.Timestamp p1) throws SQLException {
        setTimestamp(findParameter(p0), p1);
    }
    public void setTimestamp(String p0, java.sql.Timestamp p1, java.util.Calendar p2) throws SQLException {
        setTimestamp(findParameter(p0), p1, p2);
    }
    public void setURL(String p0, java.net.URL p1) throws SQLException {
        setURL(findParameter(p0), p1);
    }
}
