/*
 * Configurable admin service for server connections: connectRemote creates a RemoteServerSession
 * for each client, resolveService maps a main url to connection properties through JdbcDrivers,
 * and createPacket wraps a four-string message in a ClientSession.
 */
package com.valsalia.sql.server;

import com.dorlafen.msg.AbstractChannel;
import com.dorlafen.msg.ConnectionProperties;
import com.dorlafen.msg.PendingMessage;
import com.dorlafen.msg.admin.ConfigurableAdminService;
import com.dorlafen.msg.server.ChannelDaemon;
import com.dorlafen.msg.server.ServerOptions;
import com.dorlafen.msg.server.ServiceHost;
import com.dorlafen.sql.JdbcDrivers;
import com.valsalia.c.monitor.ClientSession;

import java.sql.SQLException;

public class ServerConnectionFactory extends ConfigurableAdminService {

	public ServerConnectionFactory(String appId, String key, byte[] salt, String password, String baseUrl, ServerOptions options ) {
		super(appId, key, salt, password, baseUrl, options);
	}
	
	@Override
	public ChannelDaemon connectRemote(ServiceHost policy, String appId, String key, String salt, int serverType, String baseUrl ) throws SQLException {
		// The arguments go to the session positionally, so serverType fills the entryTimeout slot
		// and baseUrl the last one.
		return new RemoteServerSession( policy, appId, key, salt, serverType, baseUrl );
	}
	
	@Override
	public ConnectionProperties resolveService(String mainUrl) {
		return JdbcDrivers.connectByUrl( mainUrl );
	}

	@Override
	public PendingMessage createPacket(int code, Object msg, AbstractChannel conn) {
		// msg must be a String array with at least four elements, and they are passed in order
		// together with the code and channel.
		final String[] args = (String[])msg;
		return new ClientSession( code, args[0], args[1], args[2], args[3], conn );
	}

}
