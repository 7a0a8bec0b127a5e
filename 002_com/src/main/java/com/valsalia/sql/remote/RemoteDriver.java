/*
 * Registers a JDBC driver that reaches a database server by one of two routes, chosen by the
 * protocol in the parsed URL. The RMI route looks up a RemoteDriverStub in a registry and wraps
 * its connection stub in RemoteConnection. Every other protocol goes through the static connect
 * method, which builds a message-based client context. Both routes call onConnected and ignore its
 * failures, and both report connection failures as SQLException with code 32768. connect returns
 * null rather than throwing for URLs it declines.
 */
package com.valsalia.sql.remote;

import com.valsalia.collect.ConnectionInfo;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.msg.TransactionListener;
import com.valsalia.sql.HxttDriver;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public class RemoteDriver extends HxttDriver
{

	// Static initializer
    static 
    {    	
        // Registration runs on class load, so loading this class hands one instance to register.
        register(new RemoteDriver());
    }
    
    /**
     * Public constructor.
     */
    public RemoteDriver() 
    {
        super(0);
    }
	
	/* (non-Javadoc)
	 * @see com.valsalia.sql.HxttDriver#connect(java.lang.String, java.util.Properties)
	 */
	public Connection connect(String name, Properties props) throws SQLException 
	{
		// Returning null follows the java.sql.Driver rule for URLs this driver does not accept. A
		// null props is declined in the same way.
		if (!acceptsURL(name) || props == null) return null;
		ConnectionInfo ext = parseURL(driverMode, name, props);
		// A URL that parses but has no host cannot be reached, so it is also declined with null.
		if (ext.url == null || ext.host == null) return null;
		switch(ext.protocol)
		{
	    	case 3: // RMI server
	    		return connectRmi(ext);
	        default:
	        	// Every protocol value other than 3 takes the socket path.
	        	return connectSocket(ext);
	    }
	}

	/**
	 * Connect to the socket server.
	 */
	private Connection connectSocket(ConnectionInfo ext) throws SQLException 
	{
	    try 
	    {
	    	// The connection property wins. The system property is read only when the connection
	    	// property is absent, and if a security manager refuses access the class stays null.
	    	String socketClass = ext.properties.getProperty("hxtt.socketclass");
	    	if (socketClass == null) 
	    	{
	    		try 
	    		{
	    			socketClass = System.getProperty("hxtt.socketclass");
	    		}
	    		catch(SecurityException e) 
	    		{
	    			// ignored, no socket class then
	    		}
			}
	    	// No message notifier is passed, so the returned context gets none.
	    	ClientContext ctx = connect(ext, null, socketClass);
		    try 
		    {
		    	// Failures in onConnected are swallowed, so a connection that was already made is
		    	// still returned.
		    	ctx.onConnected();
		    }
		    catch (Throwable ex) 
		    {
		    	// ignored
		    }
	    	return ctx;	    	
	    }
	    catch(SQLException e) 
	    {
	    	// The original SQLException survives only as text in the message, and its code is
	    	// replaced by 32768.
	    	throw ErrorFactory.createError("Failed to connect to remote database: " + e.toString(), 32768);
	    }
	}
	
	/**
	 * Connect to the remote object server.
	 * @param ext The parsed connection info
	 */
	private Connection connectRmi(ConnectionInfo ext) throws SQLException 
	{
		RemoteDriverStub rdrv = lookupRemote(ext);
		if (rdrv == null) return null;
	    try 
	    {
	    	RemoteConnection conn;
	    	// The properties travel to the server along with the URL. The RemoteConnection is
	    	// given no transaction listener.
	    	conn = new RemoteConnection(rdrv.connect(ext.url, ext.properties), ext, null); 
		    try 
		    {
		    	conn.onConnected();
		    }
		    catch (Throwable ex) 
		    {
		    	// ignored
		    }
		    return conn;
	    }
	    catch (RemoteException e) 
	    {
	    	throw ErrorFactory.createError("Failed to connect to remote database: " + e.toString(), 32768);
	    }
	}

	/**
	 * Lookup the remote object server.
	 * @param ext The parsed connection info
	 */
	private RemoteDriverStub lookupRemote(ConnectionInfo ext) throws SQLException 
	{
	    try 
	    {
		    // ext.port is a string, and a non-numeric port makes Integer.parseInt throw
		    // NumberFormatException, which is not caught here.
		    Registry registry = LocateRegistry.getRegistry(ext.host, Integer.parseInt(ext.port));
		    // Try looking up the database
		    String dbname = ext.properties.getProperty("hxtt.jdbc.subprotocol") + ErrorFactory.protocolNames[ext.protocol] + "/" + ext.database.toLowerCase();
		    // Both names share one prefix. The first pass below uses the database name lowercased,
		    // the second uses it as written, so an alias bound in either form can be found.
		    String fname = ext.properties.getProperty("hxtt.jdbc.subprotocol") + ErrorFactory.protocolNames[ext.protocol] + "/" + ext.database;
			String fullExt = ext.database;
		    // Walks up the path one segment at a time. For database Sales/Q1 it tries
		    // prefix/sales/q1, then prefix/sales, and stops once no '/' is left past the first
		    // character.
		    while (true) 
		    {
		        try 
		        {
		        	Object obj = registry.lookup(dbname);
		        	return (RemoteDriverStub)obj;
		        }
		        catch (java.rmi.NotBoundException e) 
		        {
		        }
				int i = fullExt.lastIndexOf('/');
				if (i > 0)
				{
					fullExt = fullExt.substring(0, i);
					if (i > 0)
					{
						dbname = dbname.substring(0, dbname.lastIndexOf('/'));
						continue;
					}
				}
		        break; // Failed looking up by a more complex alias
		    }
			// fullExt is reset because the first pass trimmed it. The second pass then tries
			// prefix/Sales/Q1, then prefix/Sales.
			fullExt = ext.database;
		    while (true) 
		    {
		        try 
		        {
		        	Object obj = registry.lookup(fname);
		        	return (RemoteDriverStub)obj;
		        }
		        catch (java.rmi.NotBoundException e) 
		        {
		        }
		    	int i = fullExt.lastIndexOf('/');
		        if (i > 0)
		        {
		        	fullExt = fullExt.substring(0, i);
		            if (i > 0)
		            {
		            	fname = fname.substring(0, fname.lastIndexOf('/'));
		                continue;
		            }
		        }
		        break; // Failed looking up by a more complex alias
		    }
		    // Reached only when every trimmed name in both passes turned out to be unbound.
		    throw ErrorFactory.createError("Failed to find remote database for " + ext.url, 32768);
	    }
	    catch (RemoteException e) 
	    {
	    	// Covers both locating the registry and each lookup, since lookup also throws
	    	// RemoteException.
	    	throw ErrorFactory.createError("Failed to connect to remote database for " + ext.url + " because " + e, 32768);
	    }
	}

	/**
	 * Remotely connect to the database media.
	 * @param ext The parsed connection info
	 * @param msgNotify The message notifier, may be null
	 * @param socketClass OPTIONAL socket class name.
	 * @exception SQLException
	 */	
	public static ClientContext connect(ConnectionInfo ext, TransactionListener msgNotify, String socketClass) throws SQLException
	{
	    int serverType = ErrorFactory.getServerType(ext.properties.getProperty("serverType"));
	    // The default is 30000 unless lockTimeout is set, and any value below 8000 is raised to
	    // 8000. So lockTimeout=5000 gives 8000, while 12000 stays 12000. A non-numeric value makes
	    // Integer.parseInt throw NumberFormatException.
	    int timeout = 30000;
	    String lockTimeout = ext.properties.getProperty("lockTimeout");
	    if (lockTimeout != null)
	    {
	    	timeout = Integer.parseInt(lockTimeout);
	    	if (timeout < 8000)
	    	{
	    		timeout = 8000;
	    	}
	    }
	    com.valsalia.msg.remote.RemoteConnection apr = com.valsalia.msg.remote.RemoteConnection.getConnection(serverType, ext.host, ext.port, socketClass, timeout);
	    // The message connection and its buffer both go into a ClientConnection, which
	    // createContext turns into the ClientContext returned to connectSocket.
	    return ClientConnection.createContext(new ClientConnection(apr.getBuffer(), apr), ext, msgNotify);
	}
}
