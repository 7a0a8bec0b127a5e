package com.valsalia.sql;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;

/**
 * A prepared statement on a driver server, as HxttPreparedStatement reaches it over RMI.
 */
public interface HxttPreparedStatementInterface extends HxttStatementInterface {
	void addBatch() throws RemoteException, SQLException;

	void clearParameters() throws RemoteException, SQLException;

	boolean execute() throws RemoteException, SQLException;

	java.sql.ResultSet executeQuery() throws RemoteException, SQLException;

	int executeUpdate() throws RemoteException, SQLException;

	java.sql.ResultSetMetaData getMetaData() throws RemoteException, SQLException;

	void setArray(int parameterIndex, java.sql.Array x) throws RemoteException, SQLException;

	void setAsciiStream(int parameterIndex, byte[] x, int length) throws RemoteException, SQLException;

	void setBigDecimal(int parameterIndex, java.math.BigDecimal x) throws RemoteException, SQLException;

	void setBinaryStream(int parameterIndex, byte[] x, int length) throws RemoteException, SQLException;

	void setBlob(int parameterIndex, java.sql.Blob x) throws RemoteException, SQLException;

	void setBoolean(int parameterIndex, boolean x) throws RemoteException, SQLException;

	void setByte(int parameterIndex, byte x) throws RemoteException, SQLException;

	void setBytes(int parameterIndex, byte[] x) throws RemoteException, SQLException;

	void setCharacterStream(int parameterIndex, char[] x, int length) throws RemoteException, SQLException;

	void setClob(int parameterIndex, java.sql.Clob x) throws RemoteException, SQLException;

	void setDate(int parameterIndex, java.sql.Date x) throws RemoteException, SQLException;

	void setDate(int parameterIndex, java.sql.Date x, java.util.Calendar cal) throws RemoteException, SQLException;

	void setDouble(int parameterIndex, double x) throws RemoteException, SQLException;

	void setFloat(int parameterIndex, float x) throws RemoteException, SQLException;

	void setInt(int parameterIndex, int x) throws RemoteException, SQLException;

	void setLong(int parameterIndex, long x) throws RemoteException, SQLException;

	void setNull(int parameterIndex, int sqlType) throws RemoteException, SQLException;

	void setNull(int parameterIndex, int sqlType, java.lang.String typeName) throws RemoteException, SQLException;

	void setObject(int parameterIndex, java.lang.Object x) throws RemoteException, SQLException;

	void setObject(int parameterIndex, java.lang.Object x, int targetSqlType) throws RemoteException, SQLException;

	void setObject(int parameterIndex, java.lang.Object x, int targetSqlType, int scale) throws RemoteException, SQLException;

	void setRef(int parameterIndex, java.sql.Ref x) throws RemoteException, SQLException;

	void setShort(int parameterIndex, short x) throws RemoteException, SQLException;

	void setString(int parameterIndex, java.lang.String x) throws RemoteException, SQLException;

	void setTime(int parameterIndex, java.sql.Time x) throws RemoteException, SQLException;

	void setTime(int parameterIndex, java.sql.Time x, java.util.Calendar cal) throws RemoteException, SQLException;

	void setTimestamp(int parameterIndex, java.sql.Timestamp x) throws RemoteException, SQLException;

	void setTimestamp(int parameterIndex, java.sql.Timestamp x, java.util.Calendar cal) throws RemoteException, SQLException;
}
