package com.valsalia.sql.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;

/**
 * The server's prepared statement as the RMI driver calls it: stream values go over as their bytes
 * or characters, result sets as RemoteResultSet2.
 */
public interface RmiPreparedStatement extends RemoteStatement {
    void addBatch() throws RemoteException, SQLException;
    void clearParameters() throws RemoteException, SQLException;
    boolean execute() throws RemoteException, SQLException;
    long executeLargeUpdate() throws RemoteException, SQLException;
    RemoteResultSet2 executeQuery() throws RemoteException, SQLException;
    int executeUpdate() throws RemoteException, SQLException;
    RemoteMetaData getMetaData() throws RemoteException, SQLException;
    void setArray(int arg0, java.sql.Array arg1) throws RemoteException, SQLException;
    void setAsciiStream(int arg0, byte[] arg1, int arg2) throws RemoteException, SQLException;
    void setAsciiStream(int arg0, byte[] arg1, long arg2) throws RemoteException, SQLException;
    void setAsciiStream(int arg0, byte[] arg1) throws RemoteException, SQLException;
    void setBigDecimal(int arg0, java.math.BigDecimal arg1) throws RemoteException, SQLException;
    void setBinaryStream(int arg0, byte[] arg1, int arg2) throws RemoteException, SQLException;
    void setBinaryStream(int arg0, byte[] arg1, long arg2) throws RemoteException, SQLException;
    void setBinaryStream(int arg0, byte[] arg1) throws RemoteException, SQLException;
    void setBlob(int arg0, byte[] arg1, long arg2) throws RemoteException, SQLException;
    void setBlob(int arg0, byte[] arg1) throws RemoteException, SQLException;
    void setBlob(int arg0, java.sql.Blob arg1) throws RemoteException, SQLException;
    void setBoolean(int arg0, boolean arg1) throws RemoteException, SQLException;
    void setByte(int arg0, byte arg1) throws RemoteException, SQLException;
    void setBytes(int arg0, byte[] arg1) throws RemoteException, SQLException;
    void setCharacterStream(int arg0, char[] arg1, int arg2) throws RemoteException, SQLException;
    void setCharacterStream(int arg0, char[] arg1, long arg2) throws RemoteException, SQLException;
    void setCharacterStream(int arg0, char[] arg1) throws RemoteException, SQLException;
    void setClob(int arg0, char[] arg1, long arg2) throws RemoteException, SQLException;
    void setClob(int arg0, char[] arg1) throws RemoteException, SQLException;
    void setClob(int arg0, java.sql.Clob arg1) throws RemoteException, SQLException;
    void setDate(int arg0, java.sql.Date arg1, java.util.Calendar arg2) throws RemoteException, SQLException;
    void setDate(int arg0, java.sql.Date arg1) throws RemoteException, SQLException;
    void setDouble(int arg0, double arg1) throws RemoteException, SQLException;
    void setFloat(int arg0, float arg1) throws RemoteException, SQLException;
    void setInt(int arg0, int arg1) throws RemoteException, SQLException;
    void setLong(int arg0, long arg1) throws RemoteException, SQLException;
    void setNCharacterStream(int arg0, char[] arg1, long arg2) throws RemoteException, SQLException;
    void setNCharacterStream(int arg0, char[] arg1) throws RemoteException, SQLException;
    void setNClob(int arg0, char[] arg1, long arg2) throws RemoteException, SQLException;
    void setNClob(int arg0, char[] arg1) throws RemoteException, SQLException;
    void setNClob(int arg0, java.sql.NClob arg1) throws RemoteException, SQLException;
    void setNString(int arg0, String arg1) throws RemoteException, SQLException;
    void setNull(int arg0, int arg1, String arg2) throws RemoteException, SQLException;
    void setNull(int arg0, int arg1) throws RemoteException, SQLException;
    void setObject(int arg0, Object arg1, int arg2, int arg3) throws RemoteException, SQLException;
    void setObject(int arg0, Object arg1, int arg2) throws RemoteException, SQLException;
    void setObject(int arg0, Object arg1, java.sql.SQLType arg2, int arg3) throws RemoteException, SQLException;
    void setObject(int arg0, Object arg1, java.sql.SQLType arg2) throws RemoteException, SQLException;
    void setObject(int arg0, Object arg1) throws RemoteException, SQLException;
    void setRef(int arg0, java.sql.Ref arg1) throws RemoteException, SQLException;
    void setRowId(int arg0, java.sql.RowId arg1) throws RemoteException, SQLException;
    void setSQLXML(int arg0, java.sql.SQLXML arg1) throws RemoteException, SQLException;
    void setShort(int arg0, short arg1) throws RemoteException, SQLException;
    void setString(int arg0, String arg1) throws RemoteException, SQLException;
    void setTime(int arg0, java.sql.Time arg1, java.util.Calendar arg2) throws RemoteException, SQLException;
    void setTime(int arg0, java.sql.Time arg1) throws RemoteException, SQLException;
    void setTimestamp(int arg0, java.sql.Timestamp arg1, java.util.Calendar arg2) throws RemoteException, SQLException;
    void setTimestamp(int arg0, java.sql.Timestamp arg1) throws RemoteException, SQLException;
    void setURL(int arg0, java.net.URL arg1) throws RemoteException, SQLException;
    void setUnicodeStream(int arg0, byte[] arg1, int arg2) throws RemoteException, SQLException;
}
