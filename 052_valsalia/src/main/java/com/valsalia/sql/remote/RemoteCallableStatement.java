/*
 * Gives callable-statement access on top of PreparedStatementImpl by mapping out-parameter reads
 * onto session calls and named operations onto the inherited index-based methods. Every
 * index-based getter, apart from the three that always throw, passes through fetchOutValue. That
 * method reads the value from the session, runs it through wrapResult, stores it in lastValue and
 * returns it for a Charsets converter to shape. Name-based getters and setters first turn the name
 * into an index with findParameterIndex and then call the index form, so named and indexed calls
 * share one path. wasNull depends on call order, since it reads only the value left by the latest
 * getter.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.Charsets;
import com.valsalia.global.SQLState;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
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

public class RemoteCallableStatement extends PreparedStatementImpl implements
		CallableStatement {

	/**
	 * Holds the wrapped value from the latest fetchOutValue call. It is null before any getter
	 * runs and after close, so wasNull answers true in both states.
	 */
	private Object lastValue = null;

	public RemoteCallableStatement(RemoteSession2 session,
			RemoteConnection2 con, int rsType, int concurrency,
			int holdability, int fetchSize) throws SQLException {
		super(session, con, rsType, concurrency, holdability, fetchSize);
	}

	public void close() throws SQLException {
		// Reset before super.close so the closed statement no longer holds the last out value, and
		// wasNull then reports true.
		lastValue = null;
		super.close();
	}

	/**
	 * Runs getRemoteName, which checks the statement is open, before the lookup, as fetchOutValue does. The name is resolved again on
	 * every call, and no index is cached.
	 */
	private int findParameterIndex(String parameterName) throws SQLException {
		getRemoteName();
		// The index comes from the session as is; no bounds check happens here, so an unknown name
		// is handled by whatever getColumnIndex returns or throws.
		return session.getColumnIndex(parameterName);
	}

	/**
	 * Every reading getter funnels through here. The raw value is stored first and then replaced
	 * by its wrapResult form, so after a successful call lastValue equals the returned object. If
	 * the caller's Charsets conversion later throws, lastValue has still moved to this parameter;
	 * if getColumnValue throws, lastValue keeps the previous value.
	 */
	private Object fetchOutValue(int index) throws SQLException {
		getRemoteName();
		lastValue = session.getColumnValue(index);
		lastValue = wrapResult(lastValue);
		return lastValue;
	}

	/**
	 * Only the index reaches markParamSet and catalogType is not stored, so the getters below
	 * convert according to the Java type the caller asks for, not the registered SQL type.
	 */
	public void registerOutParameter(int index, int catalogType)
			throws SQLException {
		markParamSet(index);
	}

	/**
	 * Scale is dropped; the call reduces to the two-argument form above.
	 */
	public void registerOutParameter(int index, int catalogType, int scale)
			throws SQLException {
		registerOutParameter(index, catalogType);
	}

	/**
	 * Looks only at the most recent getter, named or indexed. Example: getObject(2) returning
	 * null, then getString(1) returning "a", makes wasNull() false; swapping the order makes it
	 * true. Calling it before any getter also returns true.
	 */
	public boolean wasNull() throws SQLException {
		return this.lastValue == null;
	}

	/**
	 * Each converter receives getRemoteName(), the connection's catalog, alongside the value. getBoolean is the only getter that
	 * converts without it.
	 */
	public String getString(int index) throws SQLException {
		return Charsets.toStringValue(fetchOutValue(index), getRemoteName());
	}

	public boolean getBoolean(int index) throws SQLException {
		return Charsets.toBoolean(fetchOutValue(index));
	}

	public byte getByte(int index) throws SQLException {
		return Charsets.toByte(fetchOutValue(index), getRemoteName());
	}

	public short getShort(int index) throws SQLException {
		return Charsets.toShort(fetchOutValue(index), getRemoteName());
	}

	public int getInt(int index) throws SQLException {
		return Charsets.toInt(fetchOutValue(index), getRemoteName());
	}

	public long getLong(int index) throws SQLException {
		return Charsets.toLong(fetchOutValue(index), getRemoteName());
	}

	public float getFloat(int index) throws SQLException {
		return Charsets.toFloat(fetchOutValue(index), getRemoteName());
	}

	public double getDouble(int index) throws SQLException {
		return Charsets.toDouble(fetchOutValue(index), getRemoteName());
	}

	/**
	 * The scale travels to toScaledBigDecimal with the value; the one-argument getBigDecimal
	 * further down uses toBigDecimal and passes no scale.
	 */
	public BigDecimal getBigDecimal(int index, int scale) throws SQLException {
		return Charsets.toScaledBigDecimal(fetchOutValue(index), scale,
				getRemoteName());
	}

	public byte[] getBytes(int index) throws SQLException {
		return Charsets.toBytes(fetchOutValue(index), getRemoteName());
	}

	public Date getDate(int index) throws SQLException {
		return Charsets.toDate(fetchOutValue(index), getRemoteName());
	}

	public Time getTime(int index) throws SQLException {
		return Charsets.toTime(fetchOutValue(index), getRemoteName());
	}

	public Timestamp getTimestamp(int index) throws SQLException {
		return Charsets.toTimestamp(fetchOutValue(index), getRemoteName());
	}

	/**
	 * No conversion: the caller gets exactly what wrapResult produced, which is also the object
	 * the Class-typed getObject overload tests with isInstance.
	 */
	public Object getObject(int index) throws SQLException {
		return (Object) fetchOutValue(index);
	}

	/**
	 * typeName and catalogType are not kept; only the index is marked, as in the other overloads.
	 */
	public void registerOutParameter(int index, int catalogType,
			String typeName) throws SQLException {
		markParamSet(index);
	}

	/**
	 * The Calendar is handed unchanged to the converter together with the value and the
	 * getRemoteName result; nothing here reads it.
	 */
	public Timestamp getTimestamp(int index, Calendar cal) throws SQLException {
		return Charsets.toTimestamp(fetchOutValue(index), cal,
				getRemoteName());
	}

	public Date getDate(int index, Calendar cal) throws SQLException {
		return Charsets.toDate(fetchOutValue(index), cal,
				getRemoteName());
	}

	public Time getTime(int index, Calendar cal) throws SQLException {
		return Charsets.toTime(fetchOutValue(index), cal,
				getRemoteName());
	}

	public Array getArray(int index) throws SQLException {
		// Performs no conversion: null passes through, an object that already implements
		// java.sql.Array is cast, and anything else fails with an SQLException naming its class.
		// wasNull stays valid even when this throws, because fetchOutValue has already run.
		Object obj = fetchOutValue(index);
		if (obj == null)
			return null;
		if (obj instanceof java.sql.Array)
			return (java.sql.Array) obj;
		throw SQLState.SQLException("Failed to get a java.sql.Array object from "
				+ obj.getClass().getName() + ": " + obj, 139264);
	}

	public Clob getClob(int index) throws SQLException {
		return Charsets.toClob(fetchOutValue(index), getRemoteName());
	}

	public Blob getBlob(int index) throws SQLException {
		return Charsets.toBlob(fetchOutValue(index), getRemoteName());
	}

	public Ref getRef(int index) throws SQLException {
		// Same three cases and error code as getArray; a String value, for instance, is rejected
		// with a message naming java.lang.String.
		Object obj = fetchOutValue(index);
		if (obj == null)
			return null;
		if (obj instanceof Ref)
			return (Ref) obj;
		throw SQLState.SQLException("Failed to get a java.sql.Ref value  from "
				+ obj.getClass().getName() + ": " + obj, 139264);
	}

	/**
	 * The map is ignored; the result is the same as getObject(index).
	 */
	public Object getObject(int index, Map maps) throws SQLException {
		return (Object) fetchOutValue(index);
	}

	public BigDecimal getBigDecimal(int index) throws SQLException {
		return Charsets.toBigDecimal(fetchOutValue(index), getRemoteName());
	}

	public void registerOutParameter(String parameterName, int sqlType)
			throws SQLException {
		// findParameterIndex is evaluated as the argument, so a failing lookup stops the call
		// before markParamSet runs. The other two named registerOutParameter overloads follow the
		// same order.
		registerOutParameter(findParameterIndex(parameterName), sqlType);
	}

	public void registerOutParameter(String parameterName, int sqlType,
			int scale) throws SQLException {
		registerOutParameter(findParameterIndex(parameterName), sqlType, scale);
	}

	public void registerOutParameter(String parameterName, int sqlType,
			String typeName) throws SQLException {
		registerOutParameter(findParameterIndex(parameterName), sqlType,
				typeName);

	}

	public URL getURL(int index) throws SQLException {
		return Charsets.toURL(fetchOutValue(index), getRemoteName());
	}

	public void setURL(String parameterName, URL val) throws SQLException {
		// Each named setter resolves the name and then calls the index-based setter inherited from
		// PreparedStatementImpl; apart from the lookup, every check on the index or the value
		// happens in that inherited setter.
		setURL(findParameterIndex(parameterName), val);
	}

	public void setNull(String parameterName, int sqlType) throws SQLException {
		setNull(findParameterIndex(parameterName), sqlType);
	}

	public void setBoolean(String parameterName, boolean x) throws SQLException {
		setBoolean(findParameterIndex(parameterName), x);
	}

	public void setByte(String parameterName, byte x) throws SQLException {
		setByte(findParameterIndex(parameterName), x);
	}

	public void setShort(String parameterName, short x) throws SQLException {
		setShort(findParameterIndex(parameterName), x);
	}

	public void setInt(String parameterName, int x) throws SQLException {
		setInt(findParameterIndex(parameterName), x);
	}

	public void setLong(String parameterName, long x) throws SQLException {
		setLong(findParameterIndex(parameterName), x);
	}

	public void setFloat(String parameterName, float x) throws SQLException {
		setFloat(findParameterIndex(parameterName), x);
	}

	public void setDouble(String parameterName, double x) throws SQLException {
		setDouble(findParameterIndex(parameterName), x);
	}

	public void setBigDecimal(String parameterName, BigDecimal x)
			throws SQLException {
		setBigDecimal(findParameterIndex(parameterName), x);
	}

	public void setString(String parameterName, String x) throws SQLException {
		setString(findParameterIndex(parameterName), x);
	}

	public void setBytes(String parameterName, byte[] x) throws SQLException {
		setBytes(findParameterIndex(parameterName), x);
	}

	public void setDate(String parameterName, Date x) throws SQLException {
		setDate(findParameterIndex(parameterName), x);
	}

	public void setTime(String parameterName, Time x) throws SQLException {
		setTime(findParameterIndex(parameterName), x);
	}

	public void setTimestamp(String parameterName, Timestamp x)
			throws SQLException {
		setTimestamp(findParameterIndex(parameterName), x);
	}

	public void setAsciiStream(String parameterName, InputStream x, int length)
			throws SQLException {
		setAsciiStream(findParameterIndex(parameterName), x, length);
	}

	public void setBinaryStream(String parameterName, InputStream x, int length)
			throws SQLException {
		setBinaryStream(findParameterIndex(parameterName), x, length);
	}

	public void setObject(String parameterName, Object x, int targetSqlType,
			int scale) throws SQLException {
		setObject(findParameterIndex(parameterName), x, targetSqlType, scale);
	}

	public void setObject(String parameterName, Object x, int targetSqlType)
			throws SQLException {
		setObject(findParameterIndex(parameterName), x, targetSqlType);
	}

	public void setObject(String parameterName, Object x) throws SQLException {
		setObject(findParameterIndex(parameterName), x);
	}

	public void setCharacterStream(String parameterName, Reader x, int length)
			throws SQLException {
		setCharacterStream(findParameterIndex(parameterName), x, length);
	}

	public void setDate(String parameterName, Date x, Calendar cal)
			throws SQLException {
		setDate(findParameterIndex(parameterName), x, cal);
	}

	public void setTime(String parameterName, Time x, Calendar cal)
			throws SQLException {
		setTime(findParameterIndex(parameterName), x, cal);
	}

	public void setTimestamp(String parameterName, Timestamp x, Calendar cal)
			throws SQLException {
		setTimestamp(findParameterIndex(parameterName), x, cal);
	}

	public void setNull(String parameterName, int sqlType, String typeName)
			throws SQLException {
		setNull(findParameterIndex(parameterName), sqlType, typeName);
	}

	public String getString(String parameterName) throws SQLException {
		// Named getters reach getRemoteName more than once. getString("x") calls it in
		// findParameterIndex, in fetchOutValue and for the converter, three times in all, while
		// getBoolean("x") calls it twice because its converter takes no catalog argument.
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

	public float getFloat(String parameterName) throws SQLException {
		return getFloat(findParameterIndex(parameterName));
	}

	public double getDouble(String parameterName) throws SQLException {
		return getDouble(findParameterIndex(parameterName));
	}

	public byte[] getBytes(String parameterName) throws SQLException {
		return getBytes(findParameterIndex(parameterName));
	}

	public Date getDate(String parameterName) throws SQLException {
		return getDate(findParameterIndex(parameterName));
	}

	public Time getTime(String parameterName) throws SQLException {
		return getTime(findParameterIndex(parameterName));
	}

	public Timestamp getTimestamp(String parameterName) throws SQLException {
		return getTimestamp(findParameterIndex(parameterName));
	}

	public Object getObject(String parameterName) throws SQLException {
		return getObject(findParameterIndex(parameterName));
	}

	public BigDecimal getBigDecimal(String parameterName) throws SQLException {
		return getBigDecimal(findParameterIndex(parameterName));
	}

	public Object getObject(String parameterName, Map map) throws SQLException {
		// The map reaches getObject(int, Map), which ignores it, so this matches
		// getObject(parameterName).
		return getObject(findParameterIndex(parameterName), map);
	}

	public Ref getRef(String parameterName) throws SQLException {
		return getRef(findParameterIndex(parameterName));
	}

	public Blob getBlob(String parameterName) throws SQLException {
		return getBlob(findParameterIndex(parameterName));
	}

	public Clob getClob(String parameterName) throws SQLException {
		return getClob(findParameterIndex(parameterName));
	}

	public Array getArray(String parameterName) throws SQLException {
		return getArray(findParameterIndex(parameterName));
	}

	public Date getDate(String parameterName, Calendar cal) throws SQLException {
		return getDate(findParameterIndex(parameterName),cal);
	}

	public Time getTime(String parameterName, Calendar cal) throws SQLException {
		return getTime(findParameterIndex(parameterName),cal);
	}

	public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
		return getTimestamp(findParameterIndex(parameterName),cal);
	}

	public URL getURL(String parameterName) throws SQLException {
		return getURL(findParameterIndex(parameterName));
	}

    // ------------------------------ JDBC 4 ------------------------------

    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
        // A null value passes because Class.cast(null) returns null. A non-null value must already
        // be an instance of type, since no conversion is attempted: an Integer requested as
        // Long.class throws transferValueException. Primitive classes such as int.class reject
        // every non-null value, because isInstance is false for them.
        Object value = getObject(parameterIndex);
        if (value != null && !type.isInstance(value)) {
            throw SQLState.transferValueException(value, type.getName());
        }
        return type.cast(value);
    }

    public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
        return getObject(findParameterIndex(parameterName), type);
    }

    public String getNString(int parameterIndex) throws SQLException {
        // National-character reads share the plain getString path, so the same converter and
        // catalog argument apply.
        return getString(parameterIndex);
    }

    public String getNString(String parameterName) throws SQLException {
        return getString(findParameterIndex(parameterName));
    }

    public java.io.Reader getCharacterStream(int parameterIndex) throws SQLException {
        // The whole value is converted to a String before it is wrapped, so the Reader never
        // streams from the session; a null value gives a null Reader, and wasNull then returns
        // true.
        String s = getString(parameterIndex);
        return s == null ? null : new java.io.StringReader(s);
    }

    public java.io.Reader getCharacterStream(String parameterName) throws SQLException {
        return getCharacterStream(findParameterIndex(parameterName));
    }

    public java.io.Reader getNCharacterStream(int parameterIndex) throws SQLException {
        // Delegates to getCharacterStream, so N and plain readers behave the same.
        return getCharacterStream(parameterIndex);
    }

    public java.io.Reader getNCharacterStream(String parameterName) throws SQLException {
        return getCharacterStream(findParameterIndex(parameterName));
    }

    public java.sql.RowId getRowId(int parameterIndex) throws SQLException {
        // Throws on every call, whatever the index or statement state. The named form below still
        // calls findParameterIndex first, so an exception from the lookup would surface instead of
        // this one. getNClob and getSQLXML follow the same pattern.
        throw new java.sql.SQLFeatureNotSupportedException("RowId values are not supported");
    }

    public java.sql.RowId getRowId(String parameterName) throws SQLException {
        return getRowId(findParameterIndex(parameterName));
    }

    public void setRowId(String parameterName, java.sql.RowId x) throws SQLException {
        // Whether a RowId can be bound is decided by the inherited index-based setRowId.
        setRowId(findParameterIndex(parameterName), x);
    }

    public java.sql.NClob getNClob(int parameterIndex) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("NClob values are not supported");
    }

    public java.sql.NClob getNClob(String parameterName) throws SQLException {
        return getNClob(findParameterIndex(parameterName));
    }

    public java.sql.SQLXML getSQLXML(int parameterIndex) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("SQLXML values are not supported");
    }

    public java.sql.SQLXML getSQLXML(String parameterName) throws SQLException {
        return getSQLXML(findParameterIndex(parameterName));
    }

    public void setSQLXML(String parameterName, java.sql.SQLXML xmlObject) throws SQLException {
        setSQLXML(findParameterIndex(parameterName), xmlObject);
    }

    public void setNString(String parameterName, String value) throws SQLException {
        // Bound through setString rather than a separate national setter; the N stream and NClob
        // setters below likewise map onto setCharacterStream or setClob.
        setString(findParameterIndex(parameterName), value);
    }

    public void setNCharacterStream(String parameterName, java.io.Reader value, long length) throws SQLException {
        setCharacterStream(findParameterIndex(parameterName), value, length);
    }

    public void setNCharacterStream(String parameterName, java.io.Reader value) throws SQLException {
        setCharacterStream(findParameterIndex(parameterName), value);
    }

    public void setNClob(String parameterName, java.sql.NClob value) throws SQLException {
        // NClob extends Clob, so this resolves to the index-based setClob overload that takes a
        // Clob.
        setClob(findParameterIndex(parameterName), value);
    }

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
        // Reader-based Clob values are bound as character streams, keeping the length when one is
        // given; a Clob object goes through setClob instead.
        setCharacterStream(findParameterIndex(parameterName), reader, length);
    }

    public void setClob(String parameterName, java.io.Reader reader) throws SQLException {
        setCharacterStream(findParameterIndex(parameterName), reader);
    }

    public void setBlob(String parameterName, java.sql.Blob x) throws SQLException {
        setBlob(findParameterIndex(parameterName), x);
    }

    public void setBlob(String parameterName, java.io.InputStream inputStream, long length) throws SQLException {
        // InputStream-based Blob values are bound as binary streams.
        setBinaryStream(findParameterIndex(parameterName), inputStream, length);
    }

    public void setBlob(String parameterName, java.io.InputStream inputStream) throws SQLException {
        setBinaryStream(findParameterIndex(parameterName), inputStream);
    }

    public void setAsciiStream(String parameterName, java.io.InputStream x, long length) throws SQLException {
        setAsciiStream(findParameterIndex(parameterName), x, length);
    }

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

    public void setCharacterStream(String parameterName, java.io.Reader reader) throws SQLException {
        setCharacterStream(findParameterIndex(parameterName), reader);
    }
}
