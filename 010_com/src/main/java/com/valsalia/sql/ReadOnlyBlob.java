/*
 * Read-only java.sql.Blob view over a SegmentList of bytes kept in a PositionedStorage; reads,
 * streams and searches all go through the list, which is handed the storage on each access.
 * Positions follow JDBC and are 1-based, and each is turned into a 0-based offset before the list
 * is touched. Every write method throws UnsupportedOperationException, and setBytes(long, byte[])
 * reaches the throwing four-argument form.
 */
package com.valsalia.sql;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ErrorFactory;
import com.valsalia.storage.PositionedStorage;
import com.valsalia.storage.SegmentList;
import com.valsalia.storage.StorageInputStream;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

public class ReadOnlyBlob implements Blob {
    private PositionedStorage cfs;
    private SegmentList content;

    @Override // java.sql.Blob
    public long length() throws SQLException {
        return this.content.length();
    }

    /**
     * A null storage link is the freed state checked here.
     */
    private synchronized void ensureOpen() throws SQLException {
        if (this.cfs == null) {
            throw ErrorFactory.create("Invalid operation on closed BLOB", 139264);
        }
    }

    public ReadOnlyBlob(PositionedStorage cfs, SegmentList content) {
        this.cfs = cfs;
        this.content = content;
    }

    @Override // java.sql.Blob
    public byte[] getBytes(long pos, int length) throws SQLException {
        ensureOpen();
        // pos may equal the length, so the last byte is still reachable, while pos 0 or a position
        // beyond the end fails.
        if (pos > this.content.length() || pos < 1) {
            throw ErrorFactory.create("Position 'pos' can not be < 1 or >" + this.content.length(), 217353);
        }
        // Clamp the request to the bytes left from pos onward: with length 10, pos 8 and a request
        // of 5, only (10 - 8) + 1 = 3 bytes, positions 8 to 10, are read.
        if (length > (this.content.length() - pos) + 1) {
            length = (int) ((this.content.length() - pos) + 1);
        }
        byte[] buf = new byte[length];
        // pos - 1 turns the 1-based JDBC position into the list's 0-based offset.
        int count = this.content.readBytes((int) (pos - 1), buf, 0, length, this.cfs);
        // If the list returns fewer bytes than asked, the result is trimmed to the count actually
        // read rather than keeping trailing zero bytes.
        if (count != length) {
            byte[] tmp = ArrayUtil.copyPrefix(buf, 0, count);
            buf = tmp;
        }
        return buf;
    }

    @Override // java.sql.Blob
    public InputStream getBinaryStream() throws SQLException {
        return new StorageInputStream(this.cfs, this.content);
    }

    @Override // java.sql.Blob
    public long position(byte[] pattern, long start) throws SQLException {
        ensureOpen();
        return indexOf(this.cfs, this.content, pattern, start);
    }

    /**
     * Brute-force search: each offset from start - 1 is tried in turn and the pattern is compared
     * byte by byte, returning the first match as a 1-based position or -1.
     */
    protected static long indexOf(PositionedStorage file, SegmentList fragments, byte[] pattern, long start) throws SQLException {
        if (start > fragments.length() || start < 1) {
            throw ErrorFactory.create("Starting position for search can not be < 1 or >" + fragments.length(), 217353);
        }
        long r = start - 1;
        // Stops once fewer bytes remain than the pattern has, so a comparison never reads past the
        // end.
        while (r < fragments.length() && pattern.length <= fragments.length() - r) {
            // An empty pattern matches at the first tried offset; each pattern byte is masked to
            // 0-255 before being compared with the value readByte returns.
            if (pattern.length == 0 || fragments.readByte(r, file) == (pattern[0] & 255)) {
                boolean found = true;
                int k = 1;
                while (true) {
                    if (k < pattern.length) {
                        if (fragments.readByte(r + k, file) == (pattern[k] & 255)) {
                            k++;
                        } else {
                            found = false;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                // Example: content abcab, pattern ab and start 2 try offsets 1 (b) and 2 (c), then
                // match at offset 3 and return 4.
                if (found) {
                    return r + 1;
                }
            }
            r++;
        }
        return -1L;
    }

    @Override // java.sql.Blob
    public long position(Blob pattern, long start) throws SQLException {
        ensureOpen();
        if (start > this.content.length() || start < 1) {
            throw ErrorFactory.create("Starting position for search can not be < 1 or >" + this.content.length(), 217353);
        }
        long r = start - 1;
        while (r < this.content.length() && pattern.length() <= this.content.length() - r) {
            if (pattern.length() == 0 || this.content.readByte(r, this.cfs) == (pattern.getBytes(1L, 1)[0] & 255)) {
                boolean found = true;
                int k = 1;
                while (true) {
                    if (k < pattern.length()) {
                        if (this.content.readByte(r + k, this.cfs) == (pattern.getBytes(k + 1, 1)[0] & 255)) {
                            k++;
                        } else {
                            found = false;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                if (found) {
                    return r + 1;
                }
            }
            r++;
        }
        return -1L;
    }

    @Override
    public String toString() {
        return "ReadOnlyBlob@" + Integer.toHexString(hashCode());
    }

    @Override // java.sql.Blob
    public int setBytes(long pos, byte[] bytes) throws SQLException {
        // A null array is passed on as length 0.
        return setBytes(pos, bytes, 0, bytes == null ? 0 : bytes.length);
    }

    @Override // java.sql.Blob
    public int setBytes(long pos, byte[] bytes, int offset, int length) throws SQLException {
        throw new UnsupportedOperationException("Method setBytes() not yet implemented.");
    }

    @Override // java.sql.Blob
    public OutputStream setBinaryStream(long pos) throws SQLException {
        throw new UnsupportedOperationException("Method setBinaryStream() not yet implemented.");
    }

    @Override // java.sql.Blob
    public void truncate(long len) throws SQLException {
        throw new UnsupportedOperationException("Method truncate() not yet implemented.");
    }

    @Override // java.sql.Blob
    public void free() throws SQLException {
        // Only the storage link is dropped, and getBytes, position and getBinaryStream(long, long)
        // then fail through ensureOpen.
        this.cfs = null;
    }

    @Override // java.sql.Blob
    public InputStream getBinaryStream(long pos, long length) throws SQLException {
        ensureOpen();
        if (pos > length() || pos < 1) {
            throw ErrorFactory.create("Position 'pos' can not be < 1 or >" + length(), 217353);
        }
        // The slice must fit: on a 10-byte blob, pos 3 with length 8 covers bytes 3 to 10 and
        // passes, while length 9 fails.
        if (pos - 1 + length > length()) {
            throw ErrorFactory.create("'pos+length'can not be larger than the BLOB's length", 217353);
        }
        // The stream reads from a new SegmentList that holds only the requested range, starting at
        // 0-based offset pos - 1.
        SegmentList fregment = new SegmentList();
        fregment.copyRange(this.content, pos - 1, length);
        return new StorageInputStream(this.cfs, fregment);
    }
}
