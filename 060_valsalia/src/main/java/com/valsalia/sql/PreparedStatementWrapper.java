/*
 * Wraps a JDBC PreparedStatement, and each method forwards its call to the driver statement held
 * in delegate. Any SQLException the driver raises is first passed to the inherited handleException
 * and then rethrown as the same object. Parameter setters, batch calls and executes return the
 * driver's results directly. There are two exceptions: executeQuery wraps its ResultSet in a
 * ResultSetWrapper tied to this statement, and getParameterMetaData wraps its metadata with
 * ParameterMetaDataWrapper.wrap; both use the inherited context. Runtime exceptions are not caught
 * and skip handleException.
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
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public class PreparedStatementWrapper extends StatementWrapper implements PreparedStatement {
    /**
     * The same object passed to the superclass, kept here with its PreparedStatement type so the
     * parameter and execute methods can call it without casting.
     */
    PreparedStatement delegate;

    /**
     * The superclass and delegate both receive the one driver statement. The context goes to the
     * superclass and is read back as this.context when results are wrapped.
     */
    public PreparedStatementWrapper(PreparedStatement preparedStatement, WrapperContext wrapperContext) {
        super(preparedStatement, wrapperContext);
        this.delegate = preparedStatement;
    }

    @Override
    public void setBoolean(int n, boolean bl) throws SQLException {
        // This try and catch shape repeats in every method here. A driver failure reaches
        // handleException before the caller sees it, and rethrowing e rather than a new exception
        // gives the caller the driver's own SQLState, error code and chain.
        try {
            // The parameter index n is passed through unchecked, so the driver, not the wrapper,
            // reports an out-of-range index.
            this.delegate.setBoolean(n, bl);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    @Override
    public void setByte(int n, byte by) throws SQLException {
        try {
            this.delegate.setByte(n, by);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    @Override
    public void setShort(int n, short s) throws SQLException {
        try {
            this.delegate.setShort(n, s);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    @Override
    public void setInt(int n, int n2) throws SQLException {
        try {
            this.delegate.setInt(n, n2);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    @Override
    public void setLong(int n, long l) throws SQLException {
        try {
            this.delegate.setLong(n, l);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    @Override
    public void setFloat(int n, float f) throws SQLException {
        try {
            this.delegate.setFloat(n, f);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    @Override
    public void setDouble(int n, double d) throws SQLException {
        try {
            this.delegate.setDouble(n, d);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    @Override
    public void setTime(int n, Time time) throws SQLException {
        try {
            this.delegate.setTime(n, time);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * The calendar is forwarded as given, so the driver decides how a null calendar is treated.
     */
    @Override
    public void setTime(int n, Time time, Calendar calendar) throws SQLException {
        try {
            this.delegate.setTime(n, time, calendar);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * The boolean comes from the driver unaltered. A failure during execution goes through
     * handleException, as with the setters.
     */
    @Override
    public boolean execute() throws SQLException {
        try {
            return this.delegate.execute();
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * Unlike executeQuery and getParameterMetaData, this returns the driver's metadata object
     * without a wrapper.
     */
    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        try {
            return this.delegate.getMetaData();
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * The ResultSetWrapper receives this wrapper, not the driver's statement, as its owner, along
     * with the shared context.
     */
    @Override
    public ResultSet executeQuery() throws SQLException {
        try {
            ResultSet resultSet = this.delegate.executeQuery();
            // A null from the driver stays null instead of being wrapped, so callers still need to
            // check for it. A driver returning null here yields null, never an empty wrapper.
            return resultSet == null ? null : new ResultSetWrapper(resultSet, this.context, this);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * The update count comes straight from the driver, so its meaning for statements that return
     * nothing follows JDBC.
     */
    @Override
    public int executeUpdate() throws SQLException {
        try {
            return this.delegate.executeUpdate();
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * Adds the currently set parameters to the driver's batch. The wrapper has no field holding
     * them, so batch state lives only in delegate.
     */
    @Override
    public void addBatch() throws SQLException {
        try {
            this.delegate.addBatch();
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * n2 is the java.sql.Types code and string is the SQL type name; both go to the driver without
     * validation.
     */
    @Override
    public void setNull(int n, int n2, String string) throws SQLException {
        try {
            this.delegate.setNull(n, n2, string);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    @Override
    public void setNull(int n, int n2) throws SQLException {
        try {
            this.delegate.setNull(n, n2);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    @Override
    public void setBigDecimal(int n, BigDecimal bigDecimal) throws SQLException {
        try {
            this.delegate.setBigDecimal(n, bigDecimal);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    @Override
    public void setString(int n, String string) throws SQLException {
        try {
            this.delegate.setString(n, string);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    @Override
    public void setBytes(int n, byte[] byArray) throws SQLException {
        try {
            this.delegate.setBytes(n, byArray);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    @Override
    public void setDate(int n, Date date) throws SQLException {
        try {
            this.delegate.setDate(n, date);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    @Override
    public void setDate(int n, Date date, Calendar calendar) throws SQLException {
        try {
            this.delegate.setDate(n, date, calendar);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    @Override
    public void setTimestamp(int n, Timestamp timestamp) throws SQLException {
        try {
            this.delegate.setTimestamp(n, timestamp);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    @Override
    public void setTimestamp(int n, Timestamp timestamp, Calendar calendar) throws SQLException {
        try {
            this.delegate.setTimestamp(n, timestamp, calendar);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * The stream is handed to the driver, and the wrapper neither reads nor closes it. n2 is the
     * length in bytes.
     */
    @Override
    public void setAsciiStream(int n, InputStream inputStream, int n2) throws SQLException {
        try {
            this.delegate.setAsciiStream(n, inputStream, n2);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * Forwarded like the other stream setters even though JDBC deprecates this method, so the
     * outcome depends on whether the driver supports it.
     */
    @Override
    public void setUnicodeStream(int n, InputStream inputStream, int n2) throws SQLException {
        try {
            this.delegate.setUnicodeStream(n, inputStream, n2);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    @Override
    public void setBinaryStream(int n, InputStream inputStream, int n2) throws SQLException {
        try {
            this.delegate.setBinaryStream(n, inputStream, n2);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * Clears values only inside the driver statement, since the wrapper itself has no parameter
     * state.
     */
    @Override
    public void clearParameters() throws SQLException {
        try {
            this.delegate.clearParameters();
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    @Override
    public void setObject(int n, Object object) throws SQLException {
        try {
            this.delegate.setObject(n, object);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    @Override
    public void setObject(int n, Object object, int n2) throws SQLException {
        try {
            this.delegate.setObject(n, object, n2);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * n2 is the target SQL type and n3 the scale or length, which the driver uses for decimal,
     * numeric and sized values.
     */
    @Override
    public void setObject(int n, Object object, int n2, int n3) throws SQLException {
        try {
            this.delegate.setObject(n, object, n2, n3);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * As with the byte streams, the wrapper neither consumes nor closes the Reader. n2 is a
     * character count.
     */
    @Override
    public void setCharacterStream(int n, Reader reader, int n2) throws SQLException {
        try {
            this.delegate.setCharacterStream(n, reader, n2);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    @Override
    public void setRef(int n, Ref ref) throws SQLException {
        try {
            this.delegate.setRef(n, ref);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    @Override
    public void setBlob(int n, Blob blob) throws SQLException {
        try {
            this.delegate.setBlob(n, blob);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    @Override
    public void setClob(int n, Clob clob) throws SQLException {
        try {
            this.delegate.setClob(n, clob);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    @Override
    public void setArray(int n, Array array) throws SQLException {
        try {
            this.delegate.setArray(n, array);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * The URL object is passed on as given; the wrapper does not resolve or check it.
     */
    @Override
    public void setURL(int n, URL uRL) throws SQLException {
        try {
            this.delegate.setURL(n, uRL);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * Wraps the driver's metadata through the static factory ParameterMetaDataWrapper.wrap with
     * the shared context, rather than through a constructor as executeQuery does.
     */
    @Override
    public ParameterMetaData getParameterMetaData() throws SQLException {
        try {
            ParameterMetaData parameterMetaData = this.delegate.getParameterMetaData();
            // A null from the driver is returned before wrap is called, so wrap only receives a
            // non-null object from here.
            return parameterMetaData == null ? null : ParameterMetaDataWrapper.wrap(parameterMetaData, this.context);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }
}
