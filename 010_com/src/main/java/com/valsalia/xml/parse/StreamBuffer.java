/*
 * Gives offset-based reads over a one-pass InputStream by appending bytes to a SerialBuffer in
 * 4096-byte chunks whenever a read passes its end. bufferOffset is the stream position of the
 * buffer's first byte, and offsets before it can no longer be read.
 */
package com.valsalia.xml.parse;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.SerialBuffer;
import com.valsalia.storage.RandomAccessSource;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * random access over an input stream. bytes read so far are kept in memory,
 * and the oldest ones are dropped once the buffer grows large.
 */
public class StreamBuffer implements RandomAccessSource {
    private InputStream input;

    private SerialBuffer buffer;

    /**
     * Before a refill, a buffer over 32 KiB drops its oldest 16 KiB. For example, at 32769 bytes
     * it keeps 16385, and bufferOffset grows by 16384.
     */
    private static final int MAX_RETAINED = 16 * 1024;

    private long bufferOffset = 0;

    public StreamBuffer(InputStream input) {
        this.input = input;
        buffer = new SerialBuffer(4096);
    }

    @Override
    public int readAt(long startOffset, byte[] buff) throws SQLException {
        return readAt(startOffset, buff, 0, buff.length);
    }

    @Override
    public int readAt(long startOffset, byte[] bs, int offset, int length) throws SQLException {
        long ro = startOffset - bufferOffset;
        // An offset that has already been trimmed away fails with an error.
        if (ro < 0) {
            throw ErrorFactory.create("Failed to rollback to " + (bufferOffset + ro),
                    393216);
        }
        int remain = this.buffer.size() - (int) ro;
        if (remain <= 0) {
            if (input != null) {
                if (buffer.size() > MAX_RETAINED * 2) {
                    this.buffer.removeRange(0, MAX_RETAINED);
                    bufferOffset += MAX_RETAINED;
                }
                try {
                    int c = input.read(buffer.ensureBuffer(this.buffer.size() + 4096),
                            this.buffer.size(), 4096);
                    // End of stream closes and drops input, so this read and later reads past the
                    // end return -1.
                    if (c < 0) {
                        input.close();
                        input = null;
                    } else {
                        this.buffer.setSize(this.buffer.size() + c);
                    }
                } catch (IOException e) {
                    throw ErrorFactory.wrap(e, 393216);
                }
                // Retries after each refill until the offset is buffered or the stream ends.
                return readAt(startOffset, bs, offset, length);
            }
            return -1;
        } else {
            // May return fewer bytes than asked. With 5000 bytes buffered and ro 4000, a 4096-byte
            // read returns 1000.
            return this.buffer.readInto((int) ro, bs, offset, Math.min(remain, length));
        }
    }

    @Override
    public void close() throws SQLException {
        if (input != null) {
            try {
                this.input.close();
            } catch (IOException e) {
                throw ErrorFactory.wrap(e, 393216);
            }
        }
        // The buffer is released too, so no read may follow close.
        this.input = null;
        buffer = null;
    }

    @Override
    public boolean isValid(int timeout) throws SQLException {
            return false;
    }
}
