/*
 * Exposes a server-side driver over RMI: connect returns a RemoteConnection for a URL and
 * properties, and acceptsURL tests a URL.
 */
package com.valsalia.sql.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Properties;

public interface RemoteDriver extends Remote{
	public RemoteConnection connect(String url,Properties info)throws RemoteException, SQLException;
	public boolean acceptsURL(String url)throws RemoteException, SQLException;
}
