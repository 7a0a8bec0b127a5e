/*
 * Implements JDBC CallableStatement on the client by forwarding calls to a remote RMI object,
 * which is also handed to the ClientPreparedStatement parent through super. Index-based getters
 * and out-parameter registration call that object directly and turn any RemoteException into an
 * SQLException from SQLState, carrying the remote message and the code 655616. Name-based methods
 * first resolve the name to an index through findParameterIndex, which is its own remote round
 * trip. They then delegate to the index-based overload, inherited for setters, so each named call
 * costs at least two remote calls. Many newer JDBC methods (no-length streams, RowId, SQLXML,
 * NClob, named LOB setters) throw SQLFeatureNotSupportedException, and long-length overloads
 * narrow the length to int.
 */
package com.valsalia.sql.rmi;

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
 * Callable statement whose parameter state and results live on the remote side; this object keeps
 * no OUT values locally, so every getter is a fresh remote call.
 */
public class RemoteCallableStatement extends ClientPreparedStatement implements CallableStatement{

	/**
	 * The same object passed to the parent constructor, kept here under its callable-specific type
	 * so OUT-parameter and lookup methods can be reached without casting.
	 */
	private RemoteCallableParameters remoteStatement;
	
	/**
	 * The parent and this class share one remote object, so IN values set through inherited
	 * setters and OUT values read here refer to the same remote statement.
	 */
	public RemoteCallableStatement(RemoteCallableParameters stmt){
		super(stmt);
		remoteStatement=stmt;
	}
	
