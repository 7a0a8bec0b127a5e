package com.valsalia.sql;

import com.valsalia.global.Charsets;
import com.valsalia.global.ObjectList;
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

/**
 * The engine's callable statement, which SqlConnection.prepareCall makes, written from its callers
 * after the socket client's CallableStatementImpl: a CALL statement (type 175) runs through
 * executeProcedure, and the getters read the OUT values that the call leaves, by index from 1.
 * This release's connection knows no stored procedure (getProcedureStub refuses every name), so
 * a CALL ends there and no OUT value is ever set; a parameter name is found in no procedure.
 */
public class CallableStatementImpl extends PreparedStatementImpl implements
		CallableStatement {

	/** The OUT values of the last call, null before one has run. */
	private Object[] outValues = null;

	/**
	 * Holds the last value a getter read, for wasNull: null before any getter, and wasNull is
	 * then true.
	 */
	private Object lastValue = null;

	protected CallableStatementImpl(SqlConnection conn, String sql, int rsType, int concurrency,
			int holdability) throws SQLException {
		super(conn, sql, rsType, concurrency, holdability, Boolean.TRUE);
	}

	/**
	 * Runs the CALL: the procedure is looked up by its catalog, schema and name on the connection,
	 * which refuses it in this release.
	 */
	protected void executeProcedure(ObjectList result, ProcedureCall call, int parentStmtType)
			throws SQLException {
		outValues = null;
		connection.getProcedureStub(call.name.getCatalog(), call.name.getSchema(), call.name.getName());
	}

	public void close() throws SQLException {
		lastValue = null;
		outValues = null;
		super.close();
	}

	/** No procedure of this release has named parameters, so every name is unknown. */
	private int findParameterIndex(String parameterName) throws SQLException {
		checkNotClosed();
		throw SQLState.SQLException("Failed to find parameter " + parameterName + ".", 139299);
	}

	private Object fetchOutValue(int index) throws SQLException {
		checkNotClosed();
		if (index < 1 || outValues != null && index > outValues.length) {
			throw SQLState.SQLException("ParameterIndex is from 1, but you have used " + index, 139299);
		}
		lastValue = outValues == null ? null : outValues[index - 1];
		return lastValue;
	}

	/**
	 * Only marks the index as set. catalogType is not kept, so the returned Java type comes from
	 * the getter used, not from the registered type.
	 */
	public void registerOutParameter(int index, int catalogType)
			throws SQLException {
		markParameterTouched(index);
	}

	/**
	 * scale is dropped here. getBigDecimal(index, scale) is the only path that applies a scale.
	 */
	public void registerOutParameter(int index, int catalogType, int scale)
			throws SQLException {
		registerOutParameter(index, catalogType);
	}

	public boolean wasNull() throws SQLException {
		return this.lastValue == null;
	}

	/**
	 * Each converter receives getCurrentSql(), as the prepared statement's setters do. getBoolean is
	 * the only getter that converts without it.
	 */
	public String getString(int index) throws SQLException {
		return Charsets.toStringValue(fetchOutValue(index), getCurrentSql());
	}

	public boolean getBoolean(int index) throws SQLException {
		return Charsets.toBoolean(fetchOutValue(index));
	}

	public byte getByte(int index) throws SQLException {
		return Charsets.toByte(fetchOutValue(index), getCurrentSql());
	}

	public short getShort(int index) throws SQLException {
		return Charsets.toShort(fetchOutValue(index), getCurrentSql());
	}

	public int getInt(int index) throws SQLException {
		return Charsets.toInt(fetchOutValue(index), getCurrentSql());
	}

	public long getLong(int index) throws SQLException {
		return Charsets.toLong(fetchOutValue(index), getCurrentSql());
	}

	public float getFloat(int index) throws SQLException {
		return Charsets.toFloat(fetchOutValue(index), getCurrentSql());
	}

	public double getDouble(int index) throws SQLException {
		return Charsets.toDouble(fetchOutValue(index), getCurrentSql());
	}

	/**
	 * The scale is applied by the converter. This JDBC overload is the deprecated one.
	 */
	public BigDecimal getBigDecimal(int index, int scale) throws SQLException {
		return Charsets.toScaledBigDecimal(fetchOutValue(index), scale,
				getCurrentSql());
	}

	public byte[] getBytes(int index) throws SQLException {
		return Charsets.toBytes(fetchOutValue(index), getCurrentSql());
	}

	public Date getDate(int index) throws SQLException {
		return Charsets.toDate(fetchOutValue(index), getCurrentSql());
	}

	public Time getTime(int index) throws SQLException {
		return Charsets.toTime(fetchOutValue(index), getCurrentSql());
	}

	public Timestamp getTimestamp(int index) throws SQLException {
		return Charsets.toTimestamp(fetchOutValue(index), getCurrentSql());
	}

	/**
	 * Returns the value as it is, with no charset conversion.
	 */
	public Object getObject(int index) throws SQLException {
		return fetchOutValue(index);
	}

	/**
	 * typeName is dropped as well, and only the index is marked.
	 */
	public void registerOutParameter(int index, int catalogType,
			String typeName) throws SQLException {
		markParameterTouched(index);
	}

	public Timestamp getTimestamp(int index, Calendar cal) throws SQLException {
		return Charsets.toTimestamp(fetchOutValue(index), cal,
				getCurrentSql());
	}

	public Date getDate(int index, Calendar cal) throws SQLException {
		return Charsets.toDate(fetchOutValue(index), cal,
				getCurrentSql());
	}

	public Time getTime(int index, Calendar cal) throws SQLException {
		return Charsets.toTime(fetchOutValue(index), cal,
				getCurrentSql());
	}

	/**
	 * null passes through as SQL NULL. Any object that is not already an Array raises SQLException
	 * code 139264 naming its class, so no conversion is attempted.
	 */
	public Array getArray(int index) throws SQLException {
		Object obj = fetchOutValue(index);
		if (obj == null)
			return null;
		if (obj instanceof java.sql.Array)
			return (java.sql.Array) obj;
		throw SQLState.SQLException("Failed to get a java.sql.Array object from "
				+ obj.getClass().getName() + ": " + obj, 139264);
	}

	public Clob getClob(int index) throws SQLException {
		return Charsets.toClob(fetchOutValue(index), getCurrentSql());
	}

	public Blob getBlob(int index) throws SQLException {
		return Charsets.toBlob(fetchOutValue(index), getCurrentSql());
	}

	/**
	 * Same rule as getArray: only null or an existing Ref is returned.
	 */
	public Ref getRef(int index) throws SQLException {
		Object obj = fetchOutValue(index);
		if (obj == null)
			return null;
		if (obj instanceof Ref)
			return (Ref) obj;
		throw SQLState.SQLException("Failed to get a java.sql.Ref value  from "
				+ obj.getClass().getName() + ": " + obj, 139264);
	}

	/**
	 * maps is ignored, so the result is the same as getObject(index).
	 */
	public Object getObject(int index, Map maps) throws SQLException {
		return fetchOutValue(index);
	}

	public BigDecimal getBigDecimal(int index) throws SQLException {
		return Charsets.toBigDecimal(fetchOutValue(index), getCurrentSql());
	}

	/**
	 * Named registrations resolve the name and then follow the positional rules, so the type
	 * arguments are dropped here too.
	 */
	public void registerOutParameter(String parameterName, int sqlType)
			throws SQLException {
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
		return Charsets.toURL(fetchOutValue(index), getCurrentSql());
	}

	/**
	 * Each named setter resolves the name on every call and delegates to the positional setter. An
	 * unknown name fails in findParameterIndex.
	 */
	public void setURL(String parameterName, URL val) throws SQLException {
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

	/**
	 * Named getters resolve the name and then fetch, so lastValue and wasNull follow them just as
	 * they follow the positional form.
	 */
	public String getString(String parameterName) throws SQLException {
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
        return getString(parameterIndex);
    }

    public String getNString(String parameterName) throws SQLException {
        return getString(findParameterIndex(parameterName));
    }

    public java.io.Reader getCharacterStream(int parameterIndex) throws SQLException {
        String s = getString(parameterIndex);
        return s == null ? null : new java.io.StringReader(s);
    }

    public java.io.Reader getCharacterStream(String parameterName) throws SQLException {
        return getCharacterStream(findParameterIndex(parameterName));
    }

    public java.io.Reader getNCharacterStream(int parameterIndex) throws SQLException {
        return getCharacterStream(parameterIndex);
    }

    public java.io.Reader getNCharacterStream(String parameterName) throws SQLException {
        return getCharacterStream(findParameterIndex(parameterName));
    }

    public java.sql.RowId getRowId(int parameterIndex) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("RowId values are not supported");
    }

    public java.sql.RowId getRowId(String parameterName) throws SQLException {
        return getRowId(findParameterIndex(parameterName));
    }

    public void setRowId(String parameterName, java.sql.RowId x) throws SQLException {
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
        setString(findParameterIndex(parameterName), value);
    }

    public void setNCharacterStream(String parameterName, java.io.Reader value, long length) throws SQLException {
        setCharacterStream(findParameterIndex(parameterName), value, length);
    }

    public void setNCharacterStream(String parameterName, java.io.Reader value) throws SQLException {
        setCharacterStream(findParameterIndex(parameterName), value);
    }

    public void setNClob(String parameterName, java.sql.NClob value) throws SQLException {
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
        setCharacterStream(findParameterIndex(parameterName), reader, length);
    }

    public void setClob(String parameterName, java.io.Reader reader) throws SQLException {
        setCharacterStream(findParameterIndex(parameterName), reader);
    }

    public void setBlob(String parameterName, java.sql.Blob x) throws SQLException {
        setBlob(findParameterIndex(parameterName), x);
    }

    public void setBlob(String parameterName, java.io.InputStream inputStream, long length) throws SQLException {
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
