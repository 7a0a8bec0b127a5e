/*
 * Adapts a driver CallableStatement so that reads of OUT parameters, OUT registrations and setters
 * by parameter name go through the same error reporting as the parent PreparedStatementWrapper.
 * The constructor gives the statement to the parent and also keeps it under its callable type, so
 * the callable-only operations here need no cast. The class is concrete and implements
 * CallableStatement, so the index-based setters it does not declare, which is all of them except
 * setURL, must come from the parent. Returned objects such as readers, LOBs, Ref, Array, RowId and
 * SQLXML are the driver's own objects and are passed back unwrapped.
 */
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
 * Wraps a driver CallableStatement. Every method forwards to callableStatement, passes any SQLException
 * to reportError, then rethrows that same exception, so callers see the driver's error unchanged.
 */
public class CallableStatementWrapper extends PreparedStatementWrapper implements CallableStatement {
	/**
	 * This is the same object that is handed to super. It is kept with its CallableStatement type
	 * and is assigned only in the constructor.
	 */
	private CallableStatement callableStatement;

	public CallableStatementWrapper(CallableStatement stmt,
			ConnectionWrapper conn) {
		// Java requires the super call first, and the parent receives the statement as a
		// PreparedStatement; only after that are the callable reference and the inherited wrapper
		// field set.
		super(stmt, conn);
		callableStatement = stmt;
		this.wrapper = conn;
	}

