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

    public void setArray(int a0, java.sql.Array a1) throws SQLException {
        try {
            prepared.setArray(a0, a1);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setAsciiStream(int a0, java.io.InputStream a1, int a2) throws SQLException {
        try {
            prepared.setAsciiStream(a0, a1, a2);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setAsciiStream(int a0, java.io.InputStream a1, long a2) throws SQLException {
        try {
            prepared.setAsciiStream(a0, a1, a2);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setAsciiStream(int a0, java.io.InputStream a1) throws SQLException {
        try {
            prepared.setAsciiStream(a0, a1);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setBigDecimal(int a0, java.math.BigDecimal a1) throws SQLException {
        try {
            prepared.setBigDecimal(a0, a1);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setBinaryStream(int a0, java.io.InputStream a1, int a2) throws SQLException {
        try {
            prepared.setBinaryStream(a0, a1, a2);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setBinaryStream(int a0, java.io.InputStream a1, long a2) throws SQLException {
        try {
            prepared.setBinaryStream(a0, a1, a2);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setBinaryStream(int a0, java.io.InputStream a1) throws SQLException {
        try {
            prepared.setBinaryStream(a0, a1);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setBlob(int a0, java.io.InputStream a1, long a2) throws SQLException {
        try {
            prepared.setBlob(a0, a1, a2);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setBlob(int a0, java.io.InputStream a1) throws SQLException {
        try {
            prepared.setBlob(a0, a1);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setBlob(int a0, java.sql.Blob a1) throws SQLException {
        try {
            prepared.setBlob(a0, a1);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setBoolean(int a0, boolean a1) throws SQLException {
        try {
            prepared.setBoolean(a0, a1);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setByte(int a0, byte a1) throws SQLException {
        try {
            prepared.setByte(a0, a1);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setBytes(int a0, byte[] a1) throws SQLException {
        try {
            prepared.setBytes(a0, a1);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setCharacterStream(int a0, java.io.Reader a1, int a2) throws SQLException {
        try {
            prepared.setCharacterStream(a0, a1, a2);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setCharacterStream(int a0, java.io.Reader a1, long a2) throws SQLException {
        try {
            prepared.setCharacterStream(a0, a1, a2);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setCharacterStream(int a0, java.io.Reader a1) throws SQLException {
        try {
            prepared.setCharacterStream(a0, a1);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setClob(int a0, java.io.Reader a1, long a2) throws SQLException {
        try {
            prepared.setClob(a0, a1, a2);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setClob(int a0, java.io.Reader a1) throws SQLException {
        try {
            prepared.setClob(a0, a1);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setClob(int a0, java.sql.Clob a1) throws SQLException {
        try {
            prepared.setClob(a0, a1);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setDate(int a0, java.sql.Date a1, java.util.Calendar a2) throws SQLException {
        try {
            prepared.setDate(a0, a1, a2);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setDate(int a0, java.sql.Date a1) throws SQLException {
        try {
            prepared.setDate(a0, a1);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setDouble(int a0, double a1) throws SQLException {
        try {
            prepared.setDouble(a0, a1);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setFloat(int a0, float a1) throws SQLException {
        try {
            prepared.setFloat(a0, a1);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setInt(int a0, int a1) throws SQLException {
        try {
            prepared.setInt(a0, a1);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setLong(int a0, long a1) throws SQLException {
        try {
            prepared.setLong(a0, a1);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setNCharacterStream(int a0, java.io.Reader a1, long a2) throws SQLException {
        try {
            prepared.setNCharacterStream(a0, a1, a2);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setNCharacterStream(int a0, java.io.Reader a1) throws SQLException {
        try {
            prepared.setNCharacterStream(a0, a1);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setNClob(int a0, java.io.Reader a1, long a2) throws SQLException {
        try {
            prepared.setNClob(a0, a1, a2);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setNClob(int a0, java.io.Reader a1) throws SQLException {
        try {
            prepared.setNClob(a0, a1);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setNClob(int a0, java.sql.NClob a1) throws SQLException {
        try {
            prepared.setNClob(a0, a1);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setNString(int a0, String a1) throws SQLException {
        try {
            prepared.setNString(a0, a1);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setNull(int a0, int a1, String a2) throws SQLException {
        try {
            prepared.setNull(a0, a1, a2);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setNull(int a0, int a1) throws SQLException {
        try {
            prepared.setNull(a0, a1);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setObject(int a0, Object a1, int a2, int a3) throws SQLException {
        try {
            prepared.setObject(a0, a1, a2, a3);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setObject(int a0, Object a1, int a2) throws SQLException {
        try {
            prepared.setObject(a0, a1, a2);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setObject(int a0, Object a1) throws SQLException {
        try {
            prepared.setObject(a0, a1);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setRef(int a0, java.sql.Ref a1) throws SQLException {
        try {
            prepared.setRef(a0, a1);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setRowId(int a0, java.sql.RowId a1) throws SQLException {
        try {
            prepared.setRowId(a0, a1);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setSQLXML(int a0, java.sql.SQLXML a1) throws SQLException {
        try {
            prepared.setSQLXML(a0, a1);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setShort(int a0, short a1) throws SQLException {
        try {
            prepared.setShort(a0, a1);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setString(int a0, String a1) throws SQLException {
        try {
            prepared.setString(a0, a1);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setTime(int a0, java.sql.Time a1, java.util.Calendar a2) throws SQLException {
        try {
            prepared.setTime(a0, a1, a2);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setTime(int a0, java.sql.Time a1) throws SQLException {
        try {
            prepared.setTime(a0, a1);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setTimestamp(int a0, java.sql.Timestamp a1, java.util.Calendar a2) throws SQLException {
        try {
            prepared.setTimestamp(a0, a1, a2);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setTimestamp(int a0, java.sql.Timestamp a1) throws SQLException {
        try {
            prepared.setTimestamp(a0, a1);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setURL(int a0, java.net.URL a1) throws SQLException {
        try {
            prepared.setURL(a0, a1);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setUnicodeStream(int a0, java.io.InputStream a1, int a2) throws SQLException {
        try {
            prepared.setUnicodeStream(a0, a1, a2);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }
}
