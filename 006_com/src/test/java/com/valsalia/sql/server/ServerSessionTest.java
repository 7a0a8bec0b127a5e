package com.valsalia.sql.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlafen.global.ByteBuffer;
import com.dorlafen.msg.ConnectionConfig;
import com.dorlafen.msg.Packet;
import com.dorlafen.msg.Service;
import com.dorlafen.msg.TcpConnection;
import com.valsalia.sql.access.AccessDatabaseMetaData;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A server admin's session listens on loopback: a client's requests reach the objects their routes
 * name through the server dispatcher, and the answers come back on the client's connection.
 */
class ServerSessionTest {

	@TempDir
	Path dir;

	private static Object call(TcpConnection client, ByteBuffer route, int id, int code, Object payload) throws IOException, SQLException {
		ByteBuffer request = new ByteBuffer();
		Packet.writeMessage(route.toByteArray(), id, code, payload, request, null);
		client.write(Packet.TYPE_REQUEST, 0, 0, request.getBuffer(), 0, request.size());
		client.flush();
		byte[] frame = new byte[4];
		read(client, frame, 0);
		int length = new ByteBuffer(frame, 4).getInt(0);
		byte[] whole = new byte[length];
		System.arraycopy(frame, 0, whole, 0, 4);
		read(client, whole, 4);
		int[] position = { 5 + whole[4] };
		assertEquals(id, ByteBuffer.readInt(whole, position));
		assertEquals(code, ByteBuffer.readInt(whole, position));
		return ByteBuffer.readObject(whole, position, null);
	}

	private static void read(TcpConnection client, byte[] bytes, int done) throws IOException {
		while (done < bytes.length) {
			int n = client.read(bytes, done, bytes.length - done);
			if (n < 0)
				throw new IOException("closed");
			done += n;
		}
	}

	@Test
	void requestsAreDispatchedToTheConnectionTheirRouteNames() throws Exception {
		ServerAdmin admin = new ServerAdmin(null, null, null, null, null);
		Service service = new Service(7, 0, Service.STATE_RUNNING, new ConnectionConfig(10, "", true, null, null, null),
				(event, data) -> { }, "files", false, false, null);
		admin.add(service);
		AccessDatabaseMetaData connection = new AccessDatabaseMetaData(
				new com.valsalia.concurrent.ConnectionConfig(0, dir.toString(), new Properties(), null), service);
		connection.register();
		String port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = String.valueOf(free.getLocalPort());
		}
		admin.createSession(admin, "files", "127.0.0.1", port, 0, null);
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(port))) {
			TcpConnection client = new TcpConnection(socket);
			ByteBuffer route = new ByteBuffer();
			route.writeInt(7);
			// no driver of this release takes the URL, so no session opens
			Object opened = call(client, route, 1, 769, new Object[] { "jdbc:none:/data", new Properties() });
			assertEquals("Remote server has been closed.", ((SQLException) opened).getMessage());

			route.writeInt(connection.getId());
			assertEquals(Boolean.FALSE, call(client, route, 2, 1028, null));
			assertEquals(null, call(client, route, 3, 1027, null));
			assertTrue(connection.isClosed());

			route.writeInt(99);
			Object statement = call(client, route, 4, 1025, null);
			assertEquals("Remote statement has been closed.", ((SQLException) statement).getMessage());
		}
	}
}
