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
 * Client-side CallableStatement that forwards each call to a remote statement over RMI. Every
 * getter and register call is one remote round trip, and a named-parameter call costs one more
 * because the name is first turned into an index.
 */
public class RemoteCallableStatement extends ClientPreparedStatement implements CallableStatement{

	/**
	 * This is the same object handed to the parent constructor. It is kept here with the callable
	 * type so out-parameter registration and the getters reach it without a cast.
	 */
	private RemoteCallableParameters remoteStatement;
	
	/**
	 * The stub is used without a null check by every method below, so a null argument only fails
	 * at the first call.
	 */
	public RemoteCallableStatement(RemoteCallableParameters stmt){
		super(stmt);
		remoteStatement=stmt;
	}
	
	/**
	 * Every index-based method follows one pattern: call the stub, then turn a RemoteException
	 * into an SQLException that carries only its message. A transport failure therefore reaches
	 * callers as the SQLException the CallableStatement signatures allow.
	 */
	public void registerOutParameter(int arg0, int arg1) throws SQLException {
		try {
			remoteStatement.registerOutParameter(arg0, arg1);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}		
	}

	public void registerOutParameter(int arg0, int arg1, int arg2) throws SQLException {
		try {
			remoteStatement.registerOutParameter(arg0, arg1, arg2);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}		
	}

