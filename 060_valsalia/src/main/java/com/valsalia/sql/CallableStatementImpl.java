package com.valsalia.sql;

import com.valsalia.global.RecordList;
import com.valsalia.global.SQLState;

import java.sql.CallableStatement;
import java.sql.SQLException;

/**
 * A statement that calls a stored procedure. The drivers have no stored procedures
 * (createProcedure refuses), so there are no out parameters to register or read and no named
 * parameters to set: those methods refuse the same way.
 */
public class CallableStatementImpl extends PreparedStatementImpl implements CallableStatement {
    public CallableStatementImpl(BaseConnection connection, String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) {
        super(connection, sql, resultSetType, resultSetConcurrency, resultSetHoldability, null);
    }

    private static SQLException noProcedure() {
        return SQLState.SQLException("Stored procedure hasn't been supported.", 40960);
    }

    /** Runs a procedure call request: the procedure is looked up through the connection. */
    protected void executeProcedure(RecordList result, ProcedureCallRequest request, int operation) throws SQLException {
        connection.createProcedure(null, null, sql);
        throw noProcedure();
    }

    public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
        throw noProcedure();
    }

    public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
        throw noProcedure();
    }

    public boolean wasNull() throws SQLException {
        throw noProcedure();
    }

    public java.lang.String getString(int parameterIndex) throws SQLException {
        throw noProcedure();
    }

    public boolean getBoolean(int parameterIndex) throws SQLException {
        throw noProcedure();
    }

    public byte getByte(int parameterIndex) throws SQLException {
        throw noProcedure();
    }

    public short getShort(int parameterIndex) throws SQLException {
        throw noProcedure();
    }

    public int getInt(int parameterIndex) throws SQLException {
        throw noProcedure();
    }

    public long getLong(int parameterIndex) throws SQLException {
        throw noProcedure();
    }

    public float getFloat(int parameterIndex) throws SQLException {
        throw noProcedure();
    }

    public double getDouble(int parameterIndex) throws SQLException {
        throw noProcedure();
    }

    @Deprecated
    public java.math.BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
        throw noProcedure();
    }

    public byte[] getBytes(int parameterIndex) throws SQLException {
        throw noProcedure();
    }

    public java.sql.Date getDate(int parameterIndex) throws SQLException {
        throw noProcedure();
    }

    public java.sql.Time getTime(int parameterIndex) throws SQLException {
        throw noProcedure();
    }

    public java.sql.Timestamp getTimestamp(int parameterIndex) throws SQLException {
        throw noProcedure();
    }

    public java.lang.Object getObject(int parameterIndex) throws SQLException {
        throw noProcedure();
    }

    public java.math.BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        throw noProcedure();
    }

    public java.lang.Object getObject(int parameterIndex, java.util.Map<String, Class<?>> map) throws SQLException {
        throw noProcedure();
    }

    public java.sql.Ref getRef(int parameterIndex) throws SQLException {
        throw noProcedure();
    }

    public java.sql.Blob getBlob(int parameterIndex) throws SQLException {
        throw noProcedure();
    }

    public java.sql.Clob getClob(int parameterIndex) throws SQLException {
        throw noProcedure();
    }

    public java.sql.Array getArray(int parameterIndex) throws SQLException {
        throw noProcedure();
    }

    public java.sql.Date getDate(int parameterIndex, java.util.Calendar cal) throws SQLException {
        throw noProcedure();
    }

    public java.sql.Time getTime(int parameterIndex, java.util.Calendar cal) throws SQLException {
        throw noProcedure();
    }

    public java.sql.Timestamp getTimestamp(int parameterIndex, java.util.Calendar cal) throws SQLException {
        throw noProcedure();
    }

    public void registerOutParameter(int parameterIndex, int sqlType, java.lang.String typeName) throws SQLException {
        throw noProcedure();
    }

    public void registerOutParameter(java.lang.String parameterName, int sqlType) throws SQLException {
        throw noProcedure();
    }

    public void registerOutParameter(java.lang.String parameterName, int sqlType, int scale) throws SQLException {
        throw noProcedure();
    }

    public void registerOutParameter(java.lang.String parameterName, int sqlType, java.lang.String typeName) throws SQLException {
        throw noProcedure();
    }

    public java.net.URL getURL(int parameterIndex) throws SQLException {
        throw noProcedure();
    }

    public void setURL(java.lang.String parameterName, java.net.URL x) throws SQLException {
        throw noProcedure();
    }

    public void setNull(java.lang.String parameterName, int sqlType) throws SQLException {
        throw noProcedure();
    }

    public void setBoolean(java.lang.String parameterName, boolean x) throws SQLException {
        throw noProcedure();
    }

    public void setByte(java.lang.String parameterName, byte x) throws SQLException {
        throw noProcedure();
    }

    public void setShort(java.lang.String parameterName, short x) throws SQLException {
        throw noProcedure();
    }

    public void setInt(java.lang.String parameterName, int x) throws SQLException {
        throw noProcedure();
    }

    public void setLong(java.lang.String parameterName, long x) throws SQLException {
        throw noProcedure();
    }

    public void setFloat(java.lang.String parameterName, float x) throws SQLException {
        throw noProcedure();
    }

    public void setDouble(java.lang.String parameterName, double x) throws SQLException {
        throw noProcedure();
    }

    public void setBigDecimal(java.lang.String parameterName, java.math.BigDecimal x) throws SQLException {
        throw noProcedure();
    }

    public void setString(java.lang.String parameterName, java.lang.String x) throws SQLException {
        throw noProcedure();
    }

    public void setBytes(java.lang.String parameterName, byte[] x) throws SQLException {
        throw noProcedure();
    }

    public void setDate(java.lang.String parameterName, java.sql.Date x) throws SQLException {
        throw noProcedure();
    }

    public void setTime(java.lang.String parameterName, java.sql.Time x) throws SQLException {
        throw noProcedure();
    }

    public void setTimestamp(java.lang.String parameterName, java.sql.Timestamp x) throws SQLException {
        throw noProcedure();
    }

    public void setAsciiStream(java.lang.String parameterName, java.io.InputStream x, int length) throws SQLException {
        throw noProcedure();
    }

    public void setBinaryStream(java.lang.String parameterName, java.io.InputStream x, int length) throws SQLException {
        throw noProcedure();
    }

    public void setObject(java.lang.String parameterName, java.lang.Object x, int targetSqlType, int scaleOrLength) throws SQLException {
        throw noProcedure();
    }

    public void setObject(java.lang.String parameterName, java.lang.Object x, int targetSqlType) throws SQLException {
        throw noProcedure();
    }

    public void setObject(java.lang.String parameterName, java.lang.Object x) throws SQLException {
        throw noProcedure();
    }

    public void setCharacterStream(java.lang.String parameterName, java.io.Reader reader, int length) throws SQLException {
        throw noProcedure();
    }

    public void setDate(java.lang.String parameterName, java.sql.Date x, java.util.Calendar cal) throws SQLException {
        throw noProcedure();
    }

    public void setTime(java.lang.String parameterName, java.sql.Time x, java.util.Calendar cal) throws SQLException {
        throw noProcedure();
    }

    public void setTimestamp(java.lang.String parameterName, java.sql.Timestamp x, java.util.Calendar cal) throws SQLException {
        throw noProcedure();
    }

    public void setNull(java.lang.String parameterName, int sqlType, java.lang.String typeName) throws SQLException {
        throw noProcedure();
    }

    public java.lang.String getString(java.lang.String parameterName) throws SQLException {
        throw noProcedure();
    }

    public boolean getBoolean(java.lang.String parameterName) throws SQLException {
        throw noProcedure();
    }

    public byte getByte(java.lang.String parameterName) throws SQLException {
        throw noProcedure();
    }

    public short getShort(java.lang.String parameterName) throws SQLException {
        throw noProcedure();
    }

    public int getInt(java.lang.String parameterName) throws SQLException {
        throw noProcedure();
    }

    public long getLong(java.lang.String parameterName) throws SQLException {
        throw noProcedure();
    }

    public float getFloat(java.lang.String parameterName) throws SQLException {
        throw noProcedure();
    }

    public double getDouble(java.lang.String parameterName) throws SQLException {
        throw noProcedure();
    }

    public byte[] getBytes(java.lang.String parameterName) throws SQLException {
        throw noProcedure();
    }

    public java.sql.Date getDate(java.lang.String parameterName) throws SQLException {
        throw noProcedure();
    }

    public java.sql.Time getTime(java.lang.String parameterName) throws SQLException {
        throw noProcedure();
    }

    public java.sql.Timestamp getTimestamp(java.lang.String parameterName) throws SQLException {
        throw noProcedure();
    }

    public java.lang.Object getObject(java.lang.String parameterName) throws SQLException {
        throw noProcedure();
    }

    public java.math.BigDecimal getBigDecimal(java.lang.String parameterName) throws SQLException {
        throw noProcedure();
    }

    public java.lang.Object getObject(java.lang.String parameterName, java.util.Map<String, Class<?>> map) throws SQLException {
        throw noProcedure();
    }

    public java.sql.Ref getRef(java.lang.String parameterName) throws SQLException {
        throw noProcedure();
    }

    public java.sql.Blob getBlob(java.lang.String parameterName) throws SQLException {
        throw noProcedure();
    }

    public java.sql.Clob getClob(java.lang.String parameterName) throws SQLException {
        throw noProcedure();
    }

    public java.sql.Array getArray(java.lang.String parameterName) throws SQLException {
        throw noProcedure();
    }

    public java.sql.Date getDate(java.lang.String parameterName, java.util.Calendar cal) throws SQLException {
        throw noProcedure();
    }

    public java.sql.Time getTime(java.lang.String parameterName, java.util.Calendar cal) throws SQLException {
        throw noProcedure();
    }

    public java.sql.Timestamp getTimestamp(java.lang.String parameterName, java.util.Calendar cal) throws SQLException {
        throw noProcedure();
    }

    public java.net.URL getURL(java.lang.String parameterName) throws SQLException {
        throw noProcedure();
    }

    public java.sql.RowId getRowId(int parameterIndex) throws SQLException {
        throw noProcedure();
    }

    public java.sql.RowId getRowId(java.lang.String parameterName) throws SQLException {
        throw noProcedure();
    }

    public void setRowId(java.lang.String parameterName, java.sql.RowId x) throws SQLException {
        throw noProcedure();
    }

    public void setNString(java.lang.String parameterName, java.lang.String x) throws SQLException {
        throw noProcedure();
    }

    public void setNCharacterStream(java.lang.String parameterName, java.io.Reader reader, long length) throws SQLException {
        throw noProcedure();
    }

    public void setNClob(java.lang.String parameterName, java.sql.NClob x) throws SQLException {
        throw noProcedure();
    }

    public void setClob(java.lang.String parameterName, java.io.Reader reader, long length) throws SQLException {
        throw noProcedure();
    }

    public void setBlob(java.lang.String parameterName, java.io.InputStream x, long length) throws SQLException {
        throw noProcedure();
    }

    public void setNClob(java.lang.String parameterName, java.io.Reader reader, long length) throws SQLException {
        throw noProcedure();
    }

    public java.sql.NClob getNClob(int parameterIndex) throws SQLException {
        throw noProcedure();
    }

    public java.sql.NClob getNClob(java.lang.String parameterName) throws SQLException {
        throw noProcedure();
    }

    public void setSQLXML(java.lang.String parameterName, java.sql.SQLXML x) throws SQLException {
        throw noProcedure();
    }

    public java.sql.SQLXML getSQLXML(int parameterIndex) throws SQLException {
        throw noProcedure();
    }

    public java.sql.SQLXML getSQLXML(java.lang.String parameterName) throws SQLException {
        throw noProcedure();
    }

    public java.lang.String getNString(int parameterIndex) throws SQLException {
        throw noProcedure();
    }

    public java.lang.String getNString(java.lang.String parameterName) throws SQLException {
        throw noProcedure();
    }

    public java.io.Reader getNCharacterStream(int parameterIndex) throws SQLException {
        throw noProcedure();
    }

    public java.io.Reader getNCharacterStream(java.lang.String parameterName) throws SQLException {
        throw noProcedure();
    }

    public java.io.Reader getCharacterStream(int parameterIndex) throws SQLException {
        throw noProcedure();
    }

    public java.io.Reader getCharacterStream(java.lang.String parameterName) throws SQLException {
        throw noProcedure();
    }

    public void setBlob(java.lang.String parameterName, java.sql.Blob x) throws SQLException {
        throw noProcedure();
    }

    public void setClob(java.lang.String parameterName, java.sql.Clob x) throws SQLException {
        throw noProcedure();
    }

    public void setAsciiStream(java.lang.String parameterName, java.io.InputStream x, long length) throws SQLException {
        throw noProcedure();
    }

    public void setBinaryStream(java.lang.String parameterName, java.io.InputStream x, long length) throws SQLException {
        throw noProcedure();
    }

    public void setCharacterStream(java.lang.String parameterName, java.io.Reader reader, long length) throws SQLException {
        throw noProcedure();
    }

    public void setAsciiStream(java.lang.String parameterName, java.io.InputStream x) throws SQLException {
        throw noProcedure();
    }

    public void setBinaryStream(java.lang.String parameterName, java.io.InputStream x) throws SQLException {
        throw noProcedure();
    }

    public void setCharacterStream(java.lang.String parameterName, java.io.Reader reader) throws SQLException {
        throw noProcedure();
    }

    public void setNCharacterStream(java.lang.String parameterName, java.io.Reader reader) throws SQLException {
        throw noProcedure();
    }

    public void setClob(java.lang.String parameterName, java.io.Reader reader) throws SQLException {
        throw noProcedure();
    }

    public void setBlob(java.lang.String parameterName, java.io.InputStream x) throws SQLException {
        throw noProcedure();
    }

    public void setNClob(java.lang.String parameterName, java.io.Reader reader) throws SQLException {
        throw noProcedure();
    }

    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
        throw noProcedure();
    }

    public <T> T getObject(java.lang.String parameterName, Class<T> type) throws SQLException {
        throw noProcedure();
    }
}
