/*
 * Exposes stored binary content as a JDBC Blob whose reads go through a SegmentList that fetches
 * bytes from a FileHandle. Positions are 1-based as in JDBC and become 0-based offsets for
 * readBytes. Searches compare one byte at a time through byteAt, stopping as soon as the pattern
 * can no longer fit. free drops the store, after which checkOpen makes the guarded methods throw;
 * the modifying methods throw UnsupportedOperationException.
 */
package com.valsalia.sql;

import com.dorlafen.concurrent.SegmentInputStream;
import com.dorlafen.concurrent.SegmentList;
import com.dorlafen.concurrent.FileHandle;
import com.dorlafen.global.ArgumentUtil;
import com.dorlafen.global.ExceptionFactory;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * Read-only BLOB over stored binary content; the modifying methods
 * are not supported.
 */
public class ReadOnlyBlob
        implements java.sql.Blob {

    /**
     * Null after free; checkOpen treats null as closed.
     */
    private FileHandle store;
    /**
     * Segment layout of the value; supplies both the length and the reads.
     */
    private SegmentList info;

    private synchronized void checkOpen() throws SQLException {
        if (store == null) {
            throw ExceptionFactory.create("Invalid operation on closed BLOB",
                                          139264);
        }
    }

    public ReadOnlyBlob(FileHandle store, SegmentList info) {
        this.store = store;
        this.info = info;
    }

    public long length() throws SQLException {
        return info.getLength();
    }

    /**
     * The position is checked, then the length is clipped to what remains. Example: in a 10-byte
     * BLOB, pos 8 with length 5 is cut to 3 bytes read from offset 7; a short read trims the array
     * to the bytes actually read.
     */
    public byte[] getBytes(long pos, int length) throws SQLException {
        checkOpen();
        if (pos > info.getLength() || pos < 1) {
            throw ExceptionFactory.create(
                    "Position 'pos' can not be < 1 or >" + info.getLength(),
                    217353);
        }
        if (length > info.getLength() - pos + 1) {
            length = (int) (info.getLength() - pos + 1);
        }

        byte[] bb = new byte[length];

        int count = info.readBytes( (int) (pos - 1), bb, 0, length, store);
        if (count != length) {
            bb = ArgumentUtil.copyOfRange(bb, 0, count);
        }
        return bb;
    }

    public InputStream getBinaryStream() throws SQLException {
        return new SegmentInputStream(store, info);
    }

    public long position(byte[] pattern, long start) throws SQLException {
        checkOpen();
        return findBytes(store, info, pattern, start);
    }

    /**
     * Returns the 1-based start of the first match at or after start, or -1. Example: content
     * "abcabd", pattern "abd", start 1: at offset 0 "ab" matches but "c" differs; at offset 3 all
     * match, so 4 is returned. An empty pattern matches at start itself.
     */
    protected static long findBytes(FileHandle store,
                                    SegmentList b,
                                    byte[] pattern, long start) throws
            SQLException {
        if (start > b.getLength() || start < 1) {
            throw ExceptionFactory.create(
                    "Starting position for search can not be < 1 or >" +
                    b.getLength(),
                    217353);
        }
        for (long x = start - 1; x < b.getLength(); x++) {
            if (pattern.length > b.getLength() - x) {
                //Not big enough.
                break;
            }
            if (pattern.length == 0 || byteAt(store, b, x) == (pattern[0] & 0xff)) {
                int y = 1;
                boolean hit = true;
                while (y < pattern.length) {
                    if (byteAt(store, b, x + y) != (pattern[y] & 0xff)) {
                        hit = false;
                        break;
                    }
                    y++;
                }
                if (hit) {
                    return x + 1;
                }
            }
        }
        return -1;
    }

    /** The byte (0 to 255) at the 0-based position pos of the value b, or -1 past its end. */
    private static int byteAt(FileHandle store, SegmentList b, long pos) throws SQLException {
        byte[] one = new byte[1];
        // Past the end it yields -1, which never equals a masked pattern byte (0 to 255), so a
        // short read counts as a mismatch.
        return b.readBytes((int) pos, one, 0, 1, store) == 1 ? one[0] & 0xff : -1;
    }

    /**
     * Same search as findBytes, but each pattern byte is fetched from the other Blob with a
     * 1-based getBytes call of length one.
     */
    public long position(java.sql.Blob pattern, long start) throws SQLException {
        checkOpen();
        if (start > info.getLength() || start < 1) {
            throw ExceptionFactory.create(
                    "Starting position for search can not be < 1 or >" +
                    info.getLength(),
                    217353);
        }
        for (long x = start - 1; x < info.getLength(); x++) {
            if (pattern.length() > info.getLength() - x) {
                //Not big enough.
                break;
            }
            // position is searched starting from 1 (according to specs)
            if (byteAt(store, info, x) == (pattern.getBytes(1, 1)[0] & 0xFF)) {
                int y = 1;
                boolean hit = true;
                while (y < pattern.length()) {
                    // position is searched starting from 1 (according to specs)
                    if (byteAt(store, info, x + y) !=
                        (pattern.getBytes(y + 1, 1)[0] & 0xFF)) {
                        hit = false;
                        break;
                    }
                    y++;
                }
                if (hit) {
                    return x + 1;
                }
            }
        }
        return -1;
    }

    public String toString() {
        return "ReadOnlyBlob@" + Integer.toHexString(hashCode());
    }

    public int setBytes(long pos, byte[] bytes) throws SQLException {
        // A null array is passed on as length 0.
        return setBytes(pos, bytes, 0, bytes == null ? 0 : bytes.length);
    }

    public int setBytes(long pos, byte[] bytes, int offset, int len) throws
            SQLException {
        throw new UnsupportedOperationException(
                "Method setBytes() not yet implemented.");
    }

    public OutputStream setBinaryStream(long pos) throws SQLException {
        throw new UnsupportedOperationException(
                "Method setBinaryStream() not yet implemented.");
    }

    public void truncate(long len) throws SQLException {
        throw new UnsupportedOperationException(
                "Method truncate() not yet implemented.");
    }

    /** Releases the BLOB: later calls fail as on a closed BLOB. */
    public synchronized void free() throws SQLException {
        store = null;
    }

    /** The bytes from the 1-based position pos on, length of them. */
    public InputStream getBinaryStream(long pos, long length) throws SQLException {
        checkOpen();
        // Example: for a 10-byte BLOB, pos 4 with length 7 ends at byte 10 and passes; length 8
        // would end at byte 11 and throws.
        if (pos < 1 || pos > info.getLength() || length < 0 || pos - 1 + length > info.getLength()) {
            throw ExceptionFactory.create("Position " + pos + " and length " + length
                    + " lie outside the BLOB of " + info.getLength() + " bytes", 217353);
        }
        return new java.io.ByteArrayInputStream(getBytes(pos, (int) length));
    }

}
