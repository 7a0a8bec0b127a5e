/*
 * Implements a client-side JDBC CallableStatement that forwards each call over RMI to a
 * RemoteCallableStatement, reached through the inherited field sql. Index-based
 * registerOutParameter and getter methods make one remote call each and rethrow any
 * RemoteException as an SQLException built by SQLState, so transport failures reach callers as
 * SQLException. Name-based methods first ask the server for an index through findParameter, then
 * call the index-based overload of the same operation, so each costs two round trips. JDBC 4
 * methods with no remote call of their own are built from the string and object getters, or throw
 * SQLFeatureNotSupportedException.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.SQLState;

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

/**
 * Every method below casts the inherited field sql to RemoteCallableStatement, so that field must
 * refer to such a remote object; otherwise each call fails with ClassCastException instead of
 * SQLException.
 */
public class ClientCallableStatement extends ClientStatement implements CallableStatement
{
    /**
     * Hands the owning connection and the remote statement to ClientStatement; this class declares
     * no fields of its own, so every value it returns comes fresh from the server.
     */
    public ClientCallableStatement(ClientConnection connection, RemoteCallableStatement statement)
    {
        super(connection, statement);
    }

    /**
     * JDBC expects output parameters to be registered before execution; a later get on the same
     * index reads what the server-side statement received for it.
     */
    public void registerOutParameter(int parameterIndex, int sqlType)
        throws SQLException
    {
        try
        {
            ((RemoteCallableStatement)sql).registerOutParameter(parameterIndex, sqlType);
            return;
        }
        catch(RemoteException exception)
        {
            // Every remote failure in this class is reported the same way: the message argument is
            // null, the RemoteException is handed to SQLState, and the same code is passed each
            // time.
            throw SQLState.SQLException(null, exception, 655616);
        }
    }

    /**
     * Same as the two-argument form, with scale forwarded; under JDBC it is the number of digits
     * after the decimal point for NUMERIC and DECIMAL outputs.
     */
    public void registerOutParameter(int parameterIndex, int sqlType, int scale)
        throws SQLException
    {
        try
        {
            ((RemoteCallableStatement)sql).registerOutParameter(parameterIndex, sqlType, scale);
            return;
        }
        catch(RemoteException exception)
        {
            throw SQLState.SQLException(null, exception, 655616);
        }
    }

    /**
     * Reports whether the last value read on the server-side statement was SQL NULL. Call it right
     * after the get it refers to, because any later read on the same statement replaces the
     * answer.
     */
    public boolean wasNull()
        throws SQLException
    {
        try
        {
            return ((RemoteCallableStatement)sql).wasNull();
        }
        catch(RemoteException exception)
        {
            throw SQLState.SQLException(null, exception, 655616);
        }
    }

    /**
     * Each index-based getter makes one remote call and passes the index through unchanged. The
     * index is either an ordinary 1-based position or a value from resolveParameterIndex, which
     * the server maps back to a parameter name.
     */
    public String getString(int parameterIndex)
        throws SQLException
    {
        try
        {
            return ((RemoteCallableStatement)sql).getString(parameterIndex);
        }
        catch(RemoteException exception)
        {
            throw SQLState.SQLException(null, exception, 655616);
        }
    }

    /**
     * Under JDBC a NULL value comes back as false, so use wasNull to tell NULL from a real false.
     */
    public boolean getBoolean(int parameterIndex)
        throws SQLException
    {
        try
        {
            return ((RemoteCallableStatement)sql).getBoolean(parameterIndex);
        }
        catch(RemoteException exception)
        {
            throw SQLState.SQLException(null, exception, 655616);
        }
    }

    public byte getByte(int parameterIndex)
        throws SQLException
    {
        try
        {
            return ((RemoteCallableStatement)sql).getByte(parameterIndex);
        }
        catch(RemoteException exception)
        {
            throw SQLState.SQLException(null, exception, 655616);
        }
    }

