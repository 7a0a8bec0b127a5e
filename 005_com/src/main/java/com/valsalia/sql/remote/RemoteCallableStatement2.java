/*
 * Adapts a remote callable-statement stub to the JDBC CallableStatement interface. Each
 * index-based method casts the inherited delegate to RemoteCallableStub, forwards its arguments
 * and turns a RemoteException into an SQLException with error code 655616. Each name-based method
 * first turns the name into an index through findParameterIndex, which is a separate remote call.
 * It then runs the matching index-based overload, so it costs two round trips and stops before the
 * main call if the lookup fails. The JDBC 4 members either reuse these paths or throw
 * SQLFeatureNotSupportedException.
 */
package com.valsalia.sql.remote;

import java.sql.SQLFeatureNotSupportedException;
import java.sql.RowId;
import java.sql.SQLXML;
import java.sql.NClob;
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

public class RemoteCallableStatement2 extends RemotePreparedStatement2 implements CallableStatement {
    /**
     * The cast to RemoteCallableStub in every method assumes delegate has that type; any
     * other type fails with ClassCastException on first use.
     */
    public RemoteCallableStatement2(RemoteConnection connection, RemoteCallableStub statement) {
        super(connection, statement);
    }

    /**
     * Forwards the registration to the stub. Only RemoteException is caught and rewrapped, so any
     * other exception from the stub call passes through unchanged.
     */
    public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
        try {
            ((RemoteCallableStub) this.delegate).registerOutParameter(parameterIndex, sqlType);
        } catch (RemoteException e) {
            // The RemoteException becomes the cause of the new SQLException. Every wrapper in this
            // class uses the same code, so the code alone does not tell which call failed.
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    /**
     * Same forwarding as the two-argument form, with the scale sent along as given. This method
     * does no range check on it.
     */
    public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
        try {
            ((RemoteCallableStub) this.delegate).registerOutParameter(parameterIndex, sqlType, scale);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    /**
     * The answer comes from the stub. This class declares no fields, so nothing about the last
     * read is recorded on this side.
     */
    public boolean wasNull() throws SQLException {
        try {
            return ((RemoteCallableStub) this.delegate).wasNull();
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    /**
     * The index-based getters from here on share one pattern: cast, forward the index, return the
     * stub's value as is, and convert a RemoteException. The index is not checked here, so the
     * stub judges an out-of-range value.
     */
    public String getString(int parameterIndex) throws SQLException {
        try {
            return ((RemoteCallableStub) this.delegate).getString(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    /**
     * Returns the primitive exactly as the stub gives it. Whether the parameter held SQL NULL can
     * be asked through wasNull afterwards.
     */
    public boolean getBoolean(int parameterIndex) throws SQLException {
        try {
            return ((RemoteCallableStub) this.delegate).getBoolean(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    public byte getByte(int parameterIndex) throws SQLException {
        try {
            return ((RemoteCallableStub) this.delegate).getByte(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    public short getShort(int parameterIndex) throws SQLException {
        try {
            return ((RemoteCallableStub) this.delegate).getShort(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    public int getInt(int parameterIndex) throws SQLException {
        try {
            return ((RemoteCallableStub) this.delegate).getInt(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    public long getLong(int parameterIndex) throws SQLException {
        try {
            return ((RemoteCallableStub) this.delegate).getLong(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    public float getFloat(int parameterIndex) throws SQLException {
        try {
            return ((RemoteCallableStub) this.delegate).getFloat(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    public double getDouble(int parameterIndex) throws SQLException {
        try {
            return ((RemoteCallableStub) this.delegate).getDouble(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    /**
     * This is the deprecated JDBC overload. The scale goes to the stub unchanged, and this method
     * applies none itself.
     */
    public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
        try {
            return ((RemoteCallableStub) this.delegate).getBigDecimal(parameterIndex, scale);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    /**
     * Returns the array from the stub call. This method neither copies nor checks it.
     */
    public byte[] getBytes(int parameterIndex) throws SQLException {
        try {
            return ((RemoteCallableStub) this.delegate).getBytes(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    public Date getDate(int parameterIndex) throws SQLException {
        try {
            return ((RemoteCallableStub) this.delegate).getDate(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    public Time getTime(int parameterIndex) throws SQLException {
        try {
            return ((RemoteCallableStub) this.delegate).getTime(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    public Timestamp getTimestamp(int parameterIndex) throws SQLException {
        try {
            return ((RemoteCallableStub) this.delegate).getTimestamp(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    /**
     * Returns the stub's object with no type mapping on this side. The typed getObject overloads
     * near the end of the class build on this method.
     */
    public Object getObject(int parameterIndex) throws SQLException {
        try {
            return ((RemoteCallableStub) this.delegate).getObject(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    /**
     * Variant for named SQL types. The typeName is forwarded as given, null included.
     */
    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
        try {
            ((RemoteCallableStub) this.delegate).registerOutParameter(parameterIndex, sqlType, typeName);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    /**
     * The Calendar goes to the stub together with the index. This method does no time-zone
     * adjustment of its own.
     */
    public Timestamp getTimestamp(int parameterIndex, Calendar calendar) throws SQLException {
        try {
            return ((RemoteCallableStub) this.delegate).getTimestamp(parameterIndex, calendar);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    public Date getDate(int parameterIndex, Calendar calendar) throws SQLException {
        try {
            return ((RemoteCallableStub) this.delegate).getDate(parameterIndex, calendar);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    public Time getTime(int parameterIndex, Calendar calendar) throws SQLException {
        try {
            return ((RemoteCallableStub) this.delegate).getTime(parameterIndex, calendar);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    /**
     * The Array, Clob, Blob and Ref getters return whatever object the stub hands back. Nothing is
     * wrapped into a local type here.
     */
    public Array getArray(int parameterIndex) throws SQLException {
        try {
            return ((RemoteCallableStub) this.delegate).getArray(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    public Clob getClob(int parameterIndex) throws SQLException {
        try {
            return ((RemoteCallableStub) this.delegate).getClob(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    public Blob getBlob(int parameterIndex) throws SQLException {
        try {
            return ((RemoteCallableStub) this.delegate).getBlob(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    public Ref getRef(int parameterIndex) throws SQLException {
        try {
            return ((RemoteCallableStub) this.delegate).getRef(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    /**
     * The Map is raw, as declared, and is forwarded untouched as the type map.
     */
    public Object getObject(int parameterIndex, Map map) throws SQLException {
        try {
            return ((RemoteCallableStub) this.delegate).getObject(parameterIndex, map);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    /**
     * Overload without scale. It calls a stub method separate from the deprecated scale form
     * above.
     */
    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        try {
            return ((RemoteCallableStub) this.delegate).getBigDecimal(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    /**
     * Name-based registration. One remote call resolves the name, and a second registers through
     * the int overload. If the lookup throws, nothing is registered.
     */
    public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
        this.registerOutParameter(this.findParameterIndex(parameterName), sqlType);
    }

    /**
     * Shared by every name-based method in this class. It returns the stub's findParameter answer
     * for the name unchanged. Nothing is cached, so each name-based call repeats the lookup.
     */
    private int findParameterIndex(String parameterName) throws SQLException {
        try {
            return ((RemoteCallableStub) this.delegate).findParameter(parameterName);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
        this.registerOutParameter(this.findParameterIndex(parameterName), sqlType, scale);
    }

    /**
     * The typeName variant follows the same two-step path, and the resolved index is used for this
     * one registration only.
     */
    public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
        this.registerOutParameter(this.findParameterIndex(parameterName), sqlType, typeName);
    }

    /**
     * Same forwarding pattern as the other index getters.
     */
    public URL getURL(int parameterIndex) throws SQLException {
        try {
            return ((RemoteCallableStub) this.delegate).getURL(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 655616);
        }
    }

    /**
     * The name-based setters from here on resolve the name, then call the int-index setter of the
     * same shape. That setter comes from the superclass because this class declares none. The
     * value is passed untouched.
     */
    public void setURL(String parameterName, URL value) throws SQLException {
        this.setURL(this.findParameterIndex(parameterName), value);
    }

    /**
     * The sqlType is passed as given. Nothing here checks it against a registered type.
     */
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
     * The int length is kept as int. The long-length JDBC 4 overloads near the end of the class
     * narrow into this method.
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

    /**
     * With no target type given, the choice of mapping is left to the inherited index overload.
     */
    public void setObject(String parameterName, Object value) throws SQLException {
        this.setObject(this.findParameterIndex(parameterName), value);
    }

    public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException {
        this.setCharacterStream(this.findParameterIndex(parameterName), reader, length);
    }

    /**
     * The Calendar forms resolve the name once and pass both the value and the calendar through
     * unchanged.
     */
    public void setDate(String parameterName, Date value, Calendar calendar) throws SQLException {
        this.setDate(this.findParameterIndex(parameterName), value, calendar);
    }

    public void setTime(String parameterName, Time value, Calendar calendar) throws SQLException {
        this.setTime(this.findParameterIndex(parameterName), value, calendar);
    }

    public void setTimestamp(String parameterName, Timestamp value, Calendar calendar) throws SQLException {
        this.setTimestamp(this.findParameterIndex(parameterName), value, calendar);
    }

    /**
     * The typeName reaches the inherited index setter as given, null included.
     */
    public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
        this.setNull(this.findParameterIndex(parameterName), sqlType, typeName);
    }

    /**
     * The name-based getters from here on put the lookup in front of the index getter above. A
     * failed lookup and a failed read therefore both surface as SQLException with the same code.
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

    /**
     * The returned array is the one the index getter received from the stub.
     */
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

    /**
     * The raw type map rides along unchanged to the index overload.
     */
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
     * The Calendar forms add only the lookup and otherwise behave like their index counterparts.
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

    /**
     * Last name-based getter. Like the others, it makes two remote calls.
     */
    public URL getURL(String parameterName) throws SQLException {
        return this.getURL(this.findParameterIndex(parameterName));
    }


  // ---- JDBC 4 members ----

  public Reader getCharacterStream(String columnLabel) throws SQLException {
    // Always throws. The N-variants below route here, so they always throw as well.
    throw new SQLFeatureNotSupportedException("getCharacterStream");
  }

  public Reader getCharacterStream(int columnIndex) throws SQLException {
    throw new SQLFeatureNotSupportedException("getCharacterStream");
  }

  public Reader getNCharacterStream(String columnLabel) throws SQLException {
    // Calls getCharacterStream(String), which throws, so this method never returns a Reader.
    return getCharacterStream(columnLabel);
  }

  public Reader getNCharacterStream(int columnIndex) throws SQLException {
    return getCharacterStream(columnIndex);
  }

  /**
   * Both getNClob overloads throw without making any remote call.
   */
  public NClob getNClob(String columnLabel) throws SQLException {
    throw new SQLFeatureNotSupportedException("getNClob");
  }

  public NClob getNClob(int columnIndex) throws SQLException {
    throw new SQLFeatureNotSupportedException("getNClob");
  }

  public String getNString(String columnLabel) throws SQLException {
    // A national-character read is served by the plain getString path: a name lookup, then the
    // stub's getString.
    return getString(columnLabel);
  }

  public String getNString(int columnIndex) throws SQLException {
    // Same as the index getString, with no separate national-character handling.
    return getString(columnIndex);
  }

  public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
    // Fetches the plain object, then narrows it to the requested class. A null value comes back as
    // null, and a value of another class is refused. Example: a Long value with Integer.class
    // throws "Can't convert java.lang.Long to java.lang.Integer", while Number.class returns it as
    // is. A primitive class such as int.class refuses every non-null value, since isInstance is
    // false for it. No numeric or string conversion is tried.
    Object value = getObject(columnIndex);
    if (value == null || type.isInstance(value)) {
      return type.cast(value);
    }
    throw new SQLException("Can't convert " + value.getClass().getName() + " to " + type.getName());
  }

  public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
    // Same rule as the index form, after the label is resolved through the name-based getObject.
    Object value = getObject(columnLabel);
    if (value == null || type.isInstance(value)) {
      return type.cast(value);
    }
    throw new SQLException("Can't convert " + value.getClass().getName() + " to " + type.getName());
  }

  public RowId getRowId(int columnIndex) throws SQLException {
    // Both getRowId overloads throw without any remote call.
    throw new SQLFeatureNotSupportedException("getRowId");
  }

  public RowId getRowId(String columnLabel) throws SQLException {
    throw new SQLFeatureNotSupportedException("getRowId");
  }

  /**
   * Both getSQLXML overloads throw without any remote call.
   */
  public SQLXML getSQLXML(int columnIndex) throws SQLException {
    throw new SQLFeatureNotSupportedException("getSQLXML");
  }

  public SQLXML getSQLXML(String columnLabel) throws SQLException {
    throw new SQLFeatureNotSupportedException("getSQLXML");
  }

  public void setAsciiStream(String parameterName, InputStream inputStream, long length) throws SQLException {
    // Narrows the long length to int with a plain cast, then calls the name-based int overload,
    // which resolves the name.
    setAsciiStream(parameterName, inputStream, (int) length);
  }

  public void setAsciiStream(String parameterName, InputStream inputStream) throws SQLException {
    // With no length given, this passes -1 as the length to the three-argument overload.
    setAsciiStream(parameterName, inputStream, -1);
  }

  public void setBinaryStream(String parameterName, InputStream inputStream, long length) throws SQLException {
    // Same narrowing as the setAsciiStream long overload.
    setBinaryStream(parameterName, inputStream, (int) length);
  }

  public void setBinaryStream(String parameterName, InputStream inputStream) throws SQLException {
    // Uses the same -1 length convention as setAsciiStream.
    setBinaryStream(parameterName, inputStream, -1);
  }

  public void setBlob(String parameterName, Blob blob) throws SQLException {
    // Every setBlob, setClob and setNClob variant here throws SQLFeatureNotSupportedException
    // before touching the name, so no lookup call is made.
    throw new SQLFeatureNotSupportedException("setBlob");
  }

  public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException {
    throw new SQLFeatureNotSupportedException("setBlob");
  }

  public void setBlob(String parameterName, InputStream inputStream) throws SQLException {
    throw new SQLFeatureNotSupportedException("setBlob");
  }

  public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
    // An unspecified length becomes -1 here as well.
    setCharacterStream(parameterName, reader, -1);
  }

  public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
    // Narrows to int and joins the name-based three-argument path.
    setCharacterStream(parameterName, reader, (int) length);
  }

  public void setClob(String parameterName, Reader reader, long length) throws SQLException {
    throw new SQLFeatureNotSupportedException("setClob");
  }

  public void setClob(String parameterName, Clob clob) throws SQLException {
    throw new SQLFeatureNotSupportedException("setClob");
  }

  public void setClob(String parameterName, Reader reader) throws SQLException {
    throw new SQLFeatureNotSupportedException("setClob");
  }

  public void setNCharacterStream(String parameterName, Reader reader) throws SQLException {
    // Routed through setCharacterStream, so the national and plain character-stream paths end in
    // the same call.
    setCharacterStream(parameterName, reader);
  }

  public void setNCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
    // Goes through the long overload, so the same int narrowing applies.
    setCharacterStream(parameterName, reader, length);
  }

  public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
    throw new SQLFeatureNotSupportedException("setNClob");
  }

  public void setNClob(String parameterName, NClob nClob) throws SQLException {
    throw new SQLFeatureNotSupportedException("setNClob");
  }

  public void setNClob(String parameterName, Reader reader) throws SQLException {
    throw new SQLFeatureNotSupportedException("setNClob");
  }

  public void setNString(String parameterName, String string) throws SQLException {
    // Sent as an ordinary string through the name-based setString.
    setString(parameterName, string);
  }

  public void setRowId(String parameterName, RowId rowId) throws SQLException {
    // Not supported. It throws without resolving the name.
    throw new SQLFeatureNotSupportedException("setRowId");
  }

  public void setSQLXML(String parameterName, SQLXML sQLXML) throws SQLException {
    // Not supported. It throws without resolving the name.
    throw new SQLFeatureNotSupportedException("setSQLXML");
  }

}
