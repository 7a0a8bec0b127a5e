/*
 * Decorates a JDBC PreparedStatement so that every SQLException raised by the delegate is first
 * handed to reportError and then rethrown unchanged. Each call goes straight to the delegate, and
 * only two results are wrapped on the way out: executeQuery returns a ResultSetWrapper built with
 * the connection wrapper and this statement, and getParameterMetaData returns a
 * ParameterMetaDataWrapper. getMetaData hands back the delegate's own object. The same delegate is
 * also given to the superclass constructor.
 */
package com.valsalia.sql;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public class PreparedStatementWrapper extends ErrorReportingStatement implements PreparedStatement {
	/**
	 * The object given to the superclass constructor, kept here with its PreparedStatement type so
	 * the prepared-statement calls can be forwarded without a cast.
	 */
	PreparedStatement delegate;

	public PreparedStatementWrapper(PreparedStatement delegate, ConnectionWrapper wrapper) {
		super(delegate, wrapper);
		this.delegate = delegate;
	}

	/**
	 * Positions follow JDBC numbering from 1; a bad position or a closed statement fails in the
	 * delegate, and that failure is reported and then rethrown.
	 */
	public void setBoolean(int pos, boolean v) throws SQLException {
		try {
			delegate.setBoolean(pos, v);
		} catch (SQLException ex) {
			reportError(ex);
			throw ex;
		}
	}

	public void setByte(int pos, byte v) throws SQLException {
		try {
			delegate.setByte(pos, v);
		} catch (SQLException ex) {
			reportError(ex);
			throw ex;
		}
	}

	public void setShort(int pos, short v) throws SQLException {
		try {
			delegate.setShort(pos, v);
		} catch (SQLException ex) {
			reportError(ex);
			throw ex;
		}
	}

	public void setInt(int pos, int v) throws SQLException {
		try {
			delegate.setInt(pos, v);
		} catch (SQLException ex) {
			reportError(ex);
			throw ex;
		}
	}

	public void setLong(int pos, long v) throws SQLException {
		try {
			delegate.setLong(pos, v);
		} catch (SQLException ex) {
			reportError(ex);
			throw ex;
		}
	}

	public void setFloat(int pos, float v) throws SQLException {
		try {
			delegate.setFloat(pos, v);
		} catch (SQLException ex) {
			reportError(ex);
			throw ex;
		}
	}

	public void setDouble(int pos, double v) throws SQLException {
		try {
			delegate.setDouble(pos, v);
		} catch (SQLException ex) {
			reportError(ex);
			throw ex;
		}
	}

	public void setTime(int pos, Time v) throws SQLException {
		try {
			delegate.setTime(pos, v);
		} catch (SQLException ex) {
			reportError(ex);
			throw ex;
		}
	}

	/**
	 * The Calendar is forwarded untouched; under JDBC the driver uses it for the time zone when it
	 * converts the value.
	 */
	public void setTime(int pos, Time v, Calendar cal) throws SQLException {
		try {
			delegate.setTime(pos, v, cal);
		} catch (SQLException ex) {
			reportError(ex);
			throw ex;
		}
	}

	/**
	 * Returns the delegate's flag as is; under JDBC, true means the first result is a ResultSet.
	 */
	public boolean execute() throws SQLException {
		try {
			return delegate.execute();
		} catch (SQLException ex) {
			reportError(ex);
			throw ex;
		}
	}

	/**
	 * The ResultSetMetaData is the delegate's own object, not wrapped, so errors from later calls
	 * on it do not go through reportError.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		try {
			return delegate.getMetaData();
		} catch (SQLException ex) {
			reportError(ex);
			throw ex;
		}
	}

	/**
	 * A null from the delegate stays null instead of being wrapped; otherwise the result set is
	 * given this wrapper, not the raw delegate, as its statement.
	 */
	public ResultSet executeQuery() throws SQLException {
		try {
			ResultSet rs = delegate.executeQuery();
			return rs == null ? null : new ResultSetWrapper(rs, wrapper, this);
		} catch (SQLException ex) {
			reportError(ex);
			throw ex;
		}
	}

	/**
	 * Returns the delegate's update count unchanged; the error is reported before the rethrow, so
	 * it is recorded even if the caller later swallows the exception.
	 */
	public int executeUpdate() throws SQLException {
		try {
			return delegate.executeUpdate();
		} catch (SQLException ex) {
			reportError(ex);
			throw ex;
		}
	}

	/**
	 * Adds the parameter values set so far to the delegate's batch; under JDBC they stay set for
	 * the next row unless clearParameters is called.
	 */
	public void addBatch() throws SQLException {
		try {
			delegate.addBatch();
		} catch (SQLException ex) {
			reportError(ex);
			throw ex;
		}
	}

	/**
	 * The type is a java.sql.Types code and the name is an SQL type name; under JDBC this form is
	 * used for user-defined and REF parameters.
	 */
	public void setNull(int pos, int type, String name) throws SQLException {
		try {
			delegate.setNull(pos, type, name);
		} catch (SQLException ex) {
			reportError(ex);
			throw ex;
		}
	}

	public void setNull(int pos, int type) throws SQLException {
		try {
			delegate.setNull(pos, type);
		} catch (SQLException ex) {
			reportError(ex);
			throw ex;
		}
	}

	public void setBigDecimal(int pos, BigDecimal v) throws SQLException {
		try {
			delegate.setBigDecimal(pos, v);
		} catch (SQLException ex) {
			reportError(ex);
			throw ex;
		}
	}

	public void setString(int pos, String v) throws SQLException {
		try {
			delegate.setString(pos, v);
		} catch (SQLException ex) {
			reportError(ex);
			throw ex;
		}
	}

	public void setBytes(int pos, byte[] v) throws SQLException {
		try {
			delegate.setBytes(pos, v);
		} catch (SQLException ex) {
			reportError(ex);
			throw ex;
		}
	}

	public void setDate(int pos, Date v) throws SQLException {
		try {
			delegate.setDate(pos, v);
		} catch (SQLException ex) {
			reportError(ex);
			throw ex;
		}
	}

	public void setDate(int pos, Date v, Calendar cal) throws SQLException {
		try {
			delegate.setDate(pos, v, cal);
		} catch (SQLException ex) {
			reportError(ex);
			throw ex;
		}
	}

	public void setTimestamp(int pos, Timestamp v) throws SQLException {
		try {
			delegate.setTimestamp(pos, v);
		} catch (SQLException ex) {
			reportError(ex);
			throw ex;
		}
	}

	public void setTimestamp(int pos, Timestamp v, Calendar cal) throws SQLException {
		try {
			delegate.setTimestamp(pos, v, cal);
		} catch (SQLException ex) {
			reportError(ex);
			throw ex;
		}
	}

	/**
	 * The int length is forwarded with no check against the stream; the delegate decides how to
	 * read it.
	 */
	public void setAsciiStream(int pos, InputStream x, int length) throws SQLException {
		try {
			delegate.setAsciiStream(pos, x, length);
		} catch (SQLException ex) {
			reportError(ex);
			throw ex;
		}
	}

	/**
	 * Forwards to the delegate's deprecated Unicode stream setter with the same reporting as the
	 * other setters.
	 */
	public void setUnicodeStream(int pos, InputStream x, int length) throws SQLException {
		try {
			delegate.setUnicodeStream(pos, x, length);
		} catch (SQLException ex) {
			reportError(ex);
			throw ex;
		}
	}

	public void setBinaryStream(int pos, InputStream x, int length) throws SQLException {
		try {
			delegate.setBinaryStream(pos, x, length);
		} catch (SQLException ex) {
			reportError(ex);
			throw ex;
		}
	}

	/**
	 * The wrapper keeps no parameter state of its own, so clearing the delegate is all that is
	 * needed.
	 */
	public void clearParameters() throws SQLException {
		try {
			delegate.clearParameters();
		} catch (SQLException ex) {
			reportError(ex);
			throw ex;
		}
	}

	/**
	 * Under JDBC the delegate picks the SQL type from the Java type of v.
	 */
	public void setObject(int pos, Object v) throws SQLException {
		try {
			delegate.setObject(pos, v);
		} catch (SQLException ex) {
			reportError(ex);
			throw ex;
		}
	}

	public void setObject(int pos, Object v, int targetType) throws SQLException {
		try {
			delegate.setObject(pos, v, targetType);
		} catch (SQLException ex) {
			reportError(ex);
			throw ex;
		}
	}

	/**
	 * The scale is forwarded unchanged; under JDBC it applies to DECIMAL and NUMERIC targets.
	 */
	public void setObject(int pos, Object x, int targetType, int scale) throws SQLException {
		try {
			delegate.setObject(pos, x, targetType, scale);
		} catch (SQLException ex) {
			reportError(ex);
			throw ex;
		}
	}

	public void setCharacterStream(int i, Reader x, int length) throws SQLException {
		try {
			delegate.setCharacterStream(i, x, length);
		} catch (SQLException ex) {
			reportError(ex);
			throw ex;
		}
	}

	public void setRef(int pos, Ref ref) throws SQLException {
		try {
			delegate.setRef(pos, ref);
		} catch (SQLException ex) {
			reportError(ex);
			throw ex;
		}
	}

	public void setBlob(int pos, Blob blob) throws SQLException {
		try {
			delegate.setBlob(pos, blob);
		} catch (SQLException ex) {
			reportError(ex);
			throw ex;
		}
	}

	public void setClob(int pos, Clob clob) throws SQLException {
		try {
			delegate.setClob(pos, clob);
		} catch (SQLException ex) {
			reportError(ex);
			throw ex;
		}
	}

	public void setArray(int pos, Array array) throws SQLException {
		try {
			delegate.setArray(pos, array);
		} catch (SQLException ex) {
			reportError(ex);
			throw ex;
		}
	}

	public void setURL(int pos, URL u) throws SQLException {
		try {
			delegate.setURL(pos, u);
		} catch (SQLException ex) {
			reportError(ex);
			throw ex;
		}
	}

	/**
	 * Unlike getMetaData, the parameter metadata is wrapped, so its errors reach the same
	 * connection wrapper; a null stays null.
	 */
	public ParameterMetaData getParameterMetaData() throws SQLException {
		try {
			ParameterMetaData meta = delegate.getParameterMetaData();
			return meta == null ? null : ParameterMetaDataWrapper.wrap(meta, wrapper);
		} catch (SQLException ex) {
			reportError(ex);
			throw ex;
		}
	}

	// JDBC 4.0 methods

	public void setRowId(int parameterIndex, RowId x) throws SQLException {
		// A driver that does not support this JDBC 4.0 setter throws
		// SQLFeatureNotSupportedException, which is a SQLException, so it is reported too.
		try {
			delegate.setRowId(parameterIndex, x);
		} catch (SQLException ex) {
			reportError(ex);
			throw ex;
		}
	}

	public void setNString(int parameterIndex, String value) throws SQLException {
		try {
			delegate.setNString(parameterIndex, value);
		} catch (SQLException ex) {
			reportError(ex);
			throw ex;
		}
	}

	/**
	 * The long length passes straight through, unlike the int lengths of the older stream setters
	 * above.
	 */
	public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
		try {
			delegate.setNCharacterStream(parameterIndex, value, length);
		} catch (SQLException ex) {
			reportError(ex);
			throw ex;
		}

	}

	public void setNClob(int parameterIndex, NClob value) throws SQLException {
		try {
			delegate.setNClob(parameterIndex, value);
		} catch (SQLException ex) {
			reportError(ex);
			throw ex;
		}
	}

	public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
		try {
			delegate.setClob(parameterIndex, reader, length);
		} catch (SQLException ex) {
			reportError(ex);
			throw ex;
		}
	}

	/**
	 * The long length is forwarded unchanged to the delegate.
	 */
	public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
		try {
			delegate.setBlob(parameterIndex, inputStream, length);
		} catch (SQLException ex) {
			reportError(ex);
			throw ex;
		}
	}

	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
		try {
			delegate.setNClob(parameterIndex, reader, length);
		} catch (SQLException ex) {
			reportError(ex);
			throw ex;
		}
	}

	public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
		try {
			delegate.setSQLXML(parameterIndex, xmlObject);
		} catch (SQLException ex) {
			reportError(ex);
			throw ex;
		}
	}

	// ---- JDBC 4 members ----

    public void setAsciiStream(int i, java.io.InputStream inputStream) throws SQLException {
        // Setters without a length leave it to the delegate, which under JDBC reads the stream up
        // to its end.
        try {
            delegate.setAsciiStream(i, inputStream);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setAsciiStream(int i, java.io.InputStream inputStream, long l) throws SQLException {
        try {
            delegate.setAsciiStream(i, inputStream, l);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setBinaryStream(int i, java.io.InputStream inputStream) throws SQLException {
        try {
            delegate.setBinaryStream(i, inputStream);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setBinaryStream(int i, java.io.InputStream inputStream, long l) throws SQLException {
        try {
            delegate.setBinaryStream(i, inputStream, l);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setBlob(int i, java.io.InputStream inputStream) throws SQLException {
        try {
            delegate.setBlob(i, inputStream);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    /**
     * The Reader is forwarded as is; this wrapper neither reads it nor closes it.
     */
    public void setCharacterStream(int i, java.io.Reader reader) throws SQLException {
        try {
            delegate.setCharacterStream(i, reader);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setCharacterStream(int i, java.io.Reader reader, long l) throws SQLException {
        try {
            delegate.setCharacterStream(i, reader, l);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setClob(int i, java.io.Reader reader) throws SQLException {
        try {
            delegate.setClob(i, reader);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setNCharacterStream(int i, java.io.Reader reader) throws SQLException {
        try {
            delegate.setNCharacterStream(i, reader);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    /**
     * Same forwarding and reporting as every other setter.
     */
    public void setNClob(int i, java.io.Reader reader) throws SQLException {
        try {
            delegate.setNClob(i, reader);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }
}
