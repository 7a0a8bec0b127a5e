/*
 * CallableStatement that forwards every out-parameter operation to the RemoteCallableStatement
 * reached through the inherited remoteStatement field, turning each RMI RemoteException into an
 * SQLException through ErrorFactory. Index-based methods make a single remote call. Named methods
 * first resolve the name to an index with a remote findParameter call, then reuse the index getter
 * or the setter inherited from RemotePreparedStatement, so each named call costs one extra round
 * trip. Several JDBC 4 readers are built locally from getString or getObject, and RowId, NClob and
 * SQLXML reads throw SQLFeatureNotSupportedException without contacting the server.
 */
package com.valsalia.sql.remote;

import com.valsalia.collect.ErrorFactory;

import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

public class RemoteCallableStatement2 extends RemotePreparedStatement implements java.sql.CallableStatement{
    /**
     * The callable object goes to the RemotePreparedStatement constructor. Every method below
     * casts the inherited remoteStatement to RemoteCallableStatement, so that field must hold a
     * callable remote object.
     */
    public RemoteCallableStatement2(RemoteConnection connection,RemoteCallableStatement ccb) {
        super(connection,ccb);
    }
    /**
     * The type is registered on the remote side; nothing is checked or recorded locally.
     */
    public void registerOutParameter(int paramIndex,int sqlType) throws SQLException{
        try {
            ((RemoteCallableStatement)remoteStatement).registerOutParameter(paramIndex,sqlType);
        } catch(java.rmi.RemoteException re) {
            // Every RemoteException in this class is converted the same way, with the remote
            // exception handed to ErrorFactory together with one fixed error code.
            throw ErrorFactory.create(re,655616);
        }
    }
    /**
     * The scale is passed through untouched; any check on it happens remotely.
     */
    public void registerOutParameter(int paramIndex,int sqlType,int scale) throws SQLException{
        try {
            ((RemoteCallableStatement)remoteStatement).registerOutParameter(paramIndex,sqlType,scale);
        } catch(java.rmi.RemoteException re) {
            throw ErrorFactory.create(re,655616);
        }
    }
    /**
     * Asked remotely on every call; no null flag is cached from the previous getter on the client.
     */
    public boolean wasNull() throws SQLException{
        try {
            return ((RemoteCallableStatement)remoteStatement).wasNull();
        } catch(java.rmi.RemoteException re) {
            throw ErrorFactory.create(re,655616);
        }
    }
    /**
     * Also the source for getNString and getCharacterStream, so a change in how strings are
     * fetched here affects both of them.
     */
    public String getString(int parameterIndex) throws SQLException{
        try {
            return ((RemoteCallableStatement)remoteStatement).getString(parameterIndex);
        } catch(java.rmi.RemoteException re) {
            throw ErrorFactory.create(re,655616);
        }
    }

    /**
     * Primitive getters return the remote value as is; wasNull is the way to tell a SQL NULL from
     * a real value.
     */
    public boolean getBoolean(int parameterIndex) throws SQLException{
        try {
            return ((RemoteCallableStatement)remoteStatement).getBoolean(parameterIndex);
        } catch(java.rmi.RemoteException re) {
            throw ErrorFactory.create(re,655616);
        }
    }

    /**
     * Each typed getter is one remote call; no value conversion is done on the client.
     */
    public byte getByte(int parameterIndex) throws SQLException{
        try {
            return ((RemoteCallableStatement)remoteStatement).getByte(parameterIndex);
        } catch(java.rmi.RemoteException re) {
            throw ErrorFactory.create(re,655616);
        }
    }

