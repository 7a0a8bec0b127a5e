/*
 * Wraps a PreparedStatement and forwards each call to it, reporting failures to the owning
 * connection wrapper. execute, executeQuery and executeUpdate report through handleError, which
 * passes this wrapper and the exception to the owner's handleStatementError. The guarded setters,
 * getMetaData, addBatch, clearParameters and getParameterMetaData use the inherited
 * handleException; both paths rethrow the same exception. The setters for RowId, NClob, SQLXML,
 * NString, and streams or readers with a long or no length call the driver directly with no
 * handler. Parameter metadata is wrapped so its failures reach the owner, and result sets are
 * wrapped in a ResultSetWrapper bound to the owner and this statement.
 */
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

public class PreparedStatementWrapper extends StatementWrapper implements PreparedStatement {

    /**
     * The same object handed to the superclass, kept with its PreparedStatement type so the
     * parameter calls need no cast.
     */
    PreparedStatement statement;

    /**
     * Used only by the execute methods; it passes this wrapper along with the exception so the
     * owner knows which statement failed.
     */
    protected void handleError(SQLException e) {
        owner.handleStatementError(this, e);
    }

    public PreparedStatementWrapper(PreparedStatement s, ConnectionWrapper c) {
        super(s, c);
        this.statement = s;
    }

