/*
 * Server-side channel for one remote client: createDispatcher binds a RemoteServerHandler to it,
 * and processRequest opens a connection through RemoteCallDispatcher using the inherited owner and
 * keepAlive values. Only an AbstractChannel result becomes the new session.
 */
package com.valsalia.sql.server;

import com.dorlafen.msg.AbstractChannel;
import com.dorlafen.msg.server.ChannelDaemon;
import com.dorlafen.msg.server.RequestDispatcher;
import com.dorlafen.msg.server.ServerBuffer;
import com.dorlafen.msg.server.ServiceHost;

import java.sql.Connection;
import java.sql.SQLException;

public class RemoteServerSession extends ChannelDaemon {

	public RemoteServerSession( ServiceHost service, String key, String salt, String password, int entryTimeout, String newuse ) throws SQLException {
		super( service, key, salt, password, entryTimeout, newuse );
	}
	
	@Override
	protected RequestDispatcher createDispatcher(){
		return new RemoteServerHandler(this);
	}
	
	@Override
	protected AbstractChannel processRequest(ServerBuffer serverBuffer) throws SQLException{
		// keepAlive is passed as the monitoring flag, so embedded services are reachable only
		// through sessions where it is true.
		final Object connection = RemoteCallDispatcher.openRemoteConnection( serverBuffer.hash, serverBuffer.source, owner, keepAlive );
		AbstractChannel newSession = null;
		// A plain java.sql.Connection is closed at once and an exception reply is dropped; in both
		// cases null is returned.
		if ( connection instanceof AbstractChannel ) {
			newSession = (AbstractChannel)connection;
		} else if ( connection instanceof java.sql.Connection ) {
			((Connection)connection).close();
		}
		return newSession;
	}

}
