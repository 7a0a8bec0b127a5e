package com.valsalia.sql;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/** A prepared statement of a ProxyConnection, as StatementWrapper is for a statement. */
class PreparedStatementWrapper extends StatementWrapper implements PreparedStatement {
    private final PreparedStatement prepared;

    PreparedStatementWrapper(PreparedStatement delegate, ProxyConnection connection) {
        super(delegate, connection);
        this.prepared = delegate;
    }

    public void addBatch() throws SQLException {
        try {
            prepared.addBatch();
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void clearParameters() throws SQLException {
        try {
            prepared.clearParameters();
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public boolean execute() throws SQLException {
        try {
            return prepared.execute();
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public java.sql.ResultSet executeQuery() throws SQLException {
        try {
            return prepared.executeQuery();
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public int executeUpdate() throws SQLException {
        try {
            return prepared.executeUpdate();
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public java.sql.ResultSetMetaData getMetaData() throws SQLException {
        try {
            return prepared.getMetaData();
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public java.sql.ParameterMetaData getParameterMetaData() throws SQLException {
        try {
            return prepared.getParameterMetaData();
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setArray(int parameterIndex, java.sql.Array x) throws SQLException {
        try {
            prepared.setArray(parameterIndex, x);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setAsciiStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException {
        try {
            prepared.setAsciiStream(parameterIndex, x, length);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setAsciiStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException {
        try {
            prepared.setAsciiStream(parameterIndex, x, length);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setAsciiStream(int parameterIndex, java.io.InputStream x) throws SQLException {
        try {
            prepared.setAsciiStream(parameterIndex, x);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setBigDecimal(int parameterIndex, java.math.BigDecimal x) throws SQLException {
        try {
            prepared.setBigDecimal(parameterIndex, x);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setBinaryStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException {
        try {
            prepared.setBinaryStream(parameterIndex, x, length);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setBinaryStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException {
        try {
            prepared.setBinaryStream(parameterIndex, x, length);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setBinaryStream(int parameterIndex, java.io.InputStream x) throws SQLException {
        try {
            prepared.setBinaryStream(parameterIndex, x);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setBlob(int parameterIndex, java.io.InputStream inputStream, long length) throws SQLException {
        try {
            prepared.setBlob(parameterIndex, inputStream, length);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setBlob(int parameterIndex, java.io.InputStream inputStream) throws SQLException {
        try {
            prepared.setBlob(parameterIndex, inputStream);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setBlob(int parameterIndex, java.sql.Blob x) throws SQLException {
        try {
            prepared.setBlob(parameterIndex, x);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        try {
            prepared.setBoolean(parameterIndex, x);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setByte(int parameterIndex, byte x) throws SQLException {
        try {
            prepared.setByte(parameterIndex, x);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        try {
            prepared.setBytes(parameterIndex, x);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setCharacterStream(int parameterIndex, java.io.Reader reader, int length) throws SQLException {
        try {
            prepared.setCharacterStream(parameterIndex, reader, length);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setCharacterStream(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
        try {
            prepared.setCharacterStream(parameterIndex, reader, length);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setCharacterStream(int parameterIndex, java.io.Reader reader) throws SQLException {
        try {
            prepared.setCharacterStream(parameterIndex, reader);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setClob(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
        try {
            prepared.setClob(parameterIndex, reader, length);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setClob(int parameterIndex, java.io.Reader reader) throws SQLException {
        try {
            prepared.setClob(parameterIndex, reader);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setClob(int parameterIndex, java.sql.Clob x) throws SQLException {
        try {
            prepared.setClob(parameterIndex, x);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setDate(int parameterIndex, java.sql.Date x, java.util.Calendar cal) throws SQLException {
        try {
            prepared.setDate(parameterIndex, x, cal);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setDate(int parameterIndex, java.sql.Date x) throws SQLException {
        try {
            prepared.setDate(parameterIndex, x);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setDouble(int parameterIndex, double x) throws SQLException {
        try {
            prepared.setDouble(parameterIndex, x);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setFloat(int parameterIndex, float x) throws SQLException {
        try {
            prepared.setFloat(parameterIndex, x);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setInt(int parameterIndex, int x) throws SQLException {
        try {
            prepared.setInt(parameterIndex, x);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setLong(int parameterIndex, long x) throws SQLException {
        try {
            prepared.setLong(parameterIndex, x);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setNCharacterStream(int parameterIndex, java.io.Reader value, long length) throws SQLException {
        try {
            prepared.setNCharacterStream(parameterIndex, value, length);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setNCharacterStream(int parameterIndex, java.io.Reader value) throws SQLException {
        try {
            prepared.setNCharacterStream(parameterIndex, value);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setNClob(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
        try {
            prepared.setNClob(parameterIndex, reader, length);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setNClob(int parameterIndex, java.io.Reader reader) throws SQLException {
        try {
            prepared.setNClob(parameterIndex, reader);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setNClob(int parameterIndex, java.sql.NClob value) throws SQLException {
        try {
            prepared.setNClob(parameterIndex, value);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setNString(int parameterIndex, String value) throws SQLException {
        try {
            prepared.setNString(parameterIndex, value);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
        try {
            prepared.setNull(parameterIndex, sqlType, typeName);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        try {
            prepared.setNull(parameterIndex, sqlType);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
        try {
            prepared.setObject(parameterIndex, x, targetSqlType, scaleOrLength);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        try {
            prepared.setObject(parameterIndex, x, targetSqlType);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setObject(int parameterIndex, Object x) throws SQLException {
        try {
            prepared.setObject(parameterIndex, x);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setRef(int parameterIndex, java.sql.Ref x) throws SQLException {
        try {
            prepared.setRef(parameterIndex, x);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setRowId(int parameterIndex, java.sql.RowId x) throws SQLException {
        try {
            prepared.setRowId(parameterIndex, x);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setSQLXML(int parameterIndex, java.sql.SQLXML xmlObject) throws SQLException {
        try {
            prepared.setSQLXML(parameterIndex, xmlObject);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setShort(int parameterIndex, short x) throws SQLException {
        try {
            prepared.setShort(parameterIndex, x);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setString(int parameterIndex, String x) throws SQLException {
        try {
            prepared.setString(parameterIndex, x);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setTime(int parameterIndex, java.sql.Time x, java.util.Calendar cal) throws SQLException {
        try {
            prepared.setTime(parameterIndex, x, cal);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setTime(int parameterIndex, java.sql.Time x) throws SQLException {
        try {
            prepared.setTime(parameterIndex, x);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setTimestamp(int parameterIndex, java.sql.Timestamp x, java.util.Calendar cal) throws SQLException {
        try {
            prepared.setTimestamp(parameterIndex, x, cal);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setTimestamp(int parameterIndex, java.sql.Timestamp x) throws SQLException {
        try {
            prepared.setTimestamp(parameterIndex, x);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setURL(int parameterIndex, java.net.URL x) throws SQLException {
        try {
            prepared.setURL(parameterIndex, x);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setUnicodeStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException {
        try {
            prepared.setUnicodeStream(parameterIndex, x, length);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }
}
