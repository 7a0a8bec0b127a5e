package com.dorlafen.msg.server;

import com.dorlafen.global.ByteBuffer;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.msg.Packet;
import com.dorlafen.msg.Service;
import com.dorlafen.msg.ServiceSession;
import com.dorlafen.msg.TcpConnection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.SQLException;
import java.util.Vector;

/**
 * A listener of a service host (the registry, which runs it): it accepts client connections on its
 * host and port (plain TCP sockets) and reads each one's requests, as the sibling release's
 * channel does (010 ServerChannel2). On a service's route a ping (257) is answered with TRUE, and
 * a request to open a connection (769) with the route of the session openSession opens (its
 * service's id, then its own), or the closed reply when none opens; every other request goes to
 * the dispatcher createDispatcher makes, which finds its object by its route (findHandler: a
 * service, a session of it, a session's handle) and answers on the connection it came on.
 */
public abstract class AbstractServerSession extends EventHandler implements Runnable {
	protected final ServerRegistry registry;
	/** Whether this listener is on the host's own port (its "port" setting). */
	protected final boolean remoteClient;
	protected final RequestDispatcher dispatcher;
	private final ServerSocket serverSocket;
	private final Vector clients = new Vector();

	protected AbstractServerSession(ServerRegistry registry, String name, String host, String port,
			int backlog, String socketType) throws SQLException {
		super((ServiceEntry) registry, null, null);
		this.registry = registry;
		this.remoteClient = port != null && port.equals(registry.getProperties().getProperty("port"));
		try {
			serverSocket = new ServerSocket(Integer.parseInt(port), backlog, host == null ? null : InetAddress.getByName(host));
		} catch (IOException | RuntimeException e) {
			throw ErrorFactory.create("Failed to listen on " + host + ":" + port + ": " + e, 393216);
		}
		dispatcher = createDispatcher();
		entry.addHandler(host, port, this);
		entry.submit(this);
	}

	protected abstract RequestDispatcher createDispatcher();

	protected abstract ServiceSession openSession(Request request) throws SQLException;

	/** Accepts clients until the socket is closed, each read on a thread of its own. */
	public void run() {
		while (!serverSocket.isClosed()) {
			try {
				TcpConnection client = new TcpConnection(serverSocket.accept());
				entry.submit(() -> serve(client));
			} catch (IOException e) {
				// a failed accept or the socket closed: the loop checks which
			}
		}
	}

	/** Reads the client's requests, each a length, its route, its id, its code and its payload. */
	private void serve(TcpConnection client) {
		ServerConnection channel = new ServerConnection(client);
		clients.addElement(channel);
		try {
			byte[] head = new byte[4];
			while (readFully(client, head, 0, 4)) {
				int length = new ByteBuffer(head, 4).getInt(0);
				byte[] frame = new byte[length];
				System.arraycopy(head, 0, frame, 0, 4);
				if (!readFully(client, frame, 4, length - 4)) {
					break;
				}
				int[] position = { 5 };
				byte[] route = new byte[frame[4]];
				System.arraycopy(frame, position[0], route, 0, route.length);
				position[0] += route.length;
				int messageId = ByteBuffer.readInt(frame, position);
				int code = ByteBuffer.readInt(frame, position);
				ByteBuffer payload = new ByteBuffer(frame, length);
				payload.setPayload(ByteBuffer.readObject(frame, position, context));
				handleRequest(new Request(route, messageId, code, payload, channel));
			}
		} catch (IOException | SQLException e) {
			System.err.println("Client " + client.getRemoteAddress() + " dropped: " + e);
		} finally {
			clients.removeElement(channel);
			try {
				client.close();
			} catch (IOException e) {
			}
		}
	}

	private static boolean readFully(TcpConnection client, byte[] bytes, int offset, int length) throws IOException {
		while (length > 0) {
			int n = client.read(bytes, offset, length);
			if (n < 0) {
				return false;
			}
			offset += n;
			length -= n;
		}
		return true;
	}

	private void handleRequest(Request request) throws SQLException {
		if (request.getRoute().length > 4 || (request.code != 257 && request.code != 769)) {
			dispatcher.enqueueRequest(request);
			return;
		}
		Object result = Boolean.TRUE;
		if (request.code == 769) {
			try {
				ServiceSession session = openSession(request);
				result = RequestDispatcher.closedResponse(request);
				if (session != null && session.getService() != null) {
					ByteBuffer route = new ByteBuffer(8);
					route.writeInt(session.getService().getId());
					route.writeInt(session.getId());
					result = route.toByteArray();
				}
			} catch (SQLException e) {
				result = e;
			}
		}
		ByteBuffer buffer = new ByteBuffer();
		Packet.writeMessage(request.getRoute(), request.messageId, request.code, result, buffer, context);
		request.channel.write(buffer.getBuffer(), 0, buffer.size());
	}

	/** The service, session or session handle the route names, or null. */
	public Object findHandler(Request request) {
		byte[] route = request.getRoute();
		int[] position = ByteBuffer.newPosition();
		if (route.length < 4) {
			return null;
		}
		Service service = entry.findService(ByteBuffer.readInt(route, position));
		if (service == null || route.length < 8) {
			return service;
		}
		ServiceSession session = service.findSession(ByteBuffer.readInt(route, position));
		if (session == null || route.length < 12) {
			return session;
		}
		return session.findChildById(ByteBuffer.readInt(route, position));
	}

	public boolean canSend() {
		return !clients.isEmpty();
	}

	/** Sends an event to every client. */
	public void send(byte[] bytes, int offset, int length) throws SQLException {
		Object[] all = clients.toArray();
		for (int i = 0; i < all.length; i++) {
			((ServerConnection) all[i]).write(bytes, offset, length);
		}
	}

	public boolean isClosed() {
		return serverSocket.isClosed();
	}
}
