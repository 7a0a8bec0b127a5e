/*
 * Connection contract offering framed writes, a shared buffer, and ProtocolHandler streams opened
 * by newStream and handed back through releaseStream.
 */
package com.dorlafen.msg;

import com.dorlafen.global.ValueHook;

import java.sql.SQLException;

public abstract interface Channel {
    public abstract ValueHook getKey();
    public abstract void writeBytes(byte type, int status, int sequence, byte[] data, int off, int len) throws SQLException;
    public abstract byte[] getBuffer();
    public abstract ProtocolHandler newStream() throws SQLException;
    public abstract void releaseStream(ProtocolHandler proto_thread);
}
