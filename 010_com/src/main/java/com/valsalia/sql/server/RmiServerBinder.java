/*
 * Ties an RMI registry entry to a connection task's lifecycle. When the task's config type is 3,
 * start binds a new HxttDriverServer under the task name, stop removes it, and isActive sets state
 * from a lookup while state is still 0. For other types only the inherited behaviour runs. The
 * three static helpers are synchronized on the class, so binds, unbinds and lookups from different
 * tasks never interleave.
 */
package com.valsalia.sql.server;

import com.dorlafen.msg.MessageContext;
import com.dorlafen.msg.MessageListener;
import com.dorlafen.msg.server.ConnectionTask;
import com.dorlafen.msg.server.ServiceHost;

import java.rmi.Naming;
import java.sql.SQLException;

public class RmiServerBinder extends ConnectionTask {

	public RmiServerBinder(ServiceHost host, int mode, int index,
			int clientHost, MessageContext context, MessageListener listener,
			String description, boolean slient, boolean block, String infoUrl) {
		super(host, mode, index, clientHost, context, listener, description,
				slient, block, infoUrl);
	}

	@Override
	public void start() throws SQLException {
		switch (getConfig().type) {
		case 3:
			// Binding happens before super.start(); if it throws, the inherited start is skipped.
			bindServer(getName());
			break;
		}

		super.start();
	}

	@Override
	public void stop() throws SQLException {
		switch (getConfig().type) {
		case 3:
			unbindServer(getName());
			break;
		}

		super.stop();
	}
	
	@Override
	public boolean isActive() throws SQLException {
		if (state == 0) {
			switch (getConfig().type) {
			case 3:
				// Only an unset state (0) is probed: a name that resolves gives 1, anything else
				// gives 3. Later calls keep whatever state then holds.
				state = isServerBound(getName()) ? 1 : 3;
			}
			
		}
	
		return super.isActive();
	}

	private synchronized static void bindServer(String serverURL)
			throws SQLException {
		try {
			// Any entry already bound under this URL is removed before the new server object is
			// bound.
			unbindServer(serverURL);
			Naming.rebind(serverURL, new HxttDriverServer());
		} catch (SQLException se) {
			throw se;
		} catch (Exception e) {
			// Other failures, such as a malformed URL or an unreachable registry, become an
			// SQLException built only from their string form, with no cause attached.
			throw new SQLException(e + "");
		}
	}

	private synchronized static void unbindServer(String serverURL)
			throws SQLException {
		try {
			if (isServerBound(serverURL))
				Naming.unbind(serverURL);
		} catch (SQLException se) {
			throw se;
		} catch (Exception e) {
			throw new SQLException(e + "");
		}
	}

	private synchronized static boolean isServerBound(String serverURL)
			throws SQLException {
		try {
			Naming.lookup(serverURL);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
