package com.valsalia.sql;

import com.valsalia.global.Converter;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The connection's CallableStatement (DatabaseConnection.prepareCall): a PreparedStatement whose
 * CALL runs a stored procedure, a view with parameter markers (StoredProcedureRef): its text is
 * run with the call's arguments as its parameters, and its result is the value of the call's
 * return marker ({? = CALL name(...)}) as well as the statement's result. The OUT parameters are
 * read back by position, or by a name that gives it (1, p1, @1 or :1 for the first).
 */
class ProcedureCall extends PreparedStatementImpl implements CallableStatement {
	private int[] outTypes;
	private Object[] outValues;
	private boolean wasNull;

	ProcedureCall(DatabaseConnection connection, String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException {
		super(connection, sql, resultSetType, resultSetConcurrency, resultSetHoldability, null);
		outTypes = new int[parameterCount()];
		outValues = new Object[outTypes.length];
	}

	/** Runs the procedure a CALL names with the call's arguments; its result. */
	Object execute(ExprArgs call, int mode) throws SQLException {
		StoredProcedureRef procedure = connection.getProcedure(connection.getCatalog(), null, call.procedureName);
		Object[] arguments = new Object[call.partCount()];
		for (int i = 0; i < arguments.length; i++)
			arguments[i] = call.arguments[i].evaluate(connection.getSettings().flags, connection.getSettings().encoding);
		CompiledSql body = connection.compileSql(procedure.sql, false);
		try {
			body.bindings.rows = new Object[][] { arguments };
			body.bindings.rowIndex = 0;
			Object result = connection.executeFirst(this, 72, body, null, null);
			if (call.parent != null && call.parent.getParameterIndex() < outValues.length)
				outValues[call.parent.getParameterIndex()] = result;
			return result;
		} finally {
			connection.recycleCompiledSql(body, false);
		}
	}

	private void registerOut(int index, int sqlType) throws SQLException {
		if (index < 1 || index > outTypes.length)
			throw new SQLException("Invalid parameter index " + index + ".");
		outTypes[index - 1] = sqlType == 0 ? Types.OTHER : sqlType;
	}

	/** The first count parameters are OUT parameters of any type (CallInterface's remote call). */
	Object registerOutParameters(int count) throws SQLException {
		for (int i = 1; i <= count; i++)
			registerOut(i, Types.OTHER);
		return null;
	}

	/** The position a parameter's name gives: its digits, after p, @ or :. */
	int getParameterIndex(String name) throws SQLException {
		String digits = name == null ? "" : name.replaceFirst("^[pP@:]", "");
		try {
			int index = Integer.parseInt(digits);
			if (index >= 1 && index <= outTypes.length)
				return index;
		} catch (NumberFormatException e) {
			// not a position
		}
		throw new SQLException("Invalid parameter name " + name + ".");
	}

	/** The value of an OUT parameter after the call. */
	private Object out(int index) throws SQLException {
		if (index < 1 || index > outValues.length)
			throw new SQLException("Invalid parameter index " + index + ".");
		if (outTypes[index - 1] == 0)
			throw new SQLException("Parameter " + index + " is not registered as an OUT parameter.");
		Object value = outValues[index - 1];
		wasNull = value == null;
		return value;
	}

	private String enc() {
		return connection.getSettings().encoding;
	}

	private static java.net.URL toURL(Object value) throws SQLException {
		try {
			return new java.net.URL(value.toString());
		} catch (java.net.MalformedURLException e) {
			throw new SQLException("Not a URL: " + value);
		}
	}

	/** An NClob of an OUT value's characters. */
	private static class NClobValue extends javax.sql.rowset.serial.SerialClob implements java.sql.NClob {
		private static final long serialVersionUID = 1L;

		NClobValue(char[] text) throws SQLException {
			super(text);
		}
	}

    @Override
    public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
        registerOut(parameterIndex, sqlType);
    }

