package com.dorlafen.cache;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * Writes into a channel from its start, one position after the other.
 */
class ChannelOutputStream extends OutputStream {
    private final StreamReader channel;
    private long position;

    ChannelOutputStream(StreamReader channel) {
        this.channel = channel;
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[] { (byte) b }, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        try {
            channel.writeAt(position, b, off, len);
            position += len;
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }
}
