/*
 * Connection poller that, for server type 3, also publishes an RMI binding at its full url: start
 * binds before the base start and stop unbinds before the base stop. isActive settles an unknown
 * state from the registry before delegating.
 */
package com.valsalia.sql.server;

import com.dorlafen.msg.ConnectionProperties;
import com.dorlafen.msg.EventTarget;
import com.dorlafen.msg.server.ConnectionPoller;
import com.dorlafen.msg.server.ServiceHost;

import java.sql.SQLException;

public class RmiServerService extends ConnectionPoller {
	
	public RmiServerService( ServiceHost policy, int type, int maxPool, int maxTotal, ConnectionProperties dbConfig, EventTarget adaptor, String name, boolean resynchronizable, boolean strict, String baseUrl) {
		super( policy, type, maxPool, maxTotal, dbConfig, adaptor, name, resynchronizable, strict, baseUrl );
	}
	
	public void start() throws SQLException{
		switch ( getConfig().serverType ) {
		case 3:
			bindService( getFullUrl() ) ;
			break;
		}
		super.start();
	}
	
	public void stop() throws SQLException{
		switch ( getConfig().serverType ) {
		case 3:
			unbindService( getFullUrl() ) ;
			break;
		}
		super.stop();
	}
	
	public boolean isActive() throws SQLException{
		// State 0 is resolved only once: a bound url sets 1 and an unbound one sets 3, and other
		// server types leave it untouched.
		if ( state == 0 ) {
			switch ( getConfig().serverType ) {
			case 3:
				state = isBound ( getFullUrl() ) ? 1 : 3;
				break;
			}
		}
		return super.isActive();
	}

	/**
	 * These helpers are static synchronized, so bind, unbind and lookup calls serialize across all
	 * instances; binding unbinds an existing entry first and then rebinds a new driver server
	 * object.
	 */
	private static synchronized void bindService(final String url) throws SQLException{
		try {
			unbindService(url);
			java.rmi.Naming.rebind(url, new HxttDriverServer() ) ;
		} catch (SQLException e) {
			throw e ;
		}catch ( Exception e ) {
			throw new SQLException ( e + "" ) ;
		}
	}
		
	private static synchronized void unbindService(final String url) throws SQLException {
		try {
			if ( isBound(url) ) {
				java.rmi.Naming.unbind(url) ;
			}
		} catch (SQLException e) {
			throw e ;
		}catch ( Exception e ) {
			throw new SQLException ( e + "" ) ;
		}
	}

	private static synchronized boolean isBound(final String c_url) throws SQLException {
		try {
			String[] isPreset = java.rmi.Naming.list( c_url ) ;
			// Any registry failure, such as an unreachable registry or a malformed url, counts as
			// not bound, and only an exact match of the full url string counts as bound.
			return isPreset != null  &&  java.util.Arrays.asList(isPreset).contains(c_url) ;
		}catch ( Exception e ) {
		}
		return false;
	}
	
}
