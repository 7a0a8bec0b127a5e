package com.valsalia.sql;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;

/**
 * A statement on a driver server, as HxttStatement reaches it over RMI.
 */
public interface HxttStatementInterface extends Remote {
	void addBatch(java.lang.String sql) throws RemoteException, SQLException;

	void cancel() throws RemoteException, SQLException;

	void clearBatch() throws RemoteException, SQLException;

	void clearWarnings() throws RemoteException, SQLException;

	void close() throws RemoteException, SQLException;

	boolean execute(java.lang.String sql) throws RemoteException, SQLException;

	int[] executeBatch() throws RemoteException, SQLException;

	HxttResultSetInterface executeQuery(java.lang.String sql) throws RemoteException, SQLException;

	int executeUpdate(java.lang.String sql) throws RemoteException, SQLException;

	java.sql.Connection getConnection() throws RemoteException, SQLException;

	int getFetchDirection() throws RemoteException, SQLException;

	int getFetchSize() throws RemoteException, SQLException;

	int getMaxFieldSize() throws RemoteException, SQLException;

	int getMaxRows() throws RemoteException, SQLException;

	boolean getMoreResults() throws RemoteException, SQLException;

	int getQueryTimeout() throws RemoteException, SQLException;

	HxttResultSetInterface getResultSet() throws RemoteException, SQLException;

	int getResultSetConcurrency() throws RemoteException, SQLException;

	int getResultSetType() throws RemoteException, SQLException;

	int getUpdateCount() throws RemoteException, SQLException;

	java.sql.SQLWarning getWarnings() throws RemoteException, SQLException;

	void setCursorName(java.lang.String name) throws RemoteException, SQLException;

	void setEscapeProcessing(boolean enable) throws RemoteException, SQLException;

	void setFetchDirection(int direction) throws RemoteException, SQLException;

	void setFetchSize(int rows) throws RemoteException, SQLException;

	void setMaxFieldSize(int max) throws RemoteException, SQLException;

	void setMaxRows(int max) throws RemoteException, SQLException;

	void setQueryTimeout(int seconds) throws RemoteException, SQLException;
}
