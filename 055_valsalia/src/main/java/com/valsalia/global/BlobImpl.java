package com.valsalia.global;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

/**
 *  This class impelments the JDBC2.0 BLOB interface. To use BLOBs, it should
 *  be improved so that the large byte arrays that are contained in the BLOBs
 *  can be dealt with chunck by chunk instead of actually pulling the array into
 *  memory at once.
 */

public class BlobImpl implements Blob, BlobValue
{
    private byte[] data;
    private String charset;

    byte[] bytes;
    private ResultSet resultSet;
    private int columnIndex;

    public String toString() {
        // The contents are decoded with the stored charset.
        return StringCodec.decode(data, charset);
    }

    public BlobImpl(Object value, String charset) throws SQLException {
        this.charset = charset;
        setValue(value);
    }

    public void setParameter(int index, Object value) throws SQLException {
        if (index == 1) {
            setValue(value);
        }
    }

    public void setValue(Object value) throws SQLException {
        if (value == null) {
            // Null becomes an empty array, so length() is 0 and later methods need no null check.
            data = RemoteConstants.EMPTY_BYTES;
        } else {
            data = ValueConverter.toBytes(value, charset);
        }
    }

    /**
     * @return Length of the BLOB in bytes
     */
    public long length() throws SQLException
    {
        return data.length;
    }

    public byte[] getBytes(long position, int length) throws SQLException
    {
        byte[] ret;
        // An empty BLOB returns its own empty array for any position.
        if (data.length == 0) {
            ret = data;
        } else if (position > data.length || position < 1) {
            throw SQLState.SQLException("Position 'pos' can not be < 1 or >" + data.length, 217353);
        } else {
            // Positions are 1-based; length is clamped to the bytes remaining. For 10 bytes,
            // position 8 and length 5 give 3 bytes.
            if (length > data.length - position + 1) {
                length = (int) (data.length - position + 1);
            }
            ret = new byte[length];
            System.arraycopy(data, (int) (position - 1), ret, 0, length);
        }
        return ret;
    }

    /**
     * @return    BLOB data in the form of an InputStream
     */

    public InputStream getBinaryStream() throws SQLException
    {
        return new ByteArrayInputStream(data);
    }

    /**
     * @return          If found the position in the BLOB at which the pattern starts
     */
    public long position(byte[] pattern, long start) throws SQLException
    {
        if (start > data.length || start < 1) {
            throw SQLState.SQLException("Starting position for search can not be < 1 or >" + data.length, 217353);
        } else {
	        long position = -1;
    	    // Stops once fewer than pattern.length bytes remain; the result is 1-based, or -1 when
    	    // not found.
    	    for (int i = (int) (start - 1); i < data.length && pattern.length <= (data.length - i); i++)
	        {
    	        if (pattern.length == 0 || data[i] == pattern[0]) {
                    boolean patternFound = true;
                    for (int j = 1; j < pattern.length; j++) {
                        if (data[i + j] != pattern[j]) {
                            patternFound = false;
                            break;
                        }
                    }
                    if (patternFound) {
                        position = i + 1;
                        break;
                    }
                }
           }
            return position;
        }
    }

    /**
     * @return          If found the position in the BLOB at which the pattern starts
     */
    public long position(Blob pattern, long start) throws SQLException
    {
        byte[] bytes = pattern.getBytes(1, (int) pattern.length());
        return position(bytes, start);
    }

    /**
     * @return            The number of bytes written
     */
    public int setBytes(long position, byte[] toSet) throws SQLException
    {
        // A null array passes length 0, so it returns 0 rather than throwing.
        return setBytes(position, toSet, 0, toSet == null ? 0 : toSet.length);
    }

    /**
     * @return            The number of bytes copied
     */
    public int setBytes(long position, byte[] toSet, int offset, int length) throws SQLException
    {
        if (toSet == null) {
            if (length > 0) {
                throw SQLState.SQLException("byte[] to set can not be NULL" + " can not be null", 217353);
            } else {
                return 0;
            }
        }
        if (position < 1) {
            throw SQLState.SQLException("Starting position for setBytes can not be < 1", 217353);
        } else {
            // Writing past the end grows the BLOB.
            if ((int) position - 1 + length > data.length) {
                data = Arrays.copyOf(data, (int) position - 1 + length);
            }
            ArrayUtil.copyBytes(toSet, offset, data, (int) position - 1, length);
            return length;
        }
    }

    /**
     * @return         An output stream to write to the BLOB
     */
    public OutputStream setBinaryStream(long pos) throws SQLException
    {
        if (pos < 1) {
            throw SQLState.SQLException("Starting position for setBinaryStream can not be < 1", 217353);
        } else {
            BlobOutputStream bos = new BlobOutputStream(this);
            // The first pos - 1 bytes of the current data go into the stream first, so later
            // writes start at pos.
            bos.write(data, 0, (int) (pos - 1));
            return bos;
        }
    }

    /**
     *  To truncate the BLOB
     */
    public void truncate(long len) throws SQLException {
        data = ArrayUtil.copyRange(data, 0, (int) len);
    }

    public void free() throws SQLException {
        data = RemoteConstants.EMPTY_BYTES;
    }

    /** The length bytes from pos (1 for the first byte). */
    public InputStream getBinaryStream(long pos, long length) throws SQLException {
        if (pos < 1 || pos - 1 + length > data.length)
            throw SQLState.SQLException("Invalid position " + pos + " or length " + length, 217353);
        return new ByteArrayInputStream(data, (int) pos - 1, (int) length);
    }
}