    public short getShort(int parameterIndex)
        throws SQLException
    {
        try
        {
            return ((RemoteCallableStatement)sql).getShort(parameterIndex);
        }
        catch(RemoteException exception)
        {
            throw SQLState.SQLException(null, exception, 655616);
        }
    }

    /**
     * Under JDBC an INTEGER output holding NULL comes back here as 0, and wasNull then returns
     * true; that call is the only way to tell it from a real 0.
     */
    public int getInt(int parameterIndex)
        throws SQLException
    {
        try
        {
            return ((RemoteCallableStatement)sql).getInt(parameterIndex);
        }
        catch(RemoteException exception)
        {
            throw SQLState.SQLException(null, exception, 655616);
        }
    }

    public long getLong(int parameterIndex)
        throws SQLException
    {
        try
        {
            return ((RemoteCallableStatement)sql).getLong(parameterIndex);
        }
        catch(RemoteException exception)
        {
            throw SQLState.SQLException(null, exception, 655616);
        }
    }

    public float getFloat(int parameterIndex)
        throws SQLException
    {
        try
        {
            return ((RemoteCallableStatement)sql).getFloat(parameterIndex);
        }
        catch(RemoteException exception)
        {
            throw SQLState.SQLException(null, exception, 655616);
        }
    }

    public double getDouble(int parameterIndex)
        throws SQLException
    {
        try
        {
            return ((RemoteCallableStatement)sql).getDouble(parameterIndex);
        }
        catch(RemoteException exception)
        {
            throw SQLState.SQLException(null, exception, 655616);
        }
    }

    /**
     * Deprecated JDBC form; the scale travels to the server together with the index.
     */
    public BigDecimal getBigDecimal(int parameterIndex, int scale)
        throws SQLException
    {
        try
        {
            return ((RemoteCallableStatement)sql).getBigDecimal(parameterIndex, scale);
        }
        catch(RemoteException exception)
        {
            throw SQLState.SQLException(null, exception, 655616);
        }
    }

    public byte[] getBytes(int parameterIndex)
        throws SQLException
    {
        try
        {
            return ((RemoteCallableStatement)sql).getBytes(parameterIndex);
        }
        catch(RemoteException exception)
        {
            throw SQLState.SQLException(null, exception, 655616);
        }
    }

    /**
     * The Date, Time and Timestamp getters that take no Calendar leave time-zone handling to the
     * server-side driver.
     */
    public Date getDate(int parameterIndex)
        throws SQLException
    {
        try
        {
            return ((RemoteCallableStatement)sql).getDate(parameterIndex);
        }
        catch(RemoteException exception)
        {
            throw SQLState.SQLException(null, exception, 655616);
        }
    }

    public Time getTime(int parameterIndex)
        throws SQLException
    {
        try
        {
            return ((RemoteCallableStatement)sql).getTime(parameterIndex);
        }
        catch(RemoteException exception)
        {
            throw SQLState.SQLException(null, exception, 655616);
        }
    }

    public Timestamp getTimestamp(int parameterIndex)
        throws SQLException
    {
        try
        {
            return ((RemoteCallableStatement)sql).getTimestamp(parameterIndex);
        }
        catch(RemoteException exception)
        {
            throw SQLState.SQLException(null, exception, 655616);
        }
    }

    /**
     * The class of the returned object follows the server-side driver's type mapping. RMI must be
     * able to send that object back; if it cannot, the RMI layer raises a RemoteException, which
     * this method rethrows as SQLException.
     */
    public Object getObject(int parameterIndex)
        throws SQLException
    {
        try
        {
            return ((RemoteCallableStatement)sql).getObject(parameterIndex);
        }
        catch(RemoteException exception)
        {
            throw SQLState.SQLException(null, exception, 655616);
        }
    }

    /**
     * Form for user-defined and REF output types, where typeName is the SQL type name the server
     * resolves.
     */
    public void registerOutParameter(int parameterIndex, int sqlType, String typeName)
        throws SQLException
    {
        try
        {
            ((RemoteCallableStatement)sql).registerOutParameter(parameterIndex, sqlType, typeName);
            return;
        }
        catch(RemoteException exception)
        {
            throw SQLState.SQLException(null, exception, 655616);
        }
    }

