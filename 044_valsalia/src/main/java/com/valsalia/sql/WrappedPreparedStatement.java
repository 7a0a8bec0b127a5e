package com.valsalia.sql;

import java.io.InputStream;
import java.io.Reader;
import java.sql.*;

/**
 * Delegates every PreparedStatement call to the wrapped statement; errors go to the owning
 * WrappedConnection first, as in WrappedStatement.
 */
public class WrappedPreparedStatement extends WrappedStatement implements PreparedStatement
{

    private PreparedStatement statement;
    private WrappedConnection connection;

    public WrappedPreparedStatement(PreparedStatement statement, WrappedConnection connection)
    {
        super(statement, connection);
        this.statement = statement;
        this.connection = connection;
    }

    public boolean execute() throws SQLException {
        try {
            return statement.execute();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        try {
            statement.setBoolean(parameterIndex, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setByte(int parameterIndex, byte x) throws SQLException {
        try {
            statement.setByte(parameterIndex, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setShort(int parameterIndex, short x) throws SQLException {
        try {
            statement.setShort(parameterIndex, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setInt(int parameterIndex, int x) throws SQLException {
        try {
            statement.setInt(parameterIndex, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setLong(int parameterIndex, long x) throws SQLException {
        try {
            statement.setLong(parameterIndex, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setFloat(int parameterIndex, float x) throws SQLException {
        try {
            statement.setFloat(parameterIndex, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setDouble(int parameterIndex, double x) throws SQLException {
        try {
            statement.setDouble(parameterIndex, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setURL(int parameterIndex, java.net.URL x) throws SQLException {
        try {
            statement.setURL(parameterIndex, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setArray(int parameterIndex, Array x) throws SQLException {
        try {
            statement.setArray(parameterIndex, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setTime(int parameterIndex, Time x, java.util.Calendar cal) throws SQLException {
        try {
            statement.setTime(parameterIndex, x, cal);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setTime(int parameterIndex, Time x) throws SQLException {
        try {
            statement.setTime(parameterIndex, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setDate(int parameterIndex, Date x, java.util.Calendar cal) throws SQLException {
        try {
            statement.setDate(parameterIndex, x, cal);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setDate(int parameterIndex, Date x) throws SQLException {
        try {
            statement.setDate(parameterIndex, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public ResultSet executeQuery() throws SQLException {
        try {
            ResultSet rs = statement.executeQuery();
            return rs == null ? null : new ResultSetWrapper(rs, connection, this);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public int executeUpdate() throws SQLException {
        try {
            return statement.executeUpdate();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        try {
            statement.setNull(parameterIndex, sqlType);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
        try {
            statement.setNull(parameterIndex, sqlType, typeName);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setBigDecimal(int parameterIndex, java.math.BigDecimal x) throws SQLException {
        try {
            statement.setBigDecimal(parameterIndex, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setString(int parameterIndex, String x) throws SQLException {
        try {
            statement.setString(parameterIndex, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        try {
            statement.setBytes(parameterIndex, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setTimestamp(int parameterIndex, Timestamp x, java.util.Calendar cal) throws SQLException {
        try {
            statement.setTimestamp(parameterIndex, x, cal);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        try {
            statement.setTimestamp(parameterIndex, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        try {
            statement.setAsciiStream(parameterIndex, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
        try {
            statement.setAsciiStream(parameterIndex, x, length);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
        try {
            statement.setAsciiStream(parameterIndex, x, length);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
        try {
            statement.setUnicodeStream(parameterIndex, x, length);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        try {
            statement.setBinaryStream(parameterIndex, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
        try {
            statement.setBinaryStream(parameterIndex, x, length);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
        try {
            statement.setBinaryStream(parameterIndex, x, length);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void clearParameters() throws SQLException {
        try {
            statement.clearParameters();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setObject(int parameterIndex, Object x) throws SQLException {
        try {
            statement.setObject(parameterIndex, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
        try {
            statement.setObject(parameterIndex, x, targetSqlType, scaleOrLength);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        try {
            statement.setObject(parameterIndex, x, targetSqlType);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void addBatch() throws SQLException {
        try {
            statement.addBatch();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
        try {
            statement.setCharacterStream(parameterIndex, reader, length);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        try {
            statement.setCharacterStream(parameterIndex, reader);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        try {
            statement.setCharacterStream(parameterIndex, reader, length);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setRef(int parameterIndex, Ref x) throws SQLException {
        try {
            statement.setRef(parameterIndex, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setBlob(int parameterIndex, Blob x) throws SQLException {
        try {
            statement.setBlob(parameterIndex, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
        try {
            statement.setBlob(parameterIndex, inputStream);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
        try {
            statement.setBlob(parameterIndex, inputStream, length);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setClob(int parameterIndex, Clob x) throws SQLException {
        try {
            statement.setClob(parameterIndex, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
        try {
            statement.setClob(parameterIndex, reader, length);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setClob(int parameterIndex, Reader reader) throws SQLException {
        try {
            statement.setClob(parameterIndex, reader);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        try {
            return statement.getMetaData();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public ParameterMetaData getParameterMetaData() throws SQLException {
        try {
            return statement.getParameterMetaData();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        try {
            statement.setRowId(parameterIndex, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setNString(int parameterIndex, String value) throws SQLException {
        try {
            statement.setNString(parameterIndex, value);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
        try {
            statement.setNCharacterStream(parameterIndex, value);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
        try {
            statement.setNCharacterStream(parameterIndex, value, length);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
        try {
            statement.setNClob(parameterIndex, reader, length);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setNClob(int parameterIndex, Reader reader) throws SQLException {
        try {
            statement.setNClob(parameterIndex, reader);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setNClob(int parameterIndex, NClob value) throws SQLException {
        try {
            statement.setNClob(parameterIndex, value);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
        try {
            statement.setSQLXML(parameterIndex, xmlObject);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }
}
