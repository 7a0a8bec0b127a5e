/*
 * Exposes a byte buffer, an output channel and a frame writer, and links a ProtocolHandler through
 * get and set.
 */
package com.dorlafen.msg;

import java.sql.SQLException;

public interface Transport {


    byte[] getBuffer();
    com.dorlafen.global.OutputChannel getOutput();

    public void writeFrame(byte connection, int ip, int port, byte[] buf, int offset, int len) throws SQLException;
    public ProtocolHandler getHandler() throws SQLException;

    public void setHandler(ProtocolHandler handler);
}
