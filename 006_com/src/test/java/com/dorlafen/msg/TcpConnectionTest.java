package com.dorlafen.msg;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlafen.global.BufferPool;
import com.dorlafen.global.ByteBuffer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.SQLException;
import java.util.Properties;
import org.junit.jupiter.api.Test;

/**
 * A request packet and its reply travel between two TcpConnections on loopback.
 */
class TcpConnectionTest {

	/** Reads one frame: the length written at its start, then the rest. */
	private static byte[] readFrame(TcpConnection connection) throws IOException {
		byte[] head = readFully(connection, 4);
		int length = new ByteBuffer(head, 4).getInt(0);
		byte[] frame = new byte[length];
		System.arraycopy(head, 0, frame, 0, 4);
		System.arraycopy(readFully(connection, length - 4), 0, frame, 4, length - 4);
		return frame;
	}

	private static byte[] readFully(TcpConnection connection, int length) throws IOException {
		byte[] bytes = new byte[length];
		int done = 0;
		while (done < length) {
			int n = connection.read(bytes, done, length - done);
			if (n < 0) {
				throw new IOException("closed");
			}
			done += n;
		}
		return bytes;
	}

	private static void send(TcpConnection connection, ByteBuffer buffer) throws IOException {
		connection.write(Packet.TYPE_REQUEST, 0, 0, buffer.getBuffer(), 0, buffer.size());
		connection.flush();
	}

	@Test
	void requestAndReplyCrossLoopback() throws Exception {
		try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket socket = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
				Socket accepted = listener.accept()) {
			TcpConnection client = new TcpConnection(socket);
			TcpConnection server = new TcpConnection(accepted);
			assertEquals(client.getLocalPort(), server.getRemotePort());

			Properties properties = new Properties();
			properties.setProperty("user", "u");
			ByteBuffer request = new ByteBuffer();
			byte[] route = { 0, 0, 0, 7 };
			Packet.writeMessage(route, 42, 16385, new Object[] { "jdbc:x:/data", properties }, request, null);
			send(client, request);

			byte[] frame = readFrame(server);
			int[] position = { 4 };
			int routeLength = frame[position[0]++];
			byte[] readRoute = new byte[routeLength];
			System.arraycopy(frame, position[0], readRoute, 0, routeLength);
			position[0] += routeLength;
			assertArrayEquals(route, readRoute);
			assertEquals(42, ByteBuffer.readInt(frame, position));
			assertEquals(16385, ByteBuffer.readInt(frame, position));
			Object[] payload = (Object[]) ByteBuffer.readObject(frame, position, null);
			assertEquals("jdbc:x:/data", payload[0]);
			assertEquals("u", ((Properties) payload[1]).getProperty("user"));

			ByteBuffer answer = new ByteBuffer();
			Reply.writeRequest(answer, null, 42, new int[] { 1, 2 }, new Object[] { "row" });
			send(server, answer);

			// The framing takes the length and the one-byte route off before the reply is read.
			byte[] replyFrame = readFrame(client);
			byte[] body = new byte[replyFrame.length - 6];
			System.arraycopy(replyFrame, 6, body, 0, body.length);
			Reply reply = Reply.readReply(new ByteBuffer(body, body.length), null);
			assertEquals(42, reply.requestId);
			assertArrayEquals(new int[] { 1, 2 }, reply.indexes);
			assertEquals("row", ((Object[]) reply.values)[0]);

			client.close();
			assertTrue(client.isClosed());
		}
	}

	@Test
	void payloadThatCannotBeWrittenTravelsAsItsError() throws Exception {
		ByteBuffer request = new ByteBuffer();
		Packet.writeMessage(new byte[] { 0, 0 }, 1, 100, new Object(), request, null);
		byte[] frame = request.toByteArray();
		assertEquals(frame.length, request.getInt(0));
		int[] position = { 4 + 1 + 2 + 8 };
		Object payload = ByteBuffer.readObject(frame, position, null);
		assertTrue(payload instanceof SQLException);
		assertEquals("22000", ((SQLException) payload).getSQLState());
	}

	@Test
	void propertiesWithDefaultsTravelWhole() throws Exception {
		Properties defaults = new Properties();
		defaults.setProperty("user", "u");
		Properties properties = new Properties(defaults);
		properties.setProperty("password", "p");
		ByteBuffer buffer = new ByteBuffer();
		buffer.writeObject(properties, null);
		Properties read = (Properties) ByteBuffer.readObject(buffer.toByteArray(), new int[] { 0 }, null);
		assertEquals("u", read.getProperty("user"));
		assertEquals("p", read.getProperty("password"));
	}

	@Test
	void pooledBufferIsHandedOutOnce() {
		BufferPool pool = new BufferPool();
		pool.release(new ByteBuffer());
		assertNotSame(pool.acquire(), pool.acquire());
	}
}
