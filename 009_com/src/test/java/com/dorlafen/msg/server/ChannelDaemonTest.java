package com.dorlafen.msg.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.ByteCursor;
import com.dorlafen.global.ByteUtils;
import com.dorlafen.global.ValueCodec;
import com.dorlafen.msg.ConnectionSettings;
import com.dorlafen.msg.MessageFrame;
import com.dorlafen.msg.PacketData;
import com.dorlafen.msg.ProtocolConstants;
import com.dorlafen.msg.ServerListener;
import com.dorlafen.msg.ServiceInstance;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

class ChannelDaemonTest {
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    private static void send(OutputStream out, ByteBuilder frame) throws Exception {
        out.write(frame.getBuffer(), 0, frame.getCount());
        out.flush();
    }

    @Test
    void handshakesOnLoopbackRunsServiceCommandsAndAnswersRequests() throws Exception {
        ServiceHost host = new ServiceHost(null, new Properties());
        ServiceInstance service = new ServiceInstance(7, 0, ServiceInstance.STATE_NEW,
                new ConnectionSettings(0, "test", false, "jdbc:test:svc", new Properties(), "db"), host, "svc",
                false, false, null);
        host.addService(service);
        ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        ServerListener listener = new ServerListener(socket);
        ChannelDaemon daemon = new ChannelDaemon(host, listener);
        daemon.setRequestProcessor(new ServiceRequestProcessor(daemon));
        daemon.start();
        try (Socket client = new Socket(InetAddress.getLoopbackAddress(), socket.getLocalPort())) {
            OutputStream out = client.getOutputStream();
            DataInputStream in = new DataInputStream(client.getInputStream());
            byte[] name = ProtocolConstants.PRODUCT_NAME_BYTES, version = ProtocolConstants.VERSION_BYTES;
            out.write(name);
            out.write(version);
            byte[] welcome = new byte[name.length + version.length + 4];
            in.readFully(welcome);
            assertTrue(Arrays.equals(name, Arrays.copyOf(welcome, name.length)));
            assertTrue(ByteUtils.readInt(welcome, name.length + version.length, 4) > 0);
            await(() -> daemon.getClientCount() == 1);
            assertTrue(listener.isConnected());

            ByteBuilder packet = new ByteBuilder(64);
            PacketData.createRequest(packet, null, 100, new int[] { 7 }, null);
            send(out, packet);
            await(() -> service.getState() == ServiceInstance.STATE_RUNNING);
            PacketData.createRequest(packet, null, 101, new int[] { 7 }, null);
            send(out, packet);
            await(() -> service.getState() == ServiceInstance.STATE_STOPPED);

            // A request to a service the host doesn't have is answered under its key, command and
            // sequence with the closed error.
            ByteBuilder request = new ByteBuilder(64);
            MessageFrame.writeRequest(ByteUtils.intToBytes(99), 5, 9, null, request, null);
            send(out, request);
            byte[] length = new byte[4];
            in.readFully(length);
            byte[] body = new byte[ByteUtils.readInt(length, 0, 4) - 4];
            in.readFully(body);
            assertEquals(4, body[0]);
            assertEquals(99, ByteUtils.readInt(body, 1, 4));
            assertEquals(5, ByteUtils.readInt(body, 5, 4));
            assertEquals(9, ByteUtils.readInt(body, 9, 4));
            Object reply = ValueCodec.readValue(body, new ByteCursor(13));
            assertTrue(reply instanceof SQLException);
            assertEquals("Remote server has been closed.", ((SQLException) reply).getMessage());
        } finally {
            daemon.close();
            host.shutdown();
        }
        assertFalse(listener.isConnected());
    }

    @Test
    void datesAndLongsKeepTheirTypeAndValueInAFrame() throws Exception {
        for (Object value : new Object[] { new Timestamp(1700000000123L), new java.sql.Date(1700000000000L), 1L << 40 }) {
            ByteBuilder frame = new ByteBuilder(16);
            ValueCodec.writeValue(frame, value);
            Object read = ValueCodec.readValue(frame);
            assertEquals(value.getClass(), read.getClass());
            assertEquals(value, read);
        }
    }
}