    public short getShort(int parameterIndex) throws SQLException{
        try {
            return ((RemoteCallableStatement)remoteStatement).getShort(parameterIndex);
        } catch(java.rmi.RemoteException re) {
            throw ErrorFactory.create(re,655616);
        }
    }
    /**
     * Same single-call pattern as the other primitive getters.
     */
    public int getInt(int parameterIndex) throws SQLException{
        try {
            return ((RemoteCallableStatement)remoteStatement).getInt(parameterIndex);
        } catch(java.rmi.RemoteException re) {
            throw ErrorFactory.create(re,655616);
        }
    }
    /**
     * The long value crosses the remote call unchanged; no narrowing happens here.
     */
    public long getLong(int parameterIndex) throws SQLException{
        try {
            return ((RemoteCallableStatement)remoteStatement).getLong(parameterIndex);
        } catch(java.rmi.RemoteException re) {
            throw ErrorFactory.create(re,655616);
        }
    }
    /**
     * Float and double results come straight from the remote object without rounding on the
     * client.
     */
    public float getFloat(int parameterIndex) throws SQLException{
        try {
            return ((RemoteCallableStatement)remoteStatement).getFloat(parameterIndex);
        } catch(java.rmi.RemoteException re) {
            throw ErrorFactory.create(re,655616);
        }
    }
    public double getDouble(int parameterIndex) throws SQLException{
        try {
            return ((RemoteCallableStatement)remoteStatement).getDouble(parameterIndex);
        } catch(java.rmi.RemoteException re) {
            throw ErrorFactory.create(re,655616);
        }
    }

    /**
     * The scale argument is only forwarded; rounding to that scale happens on the remote side.
     */
    public java.math.BigDecimal getBigDecimal(int parameterIndex,int scale) throws SQLException{
        try {
            return ((RemoteCallableStatement)remoteStatement).getBigDecimal(parameterIndex,scale);
        } catch(java.rmi.RemoteException re) {
            throw ErrorFactory.create(re,655616);
        }
    }
    /**
     * The byte array is whatever the remote call returns; no copy is made here.
     */
    public byte[] getBytes(int parameterIndex) throws SQLException{
        try {
            return ((RemoteCallableStatement)remoteStatement).getBytes(parameterIndex);
        } catch(java.rmi.RemoteException re) {
            throw ErrorFactory.create(re,655616);
        }
    }
    /**
     * Date, time and timestamp values in these forms carry no Calendar, so any time zone handling
     * is left to the remote side.
     */
    public java.sql.Date getDate(int parameterIndex) throws SQLException{
        try {
            return ((RemoteCallableStatement)remoteStatement).getDate(parameterIndex);
        } catch(java.rmi.RemoteException re) {
            throw ErrorFactory.create(re,655616);
        }
    }
    public java.sql.Time getTime(int parameterIndex) throws SQLException{
        try {
            return ((RemoteCallableStatement)remoteStatement).getTime(parameterIndex);
        } catch(java.rmi.RemoteException re) {
            throw ErrorFactory.create(re,655616);
        }
    }
    public Timestamp getTimestamp(int parameterIndex) throws SQLException{
        try {
            return ((RemoteCallableStatement)remoteStatement).getTimestamp(parameterIndex);
        } catch(java.rmi.RemoteException re) {
            throw ErrorFactory.create(re,655616);
        }
    }
    /**
     * Also read by getObject(int, Class), which converts this result locally through JdbcValues.
     */
    public Object getObject(int parameterIndex) throws SQLException{
        try {
            return ((RemoteCallableStatement)remoteStatement).getObject(parameterIndex);
        } catch(java.rmi.RemoteException re) {
            throw ErrorFactory.create(re,655616);
        }
    }

    /**
     * The user-defined type name is only forwarded; no lookup happens on the client.
     */
    public void registerOutParameter(int parameterIndex,int sqlType,String typeName) throws
        SQLException{
        try {
            ((RemoteCallableStatement)remoteStatement).registerOutParameter(parameterIndex,sqlType,typeName);
        } catch(java.rmi.RemoteException re) {
            throw ErrorFactory.create(re,655616);
        }
    }

