package com.dorlafen.msg.server;

import com.dorlafen.global.ByteBuilder;

/**
 * A request read from a client's data frame: the id of the remote object it addresses (the frame's
 * key), its command (the frame's status), its sequence number and its payload.
 */
public class ServerChannel {
    final ServerConnection connection;
    private final byte[] objectId;
    final int command;
    final int sequence;
    final ByteBuilder data;

    ServerChannel(ServerConnection connection, byte[] objectId, int command, int sequence, ByteBuilder data) {
        this.connection = connection;
        this.objectId = objectId;
        this.command = command;
        this.sequence = sequence;
        this.data = data;
    }

    public byte[] getObjectId() {
        return objectId;
    }

    public ByteBuilder getData() {
        return data;
    }
}
