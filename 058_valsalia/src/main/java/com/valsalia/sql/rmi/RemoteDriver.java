package com.valsalia.sql.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Remote counterpart of a JDBC Driver, looked up through the RMI registry.
 */
public interface RemoteDriver extends Remote
{
	boolean acceptsURL(String url) throws RemoteException, SQLException;


	/**
	 * The returned connection is an RMI stub. RemoteAccessDriver wraps it in ConnectionWrapper.
	 */
	RemoteConnection connect(String url, Properties info) throws RemoteException, SQLException;


	public SerializableDriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws RemoteException, SQLException;

}
