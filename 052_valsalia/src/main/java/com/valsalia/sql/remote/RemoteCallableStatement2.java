/*
 * Implements the JDBC CallableStatement interface on top of the prepared-statement base class.
 * Each index-based output call is forwarded to the inherited remoteStatement, cast to
 * RemoteResultSet2, and any RemoteException is rethrown as a SQLException from
 * SQLState.SQLException with code 655616, so callers only ever see SQLException. Each name-based
 * overload first turns the name into a position through findParameterIndex, which asks the remote
 * findColumn, and then calls the index-based overload of the same operation. A named getter
 * therefore makes two remote calls in order. Named setters end in index-based setters inherited
 * from RemotePreparedStatement2. The JDBC 4 additions are built from the existing getters or throw
 * SQLFeatureNotSupportedException.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.SQLState;

import java.rmi.RemoteException;
import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.SQLException;

public class RemoteCallableStatement2 extends RemotePreparedStatement2
        implements CallableStatement {

    /**
     * remote is handed to the superclass. Every method below casts remoteStatement to
     * RemoteResultSet2, so that field must hold a RemoteResultSet2, or each call fails with
     * ClassCastException before any remote work starts.
     */
    public RemoteCallableStatement2(RemoteConnectionProxy connection, RemoteResultSet2 remote) {
        super(connection, remote);
    }

    /**
     * Nothing is stored on this side: the position and java.sql.Types code go straight to the
     * remote updateInt call.
     */
    public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
        try {
            ((RemoteResultSet2) remoteStatement).updateInt(parameterIndex, sqlType);
        } catch (RemoteException e) {
            // Every remote call in this class uses this same error code, and the call sites pass
            // the same arguments except for the caught RemoteException, so the code alone does not
            // show which operation failed.
            throw SQLState.SQLException(null, e, 655616);
        }
    }

    /**
     * The scale is passed unchanged: for example, registerOutParameter(2, Types.DECIMAL, 4)
     * becomes setIntValueAt(2, Types.DECIMAL, 4) on the remote object.
     */
    public void registerOutParameter(int parameterIndex, int sqlType, int scale)
            throws SQLException {
        try {
            ((RemoteResultSet2) remoteStatement).setIntValueAt(parameterIndex, sqlType, scale);
        } catch (RemoteException e) {
            throw SQLState.SQLException(null, e, 655616);
        }
    }

    public boolean wasNull() throws SQLException {
        try {
            return ((RemoteResultSet2) remoteStatement).next();
        } catch (RemoteException e) {
            throw SQLState.SQLException(null, e, 655616);
        }
    }

    /**
     * The index-based getters are where values are actually transferred. Every name-based getter
     * further down ends here after findParameterIndex, so a change to the error handling here
     * affects both forms.
     */
    public String getString(int parameterIndex) throws SQLException {
        try {
            return ((RemoteResultSet2) remoteStatement).getString(parameterIndex);
        } catch (RemoteException e) {
            throw SQLState.SQLException(null, e, 655616);
        }
    }

    public boolean getBoolean(int parameterIndex) throws SQLException {
        try {
            return ((RemoteResultSet2) remoteStatement).getBoolean(parameterIndex);
        } catch (RemoteException e) {
            throw SQLState.SQLException(null, e, 655616);
        }
    }

    public byte getByte(int parameterIndex) throws SQLException {
        try {
            return ((RemoteResultSet2) remoteStatement).getByte(parameterIndex);
        } catch (RemoteException e) {
            throw SQLState.SQLException(null, e, 655616);
        }
    }

    public short getShort(int parameterIndex) throws SQLException {
        try {
            return ((RemoteResultSet2) remoteStatement).getShort(parameterIndex);
        } catch (RemoteException e) {
            throw SQLState.SQLException(null, e, 655616);
        }
    }

    public int getInt(int parameterIndex) throws SQLException {
        try {
            return ((RemoteResultSet2) remoteStatement).getInt(parameterIndex);
        } catch (RemoteException e) {
            throw SQLState.SQLException(null, e, 655616);
        }
    }

    public long getLong(int parameterIndex) throws SQLException {
        try {
            return ((RemoteResultSet2) remoteStatement).getLong(parameterIndex);
        } catch (RemoteException e) {
            throw SQLState.SQLException(null, e, 655616);
        }
    }

    public float getFloat(int parameterIndex) throws SQLException {
        try {
            return ((RemoteResultSet2) remoteStatement).getFloat(parameterIndex);
        } catch (RemoteException e) {
            throw SQLState.SQLException(null, e, 655616);
        }
    }

    public double getDouble(int parameterIndex) throws SQLException {
        try {
            return ((RemoteResultSet2) remoteStatement).getDouble(parameterIndex);
        } catch (RemoteException e) {
            throw SQLState.SQLException(null, e, 655616);
        }
    }

    /**
     * No rounding or rescaling is done here. The scale goes to the remote getBigDecimal, and its
     * result is returned as is.
     */
    public java.math.BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
        try {
            return ((RemoteResultSet2) remoteStatement).getBigDecimal(parameterIndex, scale);
        } catch (RemoteException e) {
            throw SQLState.SQLException(null, e, 655616);
        }
    }

    public byte[] getBytes(int parameterIndex) throws SQLException {
        try {
            return ((RemoteResultSet2) remoteStatement).getBytes(parameterIndex);
        } catch (RemoteException e) {
            throw SQLState.SQLException(null, e, 655616);
        }
    }

    public java.sql.Date getDate(int parameterIndex) throws SQLException {
        try {
            return ((RemoteResultSet2) remoteStatement).getDate(parameterIndex);
        } catch (RemoteException e) {
            throw SQLState.SQLException(null, e, 655616);
        }
    }

    public java.sql.Time getTime(int parameterIndex) throws SQLException {
        try {
            return ((RemoteResultSet2) remoteStatement).getTime(parameterIndex);
        } catch (RemoteException e) {
            throw SQLState.SQLException(null, e, 655616);
        }
    }

    public java.sql.Timestamp getTimestamp(int parameterIndex) throws SQLException {
        try {
            return ((RemoteResultSet2) remoteStatement).getTimestamp(parameterIndex);
        } catch (RemoteException e) {
            throw SQLState.SQLException(null, e, 655616);
        }
    }

    /**
     * This is also the base of the JDBC 4 typed getObject below, which checks the returned value's
     * class against the requested type.
     */
    public Object getObject(int parameterIndex) throws SQLException {
        try {
            return ((RemoteResultSet2) remoteStatement).getObject(parameterIndex);
        } catch (RemoteException e) {
            throw SQLState.SQLException(null, e, 655616);
        }
    }

    /**
     * typeName travels with the position and type code to the remote updateStringAt. A null
     * typeName is passed through without any check here.
     */
    public void registerOutParameter(int parameterIndex, int sqlType, String typeName)
            throws SQLException {
        try {
            ((RemoteResultSet2) remoteStatement).updateStringAt(parameterIndex, sqlType, typeName);
        } catch (RemoteException e) {
            throw SQLState.SQLException(null, e, 655616);
        }
    }

    /**
     * No time-zone work happens in this class: cal is handed to the remote getTimestamp as an
     * argument, unchanged, and the same holds for the Date and Time forms below.
     */
    public java.sql.Timestamp getTimestamp(int parameterIndex, java.util.Calendar cal)
            throws SQLException {
        try {
            return ((RemoteResultSet2) remoteStatement).getTimestamp(parameterIndex, cal);
        } catch (RemoteException e) {
            throw SQLState.SQLException(null, e, 655616);
        }
    }

    public java.sql.Date getDate(int parameterIndex, java.util.Calendar cal) throws SQLException {
        try {
            return ((RemoteResultSet2) remoteStatement).getDate(parameterIndex, cal);
        } catch (RemoteException e) {
            throw SQLState.SQLException(null, e, 655616);
        }
    }

    public java.sql.Time getTime(int parameterIndex, java.util.Calendar cal) throws SQLException {
        try {
            return ((RemoteResultSet2) remoteStatement).getTime(parameterIndex, cal);
        } catch (RemoteException e) {
            throw SQLState.SQLException(null, e, 655616);
        }
    }

    public Array getArray(int parameterIndex) throws SQLException {
        try {
            return ((RemoteResultSet2) remoteStatement).getArray(parameterIndex);
        } catch (RemoteException e) {
            throw SQLState.SQLException(null, e, 655616);
        }
    }

    /**
     * Clob, Blob and Ref results are returned exactly as the remote call yields them, without any
     * wrapping in local types.
     */
    public java.sql.Clob getClob(int parameterIndex) throws SQLException {
        try {
            return ((RemoteResultSet2) remoteStatement).getClob(parameterIndex);
        } catch (RemoteException e) {
            throw SQLState.SQLException(null, e, 655616);
        }
    }

    public java.sql.Blob getBlob(int parameterIndex) throws SQLException {
        try {
            return ((RemoteResultSet2) remoteStatement).getBlob(parameterIndex);
        } catch (RemoteException e) {
            throw SQLState.SQLException(null, e, 655616);
        }
    }

    public java.sql.Ref getRef(int parameterIndex) throws SQLException {
        try {
            return ((RemoteResultSet2) remoteStatement).getRef(parameterIndex);
        } catch (RemoteException e) {
            throw SQLState.SQLException(null, e, 655616);
        }
    }

    /**
     * The type map is forwarded as given. A null or empty map is not special-cased on this side.
     */
    public Object getObject(int parameterIndex, java.util.Map map) throws SQLException {
        try {
            return ((RemoteResultSet2) remoteStatement).getObject(parameterIndex, map);
        } catch (RemoteException e) {
            throw SQLState.SQLException(null, e, 655616);
        }
    }

    public java.math.BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        try {
            return ((RemoteResultSet2) remoteStatement).getBigDecimal(parameterIndex);
        } catch (RemoteException e) {
            throw SQLState.SQLException(null, e, 655616);
        }
    }

    /**
     * The name is resolved first, so if findParameterIndex throws, no registration call is made.
     * If findColumn maps "total" to 3, this call ends as registerOutParameter(3, sqlType).
     */
    public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
        this.registerOutParameter(findParameterIndex(parameterName), sqlType);
    }

    /**
     * Parameter names are resolved through the remote findColumn, so how case or an unknown name
     * is handled is decided by that call, not here. Its result is used directly as the position
     * for the index-based overloads, and a RemoteException is wrapped the same way as in every
     * other method.
     */
    private int findParameterIndex(String parameterName) throws SQLException {
        try {
            return ((RemoteResultSet2) remoteStatement).findColumn(parameterName);
        } catch (RemoteException e) {
            throw SQLState.SQLException(null, e, 655616);
        }
    }

    public void registerOutParameter(String parameterName, int sqlType, int scale)
            throws SQLException {
        this.registerOutParameter(findParameterIndex(parameterName), sqlType, scale);
    }

    /**
     * This follows the same lookup-then-delegate pattern with typeName kept, so it ends in the
     * remote updateStringAt.
     */
    public void registerOutParameter(String parameterName, int sqlType, String typeName)
            throws SQLException {
        this.registerOutParameter(findParameterIndex(parameterName), sqlType, typeName);
    }

    public java.net.URL getURL(int parameterIndex) throws SQLException {
        try {
            return ((RemoteResultSet2) remoteStatement).getURL(parameterIndex);
        } catch (RemoteException e) {
            throw SQLState.SQLException(null, e, 655616);
        }
    }

    /**
     * From here on, each named setter resolves the position and calls the index-based setter of
     * the same kind inherited from RemotePreparedStatement2. Values are therefore set through the
     * prepared-statement path rather than through the remote calls used by the getters above.
     */
    public void setURL(String parameterName, java.net.URL val) throws SQLException {
        this.setURL(findParameterIndex(parameterName), val);
    }

    public void setNull(String parameterName, int sqlType) throws SQLException {
        this.setNull(findParameterIndex(parameterName), sqlType);
    }

    public void setBoolean(String parameterName, boolean x) throws SQLException {
        this.setBoolean(findParameterIndex(parameterName), x);
    }

    public void setByte(String parameterName, byte x) throws SQLException {
        this.setByte(findParameterIndex(parameterName), x);
    }

    public void setShort(String parameterName, short x) throws SQLException {
        this.setShort(findParameterIndex(parameterName), x);
    }

    public void setInt(String parameterName, int x) throws SQLException {
        this.setInt(findParameterIndex(parameterName), x);
    }

    public void setLong(String parameterName, long x) throws SQLException {
        this.setLong(findParameterIndex(parameterName), x);
    }

    public void setFloat(String parameterName, float x) throws SQLException {
        this.setFloat(findParameterIndex(parameterName), x);
    }

    public void setDouble(String parameterName, double x) throws SQLException {
        this.setDouble(findParameterIndex(parameterName), x);
    }

    public void setBigDecimal(String parameterName, java.math.BigDecimal x) throws SQLException {
        this.setBigDecimal(findParameterIndex(parameterName), x);
    }

    public void setString(String parameterName, String x) throws SQLException {
        this.setString(findParameterIndex(parameterName), x);
    }

    public void setBytes(String parameterName, byte[] x) throws SQLException {
        this.setBytes(findParameterIndex(parameterName), x);
    }

    public void setDate(String parameterName, java.sql.Date x) throws SQLException {
        this.setDate(findParameterIndex(parameterName), x);
    }

    public void setTime(String parameterName, java.sql.Time x) throws SQLException {
        this.setTime(findParameterIndex(parameterName), x);
    }

    public void setTimestamp(String parameterName, java.sql.Timestamp x) throws SQLException {
        this.setTimestamp(findParameterIndex(parameterName), x);
    }

    /**
     * The int length is passed unchanged to the inherited int-length setter. The long-length
     * overloads further down go to the long variants instead.
     */
    public void setAsciiStream(String parameterName, java.io.InputStream x, int length)
            throws SQLException {
        this.setAsciiStream(findParameterIndex(parameterName), x, length);
    }

    public void setBinaryStream(String parameterName, java.io.InputStream x, int length)
            throws SQLException {
        this.setBinaryStream(findParameterIndex(parameterName), x, length);
    }

    /**
     * targetSqlType and scale pass through to the inherited four-argument setObject, with no
     * conversion here.
     */
    public void setObject(String parameterName, Object x, int targetSqlType, int scale)
            throws SQLException {
        this.setObject(findParameterIndex(parameterName), x, targetSqlType, scale);
    }

    public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
        this.setObject(findParameterIndex(parameterName), x, targetSqlType);
    }

    public void setObject(String parameterName, Object x) throws SQLException {
        this.setObject(findParameterIndex(parameterName), x);
    }

    public void setCharacterStream(String parameterName, java.io.Reader reader, int length)
            throws SQLException {
        this.setCharacterStream(findParameterIndex(parameterName), reader, length);
    }

    /**
     * The Calendar is forwarded to the inherited setDate as given, as in the Time and Timestamp
     * forms that follow.
     */
    public void setDate(String parameterName, java.sql.Date x, java.util.Calendar cal)
            throws SQLException {
        this.setDate(findParameterIndex(parameterName), x, cal);
    }

    public void setTime(String parameterName, java.sql.Time x, java.util.Calendar cal)
            throws SQLException {
        this.setTime(findParameterIndex(parameterName), x, cal);
    }

    public void setTimestamp(String parameterName, java.sql.Timestamp x, java.util.Calendar cal)
            throws SQLException {
        this.setTimestamp(findParameterIndex(parameterName), x, cal);
    }

    public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
        this.setNull(findParameterIndex(parameterName), sqlType, typeName);
    }

    /**
     * Named getters make two separate calls in order: findColumn for the position, then the
     * index-based getter. Each of these wraps its own RemoteException.
     */
    public String getString(String parameterName) throws SQLException {
        return this.getString(findParameterIndex(parameterName));
    }

    public boolean getBoolean(String parameterName) throws SQLException {
        return this.getBoolean(findParameterIndex(parameterName));
    }

    public byte getByte(String parameterName) throws SQLException {
        return this.getByte(findParameterIndex(parameterName));
    }

    public short getShort(String parameterName) throws SQLException {
        return this.getShort(findParameterIndex(parameterName));
    }

    public int getInt(String parameterName) throws SQLException {
        return this.getInt(findParameterIndex(parameterName));
    }

    public long getLong(String parameterName) throws SQLException {
        return this.getLong(findParameterIndex(parameterName));
    }

    public float getFloat(String parameterName) throws SQLException {
        return this.getFloat(findParameterIndex(parameterName));
    }

    public double getDouble(String parameterName) throws SQLException {
        return this.getDouble(findParameterIndex(parameterName));
    }

    public byte[] getBytes(String parameterName) throws SQLException {
        return this.getBytes(findParameterIndex(parameterName));
    }

    public java.sql.Date getDate(String parameterName) throws SQLException {
        return this.getDate(findParameterIndex(parameterName));
    }

    public java.sql.Time getTime(String parameterName) throws SQLException {
        return this.getTime(findParameterIndex(parameterName));
    }

    public java.sql.Timestamp getTimestamp(String parameterName) throws SQLException {
        return this.getTimestamp(findParameterIndex(parameterName));
    }

    /**
     * The result is whatever the index-based getObject returns for the resolved position. The name
     * has no other effect.
     */
    public Object getObject(String parameterName) throws SQLException {
        return this.getObject(findParameterIndex(parameterName));
    }

    public java.math.BigDecimal getBigDecimal(String parameterName) throws SQLException {
        return this.getBigDecimal(findParameterIndex(parameterName));
    }

    public Object getObject(String parameterName, java.util.Map map) throws SQLException {
        return this.getObject(findParameterIndex(parameterName), map);
    }

    public java.sql.Ref getRef(String parameterName) throws SQLException {
        return this.getRef(findParameterIndex(parameterName));
    }

    public java.sql.Blob getBlob(String parameterName) throws SQLException {
        return this.getBlob(findParameterIndex(parameterName));
    }

    public java.sql.Clob getClob(String parameterName) throws SQLException {
        return this.getClob(findParameterIndex(parameterName));
    }

    public Array getArray(String parameterName) throws SQLException {
        return this.getArray(findParameterIndex(parameterName));
    }

    public java.sql.Date getDate(String parameterName, java.util.Calendar cal)
            throws SQLException {
        return this.getDate(findParameterIndex(parameterName), cal);
    }

    public java.sql.Time getTime(String parameterName, java.util.Calendar cal)
            throws SQLException {
        return this.getTime(findParameterIndex(parameterName), cal);
    }

    public java.sql.Timestamp getTimestamp(String parameterName, java.util.Calendar cal)
            throws SQLException {
        return this.getTimestamp(findParameterIndex(parameterName), cal);
    }

    public java.net.URL getURL(String parameterName) throws SQLException {
        return this.getURL(findParameterIndex(parameterName));
    }

    // ------------------------------ JDBC 4 ------------------------------

    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
        // The untyped value is fetched first, and only then is its class checked. A null skips the
        // check, and type.cast(null) returns null. A non-null value of the wrong class raises
        // SQLState.transferValueException with the value and the requested class name. For
        // example, an Integer requested as Number is returned, but requested as String it throws.
        Object value = getObject(parameterIndex);
        if (value != null && !type.isInstance(value)) {
            throw SQLState.transferValueException(value, type.getName());
        }
        return type.cast(value);
    }

    public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
        return getObject(findParameterIndex(parameterName), type);
    }

    /**
     * The national-character getters are not separate: they return the same String as getString
     * for the same position.
     */
    public String getNString(int parameterIndex) throws SQLException {
        return getString(parameterIndex);
    }

    public String getNString(String parameterName) throws SQLException {
        return getString(findParameterIndex(parameterName));
    }

    /**
     * The StringReader wraps the whole string already fetched by getString, so the value is fully
     * in memory before reading starts. A null from getString gives a null Reader rather than an
     * empty one.
     */
    public java.io.Reader getCharacterStream(int parameterIndex) throws SQLException {
        String s = getString(parameterIndex);
        return s == null ? null : new java.io.StringReader(s);
    }

    public java.io.Reader getCharacterStream(String parameterName) throws SQLException {
        return getCharacterStream(findParameterIndex(parameterName));
    }

    /**
     * This shares getCharacterStream's path, so national and ordinary character streams read the
     * same string.
     */
    public java.io.Reader getNCharacterStream(int parameterIndex) throws SQLException {
        return getCharacterStream(parameterIndex);
    }

    public java.io.Reader getNCharacterStream(String parameterName) throws SQLException {
        return getCharacterStream(findParameterIndex(parameterName));
    }

    /**
     * This always throws, without contacting the remote object, so the position is never checked
     * for RowId.
     */
    public java.sql.RowId getRowId(int parameterIndex) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("RowId values are not supported");
    }

    /**
     * The name is still resolved first. If findParameterIndex throws, that error is what the
     * caller sees, not the unsupported-feature exception.
     */
    public java.sql.RowId getRowId(String parameterName) throws SQLException {
        return getRowId(findParameterIndex(parameterName));
    }

    /**
     * This delegates to the inherited index form of setRowId, which decides whether the value is
     * accepted.
     */
    public void setRowId(String parameterName, java.sql.RowId x) throws SQLException {
        setRowId(findParameterIndex(parameterName), x);
    }

    public java.sql.NClob getNClob(int parameterIndex) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("NClob values are not supported");
    }

    public java.sql.NClob getNClob(String parameterName) throws SQLException {
        return getNClob(findParameterIndex(parameterName));
    }

    /**
     * Like getRowId and getNClob, this always throws, whatever the position.
     */
    public java.sql.SQLXML getSQLXML(int parameterIndex) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("SQLXML values are not supported");
    }

    public java.sql.SQLXML getSQLXML(String parameterName) throws SQLException {
        return getSQLXML(findParameterIndex(parameterName));
    }

    public void setSQLXML(String parameterName, java.sql.SQLXML xmlObject) throws SQLException {
        setSQLXML(findParameterIndex(parameterName), xmlObject);
    }

    /**
     * The NString and NCharacterStream setters map onto the plain String and character-stream
     * setters, so national and ordinary text take the same path.
     */
    public void setNString(String parameterName, String value) throws SQLException {
        setString(findParameterIndex(parameterName), value);
    }

    public void setNCharacterStream(String parameterName, java.io.Reader value, long length) throws SQLException {
        setCharacterStream(findParameterIndex(parameterName), value, length);
    }

    public void setNCharacterStream(String parameterName, java.io.Reader value) throws SQLException {
        setCharacterStream(findParameterIndex(parameterName), value);
    }

    /**
     * An NClob is a Clob, so it goes through the inherited setClob without conversion.
     */
    public void setNClob(String parameterName, java.sql.NClob value) throws SQLException {
        setClob(findParameterIndex(parameterName), value);
    }

    /**
     * The Reader-based NClob and Clob setters do not build a Clob object. They stream the reader
     * through setCharacterStream and keep the long length when one is given.
     */
    public void setNClob(String parameterName, java.io.Reader reader, long length) throws SQLException {
        setCharacterStream(findParameterIndex(parameterName), reader, length);
    }

    public void setNClob(String parameterName, java.io.Reader reader) throws SQLException {
        setCharacterStream(findParameterIndex(parameterName), reader);
    }

    public void setClob(String parameterName, java.sql.Clob x) throws SQLException {
        setClob(findParameterIndex(parameterName), x);
    }

    public void setClob(String parameterName, java.io.Reader reader, long length) throws SQLException {
        setCharacterStream(findParameterIndex(parameterName), reader, length);
    }

    public void setClob(String parameterName, java.io.Reader reader) throws SQLException {
        setCharacterStream(findParameterIndex(parameterName), reader);
    }

    public void setBlob(String parameterName, java.sql.Blob x) throws SQLException {
        setBlob(findParameterIndex(parameterName), x);
    }

    /**
     * The InputStream Blob setters likewise become binary-stream setters, and the long length is
     * passed as is.
     */
    public void setBlob(String parameterName, java.io.InputStream inputStream, long length) throws SQLException {
        setBinaryStream(findParameterIndex(parameterName), inputStream, length);
    }

    /**
     * The form without a length calls the length-less setBinaryStream rather than inventing a
     * length.
     */
    public void setBlob(String parameterName, java.io.InputStream inputStream) throws SQLException {
        setBinaryStream(findParameterIndex(parameterName), inputStream);
    }

    public void setAsciiStream(String parameterName, java.io.InputStream x, long length) throws SQLException {
        setAsciiStream(findParameterIndex(parameterName), x, length);
    }

    /**
     * Without a length this goes to the inherited length-less setAsciiStream. The long form above
     * keeps its length.
     */
    public void setAsciiStream(String parameterName, java.io.InputStream x) throws SQLException {
        setAsciiStream(findParameterIndex(parameterName), x);
    }

    public void setBinaryStream(String parameterName, java.io.InputStream x, long length) throws SQLException {
        setBinaryStream(findParameterIndex(parameterName), x, length);
    }

    public void setBinaryStream(String parameterName, java.io.InputStream x) throws SQLException {
        setBinaryStream(findParameterIndex(parameterName), x);
    }

    public void setCharacterStream(String parameterName, java.io.Reader reader, long length) throws SQLException {
        setCharacterStream(findParameterIndex(parameterName), reader, length);
    }

    /**
     * As the last named setter, this pairs with the inherited reader-only setCharacterStream and
     * passes no length.
     */
    public void setCharacterStream(String parameterName, java.io.Reader reader) throws SQLException {
        setCharacterStream(findParameterIndex(parameterName), reader);
    }
}
