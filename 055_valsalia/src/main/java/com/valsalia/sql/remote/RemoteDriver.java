package com.valsalia.sql.remote;

import com.valsalia.global.ConnectionConfig;
import com.valsalia.global.SQLState;
import com.valsalia.sql.HxttDriver;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Handles connections with remote database.
 *
 */
public class RemoteDriver extends HxttDriver {

    static {
        // Registers one instance when the class loads, so loading the class is enough to make the
        // driver available.
        HxttDriver.registerDriver(new RemoteDriver());
    }

    public RemoteDriver() {
        super(0);
    }

    /**
     * 	Establishes a connection to the given database URL. 
     * @param jdbcurl 		- the database url
     * @param info			- connection properties
     * @return a <code>Connection</code> object that represents a connection to the URL,
     *         or null if the URL is not accepted or the properties are missing
     * @exception SQLException if a database access error occurs
     */
    public Connection connect(String jdbcurl, Properties info)
                throws SQLException {
        Connection conn = null;
        // Returns null for an unaccepted URL or null properties, which lets other registered
        // drivers try the URL.
        if (acceptsURL(jdbcurl)&& (info!=null)) {
        	ConnectionConfig pf = parseConfig(driverType, jdbcurl, info);
        	// Also null when the parsed configuration has no server address or host; nothing is
        	// opened in that case.
        	if (pf.serverAddress==null||pf.host==null) return null;
			// Server type 3 goes through the RMI registry; every other type goes through the
			// socket channel.
			switch(pf.serverType){
				case 3:
					conn = connectRemote(pf);
					break;
				default:
					conn = connectSocket(pf);
			}
        }

        return conn;
    }

	private Connection connectSocket(ConnectionConfig pf) throws SQLException {
        try{
			// get the customized socket class if any
			String layer = pf.properties.getProperty("hxtt.socketclass");
			// The system property is read only when the connection properties lack it. A
			// SecurityException leaves layer null, which later selects the plain socket layer.
			if(layer==null) try{
				layer = System.getProperty("hxtt.socketclass");
			}catch(SecurityException ex){}
			// get transaction connection
			RemoteConnection2 con = RemoteChannel.connect(pf, null, layer);
			// errors of this initial transaction call are ignored
			try{
				// A failure of this first call is discarded, so the connection is still returned.
				con.doTransaction(200, con);
			}catch(Throwable t){}
			return con;
        } catch(SQLException e){
            throw SQLState.SQLException("Failed to connect to remote database: "+e.toString(), 32768);
        }
	}

	private Connection connectRemote(ConnectionConfig pf) throws SQLException {
		RemoteServer stub = lookupServer(pf);
        if (stub == null) return null;

        try {
			RemoteConnectionStub remoteConnection = stub.connect(pf.serverAddress, pf.properties);
            RemoteConnection conn = new RemoteConnection(remoteConnection, pf, null);
			// errors of this initial transaction call are ignored
			try{
				conn.doTransaction(200, conn);
			}catch(Throwable t){}
			return conn;
        } catch (RemoteException e) {
            throw SQLState.SQLException("Failed to connect to remote database: "+e.toString(), 32768);
        }
	}
	
	private RemoteServer lookupServer(ConnectionConfig pf) throws SQLException {
		try{
        Registry reg = LocateRegistry.getRegistry(pf.host, pf.port);
        // The registry name is subprotocol + server type name + "/" + upper-cased database name.
        // For "a/b/c" the lookups try ".../A/B/C", then ".../A/B", then ".../A".
        String epurl = pf.properties.getProperty("hxtt.jdbc.subprotocol") + SQLState.Server_Type_Names[pf.serverType] + "/" +
                            pf.databaseName.toUpperCase();
        String rpurl = epurl;
		String dbname = pf.databaseName;

        // first pass: cut off trailing path sections until a bound name is found
		int sep;
		while(true){
			try{
				return (RemoteServer)reg.lookup(epurl);
			}catch(NotBoundException nfe) {
				sep = dbname.lastIndexOf('/');
				// Only a '/' after index 0 shortens the name, so a leading slash is never cut off.
				if(sep>0){
					dbname = dbname.substring(0, sep);
					if(sep>0) epurl = epurl.substring(0, epurl.lastIndexOf('/'));
				}else{
					break;
				}
			}
		}
		
		// second pass: start again from the full name
		epurl = rpurl;
		dbname = pf.databaseName;
		while(true){
			try{
				return (RemoteServer)reg.lookup(epurl);
			}catch(NotBoundException nfe) {
				sep = dbname.lastIndexOf('/');
				if(sep>0){
					dbname = dbname.substring(0, sep);
					if(sep>0) epurl = epurl.substring(0, epurl.lastIndexOf('/'));
				}else{
					break;
				}
			}
		}
        // Reached only when no shortened form of the name is bound.
        throw SQLState.SQLException("Failed to find remote database for "+pf.serverAddress, 32768);
		
		}catch(RemoteException e){
            throw SQLState.SQLException("Failed to connect to remote database for "+pf.serverAddress+" because "+e, 32768);
		}
	}
}
