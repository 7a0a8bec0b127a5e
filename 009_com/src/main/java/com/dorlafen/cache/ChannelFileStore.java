package com.dorlafen.cache;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.sql.SQLException;

/**
 * A store over a local file whose reads and writes go through the file's channel at a position of
 * their own.
 */
public class ChannelFileStore extends StreamFileStore {
    private long position;

    public ChannelFileStore(String path, File file, int type, int timeoutMillis) throws SQLException {
        super(path, file, type, timeoutMillis);
    }

    private FileChannel channel() throws SQLException {
        return open().getChannel();
    }

    @Override
    public void seek(long position) {
        this.position = position;
    }

    @Override
    public int read(byte[] bytes, int offset, int length) throws SQLException {
        try {
            int n = channel().read(ByteBuffer.wrap(bytes, offset, length), position);
            if (n > 0)
                position += n;
            return n;
        } catch (IOException e) {
            throw error(e);
        }
    }

    @Override
    public void write(byte[] bytes, int offset, int length) throws SQLException {
        try {
            ByteBuffer buffer = ByteBuffer.wrap(bytes, offset, length);
            while (buffer.hasRemaining())
                position += channel().write(buffer, position);
        } catch (IOException e) {
            throw error(e);
        }
    }
}
