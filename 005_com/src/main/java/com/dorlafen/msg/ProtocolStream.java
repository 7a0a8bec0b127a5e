/*
 * Defines the packet and result operations of a byte stream, which also exposes its data and codec
 * context.
 */
package com.dorlafen.msg;

import com.dorlafen.global.CustomTypeHandler;

import java.sql.SQLException;

public interface ProtocolStream {
    byte[] getData();

    CustomTypeHandler getContext();

    void writePacket(byte kind, int msgId, int blobId, byte[] buf, int off, int remainSize) throws SQLException;

    MessageChannel readResult() throws SQLException;

    void writeResult(MessageChannel result);

}
