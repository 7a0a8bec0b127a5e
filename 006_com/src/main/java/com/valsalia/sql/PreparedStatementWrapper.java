/*
 * Wraps a driver PreparedStatement: every parameter setter, execution call and metadata call is
 * forwarded to it. Any SQLException it throws is passed to the inherited reportError and then
 * rethrown as the same object. The statement is handed to the StatementWrapper superclass and also
 * kept here as target, typed as PreparedStatement so the prepared-statement methods need no casts.
 * Two results are wrapped on the way out. A query's ResultSet becomes a PooledResultSet tied to
 * the inherited connection and to this wrapper. Parameter metadata becomes a
 * ParameterMetaDataWrapper that reports to the same connection.
 */
package com.valsalia.sql;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public class PreparedStatementWrapper extends StatementWrapper implements PreparedStatement {

	/**
	 * The same driver statement the superclass holds, stored with its prepared-statement type. It
	 * is package-private, so other classes in this package can reach it directly.
	 */
	PreparedStatement target;
	
	public PreparedStatementWrapper(java.sql.PreparedStatement ps,DelegatingConnection conn) {
		super(ps,conn);
		
		// Assigned after super, so both layers use one driver object; no method in this class
		// reassigns it.
		target=ps;
	}

	/**
	 * Parameter indexes pass through untouched, so they follow the driver's JDBC numbering, which
	 * starts at 1. The catch covers only SQLException, so runtime exceptions from the driver reach
	 * the caller without a report.
	 */
	public void setBoolean(int parameterIndex, boolean x)
			throws java.sql.SQLException {
		try {
			target.setBoolean(parameterIndex, x);
		} catch (SQLException e) {
			this.reportError(e);
			throw e;		
		}	
	}

	public void setByte(int parameterIndex, byte x)
			throws java.sql.SQLException {
		try {
			target.setByte(parameterIndex, x);
		} catch (SQLException e) {
			this.reportError(e);
			throw e;		
		}	
	}

	public void setShort(int parameterIndex, short x)
			throws java.sql.SQLException {
		try {
			target.setShort(parameterIndex, x);
		} catch (SQLException e) {
			this.reportError(e);
			throw e;		
		}	
	}

	public void setInt(int parameterIndex, int x) throws java.sql.SQLException {
		try {
			target.setInt(parameterIndex, x);
		} catch (SQLException e) {
			this.reportError(e);
			throw e;		
		}	
	}

	public void setLong(int parameterIndex, long x)
			throws java.sql.SQLException {
		try {
			target.setLong(parameterIndex, x);
		} catch (SQLException e) {
			this.reportError(e);
			throw e;		
		}	
	}

	public void setFloat(int parameterIndex, float x)
			throws java.sql.SQLException {
		try {
			target.setFloat(parameterIndex, x);
		} catch (SQLException e) {
			this.reportError(e);
			throw e;		
		}	
	}

	public void setDouble(int parameterIndex, double x)
			throws java.sql.SQLException {
		try {
			target.setDouble(parameterIndex, x);
		} catch (SQLException e) {
			this.reportError(e);
			throw e;		
		}
	}

	/**
	 * Without a Calendar the driver converts with its default time zone. The Calendar overloads of
	 * the time, date and timestamp setters pass the caller's Calendar through for that conversion.
	 */
	public void setTime(int parameterIndex, Time x) throws SQLException {
		try {
			target.setTime(parameterIndex, x);
		} catch (SQLException e) {
			this.reportError(e);
			throw e;		
		}
	}

	public void setTime(int parameterIndex, Time x, Calendar cal)
			throws SQLException {
		try {
			target.setTime(parameterIndex, x, cal);
		} catch (SQLException e) {
			this.reportError(e);
			throw e;		
		}	
	}

	/**
	 * The boolean is the driver's own answer: true when the first result is a ResultSet. No result
	 * object is built or wrapped here.
	 */
	public boolean execute() throws java.sql.SQLException {
		try {
			return target.execute();
		} catch (SQLException e) {
			this.reportError(e);
			throw e;		
		}
		
	}

	public java.sql.ResultSetMetaData getMetaData() throws java.sql.SQLException {
		try {
			
			// Returned as the driver's raw ResultSetMetaData, so failures inside that object's own
			// methods are not routed to reportError.
			return target.getMetaData();
			
		} catch (SQLException e) {
			this.reportError(e);
			throw e;		
		}
	}

	public java.sql.ResultSet executeQuery() throws java.sql.SQLException {
		try {
			// A null from the driver is passed on as null instead of being wrapped.
			java.sql.ResultSet r =target.executeQuery();
			// The PooledResultSet receives this wrapper as its statement, which links the result
			// to this statement and to the inherited connection.
			return r==null? null :new PooledResultSet(r,this.connection,this);
		} catch (SQLException e) {
			this.reportError(e);
			throw e;		
		}
	}

	/**
	 * Returns the driver's count unchanged; JDBC gives 0 for statements that return nothing.
	 */
	public int executeUpdate() throws java.sql.SQLException {
		try {
			
			return target.executeUpdate();
			
		} catch (SQLException e) {
			this.reportError(e);
			throw e;		
		}
	}

	public void addBatch() throws java.sql.SQLException {
		try {
			
			 // Adds the parameters currently bound in the driver to its batch, so every setter for
			 // that row must be called before this.
			 target.addBatch();
			
		} catch (SQLException e) {
			this.reportError(e);
			throw e;		
		}
	}

	public void setNull(int parameterIndex, int sqlType, String typeName)
			throws SQLException {
		try {
			
			// typeName is forwarded for user-defined and REF types. The two-argument form below
			// leaves the type name to the driver.
			target.setNull(parameterIndex, sqlType, typeName);
			
		} catch (SQLException e) {
			this.reportError(e);
			throw e;		
		}
	}

	public void setNull(int parameterIndex, int sqlType)
			throws java.sql.SQLException {
		try {
			
			 target.setNull(parameterIndex, sqlType);
			
		} catch (SQLException e) {
			this.reportError(e);
			throw e;		
		}
	}

	public void setBigDecimal(int parameterIndex, BigDecimal x)
			throws java.sql.SQLException {
		try {
			
			target.setBigDecimal(parameterIndex, x);
			
		} catch (SQLException e) {
			this.reportError(e);
			throw e;		
		}
	}

	public void setString(int parameterIndex, String x)
			throws java.sql.SQLException {
		try {
			
			target.setString(parameterIndex, x);
			
		} catch (SQLException e) {
			this.reportError(e);
			throw e;		
		}
	}

	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		try {
			
			target.setBytes(parameterIndex, x);
			
		} catch (SQLException e) {
			this.reportError(e);
			throw e;		
		}
	}

	public void setDate(int parameterIndex, Date x) throws SQLException {
		try {
			
			target.setDate(parameterIndex, x);
			
		} catch (SQLException e) {
			this.reportError(e);
			throw e;		
		}
	}

	public void setDate(int parameterIndex, Date x, Calendar cal)
			throws SQLException {
		try {
			
			target.setDate(parameterIndex, x, cal);
			
		} catch (SQLException e) {
			this.reportError(e);
			throw e;		
		}
	}

	public void setTimestamp(int parameterIndex, Timestamp x)
			throws SQLException {
		try {
			
			target.setTimestamp(parameterIndex, x);
			
		} catch (SQLException e) {
			this.reportError(e);
			throw e;		
		}
	}

	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal)
			throws SQLException {
		try {
			
			target.setTimestamp(parameterIndex, x, cal);
			
		} catch (SQLException e) {
			this.reportError(e);
			throw e;		
		}
	}

	public void setAsciiStream(int parameterIndex, InputStream x, int length)
			throws java.sql.SQLException {
		try {
			
			// The int-length stream setters forward the length unchanged. The long-length
			// overloads further down are separate JDBC 4 methods and do not pass through these.
			target.setAsciiStream(parameterIndex, x, length);
			
		} catch (SQLException e) {
			this.reportError(e);
			throw e;		
		}
	}

	public void setUnicodeStream(int parameterIndex, InputStream x, int length)
			throws java.sql.SQLException {
		try {
			
			// Still forwarded although JDBC deprecates this setter. If the driver rejects it, that
			// SQLException is reported like any other.
			target.setUnicodeStream(parameterIndex, x, length);
			
		} catch (SQLException e) {
			this.reportError(e);
			throw e;		
		}
	}

	public void setBinaryStream(int parameterIndex, InputStream x, int length)
			throws java.sql.SQLException {
		try {
			
			target.setBinaryStream(parameterIndex, x, length);
			
		} catch (SQLException e) {
			this.reportError(e);
			throw e;		
		}
	}

	public void clearParameters() throws java.sql.SQLException {
		try {
			
			// Clears the values bound in the driver statement. The wrapper keeps no copy of
			// parameters, so nothing else needs resetting here.
			target.clearParameters();
			
		} catch (SQLException e) {
			this.reportError(e);
			throw e;		
		}
	}

	public void setObject(int parameterIndex, Object x)
			throws java.sql.SQLException {
		try {
			
			target.setObject(parameterIndex, x);
			
		} catch (SQLException e) {
			this.reportError(e);
			throw e;		
		}
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType)
			throws java.sql.SQLException {
		try {
			
			// targetSqlType is a java.sql.Types constant; the driver converts x to that type
			// before sending it.
			target.setObject(parameterIndex, x, targetSqlType);
			
		} catch (SQLException e) {
			this.reportError(e);
			throw e;		
		}
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType,
			int scaleOrLength) throws java.sql.SQLException {
		try {
			
			// scaleOrLength goes to the driver as given. Per JDBC it is the number of digits after
			// the point for DECIMAL and NUMERIC targets, and the data length for stream or reader
			// values.
			target.setObject(parameterIndex, x, targetSqlType, scaleOrLength);
			
		} catch (SQLException e) {
			this.reportError(e);
			throw e;		
		}
	}

	public void setCharacterStream(int parameterIndex, Reader reader, int length)
			throws SQLException {
		try {
			
			target.setCharacterStream(parameterIndex, reader, length);
			
		} catch (SQLException e) {
			this.reportError(e);
			throw e;		
		}
	}

	public void setRef(int parameterIndex, Ref x) throws SQLException {
		try {
			
			target.setRef(parameterIndex, x);
			
		} catch (SQLException e) {
			this.reportError(e);
			throw e;		
		}
	}

	public void setBlob(int parameterIndex, java.sql.Blob x) throws SQLException {
		try {
			
			target.setBlob(parameterIndex, x);
			
		} catch (SQLException e) {
			this.reportError(e);
			throw e;		
		}
	}

	public void setClob(int parameterIndex, java.sql.Clob x) throws SQLException {
		try {
			
			target.setClob(parameterIndex, x);
			
		} catch (SQLException e) {
			this.reportError(e);
			throw e;		
		}
	}

	public void setArray(int parameterIndex, java.sql.Array x)
			throws java.sql.SQLException {
		try {
			
			target.setArray(parameterIndex, x);
			
		} catch (SQLException e) {
			this.reportError(e);
			throw e;		
		}
	}

	public void setURL(int parameterIndex, java.net.URL x) throws SQLException {
		try {
			
			target.setURL(parameterIndex, x);
			
		} catch (SQLException e) {
			this.reportError(e);
			throw e;		
		}
	}

	public ParameterMetaData getParameterMetaData() throws SQLException {
		try {
			java.sql.ParameterMetaData cf=target.getParameterMetaData();
			
			// A null metadata result stays null. Otherwise the wrapper reports to the same
			// connection this statement uses, so metadata failures reach the same error sink.
			return cf==null ? null :ParameterMetaDataWrapper.wrap(cf,this.connection);
			
		} catch (SQLException e) {
			this.reportError(e);
			throw e;		
		}
	}

    // JDBC 4 members

    public void setAsciiStream(int parameterIndex, java.io.InputStream x) throws SQLException {
        try {
            // The JDBC 4 setters use the unqualified reportError, which resolves to the same
            // inherited method as this.reportError above.
            target.setAsciiStream(parameterIndex, x);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setAsciiStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException {
        try {
            // long lengths are forwarded without narrowing to int, so lengths above
            // Integer.MAX_VALUE reach the driver intact.
            target.setAsciiStream(parameterIndex, x, length);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setBinaryStream(int parameterIndex, java.io.InputStream x) throws SQLException {
        try {
            target.setBinaryStream(parameterIndex, x);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setBinaryStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException {
        try {
            target.setBinaryStream(parameterIndex, x, length);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setCharacterStream(int parameterIndex, java.io.Reader reader) throws SQLException {
        try {
            // The length-free overloads let the driver read the stream to its end. The stream must
            // stay open until the statement executes.
            target.setCharacterStream(parameterIndex, reader);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setCharacterStream(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
        try {
            target.setCharacterStream(parameterIndex, reader, length);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setBlob(int parameterIndex, java.io.InputStream inputStream) throws SQLException {
        try {
            // Unlike setBinaryStream, this tells the driver to send the stream's bytes as a BLOB
            // value.
            target.setBlob(parameterIndex, inputStream);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setBlob(int parameterIndex, java.io.InputStream inputStream, long length) throws SQLException {
        try {
            target.setBlob(parameterIndex, inputStream, length);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setClob(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
        try {
            target.setClob(parameterIndex, reader, length);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setClob(int parameterIndex, java.io.Reader reader) throws SQLException {
        try {
            target.setClob(parameterIndex, reader);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setRowId(int parameterIndex, java.sql.RowId x) throws SQLException {
        try {
            target.setRowId(parameterIndex, x);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setNString(int parameterIndex, String value) throws SQLException {
        try {
            // The N-prefixed setters forward national character data; the driver converts it to
            // the database's national character set.
            target.setNString(parameterIndex, value);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setNCharacterStream(int parameterIndex, java.io.Reader value) throws SQLException {
        try {
            target.setNCharacterStream(parameterIndex, value);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setNCharacterStream(int parameterIndex, java.io.Reader value, long length) throws SQLException {
        try {
            target.setNCharacterStream(parameterIndex, value, length);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setNClob(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
        try {
            target.setNClob(parameterIndex, reader, length);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setNClob(int parameterIndex, java.io.Reader reader) throws SQLException {
        try {
            target.setNClob(parameterIndex, reader);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setNClob(int parameterIndex, java.sql.NClob value) throws SQLException {
        try {
            // Takes an NClob object that already exists, unlike the two Reader overloads above,
            // which let the driver build the value from a stream.
            target.setNClob(parameterIndex, value);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setSQLXML(int parameterIndex, java.sql.SQLXML xmlObject) throws SQLException {
        try {
            target.setSQLXML(parameterIndex, xmlObject);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }
}
