package com.valsalia.sql;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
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
 * A {@link PreparedStatement} of a {@link ConnectionWrapper}: every call goes to the wrapped
 * statement, an SQLException is reported to the connection before it is rethrown, and result sets
 * and metadata come back wrapped as well.
 */
public class PreparedStatementWrapper extends StatementWrapper implements PreparedStatement {
    private PreparedStatement delegate;

    public PreparedStatementWrapper(PreparedStatement delegate, ConnectionWrapper conn) {
        super(delegate, conn);
        this.delegate = delegate;
    }

    private ResultSet wrap(ResultSet resultSet) {
        return resultSet == null ? null : new ResultSetWrapper(resultSet, connection, this);
    }

    public void addBatch() throws SQLException {
        try {
            delegate.addBatch();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void clearParameters() throws SQLException {
        try {
            delegate.clearParameters();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public boolean execute() throws SQLException {
        try {
            return delegate.execute();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public ResultSet executeQuery() throws SQLException {
        try {
            return wrap(delegate.executeQuery());
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public int executeUpdate() throws SQLException {
        try {
            return delegate.executeUpdate();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        try {
            ResultSetMetaData meta = delegate.getMetaData();
            return meta == null ? null : new MetaDataWrapper(meta, connection);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public ParameterMetaData getParameterMetaData() throws SQLException {
        try {
            ParameterMetaData meta = delegate.getParameterMetaData();
            return meta == null ? null : ParameterMetaDataWrapper.wrap(meta, connection);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setArray(int p1, Array p2) throws SQLException {
        try {
            delegate.setArray(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setAsciiStream(int p1, InputStream p2, int p3) throws SQLException {
        try {
            delegate.setAsciiStream(p1, p2, p3);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setAsciiStream(int p1, InputStream p2, long p3) throws SQLException {
        try {
            delegate.setAsciiStream(p1, p2, p3);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setAsciiStream(int p1, InputStream p2) throws SQLException {
        try {
            delegate.setAsciiStream(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setBigDecimal(int p1, BigDecimal p2) throws SQLException {
        try {
            delegate.setBigDecimal(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setBinaryStream(int p1, InputStream p2, int p3) throws SQLException {
        try {
            delegate.setBinaryStream(p1, p2, p3);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setBinaryStream(int p1, InputStream p2, long p3) throws SQLException {
        try {
            delegate.setBinaryStream(p1, p2, p3);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setBinaryStream(int p1, InputStream p2) throws SQLException {
        try {
            delegate.setBinaryStream(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setBlob(int p1, InputStream p2, long p3) throws SQLException {
        try {
            delegate.setBlob(p1, p2, p3);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setBlob(int p1, InputStream p2) throws SQLException {
        try {
            delegate.setBlob(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setBlob(int p1, Blob p2) throws SQLException {
        try {
            delegate.setBlob(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setBoolean(int p1, boolean p2) throws SQLException {
        try {
            delegate.setBoolean(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setByte(int p1, byte p2) throws SQLException {
        try {
            delegate.setByte(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setBytes(int p1, byte[] p2) throws SQLException {
        try {
            delegate.setBytes(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setCharacterStream(int p1, Reader p2, int p3) throws SQLException {
        try {
            delegate.setCharacterStream(p1, p2, p3);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setCharacterStream(int p1, Reader p2, long p3) throws SQLException {
        try {
            delegate.setCharacterStream(p1, p2, p3);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setCharacterStream(int p1, Reader p2) throws SQLException {
        try {
            delegate.setCharacterStream(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setClob(int p1, Reader p2, long p3) throws SQLException {
        try {
            delegate.setClob(p1, p2, p3);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setClob(int p1, Reader p2) throws SQLException {
        try {
            delegate.setClob(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setClob(int p1, Clob p2) throws SQLException {
        try {
            delegate.setClob(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setDate(int p1, Date p2, Calendar p3) throws SQLException {
        try {
            delegate.setDate(p1, p2, p3);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setDate(int p1, Date p2) throws SQLException {
        try {
            delegate.setDate(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setDouble(int p1, double p2) throws SQLException {
        try {
            delegate.setDouble(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setFloat(int p1, float p2) throws SQLException {
        try {
            delegate.setFloat(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setInt(int p1, int p2) throws SQLException {
        try {
            delegate.setInt(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setLong(int p1, long p2) throws SQLException {
        try {
            delegate.setLong(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setNCharacterStream(int p1, Reader p2, long p3) throws SQLException {
        try {
            delegate.setNCharacterStream(p1, p2, p3);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setNCharacterStream(int p1, Reader p2) throws SQLException {
        try {
            delegate.setNCharacterStream(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setNClob(int p1, Reader p2, long p3) throws SQLException {
        try {
            delegate.setNClob(p1, p2, p3);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setNClob(int p1, Reader p2) throws SQLException {
        try {
            delegate.setNClob(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setNClob(int p1, NClob p2) throws SQLException {
        try {
            delegate.setNClob(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setNString(int p1, String p2) throws SQLException {
        try {
            delegate.setNString(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setNull(int p1, int p2, String p3) throws SQLException {
        try {
            delegate.setNull(p1, p2, p3);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setNull(int p1, int p2) throws SQLException {
        try {
            delegate.setNull(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setObject(int p1, Object p2, int p3, int p4) throws SQLException {
        try {
            delegate.setObject(p1, p2, p3, p4);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setObject(int p1, Object p2, int p3) throws SQLException {
        try {
            delegate.setObject(p1, p2, p3);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setObject(int p1, Object p2) throws SQLException {
        try {
            delegate.setObject(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setRef(int p1, Ref p2) throws SQLException {
        try {
            delegate.setRef(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setRowId(int p1, RowId p2) throws SQLException {
        try {
            delegate.setRowId(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setSQLXML(int p1, SQLXML p2) throws SQLException {
        try {
            delegate.setSQLXML(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setShort(int p1, short p2) throws SQLException {
        try {
            delegate.setShort(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setString(int p1, String p2) throws SQLException {
        try {
            delegate.setString(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setTime(int p1, Time p2, Calendar p3) throws SQLException {
        try {
            delegate.setTime(p1, p2, p3);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setTime(int p1, Time p2) throws SQLException {
        try {
            delegate.setTime(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setTimestamp(int p1, Timestamp p2, Calendar p3) throws SQLException {
        try {
            delegate.setTimestamp(p1, p2, p3);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setTimestamp(int p1, Timestamp p2) throws SQLException {
        try {
            delegate.setTimestamp(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setURL(int p1, URL p2) throws SQLException {
        try {
            delegate.setURL(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setUnicodeStream(int p1, InputStream p2, int p3) throws SQLException {
        try {
            delegate.setUnicodeStream(p1, p2, p3);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

}