	/**
	 * This reports on the value last read on the remote side, so call it straight after the getter
	 * it refers to, with no other call to this statement in between.
	 */
	public boolean wasNull() throws SQLException {
		try {
			return remoteStatement.wasNull();
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	public String getString(int arg0) throws SQLException {
		try {
			return remoteStatement.getString(arg0);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	public boolean getBoolean(int arg0) throws SQLException {
		try {
			return remoteStatement.getBoolean(arg0);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	public byte getByte(int arg0) throws SQLException {
		try {
			return remoteStatement.getByte(arg0);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	public short getShort(int arg0) throws SQLException {
		try {
			return remoteStatement.getShort(arg0);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	public int getInt(int arg0) throws SQLException {
		try {
			return remoteStatement.getInt(arg0);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	public long getLong(int arg0) throws SQLException {
		try {
			return remoteStatement.getLong(arg0);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	public float getFloat(int arg0) throws SQLException {
		try {
			return remoteStatement.getFloat(arg0);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	public double getDouble(int arg0) throws SQLException {
		try {
			return remoteStatement.getDouble(arg0);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	/**
	 * The second argument is the scale to apply, as in the JDBC contract for this form.
	 */
	public BigDecimal getBigDecimal(int arg0, int arg1) throws SQLException {
		try {
			return remoteStatement.getBigDecimal(arg0, arg1);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	public byte[] getBytes(int arg0) throws SQLException {
		try {
			return remoteStatement.getBytes(arg0);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	public Date getDate(int arg0) throws SQLException {
		try {
			return remoteStatement.getDate(arg0);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	public Time getTime(int arg0) throws SQLException {
		try {
			return remoteStatement.getTime(arg0);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	public Timestamp getTimestamp(int arg0) throws SQLException {
		try {
			return remoteStatement.getTimestamp(arg0);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	public Object getObject(int arg0) throws SQLException {
		try {
			return remoteStatement.getObject(arg0);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	/**
	 * This variant is for user-defined and REF types, where the third argument gives the SQL type
	 * name.
	 */
	public void registerOutParameter(int arg0, int arg1, String arg2)
			throws SQLException {
		try {
			remoteStatement.registerOutParameter(arg0, arg1, arg2);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	/**
	 * The Calendar goes across as an ordinary RMI argument, so it travels by serialisation and any
	 * change made to it remotely does not come back to the caller's instance.
	 */
	public Timestamp getTimestamp(int arg0, Calendar arg1) throws SQLException {
		try {
			return remoteStatement.getTimestamp(arg0, arg1);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	public Date getDate(int arg0, Calendar arg1) throws SQLException {
		try {
			return remoteStatement.getDate(arg0, arg1);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	public Time getTime(int arg0, Calendar arg1) throws SQLException {
		try {
			return remoteStatement.getTime(arg0, arg1);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	public Array getArray(int arg0) throws SQLException {
		try {
			return remoteStatement.getArray(arg0);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	public Clob getClob(int arg0) throws SQLException {
		try {
			return remoteStatement.getClob(arg0);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	public Blob getBlob(int arg0) throws SQLException {
		try {
			return remoteStatement.getBlob(arg0);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	public Ref getRef(int arg0) throws SQLException {
		try {
			return remoteStatement.getRef(arg0);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	/**
	 * The type map is also sent by serialisation, so every class it names must be loadable on the
	 * remote side as well.
	 */
	public Object getObject(int arg0, Map arg1) throws SQLException {
		try {
			return remoteStatement.getObject(arg0, arg1);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	public BigDecimal getBigDecimal(int arg0) throws SQLException {
		try {
			return remoteStatement.getBigDecimal(arg0);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}
	
	/**
	 * Named forms resolve the name through the remote statement first, then delegate to the index
	 * form. If the lookup fails, the SQLException is thrown before anything is registered.
	 */
	public void registerOutParameter(String arg0, int arg1) throws SQLException {
		registerOutParameter(findParameterIndex(arg0), arg1);
	}

	/**
	 * Each lookup is its own remote call and nothing is cached, so repeated named access pays a
	 * round trip every time. The result for an unknown name is whatever the remote side returns or
	 * throws.
	 */
	private int findParameterIndex(String arg0) throws SQLException {
		try {
			return remoteStatement.findParameter(arg0);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	public void registerOutParameter(String arg0, int arg1, int arg2) throws SQLException {
		registerOutParameter(findParameterIndex(arg0), arg1, arg2);
	}

	public void registerOutParameter(String arg0, int arg1, String arg2) throws SQLException {
		registerOutParameter(findParameterIndex(arg0), arg1, arg2);
	}

	public URL getURL(int arg0) throws SQLException {
		try {
			return remoteStatement.getURL(arg0);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.getMessage(), 655616);
		}
	}

	/**
	 * Named setters bind through the index-based setters inherited from the parent, so binding and
	 * its error handling come from there once the index is known.
	 */
	public void setURL(String arg0, URL arg1) throws SQLException {
		setURL(findParameterIndex(arg0), arg1);
	}

	public void setNull(String arg0, int arg1) throws SQLException {
		setNull(findParameterIndex(arg0), arg1);
	}

	public void setBoolean(String arg0, boolean arg1) throws SQLException {
		setBoolean(findParameterIndex(arg0), arg1);
	}

	public void setByte(String arg0, byte arg1) throws SQLException {
		setByte(findParameterIndex(arg0), arg1);
	}

	public void setShort(String arg0, short arg1) throws SQLException {
		setShort(findParameterIndex(arg0), arg1);
	}

	public void setInt(String arg0, int arg1) throws SQLException {
		setInt(findParameterIndex(arg0), arg1);
	}

	public void setLong(String arg0, long arg1) throws SQLException {
		setLong(findParameterIndex(arg0), arg1);
	}

	public void setFloat(String arg0, float arg1) throws SQLException {
		setFloat(findParameterIndex(arg0), arg1);
	}

	public void setDouble(String arg0, double arg1) throws SQLException {
		setDouble(findParameterIndex(arg0), arg1);
	}

	public void setBigDecimal(String arg0, BigDecimal arg1) throws SQLException {
		setBigDecimal(findParameterIndex(arg0), arg1);
	}

	public void setString(String arg0, String arg1) throws SQLException {
		setString(findParameterIndex(arg0), arg1);
	}

	public void setBytes(String arg0, byte[] arg1) throws SQLException {
		setBytes(findParameterIndex(arg0), arg1);
	}

	public void setDate(String arg0, Date arg1) throws SQLException {
		setDate(findParameterIndex(arg0), arg1);
	}

	public void setTime(String arg0, Time arg1) throws SQLException {
		setTime(findParameterIndex(arg0), arg1);
	}

	public void setTimestamp(String arg0, Timestamp arg1) throws SQLException {
		setTimestamp(findParameterIndex(arg0), arg1);
	}

	public void setAsciiStream(String arg0, InputStream arg1, int arg2) throws SQLException {
		setAsciiStream(findParameterIndex(arg0), arg1, arg2);
	}

	public void setBinaryStream(String arg0, InputStream arg1, int arg2) throws SQLException {
		setBinaryStream(findParameterIndex(arg0), arg1, arg2);
	}

	public void setObject(String arg0, Object arg1, int arg2, int arg3) throws SQLException {
		setObject(findParameterIndex(arg0), arg1, arg2, arg3);
	}

	public void setObject(String arg0, Object arg1, int arg2) throws SQLException {
		setObject(findParameterIndex(arg0), arg1, arg2);
	}

	public void setObject(String arg0, Object arg1) throws SQLException {
		setObject(findParameterIndex(arg0), arg1);
	}

	public void setCharacterStream(String arg0, Reader arg1, int arg2) throws SQLException {
		setCharacterStream(findParameterIndex(arg0), arg1, arg2);
	}

	public void setDate(String arg0, Date arg1, Calendar arg2) throws SQLException {
		setDate(findParameterIndex(arg0), arg1, arg2);
	}

	public void setTime(String arg0, Time arg1, Calendar arg2) throws SQLException {
		setTime(findParameterIndex(arg0), arg1, arg2);
	}

	public void setTimestamp(String arg0, Timestamp arg1, Calendar arg2) throws SQLException {
		setTimestamp(findParameterIndex(arg0), arg1, arg2);
	}

	public void setNull(String arg0, int arg1, String arg2) throws SQLException {
		setNull(findParameterIndex(arg0), arg1, arg2);
	}

	/**
	 * Named getters resolve the index and then reuse the index-based getter above, which makes two
	 * remote calls per value read.
	 */
	public String getString(String arg0) throws SQLException {
		return getString(findParameterIndex(arg0));
	}

	public boolean getBoolean(String arg0) throws SQLException {
		return getBoolean(findParameterIndex(arg0));
	}

	public byte getByte(String arg0) throws SQLException {
		return getByte(findParameterIndex(arg0));
	}

	public short getShort(String arg0) throws SQLException {
		return getShort(findParameterIndex(arg0));
	}

	public int getInt(String arg0) throws SQLException {
		return getInt(findParameterIndex(arg0));
	}

	public long getLong(String arg0) throws SQLException {
		return getLong(findParameterIndex(arg0));
	}

	public float getFloat(String arg0) throws SQLException {
		return getFloat(findParameterIndex(arg0));
	}

	public double getDouble(String arg0) throws SQLException {
		return getDouble(findParameterIndex(arg0));
	}

	public byte[] getBytes(String arg0) throws SQLException {
		return getBytes(findParameterIndex(arg0));
	}

	public Date getDate(String arg0) throws SQLException {
		return getDate(findParameterIndex(arg0));
	}

	public Time getTime(String arg0) throws SQLException {
		return getTime(findParameterIndex(arg0));
	}

	public Timestamp getTimestamp(String arg0) throws SQLException {
		return getTimestamp(findParameterIndex(arg0));
	}

	public Object getObject(String arg0) throws SQLException {
		return getObject(findParameterIndex(arg0));
	}

	public BigDecimal getBigDecimal(String arg0) throws SQLException {
		return getBigDecimal(findParameterIndex(arg0));
	}

	public Object getObject(String arg0, Map arg1) throws SQLException {
		return getObject(findParameterIndex(arg0), arg1);
	}

	public Ref getRef(String arg0) throws SQLException {
		return getRef(findParameterIndex(arg0));
	}

	public Blob getBlob(String arg0) throws SQLException {
		return getBlob(findParameterIndex(arg0));
	}

	public Clob getClob(String arg0) throws SQLException {
		return getClob(findParameterIndex(arg0));
	}

	public Array getArray(String arg0) throws SQLException {
		return getArray(findParameterIndex(arg0));
	}

	public Date getDate(String arg0, Calendar arg1) throws SQLException {
		return getDate(findParameterIndex(arg0), arg1);
	}

	public Time getTime(String arg0, Calendar arg1) throws SQLException {
		return getTime(findParameterIndex(arg0), arg1);
	}

	public Timestamp getTimestamp(String arg0, Calendar arg1) throws SQLException {
		return getTimestamp(findParameterIndex(arg0), arg1);
	}

	public URL getURL(String arg0) throws SQLException {
		return getURL(findParameterIndex(arg0));
	}

    public <T> T getObject(int arg0, Class<T> arg1) throws java.sql.SQLException {
        return arg1.cast(getObject(arg0));
    }

    public <T> T getObject(String arg0, Class<T> arg1) throws java.sql.SQLException {
        return arg1.cast(getObject(arg0));
    }

    public void setAsciiStream(String arg0, java.io.InputStream arg1, long arg2) throws java.sql.SQLException {
        setAsciiStream(arg0, arg1, Math.toIntExact(arg2));
    }

    public void setAsciiStream(String arg0, java.io.InputStream arg1) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setAsciiStream");
    }

    public void setBinaryStream(String arg0, java.io.InputStream arg1, long arg2) throws java.sql.SQLException {
        setBinaryStream(arg0, arg1, Math.toIntExact(arg2));
    }

    public void setBinaryStream(String arg0, java.io.InputStream arg1) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setBinaryStream");
    }

    public void setCharacterStream(String arg0, java.io.Reader arg1) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setCharacterStream");
    }

    public void setCharacterStream(String arg0, java.io.Reader arg1, long arg2) throws java.sql.SQLException {
        setCharacterStream(arg0, arg1, Math.toIntExact(arg2));
    }

    public java.sql.RowId getRowId(String arg0) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getRowId");
    }

    public java.sql.RowId getRowId(int arg0) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getRowId");
    }

    public void setRowId(String arg0, java.sql.RowId arg1) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setRowId");
    }

    public void setNString(String arg0, String arg1) throws java.sql.SQLException {
        setString(arg0, arg1);
    }

    public void setNCharacterStream(String arg0, java.io.Reader arg1, long arg2) throws java.sql.SQLException {
        setCharacterStream(arg0, arg1, Math.toIntExact(arg2));
    }

    public void setNCharacterStream(String arg0, java.io.Reader arg1) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setNCharacterStream");
    }

    public void setNClob(String arg0, java.io.Reader arg1) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setNClob");
    }

    public void setNClob(String arg0, java.io.Reader arg1, long arg2) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setNClob");
    }

    public void setNClob(String arg0, java.sql.NClob arg1) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setNClob");
    }

    public void setClob(String arg0, java.sql.Clob arg1) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setClob");
    }

    public void setClob(String arg0, java.io.Reader arg1, long arg2) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setClob");
    }

    public void setClob(String arg0, java.io.Reader arg1) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setClob");
    }

    public void setBlob(String arg0, java.io.InputStream arg1) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setBlob");
    }

    public void setBlob(String arg0, java.sql.Blob arg1) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setBlob");
    }

    public void setBlob(String arg0, java.io.InputStream arg1, long arg2) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setBlob");
    }

    public java.sql.NClob getNClob(String arg0) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getNClob");
    }

    public java.sql.NClob getNClob(int arg0) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getNClob");
    }

    public void setSQLXML(String arg0, java.sql.SQLXML arg1) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setSQLXML");
    }

    public java.sql.SQLXML getSQLXML(String arg0) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getSQLXML");
    }

    public java.sql.SQLXML getSQLXML(int arg0) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getSQLXML");
    }

    public String getNString(int arg0) throws java.sql.SQLException {
        return getString(arg0);
    }

    public String getNString(String arg0) throws java.sql.SQLException {
        return getString(arg0);
    }

    public java.io.Reader getNCharacterStream(int arg0) throws java.sql.SQLException {
        return getCharacterStream(arg0);
    }

    public java.io.Reader getNCharacterStream(String arg0) throws java.sql.SQLException {
        return getCharacterStream(arg0);
    }

    public java.io.Reader getCharacterStream(String arg0) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getCharacterStream");
    }

    public java.io.Reader getCharacterStream(int arg0) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getCharacterStream");
    }
}