    /**
     * The Calendar is passed as an RMI argument, so the server builds the Timestamp from the
     * calendar it receives, with that calendar's zone.
     */
    public Timestamp getTimestamp(int parameterIndex, Calendar calendar)
        throws SQLException
    {
        try
        {
            return ((RemoteCallableStatement)sql).getTimestamp(parameterIndex, calendar);
        }
        catch(RemoteException exception)
        {
            throw SQLState.SQLException(null, exception, 655616);
        }
    }

    public Date getDate(int parameterIndex, Calendar calendar)
        throws SQLException
    {
        try
        {
            return ((RemoteCallableStatement)sql).getDate(parameterIndex, calendar);
        }
        catch(RemoteException exception)
        {
            throw SQLState.SQLException(null, exception, 655616);
        }
    }

    public Time getTime(int parameterIndex, Calendar calendar)
        throws SQLException
    {
        try
        {
            return ((RemoteCallableStatement)sql).getTime(parameterIndex, calendar);
        }
        catch(RemoteException exception)
        {
            throw SQLState.SQLException(null, exception, 655616);
        }
    }

    /**
     * The Array, Clob, Blob and Ref getters pass the server's result straight through. Whether
     * that object stays tied to the server depends on what the server sends.
     */
    public Array getArray(int parameterIndex)
        throws SQLException
    {
        try
        {
            return ((RemoteCallableStatement)sql).getArray(parameterIndex);
        }
        catch(RemoteException exception)
        {
            throw SQLState.SQLException(null, exception, 655616);
        }
    }

    public Clob getClob(int parameterIndex)
        throws SQLException
    {
        try
        {
            return ((RemoteCallableStatement)sql).getClob(parameterIndex);
        }
        catch(RemoteException exception)
        {
            throw SQLState.SQLException(null, exception, 655616);
        }
    }

    public Blob getBlob(int parameterIndex)
        throws SQLException
    {
        try
        {
            return ((RemoteCallableStatement)sql).getBlob(parameterIndex);
        }
        catch(RemoteException exception)
        {
            throw SQLState.SQLException(null, exception, 655616);
        }
    }

    public Ref getRef(int parameterIndex)
        throws SQLException
    {
        try
        {
            return ((RemoteCallableStatement)sql).getRef(parameterIndex);
        }
        catch(RemoteException exception)
        {
            throw SQLState.SQLException(null, exception, 655616);
        }
    }

    /**
     * The type map is sent to the server as an argument, so its entries must be serializable and
     * the mapped classes loadable there. A marshalling failure surfaces as the SQLException below.
     */
    public Object getObject(int parameterIndex, Map map)
        throws SQLException
    {
        try
        {
            return ((RemoteCallableStatement)sql).getObject(parameterIndex, map);
        }
        catch(RemoteException exception)
        {
            throw SQLState.SQLException(null, exception, 655616);
        }
    }

    /**
     * JDBC 2 form without a scale argument; the scale of the result is left to the server.
     */
    public BigDecimal getBigDecimal(int parameterIndex)
        throws SQLException
    {
        try
        {
            return ((RemoteCallableStatement)sql).getBigDecimal(parameterIndex);
        }
        catch(RemoteException exception)
        {
            throw SQLState.SQLException(null, exception, 655616);
        }
    }

    /**
     * Name-based forms cost two remote calls: one lookup through resolveParameterIndex, then the
     * index-based registration above, which the server routes back to the name.
     */
    public void registerOutParameter(String parameterName, int sqlType)
        throws SQLException {
      registerOutParameter(resolveParameterIndex(parameterName), sqlType);
    }

