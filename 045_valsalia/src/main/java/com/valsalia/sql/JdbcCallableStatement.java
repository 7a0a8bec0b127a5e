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

    public boolean getBoolean(int parameterIndex) throws SQLException {
        return outValues().getBoolean(parameterIndex);
    }
    public boolean getBoolean(String parameterName) throws SQLException {
        return getBoolean(findParameter(parameterName));
    }
    public boolean wasNull() throws SQLException {
        return outValues().wasNull();
    }
    public byte getByte(int parameterIndex) throws SQLException {
        return outValues().getByte(parameterIndex);
    }
    public byte getByte(String parameterName) throws SQLException {
        return getByte(findParameter(parameterName));
    }
    public byte[] getBytes(int parameterIndex) throws SQLException {
        return outValues().getBytes(parameterIndex);
    }
    public byte[] getBytes(String parameterName) throws SQLException {
        return getBytes(findParameter(parameterName));
    }
    public double getDouble(int parameterIndex) throws SQLException {
        return outValues().getDouble(parameterIndex);
    }
    public double getDouble(String parameterName) throws SQLException {
        return getDouble(findParameter(parameterName));
    }
    public float getFloat(int parameterIndex) throws SQLException {
        return outValues().getFloat(parameterIndex);
    }
    public float getFloat(String parameterName) throws SQLException {
        return getFloat(findParameter(parameterName));
    }
    public int getInt(int parameterIndex) throws SQLException {
        return outValues().getInt(parameterIndex);
    }
    public int getInt(String parameterName) throws SQLException {
        return getInt(findParameter(parameterName));
    }
    public java.io.Reader getCharacterStream(int parameterIndex) throws SQLException {
        return outValues().getCharacterStream(parameterIndex);
    }
    public java.io.Reader getCharacterStream(String parameterName) throws SQLException {
        return getCharacterStream(findParameter(parameterName));
    }
    public java.io.Reader getNCharacterStream(int parameterIndex) throws SQLException {
        return outValues().getNCharacterStream(parameterIndex);
    }
    public java.io.Reader getNCharacterStream(String parameterName) throws SQLException {
        return getNCharacterStream(findParameter(parameterName));
    }
    public Object getObject(int parameterIndex) throws SQLException {
        return outValues().getObject(parameterIndex);
    }
    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
        return outValues().getObject(parameterIndex, type);
    }
    public Object getObject(int parameterIndex, java.util.Map<String, Class<?>> map) throws SQLException {
        return outValues().getObject(parameterIndex, map);
    }
    public Object getObject(String parameterName) throws SQLException {
        return getObject(findParameter(parameterName));
    }
    public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
        return getObject(findParameter(parameterName), type);
    }
    public Object getObject(String parameterName, java.util.Map<String, Class<?>> map) throws SQLException {
        return getObject(findParameter(parameterName), map);
    }
    public String getNString(int parameterIndex) throws SQLException {
        return outValues().getNString(parameterIndex);
    }
    public String getNString(String parameterName) throws SQLException {
        return getNString(findParameter(parameterName));
    }
    public String getString(int parameterIndex) throws SQLException {
        return outValues().getString(parameterIndex);
    }
    public String getString(String parameterName) throws SQLException {
        return getString(findParameter(parameterName));
    }
    public java.math.BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        return outValues().getBigDecimal(parameterIndex);
    }
    public java.math.BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
        return outValues().getBigDecimal(parameterIndex, scale);
    }
    public java.math.BigDecimal getBigDecimal(String parameterName) throws SQLException {
        return getBigDecimal(findParameter(parameterName));
    }
    public java.net.URL getURL(int parameterIndex) throws SQLException {
        return outValues().getURL(parameterIndex);
    }
    public java.net.URL getURL(String parameterName) throws SQLException {
        return getURL(findParameter(parameterName));
    }
    public java.sql.Array getArray(int parameterIndex) throws SQLException {
        return outValues().getArray(parameterIndex);
    }
    public java.sql.Array getArray(String parameterName) throws SQLException {
        return getArray(findParameter(parameterName));
    }
    public java.sql.Blob getBlob(int parameterIndex) throws SQLException {
        return outValues().getBlob(parameterIndex);
    }
    public java.sql.Blob getBlob(String parameterName) throws SQLException {
        return getBlob(findParameter(parameterName));
    }
    public java.sql.Clob getClob(int parameterIndex) throws SQLException {
        return outValues().getClob(parameterIndex);
    }
    public java.sql.Clob getClob(String parameterName) throws SQLException {
        return getClob(findParameter(parameterName));
    }
    public java.sql.Date getDate(int parameterIndex) throws SQLException {
        return outValues().getDate(parameterIndex);
    }
    public java.sql.Date getDate(int parameterIndex, java.util.Calendar cal) throws SQLException {
        return outValues().getDate(parameterIndex, cal);
    }
    public java.sql.Date getDate(String parameterName) throws SQLException {
        return getDate(findParameter(parameterName));
    }
    public java.sql.Date getDate(String parameterName, java.util.Calendar cal) throws SQLException {
        return getDate(findParameter(parameterName), cal);
    }
    public java.sql.NClob getNClob(int parameterIndex) throws SQLException {
        return outValues().getNClob(parameterIndex);
    }
    public java.sql.NClob getNClob(String parameterName) throws SQLException {
        return getNClob(findParameter(parameterName));
    }
    public java.sql.Ref getRef(int parameterIndex) throws SQLException {
        return outValues().getRef(parameterIndex);
    }
    public java.sql.Ref getRef(String parameterName) throws SQLException {
        return getRef(findParameter(parameterName));
    }
    public java.sql.RowId getRowId(int parameterIndex) throws SQLException {
        return outValues().getRowId(parameterIndex);
    }
    public java.sql.RowId getRowId(String parameterName) throws SQLException {
        return getRowId(findParameter(parameterName));
    }
    public java.sql.SQLXML getSQLXML(int parameterIndex) throws SQLException {
        return outValues().getSQLXML(parameterIndex);
    }
    public java.sql.SQLXML getSQLXML(String parameterName) throws SQLException {
        return getSQLXML(findParameter(parameterName));
    }
    public java.sql.Time getTime(int parameterIndex) throws SQLException {
        return outValues().getTime(parameterIndex);
    }
    public java.sql.Time getTime(int parameterIndex, java.util.Calendar cal) throws SQLException {
        return outValues().getTime(parameterIndex, cal);
    }
    public java.sql.Time getTime(String parameterName) throws SQLException {
        return getTime(findParameter(parameterName));
    }
    public java.sql.Time getTime(String parameterName, java.util.Calendar cal) throws SQLException {
        return getTime(findParameter(parameterName), cal);
    }
    public java.sql.Timestamp getTimestamp(int parameterIndex) throws SQLException {
        return outValues().getTimestamp(parameterIndex);
    }
    public java.sql.Timestamp getTimestamp(int parameterIndex, java.util.Calendar cal) throws SQLException {
        return outValues().getTimestamp(parameterIndex, cal);
    }
    public java.sql.Timestamp getTimestamp(String parameterName) throws SQLException {
        return getTimestamp(findParameter(parameterName));
    }
    public java.sql.Timestamp getTimestamp(String parameterName, java.util.Calendar cal) throws SQLException {
        return getTimestamp(findParameter(parameterName), cal);
    }
    public long getLong(int parameterIndex) throws SQLException {
        return outValues().getLong(parameterIndex);
    }
    public long getLong(String parameterName) throws SQLException {
        return getLong(findParameter(parameterName));
    }
    public short getShort(int parameterIndex) throws SQLException {
        return outValues().getShort(parameterIndex);
    }
    public short getShort(String parameterName) throws SQLException {
        return getShort(findParameter(parameterName));
    }
    public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
        registerOut(parameterIndex, sqlType);
    }
    public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
        registerOut(parameterIndex, sqlType);
    }
    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
        registerOut(parameterIndex, sqlType);
    }
    public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
        registerOutParameter(findParameter(parameterName), sqlType);
    }
    public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
        registerOutParameter(findParameter(parameterName), sqlType, scale);
    }
    public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
        registerOutParameter(findParameter(parameterName), sqlType, typeName);
    }
    public void setAsciiStream(String parameterName, java.io.InputStream x) throws SQLException {
        setAsciiStream(findParameter(parameterName), x);
    }
    public void setAsciiStream(String parameterName, java.io.InputStream x, int length) throws SQLException {
        setAsciiStream(findParameter(parameterName), x, length);
    }
    public void setAsciiStream(String parameterName, java.io.InputStream x, long length) throws SQLException {
        setAsciiStream(findParameter(parameterName), x, length);
    }
    public void setBigDecimal(String parameterName, java.math.BigDecimal x) throws SQLException {
        setBigDecimal(findParameter(parameterName), x);
    }
    public void setBinaryStream(String parameterName, java.io.InputStream x) throws SQLException {
        setBinaryStream(findParameter(parameterName), x);
    }
    public void setBinaryStream(String parameterName, java.io.InputStream x, int length) throws SQLException {
        setBinaryStream(findParameter(parameterName), x, length);
    }
    public void setBinaryStream(String parameterName, java.io.InputStream x, long length) throws SQLException {
        setBinaryStream(findParameter(parameterName), x, length);
    }
    public void setBlob(String parameterName, java.io.InputStream inputStream) throws SQLException {
        setBlob(findParameter(parameterName), inputStream);
    }
    public void setBlob(String parameterName, java.io.InputStream inputStream, long length) throws SQLException {
        setBlob(findParameter(parameterName), inputStream, length);
    }
    public void setBlob(String parameterName, java.sql.Blob x) throws SQLException {
        setBlob(findParameter(parameterName), x);
    }
    public void setBoolean(String parameterName, boolean x) throws SQLException {
        setBoolean(findParameter(parameterName), x);
    }
    public void setByte(String parameterName, byte x) throws SQLException {
        setByte(findParameter(parameterName), x);
    }
    public void setBytes(String parameterName, byte[] x) throws SQLException {
        setBytes(findParameter(parameterName), x);
    }
    public void setCharacterStream(String parameterName, java.io.Reader reader) throws SQLException {
        setCharacterStream(findParameter(parameterName), reader);
    }
    public void setCharacterStream(String parameterName, java.io.Reader reader, int length) throws SQLException {
        setCharacterStream(findParameter(parameterName), reader, length);
    }
    public void setCharacterStream(String parameterName, java.io.Reader reader, long length) throws SQLException {
        setCharacterStream(findParameter(parameterName), reader, length);
    }
    public void setClob(String parameterName, java.io.Reader reader) throws SQLException {
        setClob(findParameter(parameterName), reader);
    }
    public void setClob(String parameterName, java.io.Reader reader, long length) throws SQLException {
        setClob(findParameter(parameterName), reader, length);
    }
    public void setClob(String parameterName, java.sql.Clob x) throws SQLException {
        setClob(findParameter(parameterName), x);
    }
    public void setDate(String parameterName, java.sql.Date x) throws SQLException {
        setDate(findParameter(parameterName), x);
    }
    public void setDate(String parameterName, java.sql.Date x, java.util.Calendar cal) throws SQLException {
        setDate(findParameter(parameterName), x, cal);
    }
    public void setDouble(String parameterName, double x) throws SQLException {
        setDouble(findParameter(parameterName), x);
    }
    public void setFloat(String parameterName, float x) throws SQLException {
        setFloat(findParameter(parameterName), x);
    }
    public void setInt(String parameterName, int x) throws SQLException {
        setInt(findParameter(parameterName), x);
    }
    public void setLong(String parameterName, long x) throws SQLException {
        setLong(findParameter(parameterName), x);
    }
    public void setNCharacterStream(String parameterName, java.io.Reader value) throws SQLException {
        setNCharacterStream(findParameter(parameterName), value);
    }
    public void setNCharacterStream(String parameterName, java.io.Reader value, long length) throws SQLException {
        setNCharacterStream(findParameter(parameterName), value, length);
    }
    public void setNClob(String parameterName, java.io.Reader reader) throws SQLException {
        setNClob(findParameter(parameterName), reader);
    }
    public void setNClob(String parameterName, java.io.Reader reader, long length) throws SQLException {
        setNClob(findParameter(parameterName), reader, length);
    }
    public void setNClob(String parameterName, java.sql.NClob value) throws SQLException {
        setNClob(findParameter(parameterName), value);
    }
    public void setNString(String parameterName, String value) throws SQLException {
        setNString(findParameter(parameterName), value);
    }
    public void setNull(String parameterName, int sqlType) throws SQLException {
        setNull(findParameter(parameterName), sqlType);
    }
    public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
        setNull(findParameter(parameterName), sqlType, typeName);
    }
    public void setObject(String parameterName, Object x) throws SQLException {
        setObject(findParameter(parameterName), x);
    }
    public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
        setObject(findParameter(parameterName), x, targetSqlType);
    }
    public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
        setObject(findParameter(parameterName), x, targetSqlType, scale);
    }
    public void setRowId(String parameterName, java.sql.RowId x) throws SQLException {
        setRowId(findParameter(parameterName), x);
    }
    public void setSQLXML(String parameterName, java.sql.SQLXML xmlObject) throws SQLException {
        setSQLXML(findParameter(parameterName), xmlObject);
    }
    public void setShort(String parameterName, short x) throws SQLException {
        setShort(findParameter(parameterName), x);
    }
    public void setString(String parameterName, String x) throws SQLException {
        setString(findParameter(parameterName), x);
    }
    public void setTime(String parameterName, java.sql.Time x) throws SQLException {
        setTime(findParameter(parameterName), x);
    }
    public void setTime(String parameterName, java.sql.Time x, java.util.Calendar cal) throws SQLException {
        setTime(findParameter(parameterName), x, cal);
    }
    public void setTimestamp(String parameterName, java.sql.Timestamp x) throws SQLException {
        setTimestamp(findParameter(parameterName), x);
    }
    public void setTimestamp(String parameterName, java.sql.Timestamp x, java.util.Calendar cal) throws SQLException {
        setTimestamp(findParameter(parameterName), x, cal);
    }
    public void setURL(String parameterName, java.net.URL val) throws SQLException {
        setURL(findParameter(parameterName), val);
    }
}
