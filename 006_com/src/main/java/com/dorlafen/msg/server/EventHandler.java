package com.dorlafen.msg.server;

import com.dorlafen.global.ObjectCodec;

import java.sql.SQLException;
import java.util.Vector;

/**
 * The server side of one client connection: it finds the object each request is routed to, and
 * sends faults and replies back over the connection with its codec. The services started through
 * it are its workers.
 */
public abstract class EventHandler {
	public ServiceEntry entry;
	protected final ServerConnection connection;
	protected final ObjectCodec context;
	private final Vector workers = new Vector();

	protected EventHandler(ServiceEntry entry, ServerConnection connection, ObjectCodec context) {
		this.entry = entry;
		this.connection = connection;
		this.context = context;
	}

	/**
	 * The object the request's route names, or null when it is gone.
	 */
	public abstract Object findHandler(Request request);

	public ObjectCodec getContext() {
		return context;
	}

	public boolean canSend() {
		return !connection.isClosed();
	}

	public void send(byte[] bytes, int offset, int length) throws SQLException {
		connection.write(bytes, offset, length);
	}

	public boolean isClosed() {
		return connection.isClosed();
	}

	public void addWorker(WorkerTask worker) {
		if (!workers.contains(worker)) {
			workers.addElement(worker);
		}
	}

	public void removeWorker(WorkerTask worker) {
		workers.removeElement(worker);
	}
}