	/**
	 * JDBC requires an OUT parameter to be registered before the statement runs; the registration
	 * is recorded only on the remote object, not in this wrapper.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
		try {
			remoteStatement.registerOutParameter(parameterIndex, sqlType);
		} catch (RemoteException e) {
			// Only the message of the RemoteException is kept, not its cause, and every remote
			// failure in this class uses the same code, so the code alone does not tell which call
			// failed.
			throw SQLState.SQLException(e.getMessage(), 655616);
		}		
	}

	public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
		try {
			remoteStatement.registerOutParameter(parameterIndex, sqlType, scale);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}		
	}

	/**
	 * Answers about the last value read by a getter on the remote side, so it must be called after
	 * that getter and before any other getter; the named getters below count too, since they end
	 * in an index-based getter.
	 */
	public boolean wasNull() throws SQLException {
		try {
			return remoteStatement.wasNull();
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	/**
	 * Index-based getters are single remote calls that return whatever the remote object returns;
	 * primitive getters yield a primitive, so a SQL NULL must be detected through wasNull.
	 */
	public String getString(int parameterIndex) throws SQLException {
		try {
			return remoteStatement.getString(parameterIndex);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	public boolean getBoolean(int parameterIndex) throws SQLException {
		try {
			return remoteStatement.getBoolean(parameterIndex);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	public byte getByte(int parameterIndex) throws SQLException {
		try {
			return remoteStatement.getByte(parameterIndex);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	public short getShort(int parameterIndex) throws SQLException {
		try {
			return remoteStatement.getShort(parameterIndex);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	public int getInt(int parameterIndex) throws SQLException {
		try {
			return remoteStatement.getInt(parameterIndex);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	public long getLong(int parameterIndex) throws SQLException {
		try {
			return remoteStatement.getLong(parameterIndex);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	public float getFloat(int parameterIndex) throws SQLException {
		try {
			return remoteStatement.getFloat(parameterIndex);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	public double getDouble(int parameterIndex) throws SQLException {
		try {
			return remoteStatement.getDouble(parameterIndex);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	/**
	 * The scale is passed through unchanged for the remote side to apply; the one-argument
	 * overload further down leaves scale choice to the remote object.
	 */
	public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
		try {
			return remoteStatement.getBigDecimal(parameterIndex, scale);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	public byte[] getBytes(int parameterIndex) throws SQLException {
		try {
			return remoteStatement.getBytes(parameterIndex);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	public Date getDate(int parameterIndex) throws SQLException {
		try {
			return remoteStatement.getDate(parameterIndex);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	public Time getTime(int parameterIndex) throws SQLException {
		try {
			return remoteStatement.getTime(parameterIndex);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	public Timestamp getTimestamp(int parameterIndex) throws SQLException {
		try {
			return remoteStatement.getTimestamp(parameterIndex);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	/**
	 * The Java type of the result is decided remotely from the registered SQL type; nothing is
	 * converted here.
	 */
	public Object getObject(int parameterIndex) throws SQLException {
		try {
			return remoteStatement.getObject(parameterIndex);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	/**
	 * Variant for user-defined or REF types, where the remote side needs the SQL type name as well
	 * as the type code.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType, String typeName)
			throws SQLException {
		try {
			remoteStatement.registerOutParameter(parameterIndex, sqlType, typeName);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	/**
	 * The Calendar travels to the remote object as an RMI argument, so it is serialized and the
	 * remote side works on its own copy of it.
	 */
	public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
		try {
			return remoteStatement.getTimestamp(parameterIndex, cal);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
		try {
			return remoteStatement.getDate(parameterIndex, cal);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
		try {
			return remoteStatement.getTime(parameterIndex, cal);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	/**
	 * Array, Clob, Blob and Ref results are returned exactly as the remote call delivers them;
	 * this wrapper adds no handling for their lifetime.
	 */
	public Array getArray(int parameterIndex) throws SQLException {
		try {
			return remoteStatement.getArray(parameterIndex);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	public Clob getClob(int parameterIndex) throws SQLException {
		try {
			return remoteStatement.getClob(parameterIndex);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	public Blob getBlob(int parameterIndex) throws SQLException {
		try {
			return remoteStatement.getBlob(parameterIndex);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	public Ref getRef(int parameterIndex) throws SQLException {
		try {
			return remoteStatement.getRef(parameterIndex);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	/**
	 * The type map is a raw Map sent as an RMI argument, so its keys and values must be
	 * serializable for the call to succeed.
	 */
	public Object getObject(int parameterIndex, Map map) throws SQLException {
		try {
			return remoteStatement.getObject(parameterIndex, map);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
		try {
			return remoteStatement.getBigDecimal(parameterIndex);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}
	
	/**
	 * Named form: one remote call resolves the name to an index, then the index-based overload
	 * makes a second remote call.
	 */
	public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
		registerOutParameter(findParameterIndex(parameterName), sqlType);
	}

	/**
	 * Shared by every name-based method; a failed lookup raises the same SQLException code as the
	 * other remote calls, before the value call is attempted.
	 */
	private int findParameterIndex(String parameterName) throws SQLException {
		try {
			return remoteStatement.findParameter(parameterName);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	/**
	 * Same two-step path as the two-argument named form, with the scale forwarded to the
	 * index-based call.
	 */
	public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
		registerOutParameter(findParameterIndex(parameterName), sqlType, scale);
	}

	/**
	 * Same two-step path, forwarding the SQL type name for user-defined or REF types.
	 */
	public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
		registerOutParameter(findParameterIndex(parameterName), sqlType, typeName);
	}

	/**
	 * Like the other getters, a URL the remote side cannot supply surfaces here as whatever the
	 * remote call throws or returns.
	 */
	public URL getURL(int parameterIndex) throws SQLException {
		try {
			return remoteStatement.getURL(parameterIndex);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	/**
	 * Named setters resolve the index remotely and then use the index-based setter inherited from
	 * ClientPreparedStatement; how that setter stores the value is up to the parent class.
	 */
	public void setURL(String parameterName, URL val) throws SQLException {
		setURL(findParameterIndex(parameterName), val);
	}

	/**
	 * setNull by name also uses the resolved index, so a bad name fails in the lookup and never
	 * reaches the parent's setter.
	 */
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

	public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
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

	public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
		setTimestamp(findParameterIndex(parameterName), x);
	}

	/**
	 * The int length is forwarded as is; the long-length overload below narrows into this method.
	 */
	public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
		setAsciiStream(findParameterIndex(parameterName), x, length);
	}

	public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
		setBinaryStream(findParameterIndex(parameterName), x, length);
	}

	/**
	 * The three setObject forms differ only in how much type information reaches the inherited
	 * setter; each performs the same name lookup first.
	 */
	public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
		setObject(findParameterIndex(parameterName), x, targetSqlType, scale);
	}

	public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
		setObject(findParameterIndex(parameterName), x, targetSqlType);
	}

	public void setObject(String parameterName, Object x) throws SQLException {
		setObject(findParameterIndex(parameterName), x);
	}

	public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException {
		setCharacterStream(findParameterIndex(parameterName), reader, length);
	}

	/**
	 * Calendar variants pass the Calendar unchanged to the inherited index-based setter.
	 */
	public void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
		setDate(findParameterIndex(parameterName), x, cal);
	}

	public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
		setTime(findParameterIndex(parameterName), x, cal);
	}

	public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
		setTimestamp(findParameterIndex(parameterName), x, cal);
	}

	public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
		setNull(findParameterIndex(parameterName), sqlType, typeName);
	}

	/**
	 * Named getters make two remote calls, one lookup and one read, and the value can only be read
	 * once the statement has been run and the parameter registered.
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

	/**
	 * The result type is chosen remotely, as in the index-based getObject.
	 */
	public Object getObject(String parameterName) throws SQLException {
		return getObject(findParameterIndex(parameterName));
	}

	public BigDecimal getBigDecimal(String parameterName) throws SQLException {
		return getBigDecimal(findParameterIndex(parameterName));
	}

	/**
	 * The type map goes through the name lookup unchanged and then to the remote getObject with a
	 * map.
	 */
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

	/**
	 * Calendar-taking named getters forward the Calendar, which is then serialized for the remote
	 * call.
	 */
	public Date getDate(String parameterName, Calendar cal) throws SQLException {
		return getDate(findParameterIndex(parameterName), cal);
	}

	public Time getTime(String parameterName, Calendar cal) throws SQLException {
		return getTime(findParameterIndex(parameterName), cal);
	}

	public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
		return getTimestamp(findParameterIndex(parameterName), cal);
	}

	public URL getURL(String parameterName) throws SQLException {
		return getURL(findParameterIndex(parameterName));
	}

    /**
     * No conversion is attempted: if the remote getObject returns a Long and type is
     * Integer.class, cast throws ClassCastException rather than SQLException; a null result passes
     * through as null.
     */
    public <T> T getObject(int parameterIndex, Class<T> type) throws java.sql.SQLException {
        return type.cast(getObject(parameterIndex));
    }

    /**
     * Same cast rule as the index form, after the name is resolved.
     */
    public <T> T getObject(String parameterName, Class<T> type) throws java.sql.SQLException {
        return type.cast(getObject(parameterName));
    }

    /**
     * Math.toIntExact throws ArithmeticException, not SQLException, for a length over
     * Integer.MAX_VALUE; for example 3000000000L fails before any remote call, while 1000L passes
     * as the int 1000.
     */
    public void setAsciiStream(String parameterName, java.io.InputStream x, long length) throws java.sql.SQLException {
        setAsciiStream(parameterName, x, Math.toIntExact(length));
    }

    /**
     * Without a length this class has no stream path, so the call is rejected before any name
     * lookup.
     */
    public void setAsciiStream(String parameterName, java.io.InputStream x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setAsciiStream");
    }

    /**
     * Narrows the length exactly as the ASCII stream overload does, with the same
     * ArithmeticException on overflow.
     */
    public void setBinaryStream(String parameterName, java.io.InputStream x, long length) throws java.sql.SQLException {
        setBinaryStream(parameterName, x, Math.toIntExact(length));
    }

    /**
     * Rejected before any name lookup, like the other no-length stream setters.
     */
    public void setBinaryStream(String parameterName, java.io.InputStream x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setBinaryStream");
    }

    /**
     * Rejected before any name lookup, like the other no-length stream setters.
     */
    public void setCharacterStream(String parameterName, java.io.Reader reader) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setCharacterStream");
    }

    /**
     * Narrows the long length to int, then follows the named path to the inherited
     * character-stream setter.
     */
    public void setCharacterStream(String parameterName, java.io.Reader reader, long length) throws java.sql.SQLException {
        setCharacterStream(parameterName, reader, Math.toIntExact(length));
    }

    /**
     * RowId is rejected for both named and indexed access, with no remote call.
     */
    public java.sql.RowId getRowId(String parameterName) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getRowId");
    }

    public java.sql.RowId getRowId(int parameterIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getRowId");
    }

    public void setRowId(String parameterName, java.sql.RowId x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setRowId");
    }

    /**
     * National strings go through the ordinary setString path, so the value reaches the remote
     * side with no separate national-character handling.
     */
    public void setNString(String parameterName, String value) throws java.sql.SQLException {
        setString(parameterName, value);
    }

    /**
     * Mapped onto the plain character-stream path, so the same int narrowing and overflow rule
     * applies.
     */
    public void setNCharacterStream(String parameterName, java.io.Reader value, long length) throws java.sql.SQLException {
        setCharacterStream(parameterName, value, Math.toIntExact(length));
    }

    /**
     * The no-length national stream is rejected, matching the other no-length stream setters.
     */
    public void setNCharacterStream(String parameterName, java.io.Reader value) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setNCharacterStream");
    }

    /**
     * No NClob, Clob or Blob setter taking a parameter name is supported, whether given a reader,
     * stream or LOB object; each throws before any name lookup.
     */
    public void setNClob(String parameterName, java.io.Reader reader) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setNClob");
    }

    public void setNClob(String parameterName, java.io.Reader reader, long length) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setNClob");
    }

    public void setNClob(String parameterName, java.sql.NClob value) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setNClob");
    }

    public void setClob(String parameterName, java.sql.Clob x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setClob");
    }

    public void setClob(String parameterName, java.io.Reader reader, long length) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setClob");
    }

    public void setClob(String parameterName, java.io.Reader reader) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setClob");
    }

    public void setBlob(String parameterName, java.io.InputStream inputStream) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setBlob");
    }

    public void setBlob(String parameterName, java.sql.Blob x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setBlob");
    }

    public void setBlob(String parameterName, java.io.InputStream inputStream, long length) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setBlob");
    }

    /**
     * NClob reads are rejected for both forms, so no remote call is made.
     */
    public java.sql.NClob getNClob(String parameterName) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getNClob");
    }

    public java.sql.NClob getNClob(int parameterIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getNClob");
    }

    /**
     * SQLXML is not supported in either direction, by name or by index.
     */
    public void setSQLXML(String parameterName, java.sql.SQLXML xmlObject) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setSQLXML");
    }

    public java.sql.SQLXML getSQLXML(String parameterName) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getSQLXML");
    }

    public java.sql.SQLXML getSQLXML(int parameterIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getSQLXML");
    }

    /**
     * Read through the ordinary string getter, so it shares its remote call, error code and
     * wasNull behaviour.
     */
    public String getNString(int parameterIndex) throws java.sql.SQLException {
        return getString(parameterIndex);
    }

    public String getNString(String parameterName) throws java.sql.SQLException {
        return getString(parameterName);
    }

    /**
     * Delegates to getCharacterStream, which throws, so both national stream getters end in
     * SQLFeatureNotSupportedException.
     */
    public java.io.Reader getNCharacterStream(int parameterIndex) throws java.sql.SQLException {
        return getCharacterStream(parameterIndex);
    }

    public java.io.Reader getNCharacterStream(String parameterName) throws java.sql.SQLException {
        return getCharacterStream(parameterName);
    }

    /**
     * Character-stream reads are rejected for both forms, which also covers the national variants
     * above that delegate here.
     */
    public java.io.Reader getCharacterStream(String parameterName) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getCharacterStream");
    }

    public java.io.Reader getCharacterStream(int parameterIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getCharacterStream");
    }
}
