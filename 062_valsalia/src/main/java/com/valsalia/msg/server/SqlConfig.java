package com.valsalia.msg.server;

/**
 * The SQL settings a message server is given by the program that runs it (ServerManager.setSqlConfig),
 * closed with the server.
 */
public interface SqlConfig {
	void close();
}
