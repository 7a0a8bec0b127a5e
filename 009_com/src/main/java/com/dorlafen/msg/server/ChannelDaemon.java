package com.dorlafen.msg.server;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.ByteUtils;
import com.dorlafen.global.LoopWorker;
import com.dorlafen.global.ValueHook;
import com.dorlafen.msg.ClientConnection;
import com.dorlafen.msg.ClientSession;
import com.dorlafen.msg.MessageFrame;
import com.dorlafen.msg.ServiceInstance;
import com.dorlafen.msg.SocketLike;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.sql.SQLException;
import java.util.Vector;

/**
 * The socket server: it accepts connections on its listener, each one handshaken and read by a
 * ServerConnection on the host's pool; plain packets go to the request processor as commands, data
 * frames as requests to the remote object their key names (4 bytes: a service id, then a session
 * id, then a statement id), and the replies go back on the connection that asked.
 */
public class ChannelDaemon extends LoopWorker {
    final ServiceHost server;
    private final SocketLike listener;
    private RequestProcessor processor;
    private final Vector<ServerConnection> clients = new Vector<>();

    public ChannelDaemon(ServiceHost server, SocketLike listener) {
        this.server = server;
        this.listener = listener;
    }

    public void setRequestProcessor(RequestProcessor processor) {
        this.processor = processor;
    }

    /** Starts accepting connections on a thread of its own. */
    public void start() throws IOException {
        // A timeout lets the accept loop see a stop even when no client comes.
        listener.setTimeout(1000);
        ensureRunning(Thread.NORM_PRIORITY, true);
    }

    @Override
    protected boolean step() {
        try {
            ClientConnection socket = listener.getInput();
            server.runTask(new IncomingSocketTask(socket, this));
        } catch (InterruptedIOException timeout) {
            // no client within the timeout
        } catch (IOException e) {
            if (!isStopped())
                System.err.println("ChannelDaemon:" + e);
            return false;
        }
        return true;
    }

    /** Stops accepting, closes every client connection and the processor. */
    public void close() throws IOException {
        stop();
        listener.close();
        for (Object client : clients.toArray())
            ((ServerConnection) client).markClosed();
        if (processor != null)
            processor.close();
    }

    void addClient(ServerConnection connection) {
        clients.addElement(connection);
    }

    void removeClient(ServerConnection connection) {
        clients.removeElement(connection);
    }

    public int getClientCount() {
        return clients.size();
    }

    boolean hasSessions() {
        return !clients.isEmpty();
    }

    void processIncoming(ServerChannel request) {
        processor.enqueueRequest(request);
    }

    void sendMessage(ByteBuilder packet) {
        processor.enqueueCommand(packet);
    }

    /** Values of kinds the codec doesn't know have no hook here. */
    ValueHook getServerConfig() {
        return null;
    }

    /**
     * The remote object a request's key names: a service, one of its sessions, or one of that
     * session's statements; null where it is gone.
     */
    Object dispatchRequest(ServerChannel request) {
        byte[] id = request.getObjectId();
        if (id.length < 4)
            return this;
        ServiceInstance service = server.getServiceById(ByteUtils.readInt(id, 0, 4));
        if (service == null || id.length < 8)
            return service;
        ClientSession session = service.findSession(ByteUtils.readInt(id, 4, 4));
        if (session == null || id.length < 12)
            return session;
        return session.findStatement(ByteUtils.readInt(id, 8, 4));
    }

    /** Writes the bytes to every client connection. */
    void dispatchData(byte[] data, int offset, int length) throws SQLException {
        for (Object client : clients.toArray())
            ((ServerConnection) client).write(data, offset, length);
    }

    /** Answers a request on its connection, under its key, command and sequence number. */
    static void sendResponse(ChannelDaemon daemon, ServerChannel request, Object response, ByteBuilder buffer)
            throws SQLException {
        MessageFrame.writeRequest(request.getObjectId(), request.command, request.sequence, response, buffer,
                daemon.getServerConfig());
        request.connection.write(buffer.getBuffer(), 0, buffer.getCount());
    }
}
