package com.valsalia.sql;

import com.valsalia.concurrent.SegmentList;
import com.valsalia.concurrent.SharedFile;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * A large value read from its file only when asked: the bytes are the file's segments, in order.
 * It is read-only.
 */
public class SegmentedBlob implements Blob {
    private SharedFile file;
    private final SegmentList segments;

    public SegmentedBlob(SharedFile file, SegmentList segments) {
        this.file = file;
        this.segments = segments;
    }

    public long length() throws SQLException {
        checkOpen();
        return segments.totalLength();
    }

    /** length bytes from position pos (the first byte is 1). */
    public byte[] getBytes(long pos, int length) throws SQLException {
        checkOpen();
        if (pos < 1 || length < 0) {
            throw new SQLException("Invalid position " + pos + " or length " + length, "22023");
        }
        long start = pos - 1;
        int count = (int) Math.max(0, Math.min(length, segments.totalLength() - start));
        byte[] result = new byte[count];
        int done = 0;
        long segmentStart = 0;
        for (int i = 0; i < segments.size() && done < count; i++) {
            int segmentLength = segments.getLength(i);
            long from = start + done - segmentStart;
            if (from < segmentLength) {
                int n = (int) Math.min(segmentLength - from, count - done);
                byte[] piece = new byte[n];
                if (file.read(segments.getPosition(i) + from, piece) != n) {
                    throw new SQLException("The value's data ends before its length", "22000");
                }
                System.arraycopy(piece, 0, result, done, n);
                done += n;
            }
            segmentStart += segmentLength;
        }
        return result;
    }

    public InputStream getBinaryStream() throws SQLException {
        return new ByteArrayInputStream(getBytes(1, (int) length()));
    }

    public InputStream getBinaryStream(long pos, long length) throws SQLException {
        return new ByteArrayInputStream(getBytes(pos, (int) length));
    }

    public long position(byte[] pattern, long start) throws SQLException {
        byte[] data = getBytes(1, (int) length());
        outer:
        for (int i = (int) start - 1; i >= 0 && i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i + 1;
        }
        return -1;
    }

    public long position(Blob pattern, long start) throws SQLException {
        return position(pattern.getBytes(1, (int) pattern.length()), start);
    }

    public int setBytes(long pos, byte[] bytes) throws SQLException {
        throw new SQLFeatureNotSupportedException("A value read from the file is read-only");
    }

    public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
        throw new SQLFeatureNotSupportedException("A value read from the file is read-only");
    }

    public OutputStream setBinaryStream(long pos) throws SQLException {
        throw new SQLFeatureNotSupportedException("A value read from the file is read-only");
    }

    public void truncate(long len) throws SQLException {
        throw new SQLFeatureNotSupportedException("A value read from the file is read-only");
    }

    public void free() {
        file = null;
    }

    private void checkOpen() throws SQLException {
        if (file == null) {
            throw new SQLException("The Blob has been freed", "HY010");
        }
    }
}