    /**
     * The Calendar is passed as an argument to the remote object, not applied to the value on the
     * client.
     */
    public Timestamp getTimestamp(int parameterIndex,Calendar sql) throws
        SQLException{
        try {
            return ((RemoteCallableStatement)remoteStatement).getTimestamp(parameterIndex,sql);
        } catch(java.rmi.RemoteException re) {
            throw ErrorFactory.create(re,655616);
        }
    }

    /**
     * Same Calendar forwarding as the timestamp form, for dates.
     */
    public java.sql.Date getDate(int parameterIndex,Calendar sql) throws
        SQLException{
        try {
            return ((RemoteCallableStatement)remoteStatement).getDate(parameterIndex,sql);
        } catch(java.rmi.RemoteException re) {
            throw ErrorFactory.create(re,655616);
        }
    }

    /**
     * Same Calendar forwarding as the timestamp form, for times.
     */
    public java.sql.Time getTime(int parameterIndex,Calendar sql) throws
        SQLException{
        try {
            return ((RemoteCallableStatement)remoteStatement).getTime(parameterIndex,sql);
        } catch(java.rmi.RemoteException re) {
            throw ErrorFactory.create(re,655616);
        }
    }

    /**
     * The argument named i follows the CallableStatement signature and is a parameter index like
     * the others.
     */
    public java.sql.Array getArray(int i) throws SQLException{
        try {
            return ((RemoteCallableStatement)remoteStatement).getArray(i);
        } catch(java.rmi.RemoteException re) {
            throw ErrorFactory.create(re,655616);
        }
    }

    /**
     * The Clob comes back from the remote object as is; no local wrapping is added.
     */
    public java.sql.Clob getClob(int i) throws SQLException{
        try {
            return ((RemoteCallableStatement)remoteStatement).getClob(i);
        } catch(java.rmi.RemoteException re) {
            throw ErrorFactory.create(re,655616);
        }
    }

    /**
     * Blob values are returned without local wrapping, like Clob values.
     */
    public java.sql.Blob getBlob(int i) throws SQLException{
        try {
            return ((RemoteCallableStatement)remoteStatement).getBlob(i);
        } catch(java.rmi.RemoteException re) {
            throw ErrorFactory.create(re,655616);
        }
    }

    /**
     * Ref values are returned as the remote object supplies them.
     */
    public java.sql.Ref getRef(int i) throws SQLException{
        try {
            return ((RemoteCallableStatement)remoteStatement).getRef(i);
        } catch(java.rmi.RemoteException re) {
            throw ErrorFactory.create(re,655616);
        }
    }

    /**
     * The type map travels with the call to the remote object, which does the mapping.
     */
    public Object getObject(int i, java.util.Map<String, Class<?>> map) throws SQLException{
        try {
             return ((RemoteCallableStatement)remoteStatement).getObject(i,map);
        } catch(java.rmi.RemoteException re) {
            throw ErrorFactory.create(re,655616);
        }
    }

    /**
     * The scale-free BigDecimal form, also used by the named getBigDecimal.
     */
    public java.math.BigDecimal getBigDecimal(int parameterIndex) throws SQLException
    {
        try {
            return ((RemoteCallableStatement)remoteStatement).getBigDecimal(parameterIndex);
        } catch(java.rmi.RemoteException re) {
            throw ErrorFactory.create(re,655616);
        }
    }
    
    /**
     * Each String-keyed method funnels through here. The index returned by the remote side is used
     * as is, with no local cache or range check, so each lookup is a separate round trip.
     */
    private int findParameterIndex(String parameterName) throws SQLException 
    {
        try {
            return ((RemoteCallableStatement)remoteStatement).findParameter(parameterName);
        } catch(java.rmi.RemoteException re) {
            throw ErrorFactory.create(re,655616);
        }
    }
    
