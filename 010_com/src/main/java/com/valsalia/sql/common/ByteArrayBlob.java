/*
 * An in-memory java.sql.Blob over a byte array. The constructor, update(1, val) and setData fill
 * it by converting any object to bytes with ObjectUtil and the stored encoding, and null becomes
 * an empty array. Positions are 1-based, as in JDBC. The read methods check the closed flag, which
 * free() sets after dropping the array. setBytes grows the array in place, and setBinaryStream
 * hands out a CallbackByteOutputStream seeded with the bytes before the write position.
 */
package com.valsalia.sql.common;

import com.dorlafen.global.Constants;
import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectUtil;
import com.valsalia.global.Updatable;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.Arrays;

public class ByteArrayBlob implements Blob, Updatable {

    private boolean closed;

    private byte data[];

    byte rawBytes[];

    /**
     * Charset name passed to ObjectUtil.toBytes whenever a value is converted; it can be null, as
     * it is for the objects AbstractConnection creates.
     */
    private String encoding;

    /**
     * Shares the object lock with free(), so a check sees the flag that free() has set.
     */
    private synchronized void checkNotClosed() throws SQLException {
        if (closed)
            throw ErrorFactory.create("Invalid operation on closed BLOB", 139264);
        else
            return;
    }

    private synchronized byte[] getData() {
        return data;
    }

    public String toString() {
        return data.toString();
    }

    public ByteArrayBlob(Object pos, String encoding) throws SQLException {
        closed = false;
        this.encoding = encoding;
        setData(pos);
    }

    /**
     * Only parameter index 1 replaces the content; any other index is ignored.
     */
    @Override
    public void update(int parameterIndex, Object val) throws SQLException {
        if (parameterIndex == 1)
            setData(val);
    }

    public void setData(Object obj) throws SQLException {
        if (obj == null)
            data = Constants.EMPTY_BYTES;
        else
            data = ObjectUtil.toBytes(obj, encoding);
    }

    public long length() throws SQLException {
        checkNotClosed();
        return getData().length;
    }

    /**
     * An empty BLOB returns the stored empty array before any position check, so any pos is
     * accepted then. Otherwise length is clipped to what remains: with 10 bytes, getBytes(8, 5)
     * gets length 10 - 8 + 1 = 3 and copies indexes 7 to 9.
     */
    public byte[] getBytes(long pos, int length) throws SQLException {
        checkNotClosed();
        if (data.length == 0)
            return data;
        if (pos > (long) data.length || pos < 1L)
            throw ErrorFactory.create("Position 'pos' can not be < 1 or >" + data.length, 217353);
        if ((long) length > ((long) data.length - pos) + 1L)
            length = (int) (((long) data.length - pos) + 1L);
        byte getData[] = new byte[length];
        System.arraycopy(data, (int) (pos - 1L), getData, 0, length);
        return getData;
    }

    public InputStream getBinaryStream() throws SQLException {
        checkNotClosed();
        return new ByteArrayInputStream(getData());
    }

    /**
     * Scans linearly from index start-1, stops once fewer bytes remain than the pattern holds, and
     * returns the 1-based match position or -1. An empty pattern matches at start. For data
     * {1,2,3,2,3} and pattern {2,3} from start 3, index 2 fails, index 3 matches both bytes, and
     * the result is 4.
     */
    public long position(byte pattern[], long start) throws SQLException {
        checkNotClosed();
        if (start > (long) data.length || start < 1L)
            throw ErrorFactory.create("Starting position for search can not be < 1 or >" + data.length, 217353);
        int i = (int) (start - 1L);
        do {
            if (i >= data.length || (long) pattern.length > (long) data.length - (long) i)
                break;
            if (pattern.length == 0 || data[i] == pattern[0]) {
                boolean matched = true;
                for (int j = 1; j < pattern.length; j++)
                    if (data[i + j] != pattern[j]) {
                        matched = false;
                        break;
                    }

                if (matched)
                    return i + 1;
            }
            i++;
        } while (true);
        return -1L;
    }

    /**
     * Reads the whole pattern BLOB as bytes; its length is cast to int.
     */
    public long position(Blob pattern, long start) throws SQLException {
        return position(pattern.getBytes(1L, (int) pattern.length()), start);
    }

    public int setBytes(long pos, byte bytes[]) throws SQLException {
        return setBytes(pos, bytes, 0, bytes == null ? 0 : bytes.length);
    }

    /**
     * A null array with len 0 is a no-op that returns 0. Bytes reaching past the end grow the
     * BLOB to hold them.
     */
    public int setBytes(long pos, byte bytes[], int offset, int len) throws SQLException {
        checkNotClosed();
        if (bytes == null) {
            if (len > 0)
                throw ErrorFactory.create("byte[] to set can not be NULL can not be null", 217353);
            else
                return 0;
        }
        if (pos < 1L)
            throw ErrorFactory.create("Starting position for setBytes can not be < 1", 217353);
        // Growth example: with 4 bytes, setBytes(3, b, 0, 5) needs 3 - 1 + 5 = 7, so the array
        // becomes 7 long before the copy at index 2. Bytes before pos keep their values, and a gap
        // past the old end is zero-filled by Arrays.copyOf.
        if ((int) pos - 1 + len > data.length)
            data = Arrays.copyOf(data, (int) pos - 1 + len);
        ArrayUtil.copy(bytes, offset, data, (int) pos - 1, len);
        return len;
    }

    public OutputStream setBinaryStream(long pos) throws SQLException {
        checkNotClosed();
        if (pos < 1L)
            throw ErrorFactory.create("Starting position for setBinaryStream can not be < 1", 217353);
        // The stream gets this object and is preloaded with the first pos-1 bytes of the current
        // data, so writes to it follow that prefix.
        CallbackByteOutputStream cbos = new CallbackByteOutputStream(this);
        cbos.write(data, 0, (int) (pos - 1L));
        return cbos;
    }

    public void truncate(long len) throws SQLException {
        checkNotClosed();
        data = ArrayUtil.subArray(data, 0, (int) len);
    }

    /**
     * Nothing in this class clears the flag again, so the methods that call checkNotClosed throw
     * for good after this.
     */
    public synchronized void free() throws SQLException {
        data = null;
        closed = true;
    }

    /**
     * Both bounds are checked against length(): with 10 bytes, pos 4 and length 7 end at byte 10
     * and are allowed, while length 8 throws.
     */
    public InputStream getBinaryStream(long pos, long length) throws SQLException {
        checkNotClosed();
        if (pos > length() || pos < 1L)
            throw ErrorFactory.create("Position 'pos' can not be < 1 or >" + length(), 217353);
        if (pos - 1L + length > length())
            throw ErrorFactory.create("'pos+length'can not be larger than the BLOB's length", 217353);
        else
            return new ByteArrayInputStream(getData(), (int) (pos - 1L), (int) length);
    }
}
