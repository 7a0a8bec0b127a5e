package com.valsalia.msg.server;

import com.valsalia.global.ByteCodec;
import com.valsalia.global.ConnectionSettings;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.SerialBuffer;
import com.valsalia.msg.ServiceImpl;
import com.valsalia.sql.BaseConnection;
import com.valsalia.sql.HxttDriver;
import com.valsalia.sql.JdbcStatement;
import com.valsalia.sql.common.BroadcastTask;
import com.valsalia.sql.common.SocketLayer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The message server listening on one host and port (ServerManager.getChannel starts it, keyed
 * host:port): a ConnectionHandler for each client that connects, their requests and control
 * packets queued to one RequestDispatcher. A request's path names its target: two bytes a pending
 * request, then four bytes each a service, one of its sessions (connections), a statement of the
 * connection and a result set of the statement.
 */
public class ServerHost implements Runnable {
	protected final ServerManager serverManager;
	protected final String key;
	private final ServerSocket serverSocket;
	private final RequestDispatcher dispatcher;
	private final Vector clients = new Vector();
	private final Hashtable pending = new Hashtable();
	private volatile boolean open = true;

	protected ServerHost(ServerManager serverManager, String key, String host, String port, int backlog,
			String remoteConfig) throws SQLException {
		this.serverManager = serverManager;
		this.key = key;
		try {
			serverSocket = new ServerSocket(Integer.parseInt(port), backlog, InetAddress.getByName(host));
		} catch (IOException e) {
			throw ErrorFactory.create("Failed to listen on " + key + ": " + e, 721152);
		}
		dispatcher = new RequestDispatcher(this);
		serverManager.execute(this);
	}

	/** Accepts clients until closed. */
	public void run() {
		while (open) {
			try {
				Socket socket = serverSocket.accept();
				clients.add(new ConnectionHandler(this, new SocketLayer(socket) {
				}));
			} catch (IOException e) {
				if (!open)
					break;
			} catch (SQLException e) {
				// a client that fails the handshake is dropped
			}
		}
	}

	public boolean isOpen() {
		return open;
	}

	/** Whether the clients' connections should end: the server is closed. */
	protected boolean isIdle() {
		return !open;
	}

	public void close() {
		open = false;
		dispatcher.stop();
		try {
			serverSocket.close();
		} catch (IOException e) {
		}
		Object[] all = clients.toArray();
		for (int i = 0; i < all.length; i++)
			((ConnectionHandler) all[i]).markClosed();
		serverManager.cacheChannel(this);
	}

	protected void connectionClosed(ConnectionHandler client) {
		clients.remove(client);
	}

	/**
	 * A request from a client, answered by the dispatcher; a log-in (24577, on the empty path),
	 * which addresses nothing yet, is answered here.
	 */
	protected void enqueue(InboundPacket request) {
		if (request.code == 24577 && request.path.length == 0)
			logIn(request);
		else
			dispatcher.addRequest(request);
	}

	/**
	 * Opens a session for a client's URL (jdbc:excel://host:port/database and its properties) on
	 * the service that serves that database, and replies with the session's path, the service's
	 * id and the connection's, whose first four bytes the client keeps as its token.
	 */
	private void logIn(InboundPacket request) {
		Object result;
		try {
			Object[] args = (Object[]) request.payload.readObject();
			String url = (String) args[0];
			ConnectionSettings set = HxttDriver.parseConnectionInfo(url);
			ServiceImpl service = set == null ? null : serverManager.findServiceByAddress(set.dbType, set.database);
			if (service == null || service.isDisabled())
				throw ErrorFactory.create("No suitable remote service for " + url, 393216);
			BaseConnection connection = (BaseConnection) DriverManager.getConnection(
					url.substring(0, url.indexOf("//")) + set.database, (Properties) args[1]);
			connection.setServer(service);
			service.doTransaction(200, connection);
			byte[] path = new byte[8];
			ByteCodec.writeInt(service.getId(), path, 0, 4);
			ByteCodec.writeInt(connection.getId(), path, 4, 4);
			result = path;
		} catch (SQLException e) {
			result = e;
		}
		SerialBuffer buffer = serverManager.borrowBuffer();
		try {
			RequestDispatcher.writeResponse(request, result, buffer);
			request.owner.write(buffer.getBuffer(), 0, buffer.size());
		} catch (SQLException e) {
			// the client is gone
		} finally {
			serverManager.returnBuffer(buffer);
		}
	}

	/** A control packet from a client, run by the dispatcher before the requests. */
	protected void send(SerialBuffer control) {
		dispatcher.addResponse(control);
	}

	/** An event for every client. */
	protected void sendBytes(byte[] buf, int offset, int len) throws SQLException {
		Object[] all = clients.toArray();
		for (int i = 0; i < all.length; i++)
			((ConnectionHandler) all[i]).write(buf, offset, len);
	}

	/**
	 * Sends a pending request to the clients, as an event under its id, and keeps it so that a
	 * client's call on its two-byte path reaches it.
	 */
	protected void submit(PendingRequest request) {
		pending.put(Short.valueOf(request.getId()), request);
		dispatcher.addEvent(new BroadcastTask(4099, new int[] { request.getId() }, null));
	}

	/** The object a request's path names, or null when it is closed or never was. */
	protected Object findTarget(InboundPacket request) {
		byte[] path = request.path;
		if (path.length == 2)
			return pending.get(Short.valueOf((short) ByteCodec.readInt(path, 0, 2)));
		if (path.length < 4 || path.length % 4 != 0)
			return null;
		ServiceImpl service = serverManager.findServiceById(ByteCodec.readInt(path, 0, 4));
		if (service == null || path.length == 4)
			return service;
		Object connection = service.findSession(ByteCodec.readInt(path, 4, 4));
		if (!(connection instanceof BaseConnection) || path.length == 8)
			return connection;
		JdbcStatement statement = ((BaseConnection) connection).findStatementById(ByteCodec.readInt(path, 8, 4));
		if (statement == null || path.length == 12)
			return statement;
		return path.length == 16 ? statement.findResultById(ByteCodec.readInt(path, 12, 4)) : null;
	}
}