    /**
     * Asks the server for an index that stands for parameterName. The server remembers one name
     * per statement and returns a new index on every lookup, so the index must be used before any
     * other lookup on this statement. For example, after looking up "a" and then "b", reading with
     * a's index goes to the driver as a plain positional index instead of reaching "a". A failed
     * lookup is reported like every other remote failure here.
     */
    private int resolveParameterIndex(String parameterName) throws SQLException {
      try
      {
        return ((RemoteCallableStatement)sql).findParameter(parameterName);
      }
      catch(RemoteException exception)
      {
        throw SQLState.SQLException(null, exception, 655616);
      }
  }

    /**
     * Same two-step pattern, with scale forwarded to the index-based registration.
     */
    public void registerOutParameter(String parameterName, int sqlType,int scale)
        throws SQLException {
      registerOutParameter(resolveParameterIndex(parameterName), sqlType,scale);
    }

    /**
     * Same two-step pattern, with the SQL type name forwarded.
     */
    public void registerOutParameter(String parameterName, int sqlType,String typeName)
        throws SQLException {
      registerOutParameter(resolveParameterIndex(parameterName), sqlType,typeName);
    }

    /**
     * java.net.URL is serializable, so the value crosses RMI like the other scalar results.
     */
    public URL getURL(int parameterIndex) throws SQLException {
        try
        {
            return ((RemoteCallableStatement)sql).getURL(parameterIndex);
        }
        catch(RemoteException exception)
        {
            throw SQLState.SQLException(null, exception, 655616);
        }
    }

    /**
     * Each name-based setter resolves the name and then calls the index-based setter this class
     * inherits, passing the server's placeholder index instead of a position.
     */
    public void setURL(String parameterName, URL x) throws SQLException {
      setURL(resolveParameterIndex(parameterName), x);
    }

    /**
     * Passes the placeholder on to the inherited setNull together with the SQL type.
     */
    public void setNull(String parameterName, int sqlType) throws
        SQLException {
      setNull(resolveParameterIndex(parameterName), sqlType);
    }

    public void setBoolean(String parameterName, boolean x) throws
        SQLException {
      setBoolean(resolveParameterIndex(parameterName), x);
    }

    public void setByte(String parameterName, byte x) throws SQLException {
      setByte(resolveParameterIndex(parameterName), x);
    }

    public void setShort(String parameterName, short x) throws SQLException {
      setShort(resolveParameterIndex(parameterName), x);
    }

    public void setInt(String parameterName, int x) throws SQLException {
      setInt(resolveParameterIndex(parameterName), x);
    }

    public void setLong(String parameterName, long x) throws SQLException {
      setLong(resolveParameterIndex(parameterName), x);
    }

    public void setFloat(String parameterName, float x) throws SQLException {
      setFloat(resolveParameterIndex(parameterName), x);
    }

    public void setDouble(String parameterName, double x) throws SQLException {
      setDouble(resolveParameterIndex(parameterName), x);
    }

    public void setBigDecimal(String parameterName, BigDecimal x) throws
        SQLException {
      setBigDecimal(resolveParameterIndex(parameterName), x);
    }

    public void setString(String parameterName, String x) throws SQLException {
      setString(resolveParameterIndex(parameterName), x);
    }

    public void setBytes(String parameterName, byte[] x) throws SQLException {
      setBytes(resolveParameterIndex(parameterName), x);
    }

    public void setDate(String parameterName, Date x) throws SQLException {
      setDate(resolveParameterIndex(parameterName), x);
    }

    public void setTime(String parameterName, Time x) throws SQLException {
      setTime(resolveParameterIndex(parameterName), x);
    }

    public void setTimestamp(String parameterName, Timestamp x) throws
        SQLException {
      setTimestamp(resolveParameterIndex(parameterName), x);
    }

    /**
     * Stream setters hand the stream and its declared length to the inherited index-based setter;
     * that setter reads the stream.
     */
    public void setAsciiStream(String parameterName, InputStream x,
                               int length) throws SQLException {
      setAsciiStream(resolveParameterIndex(parameterName), x, length);
    }

    public void setBinaryStream(String parameterName, InputStream x,
                                int length) throws SQLException {
      setBinaryStream(resolveParameterIndex(parameterName), x, length);
    }