    /**
     * Named registration resolves the index and then calls the index overload, so two remote calls
     * are made.
     */
    public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
        registerOutParameter(findParameterIndex(parameterName),sqlType);
    }
    
    public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
        registerOutParameter(findParameterIndex(parameterName),sqlType,scale);
    }
    
    public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
        registerOutParameter(findParameterIndex(parameterName),sqlType,typeName);
    }

    /**
     * The URL form follows the same single remote call as the other typed getters.
     */
    public java.net.URL getURL(int parameterIndex) throws SQLException 
    {
        try {
            return ((RemoteCallableStatement)remoteStatement).getURL(parameterIndex);
        } catch(java.rmi.RemoteException re) {
            throw ErrorFactory.create(re,655616);
        }
    }
    
    /**
     * Named setters resolve the index remotely and then call the setter inherited from
     * RemotePreparedStatement, so binding follows the prepared-statement path.
     */
    public void setURL(String parameterName, java.net.URL val) throws SQLException 
    {
        setURL(findParameterIndex(parameterName),val);
    }
    
    /**
     * A named null binding goes through the inherited index form of setNull after the lookup.
     */
    public void setNull(String parameterName, int sqlType) throws SQLException 
    {
        setNull(findParameterIndex(parameterName),sqlType);
    }
    
    public void setBoolean(String parameterName, boolean x) throws SQLException 
    {
        setBoolean(findParameterIndex(parameterName),x);
    }
    
    public void setByte(String parameterName, byte x) throws SQLException 
    {
        setByte(findParameterIndex(parameterName),x);
    }
    
    public void setShort(String parameterName, short x) throws SQLException 
    {
        setShort(findParameterIndex(parameterName),x);
    }
    
    /**
     * The same lookup-then-bind pattern holds for every numeric setter that follows.
     */
    public void setInt(String parameterName, int x) throws SQLException 
    {
        setInt(findParameterIndex(parameterName),x);
    }
    
    public void setLong(String parameterName, long x) throws SQLException 
    {
        setLong(findParameterIndex(parameterName),x);
    }
    
    public void setFloat(String parameterName, float x) throws SQLException 
    {
        setFloat(findParameterIndex(parameterName),x);
    }
    
    public void setDouble(String parameterName, double x) throws SQLException 
    {
        setDouble(findParameterIndex(parameterName),x);
    }
    
    public void setBigDecimal(String parameterName, java.math.BigDecimal x) throws SQLException 
    {
        setBigDecimal(findParameterIndex(parameterName),x);
    }
    
    /**
     * A null string is handed on to the inherited setString after the lookup; this class does not
     * check it.
     */
    public void setString(String parameterName, String x) throws SQLException {
        setString(findParameterIndex(parameterName),x);
    }
    
    public void setBytes(String parameterName, byte[] x) throws SQLException {
        setBytes(findParameterIndex(parameterName),x);
    }
    
    public void setDate(String parameterName, java.sql.Date x) throws SQLException {
        setDate(findParameterIndex(parameterName),x);
    }
    
    public void setTime(String parameterName, java.sql.Time x) throws SQLException {
        setTime(findParameterIndex(parameterName),x);
    }
    
    public void setTimestamp(String parameterName, java.sql.Timestamp x) throws SQLException {
        setTimestamp(findParameterIndex(parameterName),x);
    }
    
    /**
     * The int-length stream forms map to the inherited int-length overloads; the long-length forms
     * further down map to the long ones.
     */
    public void setAsciiStream(String parameterName, java.io.InputStream x, int length) throws SQLException {
        setAsciiStream(findParameterIndex(parameterName),x,length);
    }
    
    public void setBinaryStream(String parameterName, java.io.InputStream x, int length) throws SQLException {
        setBinaryStream(findParameterIndex(parameterName),x,length);
    }
    
    /**
     * The target type and scale are only forwarded to the index overload.
     */
    public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
        setObject(findParameterIndex(parameterName),x,targetSqlType,scale);
    }
    
    public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
        setObject(findParameterIndex(parameterName),x,targetSqlType);
    }
    
    public void setObject(String parameterName, Object x) throws SQLException 
    {
        setObject(findParameterIndex(parameterName),x);
    }
    
    /**
     * The reader is not read here; it is passed on to the inherited setter with its length.
     */
    public void setCharacterStream(String parameterName, java.io.Reader reader, int length) throws SQLException 
    {
        setCharacterStream(findParameterIndex(parameterName),reader,length);
    }
    
    /**
     * The Calendar forms forward the Calendar along with the value to the index setter.
     */
    public void setDate(String parameterName, java.sql.Date x, Calendar cal) throws SQLException {
        setDate(findParameterIndex(parameterName),x,cal);
    }
    
    public void setTime(String parameterName, java.sql.Time x, Calendar cal) throws SQLException {
        setTime(findParameterIndex(parameterName),x,cal);
    }
    
    public void setTimestamp(String parameterName, java.sql.Timestamp x, java.util.Calendar cal) throws SQLException {
        setTimestamp(findParameterIndex(parameterName),x,cal);
    }
    
    /**
     * Forwards the SQL type and type name to the three-argument index form of setNull.
     */
    public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
        setNull(findParameterIndex(parameterName),sqlType,typeName);
    }
    
    /**
     * Named getters reuse the index getters above, so they add one lookup round trip to the
     * getter's own call.
     */
    public String getString(String parameterName) throws SQLException 
    {
        return getString(findParameterIndex(parameterName));
    }
    
    public boolean getBoolean(String parameterName) throws SQLException {
        return getBoolean(findParameterIndex(parameterName));
    }
    
    public byte getByte(String parameterName) throws SQLException {
        return getByte(findParameterIndex(parameterName));
    }
    
    public short getShort(String parameterName) throws SQLException {
        return getShort(findParameterIndex(parameterName));
    }
    
    public int getInt(String parameterName) throws SQLException {
        return getInt(findParameterIndex(parameterName));
    }
    
    public long getLong(String parameterName) throws SQLException {
        return getLong(findParameterIndex(parameterName));
    }
    
    public float getFloat(String parameterName) throws SQLException 
    {
        return getFloat(findParameterIndex(parameterName));
    }
    
    public double getDouble(String parameterName) throws SQLException {
        return getDouble(findParameterIndex(parameterName));
    }
    
    public byte[] getBytes(String parameterName) throws SQLException {
        return getBytes(findParameterIndex(parameterName));
    }
    
    public java.sql.Date getDate(String parameterName) throws SQLException {
        return getDate(findParameterIndex(parameterName));
    }
    
    public java.sql.Time getTime(String parameterName) throws SQLException {
        return getTime(findParameterIndex(parameterName));
    }
    
    public java.sql.Timestamp getTimestamp(String parameterName) throws SQLException{
        return getTimestamp(findParameterIndex(parameterName));
    }
    
    /**
     * Resolves the name and returns the untyped value from the index getObject.
     */
    public Object getObject(String parameterName) throws SQLException {
        return getObject(findParameterIndex(parameterName));
    }
    
    public java.math.BigDecimal getBigDecimal(String parameterName) throws SQLException {
        return getBigDecimal(findParameterIndex(parameterName));
    }
    
    /**
     * The map goes to the index form unchanged after the name lookup.
     */
    public Object getObject(String parameterName, java.util.Map<String, Class<?>> map) throws SQLException {
        return getObject(findParameterIndex(parameterName),map);
    }
    
    /**
     * The Ref, Blob, Clob and Array named getters all resolve the name the same way before
     * reading.
     */
    public Ref getRef(String parameterName) throws SQLException {
    	return getRef(findParameterIndex(parameterName));
    }
    
    public Blob getBlob(String parameterName) throws SQLException {
    	return getBlob(findParameterIndex(parameterName));
    }
    
    public Clob getClob(String parameterName) throws SQLException  {
    	return getClob(findParameterIndex(parameterName));
    }
    
    public Array getArray(String parameterName) throws SQLException  {
    	return getArray(findParameterIndex(parameterName));
    }
    
    /**
     * Named Calendar getters resolve the index first, then forward the Calendar to the index form.
     */
    public java.sql.Date getDate(String parameterName, Calendar cal) throws SQLException {
        return getDate(findParameterIndex(parameterName),cal);
    }
    
    public java.sql.Time getTime(String parameterName, Calendar cal) throws SQLException {
        return getTime(findParameterIndex(parameterName),cal);
    }
    
    public java.sql.Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
        return getTimestamp(findParameterIndex(parameterName),cal);
    }
    
    /**
     * The named getURL form, resolved like every other name.
     */
    public java.net.URL getURL(String parameterName) throws SQLException  {
    	return getURL(findParameterIndex(parameterName));
    }

    // JDBC 4 members


    public <T> T getObject(int columnIndex, Class<T> type) throws java.sql.SQLException {
        // Reads the value through the untyped getObject and converts it on the client with
        // JdbcValues.convert; the requested type is never sent to the server.
        return com.valsalia.sql.common.JdbcValues.convert(getObject(columnIndex), type);
    }

    /**
     * The label is treated as a parameter name and resolved like every other name.
     */
    public <T> T getObject(String columnLabel, Class<T> type) throws java.sql.SQLException {
        return getObject(findParameterIndex(columnLabel), type);
    }


    /**
     * The long-length and no-length stream forms resolve the name and call the matching inherited
     * overload.
     */
    public void setAsciiStream(String parameterName, java.io.InputStream x, long length) throws java.sql.SQLException {
        setAsciiStream(findParameterIndex(parameterName), x, length);
    }

    public void setAsciiStream(String parameterName, java.io.InputStream x) throws java.sql.SQLException {
        setAsciiStream(findParameterIndex(parameterName), x);
    }

    public void setBinaryStream(String parameterName, java.io.InputStream x) throws java.sql.SQLException {
        setBinaryStream(findParameterIndex(parameterName), x);
    }

    public void setBinaryStream(String parameterName, java.io.InputStream x, long length) throws java.sql.SQLException {
        setBinaryStream(findParameterIndex(parameterName), x, length);
    }

    public void setCharacterStream(String parameterName, java.io.Reader reader) throws java.sql.SQLException {
        setCharacterStream(findParameterIndex(parameterName), reader);
    }

    public void setCharacterStream(String parameterName, java.io.Reader reader, long length) throws java.sql.SQLException {
        setCharacterStream(findParameterIndex(parameterName), reader, length);
    }

    /**
     * Throws at once without any remote call.
     */
    public java.sql.RowId getRowId(int columnIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getRowId is not supported by this driver.");
    }

    public java.sql.RowId getRowId(String columnLabel) throws java.sql.SQLException {
        // The name is resolved first, so a failed lookup surfaces before the not-supported error.
        return getRowId(findParameterIndex(columnLabel));
    }

    /**
     * Whether a RowId can be bound is decided by the inherited index setter.
     */
    public void setRowId(String parameterName, java.sql.RowId x) throws java.sql.SQLException {
        setRowId(findParameterIndex(parameterName), x);
    }

    /**
     * National-character setters use the same lookup-then-bind path as the plain setters.
     */
    public void setNString(String parameterName, String value) throws java.sql.SQLException {
        setNString(findParameterIndex(parameterName), value);
    }

    public void setNCharacterStream(String parameterName, java.io.Reader value) throws java.sql.SQLException {
        setNCharacterStream(findParameterIndex(parameterName), value);
    }

    public void setNCharacterStream(String parameterName, java.io.Reader value, long length) throws java.sql.SQLException {
        setNCharacterStream(findParameterIndex(parameterName), value, length);
    }

    /**
     * Each NClob, Clob and Blob setter resolves the name and picks the inherited overload with the
     * same argument types.
     */
    public void setNClob(String parameterName, java.io.Reader reader) throws java.sql.SQLException {
        setNClob(findParameterIndex(parameterName), reader);
    }

    public void setNClob(String parameterName, java.sql.NClob value) throws java.sql.SQLException {
        setNClob(findParameterIndex(parameterName), value);
    }

    public void setNClob(String parameterName, java.io.Reader reader, long length) throws java.sql.SQLException {
        setNClob(findParameterIndex(parameterName), reader, length);
    }

    public void setClob(String parameterName, java.io.Reader reader) throws java.sql.SQLException {
        setClob(findParameterIndex(parameterName), reader);
    }

    public void setClob(String parameterName, java.io.Reader reader, long length) throws java.sql.SQLException {
        setClob(findParameterIndex(parameterName), reader, length);
    }

    public void setClob(String parameterName, java.sql.Clob x) throws java.sql.SQLException {
        setClob(findParameterIndex(parameterName), x);
    }

    public void setBlob(String parameterName, java.io.InputStream inputStream) throws java.sql.SQLException {
        setBlob(findParameterIndex(parameterName), inputStream);
    }

    public void setBlob(String parameterName, java.io.InputStream inputStream, long length) throws java.sql.SQLException {
        setBlob(findParameterIndex(parameterName), inputStream, length);
    }

    public void setBlob(String parameterName, java.sql.Blob x) throws java.sql.SQLException {
        setBlob(findParameterIndex(parameterName), x);
    }

    /**
     * The name lookup runs before the unsupported index form throws.
     */
    public java.sql.NClob getNClob(String columnLabel) throws java.sql.SQLException {
        return getNClob(findParameterIndex(columnLabel));
    }

    /**
     * Unsupported; throws without contacting the server.
     */
    public java.sql.NClob getNClob(int columnIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getNClob is not supported by this driver.");
    }

    /**
     * Binding SQLXML is left to the inherited index setter, although reading it back below is not
     * supported.
     */
    public void setSQLXML(String parameterName, java.sql.SQLXML xmlObject) throws java.sql.SQLException {
        setSQLXML(findParameterIndex(parameterName), xmlObject);
    }

    public java.sql.SQLXML getSQLXML(String columnLabel) throws java.sql.SQLException {
        return getSQLXML(findParameterIndex(columnLabel));
    }

    /**
     * Unsupported; throws at once, like getRowId and getNClob.
     */
    public java.sql.SQLXML getSQLXML(int columnIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getSQLXML is not supported by this driver.");
    }

    public String getNString(String columnLabel) throws java.sql.SQLException {
        return getNString(findParameterIndex(columnLabel));
    }

    /**
     * No national-character handling; the value is the same string getString returns.
     */
    public String getNString(int columnIndex) throws java.sql.SQLException {
        return getString(columnIndex);
    }

    /**
     * Falls back to getCharacterStream, so the reader is built over the string value.
     */
    public java.io.Reader getNCharacterStream(int columnIndex) throws java.sql.SQLException {
        return getCharacterStream(columnIndex);
    }

    public java.io.Reader getNCharacterStream(String columnLabel) throws java.sql.SQLException {
        return getNCharacterStream(findParameterIndex(columnLabel));
    }

    public java.io.Reader getCharacterStream(String columnLabel) throws java.sql.SQLException {
        return getCharacterStream(findParameterIndex(columnLabel));
    }

    /**
     * Fetches the whole value as a String and wraps it in a StringReader. A null string gives null
     * rather than an empty reader; for example, the value "abc" gives a reader that yields three
     * characters and then ends.
     */
    public java.io.Reader getCharacterStream(int columnIndex) throws java.sql.SQLException {
        String s = getString(columnIndex);
        return s == null ? null : new java.io.StringReader(s);
    }
}
