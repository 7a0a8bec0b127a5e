package com.valsalia.admin.message;

import com.dorlafen.msg.EventHandler;
import com.dorlafen.msg.ServiceSession;
import com.dorlafen.msg.SessionHandle;

import java.sql.SQLException;

/**
 * A session as the service admin sees it: the id it was reported under and the host and database
 * it was opened on (its user and password aren't shown), on its connection (ServiceSession), as the
 * sibling release keeps one (010 AdminSession). Closing it detaches it from the connection.
 */
public class AdminMessage implements SessionHandle {
	private final int id;
	private final String host;
	private final String database;
	private final ServiceSession session;
	private boolean closed;

	public AdminMessage(int id, String host, String database, String user, String password, ServiceSession session) {
		this.id = id;
		this.host = host;
		this.database = database;
		this.session = session;
	}

	public int getId() {
		return id;
	}

	public ServiceSession getSession() {
		return session;
	}

	public String getDisplayName() {
		return database;
	}

	public String getHostName() {
		return host;
	}

	public String getStatusText() {
		return closed ? "closed" : "open";
	}

	public String getAddressText() {
		return session == null ? host : session.getFullUrl();
	}

	public String getErrorText() {
		return null;
	}

	public synchronized boolean isClosed() {
		return closed;
	}

	public void close() throws SQLException {
		synchronized (this) {
			if (closed) {
				return;
			}
			closed = true;
		}
		if (session != null) {
			session.handleEvent(EventHandler.EVENT_DETACH, this);
		}
	}
}
