package com.valsalia.sql.rmi;

import com.valsalia.global.SQLState;

import java.net.URL;
import java.rmi.RemoteException;
import java.sql.ParameterMetaData;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;

/**
 * Client-side PreparedStatement that forwards each call over RMI to a RemotePreparedStatement.
 * Every RemoteException is rethrown as an SQLException with vendor code 655616 and only the
 * exception's toString text. SQLExceptions raised on the remote side pass through unchanged.
 */
public class ClientPreparedStatement extends StatementProxy
	implements java.sql.PreparedStatement 
{
    /**
     * Always throws with code 393216 and never contacts the remote side.
     */
    public void setUnicodeStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException {
    	throw SQLState.SQLException("Refuse to support setUnicodeStream (a deprecated API)",393216);
    }         

	/**
	 * Held with its prepared-statement type so the parameter and execute calls below can reach it.
	 * It is set once, in the constructor.
	 */
	private RemotePreparedStatement remotePreparedStatement = null;
			
			
    public ClientPreparedStatement(RemotePreparedStatement rs) {
        super(rs);
        remotePreparedStatement = rs;
    }
    /**
     * The remote result set is wrapped in RmiResultSetClient so the caller gets a
     * java.sql.ResultSet.
     */
    public java.sql.ResultSet executeQuery() throws SQLException {
	try{return new RmiResultSetClient(remotePreparedStatement.executeQuery());}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public int executeUpdate() throws SQLException {
	try{return remotePreparedStatement.executeUpdate();}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setNull(int parameterIndex, int sqlType) throws SQLException {
	try{remotePreparedStatement.setNull(parameterIndex, sqlType);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
	try{remotePreparedStatement.setBoolean(parameterIndex, x);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setByte(int parameterIndex, byte x) throws SQLException {
	try{remotePreparedStatement.setByte(parameterIndex, x);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setShort(int parameterIndex, short x) throws SQLException {
	try{remotePreparedStatement.setShort(parameterIndex, x);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setInt(int parameterIndex, int x) throws SQLException {
	try{remotePreparedStatement.setInt(parameterIndex, x);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setLong(int parameterIndex, long x) throws SQLException {
	try{remotePreparedStatement.setLong(parameterIndex, x);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setFloat(int parameterIndex, float x) throws SQLException {
	try{remotePreparedStatement.setFloat(parameterIndex, x);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setDouble(int parameterIndex, double x) throws SQLException {
	try{remotePreparedStatement.setDouble(parameterIndex, x);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setBigDecimal(int parameterIndex, java.math.BigDecimal x) throws SQLException {
	try{remotePreparedStatement.setBigDecimal(parameterIndex, x);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setString(int parameterIndex, String x) throws SQLException {
	try{remotePreparedStatement.setString(parameterIndex, x);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
	try{remotePreparedStatement.setBytes(parameterIndex, x);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setDate(int parameterIndex, java.sql.Date x) throws SQLException {
	try{remotePreparedStatement.setDate(parameterIndex, x);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setTime(int parameterIndex, java.sql.Time x) throws SQLException {
	try{remotePreparedStatement.setTime(parameterIndex, x);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setTimestamp(int parameterIndex, java.sql.Timestamp x) throws SQLException {
	try{remotePreparedStatement.setTimestamp(parameterIndex, x);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    /**
     * An InputStream cannot be passed over RMI, so the whole stream is read into memory before one
     * remote call. A negative length fails at the array allocation, and zero sends an empty array.
     * An IOException becomes an SQLException with code 393216.
     */
    public void setAsciiStream(int parameterIndex,java.io.InputStream x,int length) throws SQLException {
	byte[] data = new byte[length];
	// read() may return fewer bytes than asked for, so keep reading until full or end of stream
	int total = 0;
	try{
		while(total < length){
			int n = x.read(data,total,length-total);
			if(n < 0) break;
			total += n;
		}
	}
	catch(java.io.IOException ioe){throw SQLState.SQLException(ioe.toString(), 393216);}
	// If the stream ends before length bytes, the rest of the array stays zero, and length is passed
	// as the size rather than the count read.
	try{remotePreparedStatement.setAsciiStream(parameterIndex, data, length);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    /**
     * Buffers the stream the same way as setAsciiStream, with the same handling of negative, zero
     * and IOException.
     */
    public void setBinaryStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException {
	byte[] data = new byte[length];
	// read() may return fewer bytes than asked for, so keep reading until full or end of stream
	int total = 0;
	try{
		while(total < length){
			int n = x.read(data,total,length-total);
			if(n < 0) break;
			total += n;
		}
	}
	catch(java.io.IOException ioe){throw SQLState.SQLException(ioe.toString(), 393216);}

	// If the stream ends early, the tail of the array stays zero, and length is still sent as the
	// size.
	try{remotePreparedStatement.setBinaryStream(parameterIndex, data, length);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void clearParameters() throws SQLException {
	try{remotePreparedStatement.clearParameters();}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
	try{remotePreparedStatement.setObject(parameterIndex, x, targetSqlType, scaleOrLength);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
	try{remotePreparedStatement.setObject(parameterIndex, x, targetSqlType);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setObject(int parameterIndex, Object x) throws SQLException {
	try{remotePreparedStatement.setObject(parameterIndex, x);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public boolean execute() throws SQLException {
	try{return remotePreparedStatement.execute();}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void close() throws SQLException {
	try{remotePreparedStatement.close();}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }

    // JDBC 2.0 API.

    public void setArray(int parameterIndex, java.sql.Array x) throws SQLException {
	try{remotePreparedStatement.setArray(parameterIndex, x);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setClob(int parameterIndex, java.sql.Clob x) throws SQLException {
	try{remotePreparedStatement.setClob(parameterIndex, x);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setBlob(int parameterIndex, java.sql.Blob x) throws SQLException {
	try{remotePreparedStatement.setBlob(parameterIndex, x);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setRef(int parameterIndex, java.sql.Ref x) throws SQLException {
	try{remotePreparedStatement.setRef(parameterIndex, x);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
	try{remotePreparedStatement.setNull(parameterIndex, sqlType, typeName);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setTimestamp(int parameterIndex, java.sql.Timestamp x, Calendar cal) throws SQLException {
	try{remotePreparedStatement.setTimestamp(parameterIndex, x, cal);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
	try{remotePreparedStatement.setTime(parameterIndex, x, cal);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setDate(int parameterIndex, java.sql.Date x, Calendar cal) throws SQLException {
	try{remotePreparedStatement.setDate(parameterIndex, x, cal);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    /**
     * The metadata is wrapped so that each later metadata question becomes its own remote call.
     */
    public ResultSetMetaData getMetaData() throws SQLException {
	try{
		RemoteResultSetMetaData remoteMetaData = remotePreparedStatement.getMetaData();
		return new ClientResultSetMetaData(remoteMetaData);
	}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setCharacterStream(int parameterIndex, java.io.Reader reader, int length) throws SQLException {
    
    	
	char[] data = new char[length];
	// read() may return fewer chars than asked for, so keep reading until full or end of stream
	int total = 0;
	try{
		while(total < length){
			int n = reader.read(data,total,length-total);
			if(n < 0) break;
			total += n;
		}
	}
	catch(java.io.IOException ioe){throw SQLState.SQLException(ioe.toString(), 393216);}
	

	try{remotePreparedStatement.setCharacterStream(parameterIndex, data, length);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }

    public void addBatch() throws SQLException {
	try{remotePreparedStatement.addBatch();}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setURL(int parameterIndex, URL x) throws SQLException {
	try{remotePreparedStatement.setURL(parameterIndex, x);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    /**
     * Returned as received from the remote side, with no client wrapper.
     */
    public ParameterMetaData getParameterMetaData() throws SQLException {
	try{return remotePreparedStatement.getParameterMetaData();}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    

    public void setAsciiStream(int parameterIndex, java.io.InputStream x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setAsciiStream");
    }

    public void setAsciiStream(int parameterIndex, java.io.InputStream x, long length) throws java.sql.SQLException {
        setAsciiStream(parameterIndex, x, Math.toIntExact(length));
    }

    public void setBinaryStream(int parameterIndex, java.io.InputStream x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setBinaryStream");
    }

    public void setBinaryStream(int parameterIndex, java.io.InputStream x, long length) throws java.sql.SQLException {
        setBinaryStream(parameterIndex, x, Math.toIntExact(length));
    }

    public void setCharacterStream(int parameterIndex, java.io.Reader reader) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setCharacterStream");
    }

    public void setCharacterStream(int parameterIndex, java.io.Reader reader, long length) throws java.sql.SQLException {
        setCharacterStream(parameterIndex, reader, Math.toIntExact(length));
    }

    public void setBlob(int parameterIndex, java.io.InputStream inputStream) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setBlob");
    }

    public void setBlob(int parameterIndex, java.io.InputStream inputStream, long length) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setBlob");
    }

    public void setClob(int parameterIndex, java.io.Reader reader, long length) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setClob");
    }

    public void setClob(int parameterIndex, java.io.Reader reader) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setClob");
    }

    public void setRowId(int parameterIndex, java.sql.RowId x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setRowId");
    }

    public void setNString(int parameterIndex, String value) throws java.sql.SQLException {
        setString(parameterIndex, value);
    }

    public void setNCharacterStream(int parameterIndex, java.io.Reader value) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setNCharacterStream");
    }

    public void setNCharacterStream(int parameterIndex, java.io.Reader value, long length) throws java.sql.SQLException {
        setCharacterStream(parameterIndex, value, Math.toIntExact(length));
    }

    public void setNClob(int parameterIndex, java.io.Reader reader, long length) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setNClob");
    }

    public void setNClob(int parameterIndex, java.io.Reader reader) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setNClob");
    }

    public void setNClob(int parameterIndex, java.sql.NClob value) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setNClob");
    }

    public void setSQLXML(int parameterIndex, java.sql.SQLXML xmlObject) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setSQLXML");
    }
}
