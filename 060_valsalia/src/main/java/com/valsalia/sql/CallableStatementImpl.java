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

    public void registerOutParameter(int p0, int p1) throws SQLException {
        throw noProcedure();
    }

    public void registerOutParameter(int p0, int p1, int p2) throws SQLException {
        throw noProcedure();
    }

    public boolean wasNull() throws SQLException {
        throw noProcedure();
    }

    public java.lang.String getString(int p0) throws SQLException {
        throw noProcedure();
    }

    public boolean getBoolean(int p0) throws SQLException {
        throw noProcedure();
    }

    public byte getByte(int p0) throws SQLException {
        throw noProcedure();
    }

    public short getShort(int p0) throws SQLException {
        throw noProcedure();
    }

    public int getInt(int p0) throws SQLException {
        throw noProcedure();
    }

    public long getLong(int p0) throws SQLException {
        throw noProcedure();
    }

    public float getFloat(int p0) throws SQLException {
        throw noProcedure();
    }

    public double getDouble(int p0) throws SQLException {
        throw noProcedure();
    }

    @Deprecated
    public java.math.BigDecimal getBigDecimal(int p0, int p1) throws SQLException {
        throw noProcedure();
    }

    public byte[] getBytes(int p0) throws SQLException {
        throw noProcedure();
    }

    public java.sql.Date getDate(int p0) throws SQLException {
        throw noProcedure();
    }

    public java.sql.Time getTime(int p0) throws SQLException {
        throw noProcedure();
    }

    public java.sql.Timestamp getTimestamp(int p0) throws SQLException {
        throw noProcedure();
    }

    public java.lang.Object getObject(int p0) throws SQLException {
        throw noProcedure();
    }

    public java.math.BigDecimal getBigDecimal(int p0) throws SQLException {
        throw noProcedure();
    }

    public java.lang.Object getObject(int p0, java.util.Map<String, Class<?>> p1) throws SQLException {
        throw noProcedure();
    }

    public java.sql.Ref getRef(int p0) throws SQLException {
        throw noProcedure();
    }

    public java.sql.Blob getBlob(int p0) throws SQLException {
        throw noProcedure();
    }

    public java.sql.Clob getClob(int p0) throws SQLException {
        throw noProcedure();
    }

    public java.sql.Array getArray(int p0) throws SQLException {
        throw noProcedure();
    }

    public java.sql.Date getDate(int p0, java.util.Calendar p1) throws SQLException {
        throw noProcedure();
    }

    public java.sql.Time getTime(int p0, java.util.Calendar p1) throws SQLException {
        throw noProcedure();
    }

    public java.sql.Timestamp getTimestamp(int p0, java.util.Calendar p1) throws SQLException {
        throw noProcedure();
    }

    public void registerOutParameter(int p0, int p1, java.lang.String p2) throws SQLException {
        throw noProcedure();
    }

    public void registerOutParameter(java.lang.String p0, int p1) throws SQLException {
        throw noProcedure();
    }

    public void registerOutParameter(java.lang.String p0, int p1, int p2) throws SQLException {
        throw noProcedure();
    }

    public void registerOutParameter(java.lang.String p0, int p1, java.lang.String p2) throws SQLException {
        throw noProcedure();
    }

    public java.net.URL getURL(int p0) throws SQLException {
        throw noProcedure();
    }

    public void setURL(java.lang.String p0, java.net.URL p1) throws SQLException {
        throw noProcedure();
    }

    public void setNull(java.lang.String p0, int p1) throws SQLException {
        throw noProcedure();
    }

    public void setBoolean(java.lang.String p0, boolean p1) throws SQLException {
        throw noProcedure();
    }

    public void setByte(java.lang.String p0, byte p1) throws SQLException {
        throw noProcedure();
    }

    public void setShort(java.lang.String p0, short p1) throws SQLException {
        throw noProcedure();
    }

    public void setInt(java.lang.String p0, int p1) throws SQLException {
        throw noProcedure();
    }

    public void setLong(java.lang.String p0, long p1) throws SQLException {
        throw noProcedure();
    }

    public void setFloat(java.lang.String p0, float p1) throws SQLException {
        throw noProcedure();
    }

    public void setDouble(java.lang.String p0, double p1) throws SQLException {
        throw noProcedure();
    }

    public void setBigDecimal(java.lang.String p0, java.math.BigDecimal p1) throws SQLException {
        throw noProcedure();
    }

    public void setString(java.lang.String p0, java.lang.String p1) throws SQLException {
        throw noProcedure();
    }

    public void setBytes(java.lang.String p0, byte[] p1) throws SQLException {
        throw noProcedure();
    }

    public void setDate(java.lang.String p0, java.sql.Date p1) throws SQLException {
        throw noProcedure();
    }

    public void setTime(java.lang.String p0, java.sql.Time p1) throws SQLException {
        throw noProcedure();
    }

    public void setTimestamp(java.lang.String p0, java.sql.Timestamp p1) throws SQLException {
        throw noProcedure();
    }

    public void setAsciiStream(java.lang.String p0, java.io.InputStream p1, int p2) throws SQLException {
        throw noProcedure();
    }

    public void setBinaryStream(java.lang.String p0, java.io.InputStream p1, int p2) throws SQLException {
        throw noProcedure();
    }

    public void setObject(java.lang.String p0, java.lang.Object p1, int p2, int p3) throws SQLException {
        throw noProcedure();
    }

    public void setObject(java.lang.String p0, java.lang.Object p1, int p2) throws SQLException {
        throw noProcedure();
    }

    public void setObject(java.lang.String p0, java.lang.Object p1) throws SQLException {
        throw noProcedure();
    }

    public void setCharacterStream(java.lang.String p0, java.io.Reader p1, int p2) throws SQLException {
        throw noProcedure();
    }

    public void setDate(java.lang.String p0, java.sql.Date p1, java.util.Calendar p2) throws SQLException {
        throw noProcedure();
    }

    public void setTime(java.lang.String p0, java.sql.Time p1, java.util.Calendar p2) throws SQLException {
        throw noProcedure();
    }

    public void setTimestamp(java.lang.String p0, java.sql.Timestamp p1, java.util.Calendar p2) throws SQLException {
        throw noProcedure();
    }

    public void setNull(java.lang.String p0, int p1, java.lang.String p2) throws SQLException {
        throw noProcedure();
    }

    public java.lang.String getString(java.lang.String p0) throws SQLException {
        throw noProcedure();
    }

    public boolean getBoolean(java.lang.String p0) throws SQLException {
        throw noProcedure();
    }

    public byte getByte(java.lang.String p0) throws SQLException {
        throw noProcedure();
    }

    public short getShort(java.lang.String p0) throws SQLException {
        throw noProcedure();
    }

    public int getInt(java.lang.String p0) throws SQLException {
        throw noProcedure();
    }

    public long getLong(java.lang.String p0) throws SQLException {
        throw noProcedure();
    }

    public float getFloat(java.lang.String p0) throws SQLException {
        throw noProcedure();
    }

    public double getDouble(java.lang.String p0) throws SQLException {
        throw noProcedure();
    }

    public byte[] getBytes(java.lang.String p0) throws SQLException {
        throw noProcedure();
    }

    public java.sql.Date getDate(java.lang.String p0) throws SQLException {
        throw noProcedure();
    }

    public java.sql.Time getTime(java.lang.String p0) throws SQLException {
        throw noProcedure();
    }

    public java.sql.Timestamp getTimestamp(java.lang.String p0) throws SQLException {
        throw noProcedure();
    }

    public java.lang.Object getObject(java.lang.String p0) throws SQLException {
        throw noProcedure();
    }

    public java.math.BigDecimal getBigDecimal(java.lang.String p0) throws SQLException {
        throw noProcedure();
    }

    public java.lang.Object getObject(java.lang.String p0, java.util.Map<String, Class<?>> p1) throws SQLException {
        throw noProcedure();
    }

    public java.sql.Ref getRef(java.lang.String p0) throws SQLException {
        throw noProcedure();
    }

    public java.sql.Blob getBlob(java.lang.String p0) throws SQLException {
        throw noProcedure();
    }

    public java.sql.Clob getClob(java.lang.String p0) throws SQLException {
        throw noProcedure();
    }

    public java.sql.Array getArray(java.lang.String p0) throws SQLException {
        throw noProcedure();
    }

    public java.sql.Date getDate(java.lang.String p0, java.util.Calendar p1) throws SQLException {
        throw noProcedure();
    }

    public java.sql.Time getTime(java.lang.String p0, java.util.Calendar p1) throws SQLException {
        throw noProcedure();
    }

    public java.sql.Timestamp getTimestamp(java.lang.String p0, java.util.Calendar p1) throws SQLException {
        throw noProcedure();
    }

    public java.net.URL getURL(java.lang.String p0) throws SQLException {
        throw noProcedure();
    }

    public java.sql.RowId getRowId(int p0) throws SQLException {
        throw noProcedure();
    }

    public java.sql.RowId getRowId(java.lang.String p0) throws SQLException {
        throw noProcedure();
    }

    public void setRowId(java.lang.String p0, java.sql.RowId p1) throws SQLException {
        throw noProcedure();
    }

    public void setNString(java.lang.String p0, java.lang.String p1) throws SQLException {
        throw noProcedure();
    }

    public void setNCharacterStream(java.lang.String p0, java.io.Reader p1, long p2) throws SQLException {
        throw noProcedure();
    }

    public void setNClob(java.lang.String p0, java.sql.NClob p1) throws SQLException {
        throw noProcedure();
    }

    public void setClob(java.lang.String p0, java.io.Reader p1, long p2) throws SQLException {
        throw noProcedure();
    }

    public void setBlob(java.lang.String p0, java.io.InputStream p1, long p2) throws SQLException {
        throw noProcedure();
    }

    public void setNClob(java.lang.String p0, java.io.Reader p1, long p2) throws SQLException {
        throw noProcedure();
    }

    public java.sql.NClob getNClob(int p0) throws SQLException {
        throw noProcedure();
    }

    public java.sql.NClob getNClob(java.lang.String p0) throws SQLException {
        throw noProcedure();
    }

    public void setSQLXML(java.lang.String p0, java.sql.SQLXML p1) throws SQLException {
        throw noProcedure();
    }

    public java.sql.SQLXML getSQLXML(int p0) throws SQLException {
        throw noProcedure();
    }

    public java.sql.SQLXML getSQLXML(java.lang.String p0) throws SQLException {
        throw noProcedure();
    }

    public java.lang.String getNString(int p0) throws SQLException {
        throw noProcedure();
    }

    public java.lang.String getNString(java.lang.String p0) throws SQLException {
        throw noProcedure();
    }

    public java.io.Reader getNCharacterStream(int p0) throws SQLException {
        throw noProcedure();
    }

    public java.io.Reader getNCharacterStream(java.lang.String p0) throws SQLException {
        throw noProcedure();
    }

    public java.io.Reader getCharacterStream(int p0) throws SQLException {
        throw noProcedure();
    }

    public java.io.Reader getCharacterStream(java.lang.String p0) throws SQLException {
        throw noProcedure();
    }

    public void setBlob(java.lang.String p0, java.sql.Blob p1) throws SQLException {
        throw noProcedure();
    }

    public void setClob(java.lang.String p0, java.sql.Clob p1) throws SQLException {
        throw noProcedure();
    }

    public void setAsciiStream(java.lang.String p0, java.io.InputStream p1, long p2) throws SQLException {
        throw noProcedure();
    }

    public void setBinaryStream(java.lang.String p0, java.io.InputStream p1, long p2) throws SQLException {
        throw noProcedure();
    }

    public void setCharacterStream(java.lang.String p0, java.io.Reader p1, long p2) throws SQLException {
        throw noProcedure();
    }

    public void setAsciiStream(java.lang.String p0, java.io.InputStream p1) throws SQLException {
        throw noProcedure();
    }

    public void setBinaryStream(java.lang.String p0, java.io.InputStream p1) throws SQLException {
        throw noProcedure();
    }

    public void setCharacterStream(java.lang.String p0, java.io.Reader p1) throws SQLException {
        throw noProcedure();
    }

    public void setNCharacterStream(java.lang.String p0, java.io.Reader p1) throws SQLException {
        throw noProcedure();
    }

    public void setClob(java.lang.String p0, java.io.Reader p1) throws SQLException {
        throw noProcedure();
    }

    public void setBlob(java.lang.String p0, java.io.InputStream p1) throws SQLException {
        throw noProcedure();
    }

    public void setNClob(java.lang.String p0, java.io.Reader p1) throws SQLException {
        throw noProcedure();
    }

    public <T> T getObject(int p0, Class<T> p1) throws SQLException {
        throw noProcedure();
    }

    public <T> T getObject(java.lang.String p0, Class<T> p1) throws SQLException {
        throw noProcedure();
    }
}
