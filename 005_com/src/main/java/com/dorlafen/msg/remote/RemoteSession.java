package com.dorlafen.msg.remote;

import java.sql.SQLException;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.CustomTypeHandler;
import com.dorlafen.msg.IntArrayResult;

/**
 * The link from a client or a service host to a remote server: where it goes, how to send a command
 * over it, and how to close it. Calls carry the token the server handed out for the object they act
 * on; a session without a token speaks for the channel itself.
 */
public class RemoteSession {

    private final RemoteChannel channel;
    private byte[] token;

    public RemoteSession(RemoteChannel channel) {
        this.channel = channel;
    }

    public RemoteChannel getConnection() {
        return channel;
    }

    public void setToken(byte[] token) {
        this.token = token;
    }

    public int getTimeout() {
        return channel.getTimeout();
    }

    public String getHost() {
        return channel instanceof RemoteConnection ? ((RemoteConnection) channel).getHost() : null;
    }

    public String getPort() {
        return channel instanceof RemoteConnection ? ((RemoteConnection) channel).getPort() : null;
    }

    /** Code 0x0101 is answered by the server's daemon itself, so it tells that the link is alive. */
    public void heartbeat() throws SQLException {
        channel.call(null, 0x0101, null);
    }

    public Object invoke(int code) throws SQLException {
        return channel.call(token, code, null);
    }

    public Object invokeWith(int code, Object args) throws SQLException {
        return channel.call(token, code, args);
    }

    public Object invokeWith(int code, int[] args) throws SQLException {
        return channel.call(token, code, args);
    }

    public Object invokeWith(int code, boolean[] args) throws SQLException {
        return channel.call(token, code, args);
    }

    /** Sends a command without waiting for its reply, in the layout IntArrayResult reads. */
    public void sendPacket(IntArrayResult command) throws SQLException {
        ByteBuilder buffer = new ByteBuilder(64);
        IntArrayResult.writeExecute(buffer, (CustomTypeHandler) null, command.statementId, command.values, command.extra);
        channel.write(buffer.rawBuffer(), 0, buffer.size());
    }

    public void close() {
        channel.close();
    }
}