    /**
     * setObject forwards the target SQL type and scale unchanged; conversion is left to the
     * index-based form.
     */
    public void setObject(String parameterName, Object x, int targetSqlType,
                          int scale) throws SQLException {
      setObject(resolveParameterIndex(parameterName), x, targetSqlType, scale);
    }

    public void setObject(String parameterName, Object x, int targetSqlType) throws
        SQLException {
      setObject(resolveParameterIndex(parameterName), x, targetSqlType);
    }

    public void setObject(String parameterName, Object x) throws SQLException {
      setObject(resolveParameterIndex(parameterName), x);
    }

    public void setCharacterStream(String parameterName, Reader reader,
                                   int length) throws SQLException {
      setCharacterStream(resolveParameterIndex(parameterName), reader, length);
    }

    /**
     * Calendar-taking setters forward the calendar unchanged to the index-based form.
     */
    public void setDate(String parameterName, Date x, Calendar cal) throws
        SQLException {
      setDate(resolveParameterIndex(parameterName), x, cal);
    }

    public void setTime(String parameterName, Time x, Calendar cal) throws
        SQLException {
      setTime(resolveParameterIndex(parameterName), x, cal);
    }

    public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws
        SQLException {
      setTimestamp(resolveParameterIndex(parameterName), x, cal);
    }

    /**
     * Form for typed NULLs, such as user-defined or REF types, where typeName is required.
     */
    public void setNull(String parameterName, int sqlType, String typeName) throws
        SQLException {
      setNull(resolveParameterIndex(parameterName), sqlType, typeName);
    }

    /**
     * Each name-based getter does the lookup and the read back to back. That keeps the
     * lookup-then-use order resolveParameterIndex needs, provided no other caller uses this
     * statement between the two calls.
     */
    public String getString(String parameterName) throws SQLException {
      return getString(resolveParameterIndex(parameterName));
    }

    public boolean getBoolean(String parameterName) throws SQLException {
      return getBoolean(resolveParameterIndex(parameterName));
    }

    public byte getByte(String parameterName) throws SQLException {
      return getByte(resolveParameterIndex(parameterName));
    }

    public short getShort(String parameterName) throws SQLException {
      return getShort(resolveParameterIndex(parameterName));
    }

    public int getInt(String parameterName) throws SQLException {
      return getInt(resolveParameterIndex(parameterName));
    }

    public long getLong(String parameterName) throws SQLException {
      return getLong(resolveParameterIndex(parameterName));
    }

    public float getFloat(String parameterName) throws SQLException {
      return getFloat(resolveParameterIndex(parameterName));
    }

    public double getDouble(String parameterName) throws SQLException {
      return getDouble(resolveParameterIndex(parameterName));
    }

    public byte[] getBytes(String parameterName) throws SQLException {
      return getBytes(resolveParameterIndex(parameterName));
    }

    public Date getDate(String parameterName) throws SQLException {
      return getDate(resolveParameterIndex(parameterName));
    }

    public Time getTime(String parameterName) throws SQLException {
      return getTime(resolveParameterIndex(parameterName));
    }

    public Timestamp getTimestamp(String parameterName) throws SQLException {
      return getTimestamp(resolveParameterIndex(parameterName));
    }

    /**
     * Lookup followed by the index-based getObject, so the result follows the same server-side
     * type mapping.
     */
    public Object getObject(String parameterName) throws SQLException {
      return getObject(resolveParameterIndex(parameterName));
    }

    public BigDecimal getBigDecimal(String parameterName) throws SQLException {
      return getBigDecimal(resolveParameterIndex(parameterName));
    }

    /**
     * The map crosses RMI only on the second call; the lookup sends just the name.
     */
    public Object getObject(String parameterName, Map map) throws SQLException {
      return getObject(resolveParameterIndex(parameterName), map);
    }

    public Ref getRef(String parameterName) throws SQLException {
      return getRef(resolveParameterIndex(parameterName));
    }

