package com.valsalia.sql.remote;

import java.math.BigDecimal;
import java.net.URL;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * A statement on the server, called over RMI.
 */
public interface RemoteStatement extends Remote {
	public RemoteResultSet executeQuery(String arg0) throws RemoteException, SQLException;
	public int executeUpdate(String arg0) throws RemoteException, SQLException;
	public void close() throws RemoteException, SQLException;
	public int getMaxFieldSize() throws RemoteException, SQLException;
	public void setMaxFieldSize(int arg0) throws RemoteException, SQLException;
	public int getMaxRows() throws RemoteException, SQLException;
	public void setMaxRows(int arg0) throws RemoteException, SQLException;
	public void setEscapeProcessing(boolean arg0) throws RemoteException, SQLException;
	public int getQueryTimeout() throws RemoteException, SQLException;
	public void setQueryTimeout(int arg0) throws RemoteException, SQLException;
	public void cancel() throws RemoteException, SQLException;
	public SQLWarning getWarnings() throws RemoteException, SQLException;
	public void clearWarnings() throws RemoteException, SQLException;
	public void setCursorName(String arg0) throws RemoteException, SQLException;
	public boolean execute(String arg0) throws RemoteException, SQLException;
	public RemoteResultSet getResultSet() throws RemoteException, SQLException;
	public int getUpdateCount() throws RemoteException, SQLException;
	public boolean getMoreResults() throws RemoteException, SQLException;
	public void setFetchDirection(int arg0) throws RemoteException, SQLException;
	public int getFetchDirection() throws RemoteException, SQLException;
	public void setFetchSize(int arg0) throws RemoteException, SQLException;
	public int getFetchSize() throws RemoteException, SQLException;
	public int getResultSetConcurrency() throws RemoteException, SQLException;
	public int getResultSetType() throws RemoteException, SQLException;
	public void addBatch(String arg0) throws RemoteException, SQLException;
	public void clearBatch() throws RemoteException, SQLException;
	public int[] executeBatch() throws RemoteException, SQLException;
	public boolean getMoreResults(int arg0) throws RemoteException, SQLException;
	public RemoteResultSet getGeneratedKeys() throws RemoteException, SQLException;
	public int executeUpdate(String arg0, int arg1) throws RemoteException, SQLException;
	public int executeUpdate(String arg0, int[] arg1) throws RemoteException, SQLException;
	public int executeUpdate(String arg0, String[] arg1) throws RemoteException, SQLException;
	public boolean execute(String arg0, int arg1) throws RemoteException, SQLException;
	public boolean execute(String arg0, int[] arg1) throws RemoteException, SQLException;
	public boolean execute(String arg0, String[] arg1) throws RemoteException, SQLException;
	public int getResultSetHoldability() throws RemoteException, SQLException;
	public boolean isClosed() throws RemoteException, SQLException;
	public void setPoolable(boolean arg0) throws RemoteException, SQLException;
	public boolean isPoolable() throws RemoteException, SQLException;
	public void closeOnCompletion() throws RemoteException, SQLException;
	public boolean isCloseOnCompletion() throws RemoteException, SQLException;
}