    @Override
    public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
        registerOut(parameterIndex, sqlType);
    }

    @Override
    public boolean wasNull() throws SQLException {
        return wasNull;
    }

    @Override
    public java.lang.String getString(int parameterIndex) throws SQLException {
        Object v = out(parameterIndex);
        return Converter.toStringValue(v, enc());
    }

    @Override
    public boolean getBoolean(int parameterIndex) throws SQLException {
        Object v = out(parameterIndex);
        return v != null && Converter.toBoolean(v);
    }

    @Override
    public byte getByte(int parameterIndex) throws SQLException {
        Object v = out(parameterIndex);
        return v == null ? 0 : Converter.toByte(v, enc());
    }

    @Override
    public short getShort(int parameterIndex) throws SQLException {
        Object v = out(parameterIndex);
        return v == null ? 0 : Converter.toShort(v, enc());
    }

    @Override
    public int getInt(int parameterIndex) throws SQLException {
        Object v = out(parameterIndex);
        return v == null ? 0 : Converter.toInteger(v, enc());
    }

    @Override
    public long getLong(int parameterIndex) throws SQLException {
        Object v = out(parameterIndex);
        return v == null ? 0 : Converter.toLong(v, enc());
    }

    @Override
    public float getFloat(int parameterIndex) throws SQLException {
        Object v = out(parameterIndex);
        return v == null ? 0 : Converter.toFloat(v, enc());
    }

    @Override
    public double getDouble(int parameterIndex) throws SQLException {
        Object v = out(parameterIndex);
        return v == null ? 0 : Converter.toDouble(v, enc(), null);
    }

    @Override
    public java.math.BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
        Object v = out(parameterIndex);
        return v == null ? null : Converter.toBigDecimal(v, enc()).setScale(scale, java.math.BigDecimal.ROUND_HALF_UP);
    }

    @Override
    public byte[] getBytes(int parameterIndex) throws SQLException {
        Object v = out(parameterIndex);
        return Converter.toBytes(v, enc());
    }

    @Override
    public java.sql.Date getDate(int parameterIndex) throws SQLException {
        Object v = out(parameterIndex);
        return v == null ? null : Converter.toDate(v, enc(), null);
    }

    @Override
    public java.sql.Time getTime(int parameterIndex) throws SQLException {
        Object v = out(parameterIndex);
        return v == null ? null : Converter.toTime(v, enc(), null);
    }

    @Override
    public java.sql.Timestamp getTimestamp(int parameterIndex) throws SQLException {
        Object v = out(parameterIndex);
        return v == null ? null : Converter.toTimestamp(v, enc(), null);
    }

    @Override
    public java.lang.Object getObject(int parameterIndex) throws SQLException {
        return out(parameterIndex);
    }

    @Override
    public java.math.BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        Object v = out(parameterIndex);
        return Converter.toBigDecimal(v, enc());
    }

    @Override
    public java.lang.Object getObject(int parameterIndex, java.util.Map<String, Class<?>> map) throws SQLException {
        return out(parameterIndex);
    }

    @Override
    public java.sql.Ref getRef(int parameterIndex) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getRef is not supported.");
    }

    @Override
    public java.sql.Blob getBlob(int parameterIndex) throws SQLException {
        Object v = out(parameterIndex);
        return v == null ? null : new javax.sql.rowset.serial.SerialBlob(Converter.toBytes(v, enc()));
    }

    @Override
    public java.sql.Clob getClob(int parameterIndex) throws SQLException {
        Object v = out(parameterIndex);
        return v == null ? null : new javax.sql.rowset.serial.SerialClob(Converter.toChars(v, enc()));
    }

    @Override
    public java.sql.Array getArray(int parameterIndex) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getArray is not supported.");
    }

    @Override
    public java.sql.Date getDate(int parameterIndex, java.util.Calendar cal) throws SQLException {
        Object v = out(parameterIndex);
        return v == null ? null : Converter.toDate(v, enc(), cal);
    }

    @Override
    public java.sql.Time getTime(int parameterIndex, java.util.Calendar cal) throws SQLException {
        Object v = out(parameterIndex);
        return v == null ? null : Converter.toTime(v, enc(), cal);
    }

    @Override
    public java.sql.Timestamp getTimestamp(int parameterIndex, java.util.Calendar cal) throws SQLException {
        Object v = out(parameterIndex);
        return v == null ? null : Converter.toTimestamp(v, enc(), cal);
    }

    @Override
    public void registerOutParameter(int parameterIndex, int sqlType, java.lang.String typeName) throws SQLException {
        registerOut(parameterIndex, sqlType);
    }

    @Override
    public void registerOutParameter(java.lang.String parameterName, int sqlType) throws SQLException {
        registerOut(getParameterIndex(parameterName), sqlType);
    }

    @Override
    public void registerOutParameter(java.lang.String parameterName, int sqlType, int scale) throws SQLException {
        registerOut(getParameterIndex(parameterName), sqlType);
    }

    @Override
    public void registerOutParameter(java.lang.String parameterName, int sqlType, java.lang.String typeName) throws SQLException {
        registerOut(getParameterIndex(parameterName), sqlType);
    }

    @Override
    public java.net.URL getURL(int parameterIndex) throws SQLException {
        Object v = out(parameterIndex);
        return v == null ? null : toURL(v);
    }

    @Override
    public void setURL(java.lang.String parameterName, java.net.URL val) throws SQLException {
        setURL(getParameterIndex(parameterName), val);
    }

    @Override
    public void setNull(java.lang.String parameterName, int sqlType) throws SQLException {
        setNull(getParameterIndex(parameterName), sqlType);
    }

    @Override
    public void setBoolean(java.lang.String parameterName, boolean x) throws SQLException {
        setBoolean(getParameterIndex(parameterName), x);
    }

    @Override
    public void setByte(java.lang.String parameterName, byte x) throws SQLException {
        setByte(getParameterIndex(parameterName), x);
    }

    @Override
    public void setShort(java.lang.String parameterName, short x) throws SQLException {
        setShort(getParameterIndex(parameterName), x);
    }

    @Override
    public void setInt(java.lang.String parameterName, int x) throws SQLException {
        setInt(getParameterIndex(parameterName), x);
    }

    @Override
    public void setLong(java.lang.String parameterName, long x) throws SQLException {
        setLong(getParameterIndex(parameterName), x);
    }

    @Override
    public void setFloat(java.lang.String parameterName, float x) throws SQLException {
        setFloat(getParameterIndex(parameterName), x);
    }

    @Override
    public void setDouble(java.lang.String parameterName, double x) throws SQLException {
        setDouble(getParameterIndex(parameterName), x);
    }

    @Override
    public void setBigDecimal(java.lang.String parameterName, java.math.BigDecimal x) throws SQLException {
        setBigDecimal(getParameterIndex(parameterName), x);
    }

    @Override
    public void setString(java.lang.String parameterName, java.lang.String x) throws SQLException {
        setString(getParameterIndex(parameterName), x);
    }

    @Override
    public void setBytes(java.lang.String parameterName, byte[] x) throws SQLException {
        setBytes(getParameterIndex(parameterName), x);
    }

    @Override
    public void setDate(java.lang.String parameterName, java.sql.Date x) throws SQLException {
        setDate(getParameterIndex(parameterName), x);
    }

    @Override
    public void setTime(java.lang.String parameterName, java.sql.Time x) throws SQLException {
        setTime(getParameterIndex(parameterName), x);
    }

    @Override
    public void setTimestamp(java.lang.String parameterName, java.sql.Timestamp x) throws SQLException {
        setTimestamp(getParameterIndex(parameterName), x);
    }

    @Override
    public void setAsciiStream(java.lang.String parameterName, java.io.InputStream x, int length) throws SQLException {
        setAsciiStream(getParameterIndex(parameterName), x, length);
    }

    @Override
    public void setBinaryStream(java.lang.String parameterName, java.io.InputStream x, int length) throws SQLException {
        setBinaryStream(getParameterIndex(parameterName), x, length);
    }

    @Override
    public void setObject(java.lang.String parameterName, java.lang.Object x, int targetSqlType, int scale) throws SQLException {
        setObject(getParameterIndex(parameterName), x, targetSqlType, scale);
    }

    @Override
    public void setObject(java.lang.String parameterName, java.lang.Object x, int targetSqlType) throws SQLException {
        setObject(getParameterIndex(parameterName), x, targetSqlType);
    }

    @Override
    public void setObject(java.lang.String parameterName, java.lang.Object x) throws SQLException {
        setObject(getParameterIndex(parameterName), x);
    }

    @Override
    public void setCharacterStream(java.lang.String parameterName, java.io.Reader reader, int length) throws SQLException {
        setCharacterStream(getParameterIndex(parameterName), reader, length);
    }

    @Override
    public void setDate(java.lang.String parameterName, java.sql.Date x, java.util.Calendar cal) throws SQLException {
        setDate(getParameterIndex(parameterName), x, cal);
    }

    @Override
    public void setTime(java.lang.String parameterName, java.sql.Time x, java.util.Calendar cal) throws SQLException {
        setTime(getParameterIndex(parameterName), x, cal);
    }

    @Override
    public void setTimestamp(java.lang.String parameterName, java.sql.Timestamp x, java.util.Calendar cal) throws SQLException {
        setTimestamp(getParameterIndex(parameterName), x, cal);
    }

    @Override
    public void setNull(java.lang.String parameterName, int sqlType, java.lang.String typeName) throws SQLException {
        setNull(getParameterIndex(parameterName), sqlType, typeName);
    }

    @Override
    public java.lang.String getString(java.lang.String parameterName) throws SQLException {
        Object v = out(getParameterIndex(parameterName));
        return Converter.toStringValue(v, enc());
    }

    @Override
    public boolean getBoolean(java.lang.String parameterName) throws SQLException {
        Object v = out(getParameterIndex(parameterName));
        return v != null && Converter.toBoolean(v);
    }

    @Override
    public byte getByte(java.lang.String parameterName) throws SQLException {
        Object v = out(getParameterIndex(parameterName));
        return v == null ? 0 : Converter.toByte(v, enc());
    }

    @Override
    public short getShort(java.lang.String parameterName) throws SQLException {
        Object v = out(getParameterIndex(parameterName));
        return v == null ? 0 : Converter.toShort(v, enc());
    }

    @Override
    public int getInt(java.lang.String parameterName) throws SQLException {
        Object v = out(getParameterIndex(parameterName));
        return v == null ? 0 : Converter.toInteger(v, enc());
    }

    @Override
    public long getLong(java.lang.String parameterName) throws SQLException {
        Object v = out(getParameterIndex(parameterName));
        return v == null ? 0 : Converter.toLong(v, enc());
    }

    @Override
    public float getFloat(java.lang.String parameterName) throws SQLException {
        Object v = out(getParameterIndex(parameterName));
        return v == null ? 0 : Converter.toFloat(v, enc());
    }

    @Override
    public double getDouble(java.lang.String parameterName) throws SQLException {
        Object v = out(getParameterIndex(parameterName));
        return v == null ? 0 : Converter.toDouble(v, enc(), null);
    }

    @Override
    public byte[] getBytes(java.lang.String parameterName) throws SQLException {
        Object v = out(getParameterIndex(parameterName));
        return Converter.toBytes(v, enc());
    }

    @Override
    public java.sql.Date getDate(java.lang.String parameterName) throws SQLException {
        Object v = out(getParameterIndex(parameterName));
        return v == null ? null : Converter.toDate(v, enc(), null);
    }

    @Override
    public java.sql.Time getTime(java.lang.String parameterName) throws SQLException {
        Object v = out(getParameterIndex(parameterName));
        return v == null ? null : Converter.toTime(v, enc(), null);
    }

    @Override
    public java.sql.Timestamp getTimestamp(java.lang.String parameterName) throws SQLException {
        Object v = out(getParameterIndex(parameterName));
        return v == null ? null : Converter.toTimestamp(v, enc(), null);
    }

    @Override
    public java.lang.Object getObject(java.lang.String parameterName) throws SQLException {
        return out(getParameterIndex(parameterName));
    }

    @Override
    public java.math.BigDecimal getBigDecimal(java.lang.String parameterName) throws SQLException {
        Object v = out(getParameterIndex(parameterName));
        return Converter.toBigDecimal(v, enc());
    }

    @Override
    public java.lang.Object getObject(java.lang.String parameterName, java.util.Map<String, Class<?>> map) throws SQLException {
        return out(getParameterIndex(parameterName));
    }

    @Override
    public java.sql.Ref getRef(java.lang.String parameterName) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getRef is not supported.");
    }

    @Override
    public java.sql.Blob getBlob(java.lang.String parameterName) throws SQLException {
        Object v = out(getParameterIndex(parameterName));
        return v == null ? null : new javax.sql.rowset.serial.SerialBlob(Converter.toBytes(v, enc()));
    }

    @Override
    public java.sql.Clob getClob(java.lang.String parameterName) throws SQLException {
        Object v = out(getParameterIndex(parameterName));
        return v == null ? null : new javax.sql.rowset.serial.SerialClob(Converter.toChars(v, enc()));
    }

    @Override
    public java.sql.Array getArray(java.lang.String parameterName) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getArray is not supported.");
    }

    @Override
    public java.sql.Date getDate(java.lang.String parameterName, java.util.Calendar cal) throws SQLException {
        Object v = out(getParameterIndex(parameterName));
        return v == null ? null : Converter.toDate(v, enc(), cal);
    }

    @Override
    public java.sql.Time getTime(java.lang.String parameterName, java.util.Calendar cal) throws SQLException {
        Object v = out(getParameterIndex(parameterName));
        return v == null ? null : Converter.toTime(v, enc(), cal);
    }

    @Override
    public java.sql.Timestamp getTimestamp(java.lang.String parameterName, java.util.Calendar cal) throws SQLException {
        Object v = out(getParameterIndex(parameterName));
        return v == null ? null : Converter.toTimestamp(v, enc(), cal);
    }

    @Override
    public java.net.URL getURL(java.lang.String parameterName) throws SQLException {
        Object v = out(getParameterIndex(parameterName));
        return v == null ? null : toURL(v);
    }

    @Override
    public java.sql.RowId getRowId(int parameterIndex) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getRowId is not supported.");
    }

    @Override
    public java.sql.RowId getRowId(java.lang.String parameterName) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getRowId is not supported.");
    }

    @Override
    public void setRowId(java.lang.String parameterName, java.sql.RowId x) throws SQLException {
        setRowId(getParameterIndex(parameterName), x);
    }

    @Override
    public void setNString(java.lang.String parameterName, java.lang.String value) throws SQLException {
        setNString(getParameterIndex(parameterName), value);
    }

    @Override
    public void setNCharacterStream(java.lang.String parameterName, java.io.Reader value, long length) throws SQLException {
        setNCharacterStream(getParameterIndex(parameterName), value, length);
    }

    @Override
    public void setNClob(java.lang.String parameterName, java.sql.NClob value) throws SQLException {
        setNClob(getParameterIndex(parameterName), value);
    }

    @Override
    public void setClob(java.lang.String parameterName, java.io.Reader reader, long length) throws SQLException {
        setClob(getParameterIndex(parameterName), reader, length);
    }

    @Override
    public void setBlob(java.lang.String parameterName, java.io.InputStream inputStream, long length) throws SQLException {
        setBlob(getParameterIndex(parameterName), inputStream, length);
    }

    @Override
    public void setNClob(java.lang.String parameterName, java.io.Reader reader, long length) throws SQLException {
        setNClob(getParameterIndex(parameterName), reader, length);
    }

    @Override
    public java.sql.NClob getNClob(int parameterIndex) throws SQLException {
        Object v = out(parameterIndex);
        return v == null ? null : new NClobValue(Converter.toChars(v, enc()));
    }

    @Override
    public java.sql.NClob getNClob(java.lang.String parameterName) throws SQLException {
        Object v = out(getParameterIndex(parameterName));
        return v == null ? null : new NClobValue(Converter.toChars(v, enc()));
    }

    @Override
    public void setSQLXML(java.lang.String parameterName, java.sql.SQLXML xmlObject) throws SQLException {
        setSQLXML(getParameterIndex(parameterName), xmlObject);
    }

    @Override
    public java.sql.SQLXML getSQLXML(int parameterIndex) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getSQLXML is not supported.");
    }

    @Override
    public java.sql.SQLXML getSQLXML(java.lang.String parameterName) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getSQLXML is not supported.");
    }

    @Override
    public java.lang.String getNString(int parameterIndex) throws SQLException {
        Object v = out(parameterIndex);
        return Converter.toStringValue(v, enc());
    }

    @Override
    public java.lang.String getNString(java.lang.String parameterName) throws SQLException {
        Object v = out(getParameterIndex(parameterName));
        return Converter.toStringValue(v, enc());
    }

    @Override
    public java.io.Reader getNCharacterStream(int parameterIndex) throws SQLException {
        Object v = out(parameterIndex);
        return v == null ? null : new java.io.StringReader(Converter.toStringValue(v, enc()));
    }

    @Override
    public java.io.Reader getNCharacterStream(java.lang.String parameterName) throws SQLException {
        Object v = out(getParameterIndex(parameterName));
        return v == null ? null : new java.io.StringReader(Converter.toStringValue(v, enc()));
    }

    @Override
    public java.io.Reader getCharacterStream(int parameterIndex) throws SQLException {
        Object v = out(parameterIndex);
        return v == null ? null : new java.io.StringReader(Converter.toStringValue(v, enc()));
    }

    @Override
    public java.io.Reader getCharacterStream(java.lang.String parameterName) throws SQLException {
        Object v = out(getParameterIndex(parameterName));
        return v == null ? null : new java.io.StringReader(Converter.toStringValue(v, enc()));
    }

    @Override
    public void setBlob(java.lang.String parameterName, java.sql.Blob x) throws SQLException {
        setBlob(getParameterIndex(parameterName), x);
    }

    @Override
    public void setClob(java.lang.String parameterName, java.sql.Clob x) throws SQLException {
        setClob(getParameterIndex(parameterName), x);
    }

    @Override
    public void setAsciiStream(java.lang.String parameterName, java.io.InputStream x, long length) throws SQLException {
        setAsciiStream(getParameterIndex(parameterName), x, length);
    }

    @Override
    public void setBinaryStream(java.lang.String parameterName, java.io.InputStream x, long length) throws SQLException {
        setBinaryStream(getParameterIndex(parameterName), x, length);
    }

    @Override
    public void setCharacterStream(java.lang.String parameterName, java.io.Reader reader, long length) throws SQLException {
        setCharacterStream(getParameterIndex(parameterName), reader, length);
    }

    @Override
    public void setAsciiStream(java.lang.String parameterName, java.io.InputStream x) throws SQLException {
        setAsciiStream(getParameterIndex(parameterName), x);
    }

    @Override
    public void setBinaryStream(java.lang.String parameterName, java.io.InputStream x) throws SQLException {
        setBinaryStream(getParameterIndex(parameterName), x);
    }

    @Override
    public void setCharacterStream(java.lang.String parameterName, java.io.Reader reader) throws SQLException {
        setCharacterStream(getParameterIndex(parameterName), reader);
    }

    @Override
    public void setNCharacterStream(java.lang.String parameterName, java.io.Reader value) throws SQLException {
        setNCharacterStream(getParameterIndex(parameterName), value);
    }

    @Override
    public void setClob(java.lang.String parameterName, java.io.Reader reader) throws SQLException {
        setClob(getParameterIndex(parameterName), reader);
    }

    @Override
    public void setBlob(java.lang.String parameterName, java.io.InputStream inputStream) throws SQLException {
        setBlob(getParameterIndex(parameterName), inputStream);
    }

    @Override
    public void setNClob(java.lang.String parameterName, java.io.Reader reader) throws SQLException {
        setNClob(getParameterIndex(parameterName), reader);
    }

    @Override
    public <T> T getObject(int parameterIndex, java.lang.Class<T> type) throws SQLException {
        Object v = out(parameterIndex);
        return v == null ? null : type.cast(v);
    }

    @Override
    public <T> T getObject(java.lang.String parameterName, java.lang.Class<T> type) throws SQLException {
        Object v = out(getParameterIndex(parameterName));
        return v == null ? null : type.cast(v);
    }

    @Override
    public void setObject(java.lang.String parameterName, java.lang.Object x, java.sql.SQLType targetSqlType, int scaleOrLength) throws SQLException {
        setObject(getParameterIndex(parameterName), x, targetSqlType, scaleOrLength);
    }

    @Override
    public void setObject(java.lang.String parameterName, java.lang.Object x, java.sql.SQLType targetSqlType) throws SQLException {
        setObject(getParameterIndex(parameterName), x, targetSqlType);
    }

    @Override
    public void registerOutParameter(int parameterIndex, java.sql.SQLType sqlType) throws SQLException {
        registerOut(parameterIndex, sqlType.getVendorTypeNumber());
    }

    @Override
    public void registerOutParameter(int parameterIndex, java.sql.SQLType sqlType, int scale) throws SQLException {
        registerOut(parameterIndex, sqlType.getVendorTypeNumber());
    }

    @Override
    public void registerOutParameter(int parameterIndex, java.sql.SQLType sqlType, java.lang.String typeName) throws SQLException {
        registerOut(parameterIndex, sqlType.getVendorTypeNumber());
    }

    @Override
    public void registerOutParameter(java.lang.String parameterName, java.sql.SQLType sqlType) throws SQLException {
        registerOut(getParameterIndex(parameterName), sqlType.getVendorTypeNumber());
    }

    @Override
    public void registerOutParameter(java.lang.String parameterName, java.sql.SQLType sqlType, int scale) throws SQLException {
        registerOut(getParameterIndex(parameterName), sqlType.getVendorTypeNumber());
    }

    @Override
    public void registerOutParameter(java.lang.String parameterName, java.sql.SQLType sqlType, java.lang.String typeName) throws SQLException {
        registerOut(getParameterIndex(parameterName), sqlType.getVendorTypeNumber());
    }
}