    public Blob getBlob(String parameterName) throws SQLException {
      return getBlob(resolveParameterIndex(parameterName));
    }

    public Clob getClob(String parameterName) throws SQLException {
      return getClob(resolveParameterIndex(parameterName));
    }

    public Array getArray(String parameterName) throws SQLException {
      return getArray(resolveParameterIndex(parameterName));
    }

    /**
     * Calendar-taking getters by name keep the calendar for the index-based read.
     */
    public Date getDate(String parameterName, Calendar cal) throws SQLException {
      return getDate(resolveParameterIndex(parameterName), cal);
    }

    public Time getTime(String parameterName, Calendar cal) throws SQLException {
      return getTime(resolveParameterIndex(parameterName), cal);
    }

    public Timestamp getTimestamp(String parameterName, Calendar cal) throws
        SQLException {
      return getTimestamp(resolveParameterIndex(parameterName), cal);
    }

    /**
     * The last of the JDBC 3 name-based getters; like the others it costs a lookup plus a read.
     */
    public URL getURL(String parameterName) throws SQLException {
      return getURL(resolveParameterIndex(parameterName));
    }

    // JDBC 4: national-character values are the plain ones; parameters by name resolve to
    // their index on the server.
    public Reader getCharacterStream(String parameterName) throws SQLException {
        return getCharacterStream(resolveParameterIndex(parameterName));
    }

    /**
     * Reads the whole value as a String in one remote call and wraps it in a StringReader, so the
     * full text is held in client memory. A NULL parameter gives null instead of an empty reader.
     * Example: the value "abc" yields a reader that returns 'a', 'b', 'c' and then -1.
     */
    public Reader getCharacterStream(int parameterIndex) throws SQLException {
        String s = getString(parameterIndex);
        return s == null ? null : new java.io.StringReader(s);
    }

    public Reader getNCharacterStream(String parameterName) throws SQLException {
        return getNCharacterStream(resolveParameterIndex(parameterName));
    }

    /**
     * Goes through getCharacterStream, so it shares that method's null handling and in-memory
     * copy.
     */
    public Reader getNCharacterStream(int parameterIndex) throws SQLException {
        return getCharacterStream(parameterIndex);
    }

    /**
     * The name is resolved before the exception is thrown, so this still makes one remote lookup
     * and replaces the name the server remembers.
     */
    public java.sql.NClob getNClob(String parameterName) throws SQLException {
        return getNClob(resolveParameterIndex(parameterName));
    }

