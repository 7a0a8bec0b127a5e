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

    public void setBoolean(int p0, boolean p1) throws SQLException {
        try {
            statement.setBoolean(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setByte(int p0, byte p1) throws SQLException {
        try {
            statement.setByte(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setShort(int p0, short p1) throws SQLException {
        try {
            statement.setShort(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setInt(int p0, int p1) throws SQLException {
        try {
            statement.setInt(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setLong(int p0, long p1) throws SQLException {
        try {
            statement.setLong(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setFloat(int p0, float p1) throws SQLException {
        try {
            statement.setFloat(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setDouble(int p0, double p1) throws SQLException {
        try {
            statement.setDouble(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setURL(int p0, java.net.URL p1) throws SQLException {
        try {
            statement.setURL(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setArray(int p0, Array p1) throws SQLException {
        try {
            statement.setArray(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setTime(int p0, Time p1, java.util.Calendar p2) throws SQLException {
        try {
            statement.setTime(p0, p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setTime(int p0, Time p1) throws SQLException {
        try {
            statement.setTime(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setDate(int p0, Date p1, java.util.Calendar p2) throws SQLException {
        try {
            statement.setDate(p0, p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setDate(int p0, Date p1) throws SQLException {
        try {
            statement.setDate(p0, p1);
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

    public void setNull(int p0, int p1) throws SQLException {
        try {
            statement.setNull(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setNull(int p0, int p1, String p2) throws SQLException {
        try {
            statement.setNull(p0, p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setBigDecimal(int p0, java.math.BigDecimal p1) throws SQLException {
        try {
            statement.setBigDecimal(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setString(int p0, String p1) throws SQLException {
        try {
            statement.setString(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setBytes(int p0, byte[] p1) throws SQLException {
        try {
            statement.setBytes(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setTimestamp(int p0, Timestamp p1, java.util.Calendar p2) throws SQLException {
        try {
            statement.setTimestamp(p0, p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setTimestamp(int p0, Timestamp p1) throws SQLException {
        try {
            statement.setTimestamp(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setAsciiStream(int p0, InputStream p1) throws SQLException {
        try {
            statement.setAsciiStream(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setAsciiStream(int p0, InputStream p1, int p2) throws SQLException {
        try {
            statement.setAsciiStream(p0, p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setAsciiStream(int p0, InputStream p1, long p2) throws SQLException {
        try {
            statement.setAsciiStream(p0, p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setUnicodeStream(int p0, InputStream p1, int p2) throws SQLException {
        try {
            statement.setUnicodeStream(p0, p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setBinaryStream(int p0, InputStream p1) throws SQLException {
        try {
            statement.setBinaryStream(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setBinaryStream(int p0, InputStream p1, long p2) throws SQLException {
        try {
            statement.setBinaryStream(p0, p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setBinaryStream(int p0, InputStream p1, int p2) throws SQLException {
        try {
            statement.setBinaryStream(p0, p1, p2);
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

    public void setObject(int p0, Object p1) throws SQLException {
        try {
            statement.setObject(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setObject(int p0, Object p1, int p2, int p3) throws SQLException {
        try {
            statement.setObject(p0, p1, p2, p3);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setObject(int p0, Object p1, int p2) throws SQLException {
        try {
            statement.setObject(p0, p1, p2);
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

    public void setCharacterStream(int p0, Reader p1, int p2) throws SQLException {
        try {
            statement.setCharacterStream(p0, p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setCharacterStream(int p0, Reader p1) throws SQLException {
        try {
            statement.setCharacterStream(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setCharacterStream(int p0, Reader p1, long p2) throws SQLException {
        try {
            statement.setCharacterStream(p0, p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setRef(int p0, Ref p1) throws SQLException {
        try {
            statement.setRef(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setBlob(int p0, Blob p1) throws SQLException {
        try {
            statement.setBlob(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setBlob(int p0, InputStream p1) throws SQLException {
        try {
            statement.setBlob(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setBlob(int p0, InputStream p1, long p2) throws SQLException {
        try {
            statement.setBlob(p0, p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setClob(int p0, Clob p1) throws SQLException {
        try {
            statement.setClob(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setClob(int p0, Reader p1, long p2) throws SQLException {
        try {
            statement.setClob(p0, p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setClob(int p0, Reader p1) throws SQLException {
        try {
            statement.setClob(p0, p1);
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

    public void setRowId(int p0, RowId p1) throws SQLException {
        try {
            statement.setRowId(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setNString(int p0, String p1) throws SQLException {
        try {
            statement.setNString(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setNCharacterStream(int p0, Reader p1) throws SQLException {
        try {
            statement.setNCharacterStream(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setNCharacterStream(int p0, Reader p1, long p2) throws SQLException {
        try {
            statement.setNCharacterStream(p0, p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setNClob(int p0, Reader p1, long p2) throws SQLException {
        try {
            statement.setNClob(p0, p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setNClob(int p0, Reader p1) throws SQLException {
        try {
            statement.setNClob(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setNClob(int p0, NClob p1) throws SQLException {
        try {
            statement.setNClob(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setSQLXML(int p0, SQLXML p1) throws SQLException {
        try {
            statement.setSQLXML(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }
}