    /**
     * Pattern for the guarded setters: forward the call, and on SQLException report it through
     * handleException and rethrow the same exception, so the caller's error handling is unchanged.
     */
    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        try {
            statement.setBoolean(parameterIndex, x);
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    public void setByte(int parameterIndex, byte x) throws SQLException {
        try {
            statement.setByte(parameterIndex, x);
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    public void setShort(int parameterIndex, short x) throws SQLException {
        try {
            statement.setShort(parameterIndex, x);
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    public void setInt(int parameterIndex, int x) throws SQLException {
        try {
            statement.setInt(parameterIndex, x);
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    public void setLong(int parameterIndex, long x) throws SQLException {
        try {
            statement.setLong(parameterIndex, x);
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    public void setFloat(int parameterIndex, float x) throws SQLException {
        try {
            statement.setFloat(parameterIndex, x);
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    public void setDouble(int parameterIndex, double x) throws SQLException {
        try {
            statement.setDouble(parameterIndex, x);
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    public void setTime(int parameterIndex, Time x) throws SQLException {
        try {
            statement.setTime(parameterIndex, x);
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    /**
     * The calendar is passed through as given; the wrapper does no conversion.
     */
    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
        try {
            statement.setTime(parameterIndex, x, cal);
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    /**
     * Sends failures through handleError rather than handleException, so execution errors go to
     * the owner's statement handler.
     */
    public boolean execute() throws SQLException {
        try {
            return statement.execute();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    /**
     * Metadata is returned as the driver gives it, not wrapped, unlike getParameterMetaData.
     */
    public ResultSetMetaData getMetaData() throws SQLException {
        try {
            return statement.getMetaData();
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    public ResultSet executeQuery() throws SQLException {
        try {
            ResultSet rs = statement.executeQuery();
            // A null result set stays null; otherwise the wrapper ties it to the owner and this
            // statement.
            return rs == null ? null : new ResultSetWrapper(rs, owner, this);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    /**
     * Same error route as execute.
     */
    public int executeUpdate() throws SQLException {
        try {
            return statement.executeUpdate();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    /**
     * Failures while batching go through handleException, not the execution handler.
     */
    public void addBatch() throws SQLException {
        try {
            statement.addBatch();
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    /**
     * Both setNull forms forward sqlType unchanged; typeName reaches the driver only in this form.
     */
    public void setNull(int parameterIndex, int sqlType, String typeName)
            throws SQLException {
        try {
            statement.setNull(parameterIndex, sqlType, typeName);
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    public void setNull(int parameterIndex, int sqlType)
            throws SQLException {
        try {
            statement.setNull(parameterIndex, sqlType);
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    public void setBigDecimal(int parameterIndex, BigDecimal x)
            throws SQLException {
        try {
            statement.setBigDecimal(parameterIndex, x);
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    public void setString(int parameterIndex, String x)
            throws SQLException {
        try {
            statement.setString(parameterIndex, x);
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    /**
     * The array reference goes to the driver as given.
     */
    public void setBytes(int parameterIndex, byte x[])
            throws SQLException {
        try {
            statement.setBytes(parameterIndex, x);
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    public void setDate(int parameterIndex, Date x)
            throws SQLException {
        try {
            statement.setDate(parameterIndex, x);
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    public void setDate(int parameterIndex, Date x, Calendar cal)
            throws SQLException {
        try {
            statement.setDate(parameterIndex, x, cal);
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    public void setTimestamp(int parameterIndex, Timestamp x)
            throws SQLException {
        try {
            statement.setTimestamp(parameterIndex, x);
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal)
            throws SQLException {
        try {
            statement.setTimestamp(parameterIndex, x, cal);
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    /**
     * The int-length stream setters forward length unchanged; the long-length and no-length forms
     * further down skip the error handlers.
     */
    public void setAsciiStream(int parameterIndex, InputStream x, int length)
            throws SQLException {
        try {
            statement.setAsciiStream(parameterIndex, x, length);
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    public void setUnicodeStream(int parameterIndex, InputStream x, int length)
            throws SQLException {
        try {
            statement.setUnicodeStream(parameterIndex, x, length);
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    public void setBinaryStream(int parameterIndex, InputStream x, int length)
            throws SQLException {
        try {
            statement.setBinaryStream(parameterIndex, x, length);
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    /**
     * Clears the driver's parameters; the wrapper keeps none of its own.
     */
    public void clearParameters() throws SQLException {
        try {
            statement.clearParameters();
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    /**
     * The three setObject forms differ only in how many type hints reach the driver, and all share
     * the handleException route.
     */
    public void setObject(int parameterIndex, Object x)
            throws SQLException {
        try {
            statement.setObject(parameterIndex, x);
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }


    public void setObject(int parameterIndex, Object x, int targetSqlType)
            throws SQLException {
        try {
            statement.setObject(parameterIndex, x, targetSqlType);
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }


    public void setObject(int parameterIndex, Object x, int targetSqlType,
                          int scale)
            throws SQLException {
        try {
            statement.setObject(parameterIndex, x, targetSqlType, scale);
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    public void setCharacterStream(int parameterIndex, Reader reader, int length)
            throws SQLException {
        try {
            statement.setCharacterStream(parameterIndex, reader, length);
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }


    public void setRef(int parameterIndex, Ref x) throws SQLException {
        try {
            statement.setRef(parameterIndex, x);
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    public void setBlob(int parameterIndex, Blob x) throws SQLException {
        try {
            statement.setBlob(parameterIndex, x);
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    public void setClob(int parameterIndex, Clob x) throws SQLException {
        try {
            statement.setClob(parameterIndex, x);
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    public void setArray(int parameterIndex, Array x) throws SQLException {
        try {
            statement.setArray(parameterIndex, x);
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    public void setURL(int parameterIndex, URL x) throws SQLException {
        try {
            statement.setURL(parameterIndex, x);
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    /**
     * A null result is returned as null; otherwise it is wrapped with the owner so metadata errors
     * reach the same connection wrapper.
     */
    public ParameterMetaData getParameterMetaData()
            throws SQLException {
        try {
            ParameterMetaData md = statement.getParameterMetaData();
            return md == null ? null : ParameterMetaDataWrapper.wrap(md, owner);
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    /**
     * From here on each setter calls the driver directly: an SQLException propagates to the caller
     * without reaching handleException or handleError.
     */
    public void setRowId(int parameterIndex, RowId x) throws SQLException {

        statement.setRowId(parameterIndex, x);
    }

    public void setNString(int parameterIndex, String value) throws SQLException {

        statement.setNString(parameterIndex, value);
    }

    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {

        statement.setNCharacterStream(parameterIndex, value, length);
    }

    public void setNClob(int parameterIndex, NClob value) throws SQLException {

        statement.setNClob(parameterIndex, value);
    }

    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {

        statement.setClob(parameterIndex, reader, length);
    }

    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {

        statement.setBlob(parameterIndex, inputStream, length);
    }

    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {

        statement.setNClob(parameterIndex, reader, length);
    }

    public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {

        statement.setSQLXML(parameterIndex, xmlObject);
    }

    /**
     * Long-length form; unlike the int form above, it has no error hook.
     */
    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {

        statement.setAsciiStream(parameterIndex, x, length);
    }

    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {

        statement.setBinaryStream(parameterIndex, x, length);
    }

    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {

        statement.setCharacterStream(parameterIndex, reader, length);
    }

    /**
     * The no-length forms leave it to the driver to read the stream to its end; errors again
     * bypass the handlers.
     */
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {

        statement.setAsciiStream(parameterIndex, x);
    }

    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {

        statement.setBinaryStream(parameterIndex, x);
    }

    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {

        statement.setCharacterStream(parameterIndex, reader);
    }

    public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {

        statement.setNCharacterStream(parameterIndex, value);
    }

    public void setClob(int parameterIndex, Reader reader) throws SQLException {

        statement.setClob(parameterIndex, reader);
    }

    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {

        statement.setBlob(parameterIndex, inputStream);
    }

    public void setNClob(int parameterIndex, Reader reader) throws SQLException {

        statement.setNClob(parameterIndex, reader);
    }
}
