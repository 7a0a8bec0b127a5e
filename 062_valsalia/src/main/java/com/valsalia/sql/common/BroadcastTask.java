package com.valsalia.sql.common;

import com.valsalia.global.SerialBuffer;

import java.sql.SQLException;

/**
 * A command sent to every session of the given ids, with an optional argument. It travels as a
 * packet of type 1: the packet length, the type byte, one unused byte, then the command, the ids
 * and the argument; RemoteChannel.run hands what follows the two bytes to dispatch.
 */
public class BroadcastTask {
    public final int command;
    public final int[] key;
    public final Object value;

    public BroadcastTask(int command, int[] key, Object value) {
        this.command = command;
        this.key = key;
        this.value = value;
    }

    public static void encode(SerialBuffer buffer, int command, int[] key, Object value) throws SQLException {
        buffer.reset();
        buffer.setPosition(4);
        buffer.writeRawByte((byte) 1);
        buffer.writeRawByte((byte) 0);
        buffer.appendInt(command);
        buffer.writeObject(key);
        buffer.writeObject(value);
        buffer.putInt(0, buffer.size());
    }
}
