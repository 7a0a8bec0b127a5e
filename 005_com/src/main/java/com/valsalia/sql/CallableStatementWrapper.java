package com.valsalia.sql;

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
 * Wraps a driver CallableStatement. Every method forwards to statement2, passes any SQLException
 * to reportError, then rethrows that same exception, so callers see the driver's error unchanged.
 */
public class CallableStatementWrapper extends PreparedStatementWrapper implements CallableStatement {
	/**
	 * The same object handed to super, kept with its CallableStatement type so the callable-only
	 * methods can be forwarded without a cast.
	 */
	private CallableStatement statement2;

	public CallableStatementWrapper(CallableStatement stmt,
			ConnectionWrapper conn) {
		super(stmt, conn);
		statement2 = stmt;
		// The wrapper field is assigned here even though conn is also passed to super.
		this.wrapper = conn;
	}

	/**
	 * The type map goes to the driver as given and is consulted only for user-defined SQL types.
	 */
	public Object getObject(int index, Map map) throws SQLException {
		try {
			return statement2.getObject(index, map);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public Object getObject(int index) throws SQLException {
		try {
			return statement2.getObject(index);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	/**
	 * For SQL NULL the primitive getters return false or 0, so callers must use wasNull to tell
	 * NULL from a real zero.
	 */
	public boolean getBoolean(int index) throws SQLException {
		try {
			return statement2.getBoolean(index);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public byte getByte(int index) throws SQLException {
		try {
			return statement2.getByte(index);

		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public short getShort(int index) throws SQLException {
		try {
			return statement2.getShort(index);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public int getInt(int index) throws SQLException {
		try {
			return statement2.getInt(index);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public long getLong(int index) throws SQLException {
		try {
			return statement2.getLong(index);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public float getFloat(int index) throws SQLException {
		try {
			return statement2.getFloat(index);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public double getDouble(int index) throws SQLException {
		try {
			return statement2.getDouble(index);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public byte[] getBytes(int index) throws SQLException {
		try {
			return statement2.getBytes(index);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public String getString(int index) throws SQLException {
		try {
			return statement2.getString(index);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public Ref getRef(int index) throws SQLException {
		try {
			return statement2.getRef(index);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public Time getTime(int index) throws SQLException {
		try {
			return statement2.getTime(index);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	/**
	 * The calendar supplies the time zone the driver uses when the stored value carries none.
	 */
	public Time getTime(int index, Calendar calendar) throws SQLException {
		try {
			return statement2.getTime(index, calendar);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public Date getDate(int index) throws SQLException {
		try {
			return statement2.getDate(index);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public Date getDate(int index, Calendar calendar) throws SQLException {
		try {
			return statement2.getDate(index, calendar);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	/**
	 * JDBC requires OUT parameters to be registered before the statement executes. Indexes start
	 * at 1.
	 */
	public void registerOutParameter(int index, int sqlType)
			throws SQLException {
		try {
			statement2.registerOutParameter(index, sqlType);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	/**
	 * typeName names the user-defined or REF type when sqlType alone cannot identify it.
	 */
	public void registerOutParameter(int index, int sqlType, String typeName)
			throws SQLException {
		try {
			statement2.registerOutParameter(index, sqlType, typeName);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	/**
	 * scale counts the digits after the decimal point for DECIMAL and NUMERIC OUT parameters.
	 */
	public void registerOutParameter(int index, int sqlType, int scale)
			throws SQLException {
		try {
			statement2.registerOutParameter(index, sqlType, scale);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	/**
	 * Refers only to the most recent get call, so it must come right after the getter whose value
	 * it checks.
	 */
	public boolean wasNull() throws SQLException {
		try {
			return statement2.wasNull();
		} catch (SQLException e) {
			reportError(e);

			throw e;
		}
	}

	/**
	 * This is the deprecated JDBC form that takes a fixed scale. getBigDecimal(int) keeps the
	 * value's own scale.
	 */
	public BigDecimal getBigDecimal(int index, int scale) throws SQLException {
		try {
			return statement2.getBigDecimal(index, scale);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public BigDecimal getBigDecimal(int index) throws SQLException {
		try {
			return statement2.getBigDecimal(index);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public Timestamp getTimestamp(int index, Calendar calendar)
			throws SQLException {
		try {
			return statement2.getTimestamp(index, calendar);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public Timestamp getTimestamp(int index) throws SQLException {
		try {
			return statement2.getTimestamp(index);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public Blob getBlob(int i) throws SQLException {
		try {
			return statement2.getBlob(i);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public Clob getClob(int i) throws SQLException {
		try {
			return statement2.getClob(i);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public Array getArray(int i) throws SQLException {
		try {
			return statement2.getArray(i);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	/**
	 * The String-keyed overloads address parameters by name instead of by 1-based position.
	 */
	public BigDecimal getBigDecimal(String parameterName) throws SQLException {
		try {
			return statement2.getBigDecimal(parameterName);

		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public Array getArray(String parameterName) throws SQLException {
		try {
			return statement2.getArray(parameterName);

		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public Blob getBlob(String parameterName) throws SQLException {
		try {
			return statement2.getBlob(parameterName);

		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public boolean getBoolean(String parameterName) throws SQLException {
		try {
			return statement2.getBoolean(parameterName);

		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public byte getByte(String parameterName) throws SQLException {
		try {
			return statement2.getByte(parameterName);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public byte[] getBytes(String parameterName) throws SQLException {
		try {
			return statement2.getBytes(parameterName);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public Clob getClob(String parameterName) throws SQLException {
		try {
			return statement2.getClob(parameterName);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public Date getDate(String parameterName, Calendar calendar)
			throws SQLException {
		try {
			return statement2.getDate(parameterName, calendar);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public Date getDate(String parameterName) throws SQLException {
		try {
			return statement2.getDate(parameterName);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public double getDouble(String parameterName) throws SQLException {
		try {
			return statement2.getDouble(parameterName);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public Object getObject(String parameterName, Map map)
			throws SQLException {
		try {
			return statement2.getObject(parameterName, map);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public Object getObject(String parameterName) throws SQLException {
		try {
			return statement2.getObject(parameterName);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public Ref getRef(String parameterName) throws SQLException {
		try {
			return statement2.getRef(parameterName);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public short getShort(String parameterName) throws SQLException {
		try {
			return statement2.getShort(parameterName);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public String getString(String parameterName) throws SQLException {
		try {
			return statement2.getString(parameterName);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public Time getTime(String parameterName, Calendar calendar)
			throws SQLException {
		try {
			return statement2.getTime(parameterName, calendar);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public Time getTime(String parameterName) throws SQLException {
		try {
			return statement2.getTime(parameterName);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public URL getURL(String parameterName) throws SQLException {
		try {
			return statement2.getURL(parameterName);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public URL getURL(int index) throws SQLException {
		try {
			return statement2.getURL(index);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public void setBoolean(String parameterName, boolean x) throws SQLException {
		try {
			statement2.setBoolean(parameterName, x);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public void setByte(String parameterName, byte x) throws SQLException {
		try {
			statement2.setByte(parameterName, x);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public void setShort(String parameterName, short x) throws SQLException {
		try {
			statement2.setShort(parameterName, x);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public void setInt(String parameterName, int x) throws SQLException {
		try {
			statement2.setInt(parameterName, x);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public void setLong(String parameterName, long x) throws SQLException {
		try {
			statement2.setLong(parameterName, x);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public void setFloat(String parameterName, float x) throws SQLException {
		try {
			statement2.setFloat(parameterName, x);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public void setDouble(String parameterName, double x) throws SQLException {
		try {
			statement2.setDouble(parameterName, x);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public void setURL(String parameterName, URL x) throws SQLException {
		try {
			statement2.setURL(parameterName, x);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public void setURL(int index, URL val) throws SQLException {
		try {
			statement2.setURL(index, val);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public void setTime(String parameterName, Time x, Calendar cal)
			throws SQLException {
		try {
			statement2.setTime(parameterName, x, cal);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public void setTime(String parameterName, Time x) throws SQLException {
		try {
			statement2.setTime(parameterName, x);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public void setNull(String parameterName, int sqlType) throws SQLException {
		try {
			statement2.setNull(parameterName, sqlType);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	/**
	 * typeName is needed for user-defined and REF types when sending NULL.
	 */
	public void setNull(String parameterName, int sqlType, String typeName)
			throws SQLException {
		try {
			statement2.setNull(parameterName, sqlType, typeName);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public void setBigDecimal(String parameterName, BigDecimal x)
			throws SQLException {
		try {
			statement2.setBigDecimal(parameterName, x);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public void setString(String parameterName, String x) throws SQLException {
		try {
			statement2.setString(parameterName, x);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public void setBytes(String parameterName, byte[] x) throws SQLException {
		try {
			statement2.setBytes(parameterName, x);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public void setDate(String parameterName, java.sql.Date x)
			throws SQLException {
		try {
			statement2.setDate(parameterName, x);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public void setDate(String parameterName, java.sql.Date x, Calendar cal)
			throws SQLException {
		try {
			statement2.setDate(parameterName, x, cal);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public void setTimestamp(String parameterName, Timestamp x)
			throws SQLException {
		try {
			statement2.setTimestamp(parameterName, x);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public void setTimestamp(String parameterName, Timestamp x, Calendar cal)
			throws SQLException {
		try {
			statement2.setTimestamp(parameterName, x, cal);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	/**
	 * length is the number of bytes to read from the stream. The driver reads the stream, and this
	 * wrapper does not close it.
	 */
	public void setAsciiStream(String parameterName, InputStream x, int length)
			throws SQLException {
		try {
			statement2.setAsciiStream(parameterName, x, length);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public void setBinaryStream(String parameterName, InputStream x, int length)
			throws SQLException {
		try {
			statement2.setBinaryStream(parameterName, x, length);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public void setObject(String parameterName, Object x, int targetSqlType)
			throws SQLException {
		try {
			statement2.setObject(parameterName, x, targetSqlType);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public void setObject(String parameterName, Object x) throws SQLException {
		try {
			statement2.setObject(parameterName, x);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	/**
	 * scale applies only to DECIMAL and NUMERIC targets.
	 */
	public void setObject(String parameterName, Object x, int targetSqlType,
			int scale) throws SQLException {
		try {
			statement2.setObject(parameterName, x, targetSqlType, scale);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	/**
	 * length counts characters read from the reader, not bytes.
	 */
	public void setCharacterStream(String parameterName, Reader reader,
			int length) throws SQLException {
		try {
			statement2.setCharacterStream(parameterName, reader, length);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public void registerOutParameter(String parameterName, int sqlType,
			String typeName) throws SQLException {
		try {
			statement2.registerOutParameter(parameterName, sqlType, typeName);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public void registerOutParameter(String parameterName, int sqlType,
			int scale) throws SQLException {
		try {
			statement2.registerOutParameter(parameterName, sqlType, scale);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public void registerOutParameter(String parameterName, int sqlType)
			throws SQLException {
		try {
			statement2.registerOutParameter(parameterName, sqlType);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public Timestamp getTimestamp(String parameterName) throws SQLException {
		try {
			return statement2.getTimestamp(parameterName);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public Timestamp getTimestamp(String parameterName, Calendar cal)
			throws SQLException {
		try {
			return statement2.getTimestamp(parameterName, cal);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public int getInt(String parameterName) throws SQLException {
		try {
			return statement2.getInt(parameterName);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public long getLong(String parameterName) throws SQLException {
		try {
			return statement2.getLong(parameterName);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public float getFloat(String parameterName) throws SQLException {
		try {
			return statement2.getFloat(parameterName);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	// ---- JDBC 4 members ----

    public java.io.Reader getCharacterStream(String s) throws SQLException {
        try {
            return statement2.getCharacterStream(s);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.io.Reader getCharacterStream(int i) throws SQLException {
        try {
            return statement2.getCharacterStream(i);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.io.Reader getNCharacterStream(String s) throws SQLException {
        try {
            return statement2.getNCharacterStream(s);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.io.Reader getNCharacterStream(int i) throws SQLException {
        try {
            return statement2.getNCharacterStream(i);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.NClob getNClob(String s) throws SQLException {
        try {
            return statement2.getNClob(s);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.NClob getNClob(int i) throws SQLException {
        try {
            return statement2.getNClob(i);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public String getNString(String s) throws SQLException {
        try {
            return statement2.getNString(s);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public String getNString(int i) throws SQLException {
        try {
            return statement2.getNString(i);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public <T> T getObject(String s, Class<T> iface) throws SQLException {
        try {
            return statement2.getObject(s, iface);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public <T> T getObject(int i, Class<T> iface) throws SQLException {
        try {
            return statement2.getObject(i, iface);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.RowId getRowId(String s) throws SQLException {
        try {
            return statement2.getRowId(s);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.RowId getRowId(int i) throws SQLException {
        try {
            return statement2.getRowId(i);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.SQLXML getSQLXML(String s) throws SQLException {
        try {
            return statement2.getSQLXML(s);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.SQLXML getSQLXML(int i) throws SQLException {
        try {
            return statement2.getSQLXML(i);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setAsciiStream(String s, java.io.InputStream inputStream) throws SQLException {
        try {
            statement2.setAsciiStream(s, inputStream);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setAsciiStream(String s, java.io.InputStream inputStream, long l) throws SQLException {
        try {
            statement2.setAsciiStream(s, inputStream, l);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setBinaryStream(String s, java.io.InputStream inputStream) throws SQLException {
        try {
            statement2.setBinaryStream(s, inputStream);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setBinaryStream(String s, java.io.InputStream inputStream, long l) throws SQLException {
        try {
            statement2.setBinaryStream(s, inputStream, l);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setBlob(String s, java.sql.Blob blob) throws SQLException {
        try {
            statement2.setBlob(s, blob);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setBlob(String s, java.io.InputStream inputStream) throws SQLException {
        try {
            statement2.setBlob(s, inputStream);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setBlob(String s, java.io.InputStream inputStream, long l) throws SQLException {
        try {
            statement2.setBlob(s, inputStream, l);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setCharacterStream(String s, java.io.Reader reader) throws SQLException {
        try {
            statement2.setCharacterStream(s, reader);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setCharacterStream(String s, java.io.Reader reader, long l) throws SQLException {
        try {
            statement2.setCharacterStream(s, reader, l);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setClob(String s, java.sql.Clob clob) throws SQLException {
        try {
            statement2.setClob(s, clob);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setClob(String s, java.io.Reader reader) throws SQLException {
        try {
            statement2.setClob(s, reader);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setClob(String s, java.io.Reader reader, long l) throws SQLException {
        try {
            statement2.setClob(s, reader, l);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setNCharacterStream(String s, java.io.Reader reader) throws SQLException {
        try {
            statement2.setNCharacterStream(s, reader);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setNCharacterStream(String s, java.io.Reader reader, long l) throws SQLException {
        try {
            statement2.setNCharacterStream(s, reader, l);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setNClob(String s, java.sql.NClob nClob) throws SQLException {
        try {
            statement2.setNClob(s, nClob);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setNClob(String s, java.io.Reader reader) throws SQLException {
        try {
            statement2.setNClob(s, reader);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setNClob(String s, java.io.Reader reader, long l) throws SQLException {
        try {
            statement2.setNClob(s, reader, l);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setNString(String s, String s2) throws SQLException {
        try {
            statement2.setNString(s, s2);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setRowId(String s, java.sql.RowId rowId) throws SQLException {
        try {
            statement2.setRowId(s, rowId);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setSQLXML(String s, java.sql.SQLXML sQLXML) throws SQLException {
        try {
            statement2.setSQLXML(s, sQLXML);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }
}