	/**
	 * The raw Map is passed to the driver unchanged; in JDBC it maps SQL user-defined type names
	 * to the Java classes used to build the OUT value.
	 */
	public Object getObject(int index, Map map) throws SQLException {
		// Only SQLException is caught, so runtime exceptions thrown by the driver pass straight
		// through without reaching reportError.
		try {
			return callableStatement.getObject(index, map);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	/**
	 * Returns the OUT value as the driver's default Java object for the SQL type registered for
	 * it, or null when the value is SQL NULL.
	 */
	public Object getObject(int index) throws SQLException {
		try {
			return callableStatement.getObject(index);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	/**
	 * Primitive getters like this one return false or 0 for SQL NULL, so a caller that needs to
	 * tell NULL from a real value must call wasNull right after the read.
	 */
	public boolean getBoolean(int index) throws SQLException {
		try {
			return callableStatement.getBoolean(index);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	/**
	 * The index is 1-based and counts the parameter markers of the call text; an index out of
	 * range fails in the driver and is reported before the rethrow.
	 */
	public byte getByte(int index) throws SQLException {
		try {
			return callableStatement.getByte(index);

		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public short getShort(int index) throws SQLException {
		try {
			return callableStatement.getShort(index);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public int getInt(int index) throws SQLException {
		try {
			return callableStatement.getInt(index);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public long getLong(int index) throws SQLException {
		try {
			return callableStatement.getLong(index);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public float getFloat(int index) throws SQLException {
		try {
			return callableStatement.getFloat(index);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public double getDouble(int index) throws SQLException {
		try {
			return callableStatement.getDouble(index);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	/**
	 * Returns the driver's byte array for a binary OUT value, or null when the value is SQL NULL.
	 */
	public byte[] getBytes(int index) throws SQLException {
		try {
			return callableStatement.getBytes(index);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	/**
	 * SQL NULL comes back as null here, unlike the primitive getters above, so wasNull is not
	 * needed to detect it.
	 */
	public String getString(int index) throws SQLException {
		try {
			return callableStatement.getString(index);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	/**
	 * The Ref comes back unwrapped, so any later calls made on it bypass reportError.
	 */
	public Ref getRef(int index) throws SQLException {
		try {
			return callableStatement.getRef(index);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public Time getTime(int index) throws SQLException {
		try {
			return callableStatement.getTime(index);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	/**
	 * The Calendar supplies the time zone the driver uses to build the value when the database
	 * stores none; the form without a Calendar uses the JVM default zone.
	 */
	public Time getTime(int index, Calendar calendar) throws SQLException {
		try {
			return callableStatement.getTime(index, calendar);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public Date getDate(int index) throws SQLException {
		try {
			return callableStatement.getDate(index);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public Date getDate(int index, Calendar calendar) throws SQLException {
		try {
			return callableStatement.getDate(index, calendar);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	/**
	 * Each OUT parameter must be registered before the statement executes, or the getters have no
	 * declared type to read; sqlType is a java.sql.Types code.
	 */
	public void registerOutParameter(int index, int sqlType)
			throws SQLException {
		try {
			callableStatement.registerOutParameter(index, sqlType);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	/**
	 * This variant is for user-defined and REF parameters, and typeName is handed to the driver
	 * exactly as given.
	 */
	public void registerOutParameter(int index, int sqlType, String typeName)
			throws SQLException {
		try {
			callableStatement.registerOutParameter(index, sqlType, typeName);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	/**
	 * scale gives the number of digits to the right of the decimal point, as used for NUMERIC and
	 * DECIMAL OUT parameters.
	 */
	public void registerOutParameter(int index, int sqlType, int scale)
			throws SQLException {
		try {
			callableStatement.registerOutParameter(index, sqlType, scale);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	/**
	 * Answers for the last OUT parameter read through any getter of this wrapper, because every
	 * getter reads from the one callableStatement; call it after the read, not before.
	 */
	public boolean wasNull() throws SQLException {
		try {
			return callableStatement.wasNull();
		} catch (SQLException e) {
			reportError(e);

			throw e;
		}
	}

	/**
	 * This legacy form takes a scale that the driver applies to the returned value; the
	 * one-argument form below keeps the value's own scale.
	 */
	public BigDecimal getBigDecimal(int index, int scale) throws SQLException {
		try {
			return callableStatement.getBigDecimal(index, scale);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public BigDecimal getBigDecimal(int index) throws SQLException {
		try {
			return callableStatement.getBigDecimal(index);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public Timestamp getTimestamp(int index, Calendar calendar)
			throws SQLException {
		try {
			return callableStatement.getTimestamp(index, calendar);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public Timestamp getTimestamp(int index) throws SQLException {
		try {
			return callableStatement.getTimestamp(index);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	/**
	 * The Blob, Clob and Array getters return the driver's locator objects unwrapped, so errors
	 * raised by those objects are not reported by this class.
	 */
	public Blob getBlob(int i) throws SQLException {
		try {
			return callableStatement.getBlob(i);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public Clob getClob(int i) throws SQLException {
		try {
			return callableStatement.getClob(i);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public Array getArray(int i) throws SQLException {
		try {
			return callableStatement.getArray(i);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	/**
	 * The getters from here on look a parameter up by its name in the driver; an unknown name
	 * fails there and is reported like any other driver error.
	 */
	public BigDecimal getBigDecimal(String parameterName) throws SQLException {
		try {
			return callableStatement.getBigDecimal(parameterName);

		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public Array getArray(String parameterName) throws SQLException {
		try {
			return callableStatement.getArray(parameterName);

		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public Blob getBlob(String parameterName) throws SQLException {
		try {
			return callableStatement.getBlob(parameterName);

		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public boolean getBoolean(String parameterName) throws SQLException {
		try {
			return callableStatement.getBoolean(parameterName);

		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public byte getByte(String parameterName) throws SQLException {
		try {
			return callableStatement.getByte(parameterName);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public byte[] getBytes(String parameterName) throws SQLException {
		try {
			return callableStatement.getBytes(parameterName);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public Clob getClob(String parameterName) throws SQLException {
		try {
			return callableStatement.getClob(parameterName);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public Date getDate(String parameterName, Calendar calendar)
			throws SQLException {
		try {
			return callableStatement.getDate(parameterName, calendar);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public Date getDate(String parameterName) throws SQLException {
		try {
			return callableStatement.getDate(parameterName);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public double getDouble(String parameterName) throws SQLException {
		try {
			return callableStatement.getDouble(parameterName);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	/**
	 * This is the same custom type mapping as the index form above, applied to a named OUT
	 * parameter.
	 */
	public Object getObject(String parameterName, Map map)
			throws SQLException {
		try {
			return callableStatement.getObject(parameterName, map);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public Object getObject(String parameterName) throws SQLException {
		try {
			return callableStatement.getObject(parameterName);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public Ref getRef(String parameterName) throws SQLException {
		try {
			return callableStatement.getRef(parameterName);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public short getShort(String parameterName) throws SQLException {
		try {
			return callableStatement.getShort(parameterName);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public String getString(String parameterName) throws SQLException {
		try {
			return callableStatement.getString(parameterName);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public Time getTime(String parameterName, Calendar calendar)
			throws SQLException {
		try {
			return callableStatement.getTime(parameterName, calendar);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public Time getTime(String parameterName) throws SQLException {
		try {
			return callableStatement.getTime(parameterName);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	/**
	 * The driver builds the java.net.URL, and a stored value that it cannot turn into a URL
	 * surfaces as the driver's SQLException.
	 */
	public URL getURL(String parameterName) throws SQLException {
		try {
			return callableStatement.getURL(parameterName);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public URL getURL(int index) throws SQLException {
		try {
			return callableStatement.getURL(index);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	/**
	 * The setters by name bind IN values through the same driver statement that the inherited
	 * index setters use, so both kinds write into one set of parameter values.
	 */
	public void setBoolean(String parameterName, boolean x) throws SQLException {
		try {
			callableStatement.setBoolean(parameterName, x);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public void setByte(String parameterName, byte x) throws SQLException {
		try {
			callableStatement.setByte(parameterName, x);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public void setShort(String parameterName, short x) throws SQLException {
		try {
			callableStatement.setShort(parameterName, x);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public void setInt(String parameterName, int x) throws SQLException {
		try {
			callableStatement.setInt(parameterName, x);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public void setLong(String parameterName, long x) throws SQLException {
		try {
			callableStatement.setLong(parameterName, x);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public void setFloat(String parameterName, float x) throws SQLException {
		try {
			callableStatement.setFloat(parameterName, x);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public void setDouble(String parameterName, double x) throws SQLException {
		try {
			callableStatement.setDouble(parameterName, x);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public void setURL(String parameterName, URL x) throws SQLException {
		try {
			callableStatement.setURL(parameterName, x);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	/**
	 * This is the only index-based setter declared in this class; it sits among the name-based
	 * ones.
	 */
	public void setURL(int index, URL val) throws SQLException {
		try {
			callableStatement.setURL(index, val);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public void setTime(String parameterName, Time x, Calendar cal)
			throws SQLException {
		try {
			callableStatement.setTime(parameterName, x, cal);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public void setTime(String parameterName, Time x) throws SQLException {
		try {
			callableStatement.setTime(parameterName, x);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	/**
	 * sqlType is a java.sql.Types code that tells the driver what type of NULL to send for the
	 * named parameter.
	 */
	public void setNull(String parameterName, int sqlType) throws SQLException {
		try {
			callableStatement.setNull(parameterName, sqlType);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	/**
	 * This variant is for user-defined and REF types, and the driver receives typeName as given.
	 */
	public void setNull(String parameterName, int sqlType, String typeName)
			throws SQLException {
		try {
			callableStatement.setNull(parameterName, sqlType, typeName);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public void setBigDecimal(String parameterName, BigDecimal x)
			throws SQLException {
		try {
			callableStatement.setBigDecimal(parameterName, x);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public void setString(String parameterName, String x) throws SQLException {
		try {
			callableStatement.setString(parameterName, x);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public void setBytes(String parameterName, byte[] x) throws SQLException {
		try {
			callableStatement.setBytes(parameterName, x);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	/**
	 * The fully qualified java.sql.Date is the same type as the imported Date used by the getters.
	 */
	public void setDate(String parameterName, java.sql.Date x)
			throws SQLException {
		try {
			callableStatement.setDate(parameterName, x);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	/**
	 * The driver uses the Calendar's time zone when it converts x for the database.
	 */
	public void setDate(String parameterName, java.sql.Date x, Calendar cal)
			throws SQLException {
		try {
			callableStatement.setDate(parameterName, x, cal);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public void setTimestamp(String parameterName, Timestamp x)
			throws SQLException {
		try {
			callableStatement.setTimestamp(parameterName, x);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public void setTimestamp(String parameterName, Timestamp x, Calendar cal)
			throws SQLException {
		try {
			callableStatement.setTimestamp(parameterName, x, cal);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	/**
	 * The driver reads length bytes from x and may do so only when the statement runs, so the
	 * stream must stay open until then.
	 */
	public void setAsciiStream(String parameterName, InputStream x, int length)
			throws SQLException {
		try {
			callableStatement.setAsciiStream(parameterName, x, length);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public void setBinaryStream(String parameterName, InputStream x, int length)
			throws SQLException {
		try {
			callableStatement.setBinaryStream(parameterName, x, length);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	/**
	 * The driver converts x to targetSqlType, a java.sql.Types code, before sending it.
	 */
	public void setObject(String parameterName, Object x, int targetSqlType)
			throws SQLException {
		try {
			callableStatement.setObject(parameterName, x, targetSqlType);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public void setObject(String parameterName, Object x) throws SQLException {
		try {
			callableStatement.setObject(parameterName, x);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	/**
	 * scale only matters for DECIMAL and NUMERIC targets, where it sets the number of digits after
	 * the decimal point.
	 */
	public void setObject(String parameterName, Object x, int targetSqlType,
			int scale) throws SQLException {
		try {
			callableStatement.setObject(parameterName, x, targetSqlType, scale);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	/**
	 * For character streams, length counts characters rather than bytes.
	 */
	public void setCharacterStream(String parameterName, Reader reader,
			int length) throws SQLException {
		try {
			callableStatement.setCharacterStream(parameterName, reader, length);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	/**
	 * This is the name-based counterpart of the typeName registration above, and it is likewise
	 * required before execution.
	 */
	public void registerOutParameter(String parameterName, int sqlType,
			String typeName) throws SQLException {
		try {
			callableStatement.registerOutParameter(parameterName, sqlType, typeName);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public void registerOutParameter(String parameterName, int sqlType,
			int scale) throws SQLException {
		try {
			callableStatement.registerOutParameter(parameterName, sqlType, scale);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public void registerOutParameter(String parameterName, int sqlType)
			throws SQLException {
		try {
			callableStatement.registerOutParameter(parameterName, sqlType);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	/**
	 * Returns null for SQL NULL; without a Calendar the driver uses the JVM default time zone.
	 */
	public Timestamp getTimestamp(String parameterName) throws SQLException {
		try {
			return callableStatement.getTimestamp(parameterName);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public Timestamp getTimestamp(String parameterName, Calendar cal)
			throws SQLException {
		try {
			return callableStatement.getTimestamp(parameterName, cal);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public int getInt(String parameterName) throws SQLException {
		try {
			return callableStatement.getInt(parameterName);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	/**
	 * Like the other primitive getters, this returns 0 for SQL NULL, so check wasNull afterwards.
	 */
	public long getLong(String parameterName) throws SQLException {
		try {
			return callableStatement.getLong(parameterName);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public float getFloat(String parameterName) throws SQLException {
		try {
			return callableStatement.getFloat(parameterName);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	// ---- JDBC 4 members ----

    public java.io.Reader getCharacterStream(String s) throws SQLException {
        // Returns a Reader over a character OUT value; the reader is the driver's own object and
        // is not wrapped.
        try {
            return callableStatement.getCharacterStream(s);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.io.Reader getCharacterStream(int i) throws SQLException {
        try {
            return callableStatement.getCharacterStream(i);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    /**
     * This is the national character set counterpart of getCharacterStream and is meant for NCHAR,
     * NVARCHAR and NCLOB values.
     */
    public java.io.Reader getNCharacterStream(String s) throws SQLException {
        try {
            return callableStatement.getNCharacterStream(s);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.io.Reader getNCharacterStream(int i) throws SQLException {
        try {
            return callableStatement.getNCharacterStream(i);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    /**
     * The NClob comes back unwrapped, as the other LOB getters do.
     */
    public java.sql.NClob getNClob(String s) throws SQLException {
        try {
            return callableStatement.getNClob(s);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.NClob getNClob(int i) throws SQLException {
        try {
            return callableStatement.getNClob(i);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public String getNString(String s) throws SQLException {
        try {
            return callableStatement.getNString(s);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public String getNString(int i) throws SQLException {
        try {
            return callableStatement.getNString(i);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    /**
     * Asks the driver to convert the OUT value to iface; if the conversion is not supported, the
     * driver throws an SQLException, which is reported and rethrown.
     */
    public <T> T getObject(String s, Class<T> iface) throws SQLException {
        try {
            return callableStatement.getObject(s, iface);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public <T> T getObject(int i, Class<T> iface) throws SQLException {
        try {
            return callableStatement.getObject(i, iface);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    /**
     * The RowId and SQLXML values returned by this and the next getters are the driver's objects
     * and are not wrapped.
     */
    public java.sql.RowId getRowId(String s) throws SQLException {
        try {
            return callableStatement.getRowId(s);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.RowId getRowId(int i) throws SQLException {
        try {
            return callableStatement.getRowId(i);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.SQLXML getSQLXML(String s) throws SQLException {
        try {
            return callableStatement.getSQLXML(s);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.SQLXML getSQLXML(int i) throws SQLException {
        try {
            return callableStatement.getSQLXML(i);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    /**
     * No length is given here, so the driver reads the stream until it ends.
     */
    public void setAsciiStream(String s, java.io.InputStream inputStream) throws SQLException {
        try {
            callableStatement.setAsciiStream(s, inputStream);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    /**
     * This overload takes a long length, so it can pass lengths above Integer.MAX_VALUE that the
     * int-length form above cannot.
     */
    public void setAsciiStream(String s, java.io.InputStream inputStream, long l) throws SQLException {
        try {
            callableStatement.setAsciiStream(s, inputStream, l);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setBinaryStream(String s, java.io.InputStream inputStream) throws SQLException {
        try {
            callableStatement.setBinaryStream(s, inputStream);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setBinaryStream(String s, java.io.InputStream inputStream, long l) throws SQLException {
        try {
            callableStatement.setBinaryStream(s, inputStream, l);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setBlob(String s, java.sql.Blob blob) throws SQLException {
        try {
            callableStatement.setBlob(s, blob);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    /**
     * The driver builds the BLOB from the stream, reading it until it ends because no length is
     * given.
     */
    public void setBlob(String s, java.io.InputStream inputStream) throws SQLException {
        try {
            callableStatement.setBlob(s, inputStream);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setBlob(String s, java.io.InputStream inputStream, long l) throws SQLException {
        try {
            callableStatement.setBlob(s, inputStream, l);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    /**
     * The reader is consumed until it ends, since no character count is supplied.
     */
    public void setCharacterStream(String s, java.io.Reader reader) throws SQLException {
        try {
            callableStatement.setCharacterStream(s, reader);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setCharacterStream(String s, java.io.Reader reader, long l) throws SQLException {
        try {
            callableStatement.setCharacterStream(s, reader, l);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setClob(String s, java.sql.Clob clob) throws SQLException {
        try {
            callableStatement.setClob(s, clob);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    /**
     * The CLOB content comes from the reader, which must stay open until the driver has consumed
     * it.
     */
    public void setClob(String s, java.io.Reader reader) throws SQLException {
        try {
            callableStatement.setClob(s, reader);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setClob(String s, java.io.Reader reader, long l) throws SQLException {
        try {
            callableStatement.setClob(s, reader, l);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setNCharacterStream(String s, java.io.Reader reader) throws SQLException {
        try {
            callableStatement.setNCharacterStream(s, reader);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setNCharacterStream(String s, java.io.Reader reader, long l) throws SQLException {
        try {
            callableStatement.setNCharacterStream(s, reader, l);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    /**
     * This takes an existing NClob object; the two overloads below build the value from a Reader
     * instead.
     */
    public void setNClob(String s, java.sql.NClob nClob) throws SQLException {
        try {
            callableStatement.setNClob(s, nClob);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setNClob(String s, java.io.Reader reader) throws SQLException {
        try {
            callableStatement.setNClob(s, reader);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setNClob(String s, java.io.Reader reader, long l) throws SQLException {
        try {
            callableStatement.setNClob(s, reader, l);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    /**
     * Binds the value as a national character string rather than through setString.
     */
    public void setNString(String s, String s2) throws SQLException {
        try {
            callableStatement.setNString(s, s2);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setRowId(String s, java.sql.RowId rowId) throws SQLException {
        try {
            callableStatement.setRowId(s, rowId);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    /**
     * The SQLXML object is handed to the driver as given.
     */
    public void setSQLXML(String s, java.sql.SQLXML sQLXML) throws SQLException {
        try {
            callableStatement.setSQLXML(s, sQLXML);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }
}
