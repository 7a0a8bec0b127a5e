package com.valsalia.sql.remote;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.rmi.RemoteException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

import com.dorlafen.global.SqlErrors;

/**
 * CallableStatement that forwards every call to the remote delegate. Each RemoteException becomes
 * a SQLException with code 655616 and the remote error as cause, so callers only see SQLException.
 */
public class RemoteCallableStatement2 extends RemotePreparedStatement2 implements CallableStatement {
    /**
     * The cast to RemoteCallableStatement in every method assumes delegate has that type; any
     * other type fails with ClassCastException on first use.
     */
    public RemoteCallableStatement2(RemoteConnection connection, RemoteCallableStatement statement) {
        super(connection, statement);
    }

    /**
     * Registration is done only on the delegate; nothing is recorded locally, so the getters
     * always ask the delegate.
     */
    public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
        try {
            ((RemoteCallableStatement) this.delegate).registerOutParameter(parameterIndex, sqlType);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
        try {
            ((RemoteCallableStatement) this.delegate).registerOutParameter(parameterIndex, sqlType, scale);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    /**
     * Asked of the delegate, so it reflects the last value the delegate read, including reads made
     * through the named getters.
     */
    public boolean wasNull() throws SQLException {
        try {
            return ((RemoteCallableStatement) this.delegate).wasNull();
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    public String getString(int parameterIndex) throws SQLException {
        try {
            return ((RemoteCallableStatement) this.delegate).getString(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    public boolean getBoolean(int parameterIndex) throws SQLException {
        try {
            return ((RemoteCallableStatement) this.delegate).getBoolean(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    public byte getByte(int parameterIndex) throws SQLException {
        try {
            return ((RemoteCallableStatement) this.delegate).getByte(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    public short getShort(int parameterIndex) throws SQLException {
        try {
            return ((RemoteCallableStatement) this.delegate).getShort(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    public int getInt(int parameterIndex) throws SQLException {
        try {
            return ((RemoteCallableStatement) this.delegate).getInt(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    public long getLong(int parameterIndex) throws SQLException {
        try {
            return ((RemoteCallableStatement) this.delegate).getLong(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    public float getFloat(int parameterIndex) throws SQLException {
        try {
            return ((RemoteCallableStatement) this.delegate).getFloat(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    public double getDouble(int parameterIndex) throws SQLException {
        try {
            return ((RemoteCallableStatement) this.delegate).getDouble(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    /**
     * The scale is passed through unchanged to the delegate.
     */
    public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
        try {
            return ((RemoteCallableStatement) this.delegate).getBigDecimal(parameterIndex, scale);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    public byte[] getBytes(int parameterIndex) throws SQLException {
        try {
            return ((RemoteCallableStatement) this.delegate).getBytes(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    public Date getDate(int parameterIndex) throws SQLException {
        try {
            return ((RemoteCallableStatement) this.delegate).getDate(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    public Time getTime(int parameterIndex) throws SQLException {
        try {
            return ((RemoteCallableStatement) this.delegate).getTime(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    public Timestamp getTimestamp(int parameterIndex) throws SQLException {
        try {
            return ((RemoteCallableStatement) this.delegate).getTimestamp(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    /**
     * Every getter is one remote round trip; no value is cached here.
     */
    public Object getObject(int parameterIndex) throws SQLException {
        try {
            return ((RemoteCallableStatement) this.delegate).getObject(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
        try {
            ((RemoteCallableStatement) this.delegate).registerOutParameter(parameterIndex, sqlType, typeName);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    /**
     * The calendar is sent to the delegate with the call rather than applied on this side.
     */
    public Timestamp getTimestamp(int parameterIndex, Calendar calendar) throws SQLException {
        try {
            return ((RemoteCallableStatement) this.delegate).getTimestamp(parameterIndex, calendar);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    public Date getDate(int parameterIndex, Calendar calendar) throws SQLException {
        try {
            return ((RemoteCallableStatement) this.delegate).getDate(parameterIndex, calendar);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    public Time getTime(int parameterIndex, Calendar calendar) throws SQLException {
        try {
            return ((RemoteCallableStatement) this.delegate).getTime(parameterIndex, calendar);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    public Array getArray(int parameterIndex) throws SQLException {
        try {
            return ((RemoteCallableStatement) this.delegate).getArray(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    public Clob getClob(int parameterIndex) throws SQLException {
        try {
            return ((RemoteCallableStatement) this.delegate).getClob(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    public Blob getBlob(int parameterIndex) throws SQLException {
        try {
            return ((RemoteCallableStatement) this.delegate).getBlob(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    public Ref getRef(int parameterIndex) throws SQLException {
        try {
            return ((RemoteCallableStatement) this.delegate).getRef(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    /**
     * The type map is sent to the delegate as given.
     */
    public Object getObject(int parameterIndex, Map map) throws SQLException {
        try {
            return ((RemoteCallableStatement) this.delegate).getObject(parameterIndex, map);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        try {
            return ((RemoteCallableStatement) this.delegate).getBigDecimal(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    /**
     * Each named form costs two remote calls: one to resolve the name, then the index form. A
     * failed lookup throws before anything is registered.
     */
    public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
        this.registerOutParameter(this.findParameterIndex(parameterName), sqlType);
    }

    /**
     * Resolution is done by the delegate every time; no name-to-index map is kept here. Any error
     * it raises reaches the caller as a SQLException with code 655616.
     */
    private int findParameterIndex(String parameterName) throws SQLException {
        try {
            return ((RemoteCallableStatement) this.delegate).findParameter(parameterName);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
        this.registerOutParameter(this.findParameterIndex(parameterName), sqlType, scale);
    }

    public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
        this.registerOutParameter(this.findParameterIndex(parameterName), sqlType, typeName);
    }

    public URL getURL(int parameterIndex) throws SQLException {
        try {
            return ((RemoteCallableStatement) this.delegate).getURL(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    /**
     * The named setters resolve the name through the delegate, then use the index setters
     * inherited from RemotePreparedStatement2.
     */
    public void setURL(String parameterName, URL value) throws SQLException {
        this.setURL(this.findParameterIndex(parameterName), value);
    }

    public void setNull(String parameterName, int sqlType) throws SQLException {
        this.setNull(this.findParameterIndex(parameterName), sqlType);
    }

    public void setBoolean(String parameterName, boolean value) throws SQLException {
        this.setBoolean(this.findParameterIndex(parameterName), value);
    }

    public void setByte(String parameterName, byte value) throws SQLException {
        this.setByte(this.findParameterIndex(parameterName), value);
    }

    public void setShort(String parameterName, short value) throws SQLException {
        this.setShort(this.findParameterIndex(parameterName), value);
    }

    public void setInt(String parameterName, int value) throws SQLException {
        this.setInt(this.findParameterIndex(parameterName), value);
    }

    public void setLong(String parameterName, long value) throws SQLException {
        this.setLong(this.findParameterIndex(parameterName), value);
    }

    public void setFloat(String parameterName, float value) throws SQLException {
        this.setFloat(this.findParameterIndex(parameterName), value);
    }

    public void setDouble(String parameterName, double value) throws SQLException {
        this.setDouble(this.findParameterIndex(parameterName), value);
    }

    public void setBigDecimal(String parameterName, BigDecimal value) throws SQLException {
        this.setBigDecimal(this.findParameterIndex(parameterName), value);
    }

    public void setString(String parameterName, String value) throws SQLException {
        this.setString(this.findParameterIndex(parameterName), value);
    }

    public void setBytes(String parameterName, byte[] value) throws SQLException {
        this.setBytes(this.findParameterIndex(parameterName), value);
    }

    public void setDate(String parameterName, Date value) throws SQLException {
        this.setDate(this.findParameterIndex(parameterName), value);
    }

    public void setTime(String parameterName, Time value) throws SQLException {
        this.setTime(this.findParameterIndex(parameterName), value);
    }

    public void setTimestamp(String parameterName, Timestamp value) throws SQLException {
        this.setTimestamp(this.findParameterIndex(parameterName), value);
    }

    /**
     * The length is passed through with the resolved index.
     */
    public void setAsciiStream(String parameterName, InputStream stream, int length) throws SQLException {
        this.setAsciiStream(this.findParameterIndex(parameterName), stream, length);
    }

    public void setBinaryStream(String parameterName, InputStream stream, int length) throws SQLException {
        this.setBinaryStream(this.findParameterIndex(parameterName), stream, length);
    }

    public void setObject(String parameterName, Object value, int targetSqlType, int scale) throws SQLException {
        this.setObject(this.findParameterIndex(parameterName), value, targetSqlType, scale);
    }

    public void setObject(String parameterName, Object value, int targetSqlType) throws SQLException {
        this.setObject(this.findParameterIndex(parameterName), value, targetSqlType);
    }

    public void setObject(String parameterName, Object value) throws SQLException {
        this.setObject(this.findParameterIndex(parameterName), value);
    }

    public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException {
        this.setCharacterStream(this.findParameterIndex(parameterName), reader, length);
    }

    public void setDate(String parameterName, Date value, Calendar calendar) throws SQLException {
        this.setDate(this.findParameterIndex(parameterName), value, calendar);
    }

    public void setTime(String parameterName, Time value, Calendar calendar) throws SQLException {
        this.setTime(this.findParameterIndex(parameterName), value, calendar);
    }

    public void setTimestamp(String parameterName, Timestamp value, Calendar calendar) throws SQLException {
        this.setTimestamp(this.findParameterIndex(parameterName), value, calendar);
    }

    public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
        this.setNull(this.findParameterIndex(parameterName), sqlType, typeName);
    }

    /**
     * The named getters resolve the name, then call the index getters above, so they fail the same
     * way and count toward wasNull the same way.
     */
    public String getString(String parameterName) throws SQLException {
        return this.getString(this.findParameterIndex(parameterName));
    }

    public boolean getBoolean(String parameterName) throws SQLException {
        return this.getBoolean(this.findParameterIndex(parameterName));
    }

    public byte getByte(String parameterName) throws SQLException {
        return this.getByte(this.findParameterIndex(parameterName));
    }

    public short getShort(String parameterName) throws SQLException {
        return this.getShort(this.findParameterIndex(parameterName));
    }

    public int getInt(String parameterName) throws SQLException {
        return this.getInt(this.findParameterIndex(parameterName));
    }

    public long getLong(String parameterName) throws SQLException {
        return this.getLong(this.findParameterIndex(parameterName));
    }

    public float getFloat(String parameterName) throws SQLException {
        return this.getFloat(this.findParameterIndex(parameterName));
    }

    public double getDouble(String parameterName) throws SQLException {
        return this.getDouble(this.findParameterIndex(parameterName));
    }

    public byte[] getBytes(String parameterName) throws SQLException {
        return this.getBytes(this.findParameterIndex(parameterName));
    }

    public Date getDate(String parameterName) throws SQLException {
        return this.getDate(this.findParameterIndex(parameterName));
    }

    public Time getTime(String parameterName) throws SQLException {
        return this.getTime(this.findParameterIndex(parameterName));
    }

    public Timestamp getTimestamp(String parameterName) throws SQLException {
        return this.getTimestamp(this.findParameterIndex(parameterName));
    }

    public Object getObject(String parameterName) throws SQLException {
        return this.getObject(this.findParameterIndex(parameterName));
    }

    public BigDecimal getBigDecimal(String parameterName) throws SQLException {
        return this.getBigDecimal(this.findParameterIndex(parameterName));
    }

    public Object getObject(String parameterName, Map map) throws SQLException {
        return this.getObject(this.findParameterIndex(parameterName), map);
    }

    public Ref getRef(String parameterName) throws SQLException {
        return this.getRef(this.findParameterIndex(parameterName));
    }

    public Blob getBlob(String parameterName) throws SQLException {
        return this.getBlob(this.findParameterIndex(parameterName));
    }

    public Clob getClob(String parameterName) throws SQLException {
        return this.getClob(this.findParameterIndex(parameterName));
    }

    public Array getArray(String parameterName) throws SQLException {
        return this.getArray(this.findParameterIndex(parameterName));
    }

    /**
     * The calendar is passed along unchanged after the name is resolved.
     */
    public Date getDate(String parameterName, Calendar calendar) throws SQLException {
        return this.getDate(this.findParameterIndex(parameterName), calendar);
    }

    public Time getTime(String parameterName, Calendar calendar) throws SQLException {
        return this.getTime(this.findParameterIndex(parameterName), calendar);
    }

    public Timestamp getTimestamp(String parameterName, Calendar calendar) throws SQLException {
        return this.getTimestamp(this.findParameterIndex(parameterName), calendar);
    }

    public URL getURL(String parameterName) throws SQLException {
        return this.getURL(this.findParameterIndex(parameterName));
    }
}
