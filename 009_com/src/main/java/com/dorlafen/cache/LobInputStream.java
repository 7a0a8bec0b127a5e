package com.dorlafen.cache;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

import com.dorlafen.global.ByteUtils;

public class LobInputStream extends InputStream {
    private StreamReader source;
    private byte[] buffer = new byte[2048];
    protected long position;
    protected long markedPosition = 0;
    private final boolean closeSource;

    protected LobInputStream(StreamReader source, boolean closeSource) {
        this.source = source;
        this.closeSource = closeSource;
    }

    @Override
    public int read() throws IOException {
        return read(buffer, 0, 1) == 1 ? buffer[0] & 255 : -1;
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        try {
            int result = source.readAt(position, b, off, len);
            if (result > 0)
                position += result;

            return result;
        } catch (SQLException e) {
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public long skip(long n) throws IOException {
        try {
            if (position + n > source.getLength())
                n = source.getLength() - position;
            if (n < 0)
                return 0;
            position += n;
            return n;
        } catch (SQLException e) {
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public int available() throws IOException {
        try {
            long available = source.getLength() - position;
            return (available > Integer.MAX_VALUE) ? Integer.MAX_VALUE : (int)available;
        } catch (SQLException e) {
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public void close() throws IOException {
        if (source != null && closeSource)
            source.prepare();
        source = null;
    }

    @Override
    public synchronized void mark(int readlimit) {
        markedPosition = position;
    }

    @Override
    public synchronized void reset() throws IOException {
        position = markedPosition;
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    public long getPosition() throws IOException {
        return position;
    }

    public void seek(long pos) throws IOException {
        if (pos < 0)
            throw new IOException("Negative seek offset");
        position = pos;
    }

    public String readToken() throws IOException {
        StringBuffer out = new StringBuffer();
        int c;

        while ((c = read()) >= 0) {
            if ("\r\n\t \f\u0008".indexOf(c) >= 0) {
                if (out.length() == 0) {
                    continue;
                }
                break;
            }
            out.append((char)c);
        }

        if (out.length() == 0) {
            return null;
        }
        return out.toString();
    }

    public float readFloatToken() throws IOException {
        return Float.parseFloat(readToken());
    }

    public int readIntToken() throws IOException {
        return Integer.parseInt(readToken());
    }

    public float readFloat() throws IOException {
        if (read(buffer, 0, 4) != 4)
            throw new IOException("No enough bytes for float value");
        return ByteUtils.readFloatLE(buffer, 0);
    }

    public int readFloatArray(float[] value) throws IOException {
        return readFloatArrayRange(value, 0, value.length);
    }

    public int readFloatArrayRange(float[] value, int offset, int length) throws IOException {
        return readFloatsInternal(value, offset, length, true);
    }

    public int readFloats(float[] value) throws IOException {
        return readFloatsRange(value, 0, value.length);
    }

    public int readFloatsRange(float[] value, int offset, int length) throws IOException {
        return readFloatsInternal(value, offset, length, false);
    }

    private int readFloatsInternal(float[] value, int offset, int length, boolean lengthPrefix) throws IOException {
        int read = 0;
        while (read < length) {
            int bytesToRead = Math.min((length - read) * 4, buffer.length);
            int readNow = read(buffer, 0, bytesToRead);
            if (readNow <= 0)
                throw new IOException("No enough bytes for float value");
            if ((readNow % 4) != 0)
                throw new IOException("No enough bytes for float value");
            int ptr = 0;
            if (lengthPrefix) {
                while (ptr < readNow) {
                    value[offset + read++] = ByteUtils.readFloatLE(buffer, ptr);
                    ptr += 4;
                }
            } else {
                while (ptr < readNow) {
                    value[offset + read++] = ByteUtils.readFloat(buffer, ptr);
                    ptr += 4;
                }
            }
        }
        return read;
    }

    public boolean readBooleanToken() throws IOException {
        return Integer.parseInt(readToken()) != 0;
    }
}
