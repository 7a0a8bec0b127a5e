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
    public void setUnicodeStream(int arg1, java.io.InputStream arg2, int arg3) throws SQLException {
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
    public void setNull(int arg1, int arg2) throws SQLException {
	try{remotePreparedStatement.setNull(arg1, arg2);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setBoolean(int arg1, boolean arg2) throws SQLException {
	try{remotePreparedStatement.setBoolean(arg1, arg2);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setByte(int arg1, byte arg2) throws SQLException {
	try{remotePreparedStatement.setByte(arg1, arg2);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setShort(int arg1, short arg2) throws SQLException {
	try{remotePreparedStatement.setShort(arg1, arg2);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setInt(int arg1, int arg2) throws SQLException {
	try{remotePreparedStatement.setInt(arg1, arg2);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setLong(int arg1, long arg2) throws SQLException {
	try{remotePreparedStatement.setLong(arg1, arg2);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setFloat(int arg1, float arg2) throws SQLException {
	try{remotePreparedStatement.setFloat(arg1, arg2);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setDouble(int arg1, double arg2) throws SQLException {
	try{remotePreparedStatement.setDouble(arg1, arg2);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setBigDecimal(int arg1, java.math.BigDecimal arg2) throws SQLException {
	try{remotePreparedStatement.setBigDecimal(arg1, arg2);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setString(int arg1, String arg2) throws SQLException {
	try{remotePreparedStatement.setString(arg1, arg2);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setBytes(int arg1, byte[] arg2) throws SQLException {
	try{remotePreparedStatement.setBytes(arg1, arg2);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setDate(int arg1, java.sql.Date arg2) throws SQLException {
	try{remotePreparedStatement.setDate(arg1, arg2);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setTime(int arg1, java.sql.Time arg2) throws SQLException {
	try{remotePreparedStatement.setTime(arg1, arg2);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setTimestamp(int arg1, java.sql.Timestamp arg2) throws SQLException {
	try{remotePreparedStatement.setTimestamp(arg1, arg2);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    /**
     * An InputStream cannot be passed over RMI, so the whole stream is read into memory before one
     * remote call. A negative arg3 fails at the array allocation, and zero sends an empty array.
     * An IOException becomes an SQLException with code 393216.
     */
    public void setAsciiStream(int arg1,java.io.InputStream arg2,int arg3) throws SQLException {
	byte[] data = new byte[arg3];
	// read() may return fewer bytes than asked for, so keep reading until full or end of stream
	int total = 0;
	try{
		while(total < arg3){
			int n = arg2.read(data,total,arg3-total);
			if(n < 0) break;
			total += n;
		}
	}
	catch(java.io.IOException ioe){throw SQLState.SQLException(ioe.toString(), 393216);}
	// If the stream ends before arg3 bytes, the rest of the array stays zero, and arg3 is passed
	// as the size rather than the count read.
	try{remotePreparedStatement.setAsciiStream(arg1, data, arg3);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    /**
     * Buffers the stream the same way as setAsciiStream, with the same handling of negative, zero
     * and IOException.
     */
    public void setBinaryStream(int arg1, java.io.InputStream arg2, int arg3) throws SQLException {
	byte[] data = new byte[arg3];
	// read() may return fewer bytes than asked for, so keep reading until full or end of stream
	int total = 0;
	try{
		while(total < arg3){
			int n = arg2.read(data,total,arg3-total);
			if(n < 0) break;
			total += n;
		}
	}
	catch(java.io.IOException ioe){throw SQLState.SQLException(ioe.toString(), 393216);}

	// If the stream ends early, the tail of the array stays zero, and arg3 is still sent as the
	// size.
	try{remotePreparedStatement.setBinaryStream(arg1, data, arg3);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void clearParameters() throws SQLException {
	try{remotePreparedStatement.clearParameters();}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setObject(int arg1, Object arg2, int arg3, int arg4) throws SQLException {
	try{remotePreparedStatement.setObject(arg1, arg2, arg3, arg4);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setObject(int arg1, Object arg2, int arg3) throws SQLException {
	try{remotePreparedStatement.setObject(arg1, arg2, arg3);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setObject(int arg1, Object arg2) throws SQLException {
	try{remotePreparedStatement.setObject(arg1, arg2);}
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

    public void setArray(int arg1, java.sql.Array arg2) throws SQLException {
	try{remotePreparedStatement.setArray(arg1, arg2);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setClob(int arg1, java.sql.Clob arg2) throws SQLException {
	try{remotePreparedStatement.setClob(arg1, arg2);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setBlob(int arg1, java.sql.Blob arg2) throws SQLException {
	try{remotePreparedStatement.setBlob(arg1, arg2);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setRef(int arg1, java.sql.Ref arg2) throws SQLException {
	try{remotePreparedStatement.setRef(arg1, arg2);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setNull(int arg1, int arg2, String arg3) throws SQLException {
	try{remotePreparedStatement.setNull(arg1, arg2, arg3);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setTimestamp(int arg1, java.sql.Timestamp arg2, Calendar arg3) throws SQLException {
	try{remotePreparedStatement.setTimestamp(arg1, arg2, arg3);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setTime(int arg1, Time arg2, Calendar arg3) throws SQLException {
	try{remotePreparedStatement.setTime(arg1, arg2, arg3);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setDate(int arg1, java.sql.Date arg2, Calendar arg3) throws SQLException {
	try{remotePreparedStatement.setDate(arg1, arg2, arg3);}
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
    public void setCharacterStream(int arg1, java.io.Reader arg2, int arg3) throws SQLException {
    
    	
	char[] data = new char[arg3];
	// read() may return fewer chars than asked for, so keep reading until full or end of stream
	int total = 0;
	try{
		while(total < arg3){
			int n = arg2.read(data,total,arg3-total);
			if(n < 0) break;
			total += n;
		}
	}
	catch(java.io.IOException ioe){throw SQLState.SQLException(ioe.toString(), 393216);}
	

	try{remotePreparedStatement.setCharacterStream(arg1, data, arg3);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }

    public void addBatch() throws SQLException {
	try{remotePreparedStatement.addBatch();}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    public void setURL(int arg1, URL arg2) throws SQLException {
	try{remotePreparedStatement.setURL(arg1, arg2);}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    /**
     * Returned as received from the remote side, with no client wrapper.
     */
    public ParameterMetaData getParameterMetaData() throws SQLException {
	try{return remotePreparedStatement.getParameterMetaData();}
	catch(RemoteException re){throw SQLState.SQLException(re.toString(), 655616);}
    }
    

    public void setAsciiStream(int arg0, java.io.InputStream arg1) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setAsciiStream");
    }

    public void setAsciiStream(int arg0, java.io.InputStream arg1, long arg2) throws java.sql.SQLException {
        setAsciiStream(arg0, arg1, Math.toIntExact(arg2));
    }

    public void setBinaryStream(int arg0, java.io.InputStream arg1) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setBinaryStream");
    }

    public void setBinaryStream(int arg0, java.io.InputStream arg1, long arg2) throws java.sql.SQLException {
        setBinaryStream(arg0, arg1, Math.toIntExact(arg2));
    }

    public void setCharacterStream(int arg0, java.io.Reader arg1) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setCharacterStream");
    }

    public void setCharacterStream(int arg0, java.io.Reader arg1, long arg2) throws java.sql.SQLException {
        setCharacterStream(arg0, arg1, Math.toIntExact(arg2));
    }

    public void setBlob(int arg0, java.io.InputStream arg1) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setBlob");
    }

    public void setBlob(int arg0, java.io.InputStream arg1, long arg2) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setBlob");
    }

    public void setClob(int arg0, java.io.Reader arg1, long arg2) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setClob");
    }

    public void setClob(int arg0, java.io.Reader arg1) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setClob");
    }

    public void setRowId(int arg0, java.sql.RowId arg1) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setRowId");
    }

    public void setNString(int arg0, String arg1) throws java.sql.SQLException {
        setString(arg0, arg1);
    }

    public void setNCharacterStream(int arg0, java.io.Reader arg1) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setNCharacterStream");
    }

    public void setNCharacterStream(int arg0, java.io.Reader arg1, long arg2) throws java.sql.SQLException {
        setCharacterStream(arg0, arg1, Math.toIntExact(arg2));
    }

    public void setNClob(int arg0, java.io.Reader arg1, long arg2) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setNClob");
    }

    public void setNClob(int arg0, java.io.Reader arg1) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setNClob");
    }

    public void setNClob(int arg0, java.sql.NClob arg1) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setNClob");
    }

    public void setSQLXML(int arg0, java.sql.SQLXML arg1) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setSQLXML");
    }
}