    /**
     * Always throws, naming the method, without contacting the server.
     */
    public java.sql.NClob getNClob(int parameterIndex) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getNClob");
    }

    public String getNString(String parameterName) throws SQLException {
        return getNString(resolveParameterIndex(parameterName));
    }

    /**
     * Returns exactly what getString returns, including null for SQL NULL.
     */
    public String getNString(int parameterIndex) throws SQLException {
        return getString(parameterIndex);
    }

    public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
        return getObject(resolveParameterIndex(parameterName), type);
    }

    /**
     * Succeeds only when the server already returns an instance of the requested type; no
     * conversion is attempted. Example: for an Integer value 7, getObject(i, Number.class) returns
     * 7, while getObject(i, String.class) throws with the message "Conversion of java.lang.Integer
     * to java.lang.String".
     */
    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
        Object v = getObject(parameterIndex);
        // A null value passes for any requested type, because Class.cast(null) returns null.
        if (v == null || type.isInstance(v))
            return type.cast(v);
        throw new java.sql.SQLFeatureNotSupportedException("Conversion of " + v.getClass().getName() + " to " + type.getName());
    }

    public java.sql.RowId getRowId(String parameterName) throws SQLException {
        return getRowId(resolveParameterIndex(parameterName));
    }

    /**
     * Always throws SQLFeatureNotSupportedException naming the method; the name-based form above
     * still makes its remote lookup first.
     */
    public java.sql.RowId getRowId(int parameterIndex) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getRowId");
    }

    public java.sql.SQLXML getSQLXML(String parameterName) throws SQLException {
        return getSQLXML(resolveParameterIndex(parameterName));
    }

    /**
     * Like getRowId, it throws without a remote call when given an index.
     */
    public java.sql.SQLXML getSQLXML(int parameterIndex) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getSQLXML");
    }

    /**
     * The JDBC 4 name-based setters below resolve the name and defer to the inherited index-based
     * overload with the same arguments, including long lengths.
     */
    public void setAsciiStream(String parameterName, java.io.InputStream x, long length) throws SQLException {
        setAsciiStream(resolveParameterIndex(parameterName), x, length);
    }

    public void setAsciiStream(String parameterName, java.io.InputStream x) throws SQLException {
        setAsciiStream(resolveParameterIndex(parameterName), x);
    }

    public void setBinaryStream(String parameterName, java.io.InputStream x, long length) throws SQLException {
        setBinaryStream(resolveParameterIndex(parameterName), x, length);
    }

    public void setBinaryStream(String parameterName, java.io.InputStream x) throws SQLException {
        setBinaryStream(resolveParameterIndex(parameterName), x);
    }

    /**
     * Blob setters from a stream, with or without a length, and from a Blob object all follow the
     * same resolve-then-delegate path.
     */
    public void setBlob(String parameterName, java.io.InputStream x, long length) throws SQLException {
        setBlob(resolveParameterIndex(parameterName), x, length);
    }

    public void setBlob(String parameterName, java.io.InputStream x) throws SQLException {
        setBlob(resolveParameterIndex(parameterName), x);
    }

    public void setBlob(String parameterName, Blob x) throws SQLException {
        setBlob(resolveParameterIndex(parameterName), x);
    }

    public void setCharacterStream(String parameterName, Reader x, long length) throws SQLException {
        setCharacterStream(resolveParameterIndex(parameterName), x, length);
    }

    public void setCharacterStream(String parameterName, Reader x) throws SQLException {
        setCharacterStream(resolveParameterIndex(parameterName), x);
    }

    /**
     * Clob setters follow the same path; the Reader or Clob goes unchanged to the index-based
     * form.
     */
    public void setClob(String parameterName, Reader x, long length) throws SQLException {
        setClob(resolveParameterIndex(parameterName), x, length);
    }

    public void setClob(String parameterName, Reader x) throws SQLException {
        setClob(resolveParameterIndex(parameterName), x);
    }

    public void setClob(String parameterName, Clob x) throws SQLException {
        setClob(resolveParameterIndex(parameterName), x);
    }

    /**
     * The national-character stream and NClob setters use the index-based N overloads, which come
     * from the superclass chain.
     */
    public void setNCharacterStream(String parameterName, Reader x, long length) throws SQLException {
        setNCharacterStream(resolveParameterIndex(parameterName), x, length);
    }

    public void setNCharacterStream(String parameterName, Reader x) throws SQLException {
        setNCharacterStream(resolveParameterIndex(parameterName), x);
    }

    public void setNClob(String parameterName, Reader x, long length) throws SQLException {
        setNClob(resolveParameterIndex(parameterName), x, length);
    }

    public void setNClob(String parameterName, Reader x) throws SQLException {
        setNClob(resolveParameterIndex(parameterName), x);
    }

    public void setNClob(String parameterName, java.sql.NClob x) throws SQLException {
        setNClob(resolveParameterIndex(parameterName), x);
    }

    /**
     * The index-based setNString this calls is inherited, like the other setters here.
     */
    public void setNString(String parameterName, String x) throws SQLException {
        setNString(resolveParameterIndex(parameterName), x);
    }

    public void setRowId(String parameterName, java.sql.RowId x) throws SQLException {
        setRowId(resolveParameterIndex(parameterName), x);
    }

    /**
     * Last name-based setter; as with the others, the name lookup happens before any validation of
     * the XML object.
     */
    public void setSQLXML(String parameterName, java.sql.SQLXML xmlObject) throws SQLException {
        setSQLXML(resolveParameterIndex(parameterName), xmlObject);
    }
}
