package com.valsalia.sql.rmi;

import java.net.URL;
import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * Remote counterpart of java.sql.PreparedStatement. It extends the
 * RemoteStatement interface with the methods of the PreparedStatement
 * interface; stream parameters are passed as already-read arrays.
 */

public interface RemotePreparedStatement extends RemoteStatement {

    /**
     * Returns the remote result-set interface rather than java.sql.ResultSet;
     * ClientPreparedStatement wraps it for the caller.
     */
    RemoteResultSet executeQuery() throws java.rmi.RemoteException, SQLException;
    int executeUpdate() throws java.rmi.RemoteException,SQLException;
    /**
     * nullType is a java.sql.Types code, passed through as given.
     */
    void setNull(int i,int nullType)throws java.rmi.RemoteException,SQLException;
    void setBoolean(int i,boolean temp)throws java.rmi.RemoteException,SQLException;
    void setByte(int i,byte temp)throws java.rmi.RemoteException,SQLException;
    void setShort(int i,short temp)throws java.rmi.RemoteException,SQLException;
    void setInt(int i,int temp)throws java.rmi.RemoteException,SQLException;
    void setLong(int i,long temp)throws java.rmi.RemoteException,SQLException;
    void setFloat(int i,float temp)throws java.rmi.RemoteException,SQLException;
    void setDouble(int i, double temp) throws java.rmi.RemoteException,SQLException;
    void setBigDecimal(int i,java.math.BigDecimal temp)throws java.rmi.RemoteException,SQLException;
    void setString(int i,String temp)throws java.rmi.RemoteException,SQLException;
    void setBytes(int i,byte []temp)throws java.rmi.RemoteException,SQLException;
    void setDate(int i,java.sql.Date temp)throws java.rmi.RemoteException,SQLException;
    void setTime(int i,java.sql.Time temp)throws java.rmi.RemoteException,SQLException;
    void setTimestamp(int i,java.sql.Timestamp temp)throws java.rmi.RemoteException,SQLException;
    /**
     * The stream arrives as a byte array that the client has already read. size is the length the
     * caller declared, which can be larger than the bytes the stream actually held.
     */
    void setAsciiStream(int i,byte[] instream,int size)throws java.rmi.RemoteException,SQLException;
    void setBinaryStream(int i,byte[] instream,int size)throws java.rmi.RemoteException,SQLException;
    void clearParameters()throws java.rmi.RemoteException,SQLException;
    void setObject(int i,Object obj,int type,int dec)throws java.rmi.RemoteException,SQLException;
    void setObject(int i,Object obj,int type)throws java.rmi.RemoteException,SQLException;
    void setObject(int i,Object obj)throws java.rmi.RemoteException,SQLException;

    boolean execute()throws java.rmi.RemoteException,SQLException;

    // JDBC 2.0 API.
    void setArray(int i, java.sql.Array obj) throws java.rmi.RemoteException,SQLException;
    /**
     * Clob, Blob and Ref values are RMI arguments, so each one must be Serializable or a remote
     * object to reach the server.
     */
    void setClob(int i, java.sql.Clob obj) throws java.rmi.RemoteException,SQLException;
    void setBlob(int i, java.sql.Blob obj) throws java.rmi.RemoteException,SQLException;
    void setRef(int i, java.sql.Ref obj) throws java.rmi.RemoteException,SQLException;
    void setNull(int i, int nullType, String desStr) throws java.rmi.RemoteException, SQLException;
    void setTimestamp(int i,java.sql.Timestamp stamp,java.util.Calendar date)throws java.rmi.RemoteException,SQLException ;
    void setTime(int i,java.sql.Time timeStamp , java.util.Calendar date)throws java.rmi.RemoteException,SQLException ;
    void setDate(int i, java.sql.Date dateTime, java.util.Calendar date)throws java.rmi.RemoteException,SQLException ;
    RemoteResultSetMetaData getMetaData()throws java.rmi.RemoteException,SQLException;
    /**
     * Reader content arrives as a char array with the declared size, in the same way as the byte
     * streams.
     */
    void setCharacterStream(int i,  char[] reader, int size)throws java.rmi.RemoteException,SQLException ;

    void addBatch() throws java.rmi.RemoteException,SQLException;
    void setURL(int i, URL url)throws java.rmi.RemoteException,SQLException ;
    /**
     * Returned over RMI, so the implementation must be Serializable or a remote object.
     */
    ParameterMetaData getParameterMetaData() throws java.rmi.RemoteException,SQLException;


}
