package com.valsalia.sql;

import com.valsalia.storage.RandomFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * A large binary value read in place from its file: size bytes from offset. It is read only.
 */
public class FileBlob implements Blob {
    protected RandomFile file;
    protected final long offset;
    protected final long size;
    protected final String encoding;

    public FileBlob(RandomFile file, long offset, long size, String encoding) {
        this.file = file;
        this.offset = offset;
        this.size = size;
        this.encoding = encoding;
    }

    public long length() throws SQLException {
        return size;
    }

    /** Up to length bytes from position pos (the first byte is 1). */
    public byte[] getBytes(long pos, int length) throws SQLException {
        if (pos < 1 || length < 0 || pos > size + 1)
            throw new SQLException("Position " + pos + " and length " + length + " are outside the value of " + size + " bytes");
        if (file == null)
            throw new SQLException("The value has been freed");
        byte[] bytes = new byte[(int) Math.min(length, size - pos + 1)];
        file.read(offset + pos - 1, bytes);
        return bytes;
    }

    public InputStream getBinaryStream() throws SQLException {
        return getBinaryStream(1, size);
    }

    public InputStream getBinaryStream(long pos, long length) throws SQLException {
        if (pos < 1 || length < 0 || pos + length - 1 > size)
            throw new SQLException("Position " + pos + " and length " + length + " are outside the value of " + size + " bytes");
        final long end = pos - 1 + length;
        final long start = pos - 1;
        return new InputStream() {
            private long at = start;

            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            public int read(byte[] b, int off, int len) throws IOException {
                if (at >= end)
                    return -1;
                int n = (int) Math.min(len, end - at);
                try {
                    file.read(offset + at, b, off, n);
                } catch (SQLException e) {
                    throw new IOException(e);
                }
                at += n;
                return n;
            }
        };
    }

    public long position(byte[] pattern, long start) throws SQLException {
        byte[] all = getBytes(1, (int) size);
        for (int i = (int) Math.max(start - 1, 0); i + pattern.length <= all.length; i++) {
            int j = 0;
            while (j < pattern.length && all[i + j] == pattern[j])
                j++;
            if (j == pattern.length)
                return i + 1;
        }
        return -1;
    }

    public long position(Blob pattern, long start) throws SQLException {
        return position(pattern.getBytes(1, (int) pattern.length()), start);
    }

    public int setBytes(long pos, byte[] bytes) throws SQLException {
        throw new SQLFeatureNotSupportedException("A value read from its file is read only");
    }

    public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
        throw new SQLFeatureNotSupportedException("A value read from its file is read only");
    }

    public OutputStream setBinaryStream(long pos) throws SQLException {
        throw new SQLFeatureNotSupportedException("A value read from its file is read only");
    }

    public void truncate(long len) throws SQLException {
        throw new SQLFeatureNotSupportedException("A value read from its file is read only");
    }

    public void free() throws SQLException {
        file = null;
    }
}
