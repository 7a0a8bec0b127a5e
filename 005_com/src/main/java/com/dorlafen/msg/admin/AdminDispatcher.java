package com.dorlafen.msg.admin;

import com.dorlafen.global.SqlErrors;
import com.dorlafen.msg.server.ServiceHost;

import java.sql.SQLException;

/**
 * Stand-in for the client of a remote administration server, whose protocol is not in this part.
 * Opening one always fails, so the admin tools administer the services of this machine only.
 */
public class AdminDispatcher implements Runnable {
	private AdminDispatcher() {
	}

	public static AdminDispatcher open(ServiceHost host, int type, String server, String port, String user, int timeout,
			Object options) throws SQLException {
		throw SqlErrors.createSqlException("Remote administration of " + server + ":" + port + " is not available", 721152);
	}

	public Object[][] fetchAll(byte[] password) throws SQLException {
		throw SqlErrors.createSqlException("Remote administration is not available", 721152);
	}

	public void run() {
	}

	public void sendSignal(String url) throws SQLException {
	}

	public void sendPair(String url, String message) throws SQLException {
	}

	public void sendNotice(String url) throws SQLException {
	}
}
