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
		StoredProcedureRef procedure = connection.getProcedure(connection.getCatalog(), null, call.name2);
		Object[] arguments = new Object[call.partCount()];
		for (int i = 0; i < arguments.length; i++)
			arguments[i] = call.parts2[i].evaluate(connection.getSettings().flags, connection.getSettings().encoding);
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
    public void registerOutParameter(int p0, int p1) throws SQLException {
        registerOut(p0, p1);
    }

    @Override
    public void registerOutParameter(int p0, int p1, int p2) throws SQLException {
        registerOut(p0, p1);
    }

    @Override
    public boolean wasNull() throws SQLException {
        return wasNull;
    }

    @Override
    public java.lang.String getString(int p0) throws SQLException {
        Object v = out(p0);
        return Converter.toStringValue(v, enc());
    }

    @Override
    public boolean getBoolean(int p0) throws SQLException {
        Object v = out(p0);
        return v != null && Converter.toBoolean(v);
    }

    @Override
    public byte getByte(int p0) throws SQLException {
        Object v = out(p0);
        return v == null ? 0 : Converter.toByte(v, enc());
    }

    @Override
    public short getShort(int p0) throws SQLException {
        Object v = out(p0);
        return v == null ? 0 : Converter.toShort(v, enc());
    }

    @Override
    public int getInt(int p0) throws SQLException {
        Object v = out(p0);
        return v == null ? 0 : Converter.toInteger(v, enc());
    }

    @Override
    public long getLong(int p0) throws SQLException {
        Object v = out(p0);
        return v == null ? 0 : Converter.toLong(v, enc());
    }

    @Override
    public float getFloat(int p0) throws SQLException {
        Object v = out(p0);
        return v == null ? 0 : Converter.toFloat(v, enc());
    }

    @Override
    public double getDouble(int p0) throws SQLException {
        Object v = out(p0);
        return v == null ? 0 : Converter.toDouble(v, enc(), null);
    }

    @Override
    public java.math.BigDecimal getBigDecimal(int p0, int p1) throws SQLException {
        Object v = out(p0);
        return v == null ? null : Converter.toBigDecimal(v, enc()).setScale(p1, java.math.BigDecimal.ROUND_HALF_UP);
    }

    @Override
    public byte[] getBytes(int p0) throws SQLException {
        Object v = out(p0);
        return Converter.toBytes(v, enc());
    }

    @Override
    public java.sql.Date getDate(int p0) throws SQLException {
        Object v = out(p0);
        return v == null ? null : Converter.toDate(v, enc(), null);
    }

    @Override
    public java.sql.Time getTime(int p0) throws SQLException {
        Object v = out(p0);
        return v == null ? null : Converter.toTime(v, enc(), null);
    }

    @Override
    public java.sql.Timestamp getTimestamp(int p0) throws SQLException {
        Object v = out(p0);
        return v == null ? null : Converter.toTimestamp(v, enc(), null);
    }

    @Override
    public java.lang.Object getObject(int p0) throws SQLException {
        Object v = out(p0);
        return v;
    }

    @Override
    public java.math.BigDecimal getBigDecimal(int p0) throws SQLException {
        Object v = out(p0);
        return Converter.toBigDecimal(v, enc());
    }

    @Override
    public java.lang.Object getObject(int p0, java.util.Map<String, Class<?>> p1) throws SQLException {
        Object v = out(p0);
        return v;
    }

    @Override
    public java.sql.Ref getRef(int p0) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getRef is not supported.");
    }

    @Override
    public java.sql.Blob getBlob(int p0) throws SQLException {
        Object v = out(p0);
        return v == null ? null : new javax.sql.rowset.serial.SerialBlob(Converter.toBytes(v, enc()));
    }

    @Override
    public java.sql.Clob getClob(int p0) throws SQLException {
        Object v = out(p0);
        return v == null ? null : new javax.sql.rowset.serial.SerialClob(Converter.toChars(v, enc()));
    }

    @Override
    public java.sql.Array getArray(int p0) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getArray is not supported.");
    }

    @Override
    public java.sql.Date getDate(int p0, java.util.Calendar p1) throws SQLException {
        Object v = out(p0);
        return v == null ? null : Converter.toDate(v, enc(), p1);
    }

    @Override
    public java.sql.Time getTime(int p0, java.util.Calendar p1) throws SQLException {
        Object v = out(p0);
        return v == null ? null : Converter.toTime(v, enc(), p1);
    }

    @Override
    public java.sql.Timestamp getTimestamp(int p0, java.util.Calendar p1) throws SQLException {
        Object v = out(p0);
        return v == null ? null : Converter.toTimestamp(v, enc(), p1);
    }

    @Override
    public void registerOutParameter(int p0, int p1, java.lang.String p2) throws SQLException {
        registerOut(p0, p1);
    }

    @Override
    public void registerOutParameter(java.lang.String p0, int p1) throws SQLException {
        registerOut(getParameterIndex(p0), p1);
    }

    @Override
    public void registerOutParameter(java.lang.String p0, int p1, int p2) throws SQLException {
        registerOut(getParameterIndex(p0), p1);
    }

    @Override
    public void registerOutParameter(java.lang.String p0, int p1, java.lang.String p2) throws SQLException {
        registerOut(getParameterIndex(p0), p1);
    }

    @Override
    public java.net.URL getURL(int p0) throws SQLException {
        Object v = out(p0);
        return v == null ? null : toURL(v);
    }

    @Override
    public void setURL(java.lang.String p0, java.net.URL p1) throws SQLException {
        setURL(getParameterIndex(p0), p1);
    }

    @Override
    public void setNull(java.lang.String p0, int p1) throws SQLException {
        setNull(getParameterIndex(p0), p1);
    }

    @Override
    public void setBoolean(java.lang.String p0, boolean p1) throws SQLException {
        setBoolean(getParameterIndex(p0), p1);
    }

    @Override
    public void setByte(java.lang.String p0, byte p1) throws SQLException {
        setByte(getParameterIndex(p0), p1);
    }

    @Override
    public void setShort(java.lang.String p0, short p1) throws SQLException {
        setShort(getParameterIndex(p0), p1);
    }

    @Override
    public void setInt(java.lang.String p0, int p1) throws SQLException {
        setInt(getParameterIndex(p0), p1);
    }

    @Override
    public void setLong(java.lang.String p0, long p1) throws SQLException {
        setLong(getParameterIndex(p0), p1);
    }

    @Override
    public void setFloat(java.lang.String p0, float p1) throws SQLException {
        setFloat(getParameterIndex(p0), p1);
    }

    @Override
    public void setDouble(java.lang.String p0, double p1) throws SQLException {
        setDouble(getParameterIndex(p0), p1);
    }

    @Override
    public void setBigDecimal(java.lang.String p0, java.math.BigDecimal p1) throws SQLException {
        setBigDecimal(getParameterIndex(p0), p1);
    }

    @Override
    public void setString(java.lang.String p0, java.lang.String p1) throws SQLException {
        setString(getParameterIndex(p0), p1);
    }

    @Override
    public void setBytes(java.lang.String p0, byte[] p1) throws SQLException {
        setBytes(getParameterIndex(p0), p1);
    }

    @Override
    public void setDate(java.lang.String p0, java.sql.Date p1) throws SQLException {
        setDate(getParameterIndex(p0), p1);
    }

    @Override
    public void setTime(java.lang.String p0, java.sql.Time p1) throws SQLException {
        setTime(getParameterIndex(p0), p1);
    }

    @Override
    public void setTimestamp(java.lang.String p0, java.sql.Timestamp p1) throws SQLException {
        setTimestamp(getParameterIndex(p0), p1);
    }

    @Override
    public void setAsciiStream(java.lang.String p0, java.io.InputStream p1, int p2) throws SQLException {
        setAsciiStream(getParameterIndex(p0), p1, p2);
    }

    @Override
    public void setBinaryStream(java.lang.String p0, java.io.InputStream p1, int p2) throws SQLException {
        setBinaryStream(getParameterIndex(p0), p1, p2);
    }

    @Override
    public void setObject(java.lang.String p0, java.lang.Object p1, int p2, int p3) throws SQLException {
        setObject(getParameterIndex(p0), p1, p2, p3);
    }

    @Override
    public void setObject(java.lang.String p0, java.lang.Object p1, int p2) throws SQLException {
        setObject(getParameterIndex(p0), p1, p2);
    }

    @Override
    public void setObject(java.lang.String p0, java.lang.Object p1) throws SQLException {
        setObject(getParameterIndex(p0), p1);
    }

    @Override
    public void setCharacterStream(java.lang.String p0, java.io.Reader p1, int p2) throws SQLException {
        setCharacterStream(getParameterIndex(p0), p1, p2);
    }

    @Override
    public void setDate(java.lang.String p0, java.sql.Date p1, java.util.Calendar p2) throws SQLException {
        setDate(getParameterIndex(p0), p1, p2);
    }

    @Override
    public void setTime(java.lang.String p0, java.sql.Time p1, java.util.Calendar p2) throws SQLException {
        setTime(getParameterIndex(p0), p1, p2);
    }

    @Override
    public void setTimestamp(java.lang.String p0, java.sql.Timestamp p1, java.util.Calendar p2) throws SQLException {
        setTimestamp(getParameterIndex(p0), p1, p2);
    }

    @Override
    public void setNull(java.lang.String p0, int p1, java.lang.String p2) throws SQLException {
        setNull(getParameterIndex(p0), p1, p2);
    }

    @Override
    public java.lang.String getString(java.lang.String p0) throws SQLException {
        Object v = out(getParameterIndex(p0));
        return Converter.toStringValue(v, enc());
    }

    @Override
    public boolean getBoolean(java.lang.String p0) throws SQLException {
        Object v = out(getParameterIndex(p0));
        return v != null && Converter.toBoolean(v);
    }

    @Override
    public byte getByte(java.lang.String p0) throws SQLException {
        Object v = out(getParameterIndex(p0));
        return v == null ? 0 : Converter.toByte(v, enc());
    }

    @Override
    public short getShort(java.lang.String p0) throws SQLException {
        Object v = out(getParameterIndex(p0));
        return v == null ? 0 : Converter.toShort(v, enc());
    }

    @Override
    public int getInt(java.lang.String p0) throws SQLException {
        Object v = out(getParameterIndex(p0));
        return v == null ? 0 : Converter.toInteger(v, enc());
    }

    @Override
    public long getLong(java.lang.String p0) throws SQLException {
        Object v = out(getParameterIndex(p0));
        return v == null ? 0 : Converter.toLong(v, enc());
    }

    @Override
    public float getFloat(java.lang.String p0) throws SQLException {
        Object v = out(getParameterIndex(p0));
        return v == null ? 0 : Converter.toFloat(v, enc());
    }

    @Override
    public double getDouble(java.lang.String p0) throws SQLException {
        Object v = out(getParameterIndex(p0));
        return v == null ? 0 : Converter.toDouble(v, enc(), null);
    }

    @Override
    public byte[] getBytes(java.lang.String p0) throws SQLException {
        Object v = out(getParameterIndex(p0));
        return Converter.toBytes(v, enc());
    }

    @Override
    public java.sql.Date getDate(java.lang.String p0) throws SQLException {
        Object v = out(getParameterIndex(p0));
        return v == null ? null : Converter.toDate(v, enc(), null);
    }

    @Override
    public java.sql.Time getTime(java.lang.String p0) throws SQLException {
        Object v = out(getParameterIndex(p0));
        return v == null ? null : Converter.toTime(v, enc(), null);
    }

    @Override
    public java.sql.Timestamp getTimestamp(java.lang.String p0) throws SQLException {
        Object v = out(getParameterIndex(p0));
        return v == null ? null : Converter.toTimestamp(v, enc(), null);
    }

    @Override
    public java.lang.Object getObject(java.lang.String p0) throws SQLException {
        Object v = out(getParameterIndex(p0));
        return v;
    }

    @Override
    public java.math.BigDecimal getBigDecimal(java.lang.String p0) throws SQLException {
        Object v = out(getParameterIndex(p0));
        return Converter.toBigDecimal(v, enc());
    }

    @Override
    public java.lang.Object getObject(java.lang.String p0, java.util.Map<String, Class<?>> p1) throws SQLException {
        Object v = out(getParameterIndex(p0));
        return v;
    }

    @Override
    public java.sql.Ref getRef(java.lang.String p0) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getRef is not supported.");
    }

    @Override
    public java.sql.Blob getBlob(java.lang.String p0) throws SQLException {
        Object v = out(getParameterIndex(p0));
        return v == null ? null : new javax.sql.rowset.serial.SerialBlob(Converter.toBytes(v, enc()));
    }

    @Override
    public java.sql.Clob getClob(java.lang.String p0) throws SQLException {
        Object v = out(getParameterIndex(p0));
        return v == null ? null : new javax.sql.rowset.serial.SerialClob(Converter.toChars(v, enc()));
    }

    @Override
    public java.sql.Array getArray(java.lang.String p0) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getArray is not supported.");
    }

    @Override
    public java.sql.Date getDate(java.lang.String p0, java.util.Calendar p1) throws SQLException {
        Object v = out(getParameterIndex(p0));
        return v == null ? null : Converter.toDate(v, enc(), p1);
    }

    @Override
    public java.sql.Time getTime(java.lang.String p0, java.util.Calendar p1) throws SQLException {
        Object v = out(getParameterIndex(p0));
        return v == null ? null : Converter.toTime(v, enc(), p1);
    }

    @Override
    public java.sql.Timestamp getTimestamp(java.lang.String p0, java.util.Calendar p1) throws SQLException {
        Object v = out(getParameterIndex(p0));
        return v == null ? null : Converter.toTimestamp(v, enc(), p1);
    }

    @Override
    public java.net.URL getURL(java.lang.String p0) throws SQLException {
        Object v = out(getParameterIndex(p0));
        return v == null ? null : toURL(v);
    }

    @Override
    public java.sql.RowId getRowId(int p0) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getRowId is not supported.");
    }

    @Override
    public java.sql.RowId getRowId(java.lang.String p0) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getRowId is not supported.");
    }

    @Override
    public void setRowId(java.lang.String p0, java.sql.RowId p1) throws SQLException {
        setRowId(getParameterIndex(p0), p1);
    }

    @Override
    public void setNString(java.lang.String p0, java.lang.String p1) throws SQLException {
        setNString(getParameterIndex(p0), p1);
    }

    @Override
    public void setNCharacterStream(java.lang.String p0, java.io.Reader p1, long p2) throws SQLException {
        setNCharacterStream(getParameterIndex(p0), p1, p2);
    }

    @Override
    public void setNClob(java.lang.String p0, java.sql.NClob p1) throws SQLException {
        setNClob(getParameterIndex(p0), p1);
    }

    @Override
    public void setClob(java.lang.String p0, java.io.Reader p1, long p2) throws SQLException {
        setClob(getParameterIndex(p0), p1, p2);
    }

    @Override
    public void setBlob(java.lang.String p0, java.io.InputStream p1, long p2) throws SQLException {
        setBlob(getParameterIndex(p0), p1, p2);
    }

    @Override
    public void setNClob(java.lang.String p0, java.io.Reader p1, long p2) throws SQLException {
        setNClob(getParameterIndex(p0), p1, p2);
    }

    @Override
    public java.sql.NClob getNClob(int p0) throws SQLException {
        Object v = out(p0);
        return v == null ? null : new NClobValue(Converter.toChars(v, enc()));
    }

    @Override
    public java.sql.NClob getNClob(java.lang.String p0) throws SQLException {
        Object v = out(getParameterIndex(p0));
        return v == null ? null : new NClobValue(Converter.toChars(v, enc()));
    }

    @Override
    public void setSQLXML(java.lang.String p0, java.sql.SQLXML p1) throws SQLException {
        setSQLXML(getParameterIndex(p0), p1);
    }

    @Override
    public java.sql.SQLXML getSQLXML(int p0) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getSQLXML is not supported.");
    }

    @Override
    public java.sql.SQLXML getSQLXML(java.lang.String p0) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getSQLXML is not supported.");
    }

    @Override
    public java.lang.String getNString(int p0) throws SQLException {
        Object v = out(p0);
        return Converter.toStringValue(v, enc());
    }

    @Override
    public java.lang.String getNString(java.lang.String p0) throws SQLException {
        Object v = out(getParameterIndex(p0));
        return Converter.toStringValue(v, enc());
    }

    @Override
    public java.io.Reader getNCharacterStream(int p0) throws SQLException {
        Object v = out(p0);
        return v == null ? null : new java.io.StringReader(Converter.toStringValue(v, enc()));
    }

    @Override
    public java.io.Reader getNCharacterStream(java.lang.String p0) throws SQLException {
        Object v = out(getParameterIndex(p0));
        return v == null ? null : new java.io.StringReader(Converter.toStringValue(v, enc()));
    }

    @Override
    public java.io.Reader getCharacterStream(int p0) throws SQLException {
        Object v = out(p0);
        return v == null ? null : new java.io.StringReader(Converter.toStringValue(v, enc()));
    }

    @Override
    public java.io.Reader getCharacterStream(java.lang.String p0) throws SQLException {
        Object v = out(getParameterIndex(p0));
        return v == null ? null : new java.io.StringReader(Converter.toStringValue(v, enc()));
    }

    @Override
    public void setBlob(java.lang.String p0, java.sql.Blob p1) throws SQLException {
        setBlob(getParameterIndex(p0), p1);
    }

    @Override
    public void setClob(java.lang.String p0, java.sql.Clob p1) throws SQLException {
        setClob(getParameterIndex(p0), p1);
    }

    @Override
    public void setAsciiStream(java.lang.String p0, java.io.InputStream p1, long p2) throws SQLException {
        setAsciiStream(getParameterIndex(p0), p1, p2);
    }

    @Override
    public void setBinaryStream(java.lang.String p0, java.io.InputStream p1, long p2) throws SQLException {
        setBinaryStream(getParameterIndex(p0), p1, p2);
    }

    @Override
    public void setCharacterStream(java.lang.String p0, java.io.Reader p1, long p2) throws SQLException {
        setCharacterStream(getParameterIndex(p0), p1, p2);
    }

    @Override
    public void setAsciiStream(java.lang.String p0, java.io.InputStream p1) throws SQLException {
        setAsciiStream(getParameterIndex(p0), p1);
    }

    @Override
    public void setBinaryStream(java.lang.String p0, java.io.InputStream p1) throws SQLException {
        setBinaryStream(getParameterIndex(p0), p1);
    }

    @Override
    public void setCharacterStream(java.lang.String p0, java.io.Reader p1) throws SQLException {
        setCharacterStream(getParameterIndex(p0), p1);
    }

    @Override
    public void setNCharacterStream(java.lang.String p0, java.io.Reader p1) throws SQLException {
        setNCharacterStream(getParameterIndex(p0), p1);
    }

    @Override
    public void setClob(java.lang.String p0, java.io.Reader p1) throws SQLException {
        setClob(getParameterIndex(p0), p1);
    }

    @Override
    public void setBlob(java.lang.String p0, java.io.InputStream p1) throws SQLException {
        setBlob(getParameterIndex(p0), p1);
    }

    @Override
    public void setNClob(java.lang.String p0, java.io.Reader p1) throws SQLException {
        setNClob(getParameterIndex(p0), p1);
    }

    @Override
    public <T> T getObject(int p0, java.lang.Class<T> p1) throws SQLException {
        Object v = out(p0);
        return v == null ? null : p1.cast(v);
    }

    @Override
    public <T> T getObject(java.lang.String p0, java.lang.Class<T> p1) throws SQLException {
        Object v = out(getParameterIndex(p0));
        return v == null ? null : p1.cast(v);
    }

    @Override
    public void setObject(java.lang.String p0, java.lang.Object p1, java.sql.SQLType p2, int p3) throws SQLException {
        setObject(getParameterIndex(p0), p1, p2, p3);
    }

    @Override
    public void setObject(java.lang.String p0, java.lang.Object p1, java.sql.SQLType p2) throws SQLException {
        setObject(getParameterIndex(p0), p1, p2);
    }

    @Override
    public void registerOutParameter(int p0, java.sql.SQLType p1) throws SQLException {
        registerOut(p0, p1.getVendorTypeNumber());
    }

    @Override
    public void registerOutParameter(int p0, java.sql.SQLType p1, int p2) throws SQLException {
        registerOut(p0, p1.getVendorTypeNumber());
    }

    @Override
    public void registerOutParameter(int p0, java.sql.SQLType p1, java.lang.String p2) throws SQLException {
        registerOut(p0, p1.getVendorTypeNumber());
    }

    @Override
    public void registerOutParameter(java.lang.String p0, java.sql.SQLType p1) throws SQLException {
        registerOut(getParameterIndex(p0), p1.getVendorTypeNumber());
    }

    @Override
    public void registerOutParameter(java.lang.String p0, java.sql.SQLType p1, int p2) throws SQLException {
        registerOut(getParameterIndex(p0), p1.getVendorTypeNumber());
    }

    @Override
    public void registerOutParameter(java.lang.String p0, java.sql.SQLType p1, java.lang.String p2) throws SQLException {
        registerOut(getParameterIndex(p0), p1.getVendorTypeNumber());
    }
}
