/*
 * Builds request frames for a remote statement and waits for their replies over a
 * RemoteConnection. A command frame holds a 4-byte header, filled last with the total size, then
 * one length byte, the payload, a fresh request id, the command code and an optional serialized
 * argument. The payload, id and command also form the key that awaitResponse matches against.
 * Setting a payload registers the statement with its connection; close sends command 1027 and then
 * unregisters, which may start the connection's delayed shutdown.
 */
package com.dorlafen.msg.remote;

import com.dorlafen.global.Buffer;
import com.dorlafen.global.ByteArrays;
import com.dorlafen.global.ContextualSegment;
import com.dorlafen.msg.Packet;

import java.sql.SQLException;

/**
 * Represents a remote operation that sends commands over a {@link RemoteConnection}.
 */

public class RemoteStatement {
    private byte[] payload = ByteArrays.EMPTY;
    protected RemoteConnection connection;

    /*----------------------------- standard methods -------------------------------------------------*/

    public boolean isFinished() {
	return false;
    }

    public void handleResult(ContextualSegment context) {
	connection.returnBuffer(context.context);
    }

    public byte[] getPayload() {
	return payload;
    }

    public void setPayload(byte[] payload) {
	this.payload = payload;
	connection.registerStatement(this);
    }

    public RemoteConnection getConnection() {
	return connection;
    }

    protected RemoteStatement(RemoteConnection connection) {
	this.connection = connection;
    }

    public String getHost() {
	return connection == null ? null : connection.getHost();
    }

    public String getPort() {
	return connection == null ? null : connection.getPort();
    }

    public int getTimeout() {
	return connection == null ? 0 : connection.timeout;
    }

    public void cancel() {
	// Runs command 257 with the connection timeout raised to 15000 ms, restores the old value
	// afterwards and ignores any failure.
	if (connection.serverInfo.length > 0) { // server established
	    int time = connection.timeout;
	    connection.timeout = 15000; // timeout
	    try {
		executeCommand(257);
	    } catch (SQLException ignored) {
	    } finally {
		connection.timeout = time;
	    }
	}
    }

    public final Object executeCommand(int command) throws SQLException {
	Buffer buffer = connection.borrowBuffer();
	buffer.reset();
	buffer.skip(4);
	buffer.writeByte((byte) payload.length);
	buffer.write(payload);
	int requestID = connection.nextRequestId();
	buffer.writeInt(requestID);
	buffer.writeInt(command);
	// The header is written last, once the size is known. Example: a 3-byte payload with no
	// argument gives 4 + 1 + 3 + 4 + 4 = 16.
	buffer.putHeader(0, buffer.size());
	try {
	    connection.sendBytes(buffer.toBytes(), buffer.size());
	} finally {
	    // The request buffer goes back to the pool right after sending, even if sending fails; the
	    // response buffer goes back after it is decoded.
	    connection.returnBuffer(buffer);
	}
	ContextualSegment response = connection.awaitResponse(this, requestID, command);
	try {
	    Object result = response.context.readObject(connection.getOutput());
	    // For command 1025 the decoded object is returned as is, even when it is an SQLException;
	    // for any other command such a result is thrown.
	    if (command == 1025) return result;
	    if (result instanceof SQLException) throw (SQLException) result;
	    return result;
	} finally {
	    connection.returnBuffer(response.context);
	}
    }

    public final Object executeCommandWithArg(int command, Object argument) throws SQLException {
	Buffer buffer = connection.borrowBuffer();
	int requestID;
	try {
	    buffer.reset();
	    buffer.skip(4);
	    buffer.writeByte((byte) payload.length);
	    buffer.write(payload);
	    requestID = connection.nextRequestId();
	    buffer.writeInt(requestID);
	    buffer.writeInt(command);
	    buffer.writeObject(argument, connection.getOutput());

	    buffer.putHeader(0, buffer.size());
	    connection.sendBytes(buffer.toBytes(), buffer.size());
	} finally {
	    connection.returnBuffer(buffer);
	}
	ContextualSegment response = connection.awaitResponse(this, requestID, command);
	try {
	    Object result = response.context.readObject(connection.getOutput());
	    if (command == 1025) return result;
	    if (result instanceof SQLException) throw (SQLException) result;
	    // The first successful 769 reply fills serverInfo with the first four bytes of the result,
	    // which enables cancel().
	    if (command == 769 && connection.serverInfo.length == 0) {
		connection.serverInfo = new byte[4];
		System.arraycopy(result, 0, connection.serverInfo, 0, 4);
	    }
	    return result;
	} finally {
	    connection.returnBuffer(response.context);
	}
    }

    @Override
    protected void finalize() {
	close();
    }

    public void close() {
	// Setting connection to null afterwards makes later calls, including the one from finalize, do
	// nothing. Errors from command 1027 are ignored, but the statement is still unregistered.
	if (connection != null) {
	    try {
		executeCommand(1027);
	    } catch (SQLException ignored) {
	    } finally {
		if (connection != null) {
		    connection.unregisterStatement(this);
		    connection = null;
		}
	    }
	}
    }

    /**
     * Encodes the packet with Packet.encode and sends it without waiting for any reply.
     */
    public void sendMessage(Packet packet) throws SQLException {
	Buffer buffer = connection.borrowBuffer();
	try {
	    Packet.encode(buffer, connection.getOutput(), packet.command, packet.argument, packet.payload);
	    connection.sendBytes(buffer.toBytes(), buffer.size());
	} finally {
	    connection.returnBuffer(buffer);
	}
    }

}
