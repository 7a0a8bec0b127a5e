package com.valsalia.sql;

import com.dorlafen.global.ExceptionFactory;
import com.valsalia.concurrent.ConcurrentFile;
import com.valsalia.concurrent.RegionList;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * A large memo value read from its file when asked for: the bytes of the regions, in order.
 * It is read-only.
 */
public class FileBlob implements Blob {
    private ConcurrentFile file;
    private final RegionList regions;

    public FileBlob(ConcurrentFile file, RegionList regions) {
        this.file = file;
        this.regions = regions;
    }

    @Override
    public long length() throws SQLException {
        checkOpen();
        return regions.totalLength();
    }

    @Override
    public byte[] getBytes(long pos, int length) throws SQLException {
        checkOpen();
        long total = regions.totalLength();
        if (pos < 1 || pos > total + 1 || length < 0) {
            throw ExceptionFactory.create("Invalid position " + pos + " or length " + length + " of a blob", 0x22023);
        }
        int n = (int) Math.min(length, total - (pos - 1));
        byte[] result = new byte[n];
        long skip = pos - 1;
        int done = 0;
        for (int i = 0; i < regions.size() && done < n; i++) {
            int len = regions.getLength(i);
            if (skip >= len) {
                skip -= len;
                continue;
            }
            int take = (int) Math.min(len - skip, n - done);
            file.read(regions.getPosition(i) + skip, result, done, take);
            done += take;
            skip = 0;
        }
        return result;
    }

    @Override
    public InputStream getBinaryStream() throws SQLException {
        return new ByteArrayInputStream(getBytes(1, (int) length()));
    }

    @Override
    public InputStream getBinaryStream(long pos, long length) throws SQLException {
        return new ByteArrayInputStream(getBytes(pos, (int) length));
    }

    @Override
    public long position(byte[] pattern, long start) throws SQLException {
        byte[] all = getBytes(1, (int) length());
        outer:
        for (int i = (int) start - 1; i >= 0 && i <= all.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (all[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i + 1;
        }
        return -1;
    }

    @Override
    public long position(Blob pattern, long start) throws SQLException {
        return position(pattern.getBytes(1, (int) pattern.length()), start);
    }

    @Override
    public int setBytes(long pos, byte[] bytes) throws SQLException {
        throw new SQLFeatureNotSupportedException("A memo blob is read-only");
    }

    @Override
    public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
        throw new SQLFeatureNotSupportedException("A memo blob is read-only");
    }

    @Override
    public OutputStream setBinaryStream(long pos) throws SQLException {
        throw new SQLFeatureNotSupportedException("A memo blob is read-only");
    }

    @Override
    public void truncate(long len) throws SQLException {
        throw new SQLFeatureNotSupportedException("A memo blob is read-only");
    }

    @Override
    public void free() {
        file = null;
    }

    private void checkOpen() throws SQLException {
        if (file == null) {
            throw ExceptionFactory.create("The blob has been freed", 0x0F000);
        }
    }
}
