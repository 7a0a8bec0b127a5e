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
    void setArray(int parameterIndex, java.sql.Array x) throws RemoteException, SQLException;
    void setAsciiStream(int parameterIndex, byte[] x, int length) throws RemoteException, SQLException;
    void setAsciiStream(int parameterIndex, byte[] x, long length) throws RemoteException, SQLException;
    void setAsciiStream(int parameterIndex, byte[] x) throws RemoteException, SQLException;
    void setBigDecimal(int parameterIndex, java.math.BigDecimal x) throws RemoteException, SQLException;
    void setBinaryStream(int parameterIndex, byte[] x, int length) throws RemoteException, SQLException;
    void setBinaryStream(int parameterIndex, byte[] x, long length) throws RemoteException, SQLException;
    void setBinaryStream(int parameterIndex, byte[] x) throws RemoteException, SQLException;
    void setBlob(int parameterIndex, byte[] bytes, long length) throws RemoteException, SQLException;
    void setBlob(int parameterIndex, byte[] bytes) throws RemoteException, SQLException;
    void setBlob(int parameterIndex, java.sql.Blob x) throws RemoteException, SQLException;
    void setBoolean(int parameterIndex, boolean x) throws RemoteException, SQLException;
    void setByte(int parameterIndex, byte x) throws RemoteException, SQLException;
    void setBytes(int parameterIndex, byte[] x) throws RemoteException, SQLException;
    void setCharacterStream(int parameterIndex, char[] chars, int length) throws RemoteException, SQLException;
    void setCharacterStream(int parameterIndex, char[] chars, long length) throws RemoteException, SQLException;
    void setCharacterStream(int parameterIndex, char[] chars) throws RemoteException, SQLException;
    void setClob(int parameterIndex, char[] chars, long length) throws RemoteException, SQLException;
    void setClob(int parameterIndex, char[] chars) throws RemoteException, SQLException;
    void setClob(int parameterIndex, java.sql.Clob x) throws RemoteException, SQLException;
    void setDate(int parameterIndex, java.sql.Date x, java.util.Calendar cal) throws RemoteException, SQLException;
    void setDate(int parameterIndex, java.sql.Date x) throws RemoteException, SQLException;
    void setDouble(int parameterIndex, double x) throws RemoteException, SQLException;
    void setFloat(int parameterIndex, float x) throws RemoteException, SQLException;
    void setInt(int parameterIndex, int x) throws RemoteException, SQLException;
    void setLong(int parameterIndex, long x) throws RemoteException, SQLException;
    void setNCharacterStream(int parameterIndex, char[] value, long length) throws RemoteException, SQLException;
    void setNCharacterStream(int parameterIndex, char[] value) throws RemoteException, SQLException;
    void setNClob(int parameterIndex, char[] chars, long length) throws RemoteException, SQLException;
    void setNClob(int parameterIndex, char[] chars) throws RemoteException, SQLException;
    void setNClob(int parameterIndex, java.sql.NClob value) throws RemoteException, SQLException;
    void setNString(int parameterIndex, String value) throws RemoteException, SQLException;
    void setNull(int parameterIndex, int sqlType, String typeName) throws RemoteException, SQLException;
    void setNull(int parameterIndex, int sqlType) throws RemoteException, SQLException;
    void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws RemoteException, SQLException;
    void setObject(int parameterIndex, Object x, int targetSqlType) throws RemoteException, SQLException;
    void setObject(int parameterIndex, Object x, java.sql.SQLType targetSqlType, int scaleOrLength) throws RemoteException, SQLException;
    void setObject(int parameterIndex, Object x, java.sql.SQLType targetSqlType) throws RemoteException, SQLException;
    void setObject(int parameterIndex, Object x) throws RemoteException, SQLException;
    void setRef(int parameterIndex, java.sql.Ref x) throws RemoteException, SQLException;
    void setRowId(int parameterIndex, java.sql.RowId x) throws RemoteException, SQLException;
    void setSQLXML(int parameterIndex, java.sql.SQLXML xmlObject) throws RemoteException, SQLException;
    void setShort(int parameterIndex, short x) throws RemoteException, SQLException;
    void setString(int parameterIndex, String x) throws RemoteException, SQLException;
    void setTime(int parameterIndex, java.sql.Time x, java.util.Calendar cal) throws RemoteException, SQLException;
    void setTime(int parameterIndex, java.sql.Time x) throws RemoteException, SQLException;
    void setTimestamp(int parameterIndex, java.sql.Timestamp x, java.util.Calendar cal) throws RemoteException, SQLException;
    void setTimestamp(int parameterIndex, java.sql.Timestamp x) throws RemoteException, SQLException;
    void setURL(int parameterIndex, java.net.URL x) throws RemoteException, SQLException;
    void setUnicodeStream(int parameterIndex, byte[] x, int length) throws RemoteException, SQLException;
}
