/*
 * Holds a blob's bytes in one array and implements the JDBC Blob calls over it with 1-based
 * positions. The value comes from setValue, called directly or through setParameter at index 1,
 * which converts an object with the stored encoding and maps null to an empty array. Reads copy
 * slices or wrap the array in a stream. setBytes and truncate replace the array through
 * ArrayUtil.resize when the length changes. setBinaryStream returns a BlobOutputStream bound to
 * this blob, prefilled with the bytes before the start position.
 */
package com.valsalia.global;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;

/** 
 * An in-memory Blob implementation holding its bytes in an array. <p>
 * 
 * This class also implements ParameterSetter, and therefore can be used as a
 * parameter value.
 */
public class SerialBlob implements Blob, ParameterSetter {
    private byte[] data;
    byte[] cache;
    private ResultSet resultSet;
    private int offset;

    private String encoding;

    public String toString() {
        // Gives the array's default Object.toString form, its type and identity hash, not the
        // bytes.
        return data.toString();
    }

    public SerialBlob(Object obj, String encoding
        ) throws SQLException {
        // encoding is set before setValue because the conversion reads it.
        this.encoding = encoding;
        setValue(obj);
    }
    
    public void setParameter(int index, Object obj) throws SQLException {
        // Any index other than 1 is ignored without error.
        if (index==FIRST_PARAMETER_INDEX) {
            setValue(obj);
        }
    }

    public void setValue(Object obj) throws SQLException {
        if (obj==null) {
            data = Constants.EMPTY_BYTES;
        } else {
            data = DateUtil.toBytes(obj, encoding);
        }
    }

    public long length() throws SQLException {
        return data.length;
    }

    public byte[] getBytes(long pos, int length) throws SQLException {
        // An empty blob returns its empty array for any pos and length, skipping the range check.
        if (data.length == 0) {
            return data;
        } else if (pos > data.length || pos < 1) {
            throw SQLState.SQLException(
                "Position 'pos' can not be < 1 or >" + data.length,
                217353);
        } else {
            // Clamps length to the bytes left from pos: with 10 bytes, pos 8 and length 5 yield 3
            // bytes, data[7..9].
            if ((long)length > (data.length - pos + 1)) {
                length = (int)(data.length - pos + 1);
            }
            byte[] buffer = new byte[length];
            System.arraycopy(data, (int)(pos - 1), buffer, 0, length);
            return buffer;
        }
    }



    public InputStream getBinaryStream() throws SQLException {
        return new ByteArrayInputStream(data);
    }


    /** Returns the byte position at which the specified pattern begins within the Blob, starting from the specified point */
    public long position(byte[] pattern, long start) 
        throws SQLException {
        if (start > data.length || start < 1) {
            throw SQLState.SQLException(
                "Starting position for search can not be < 1 or >" + data.length,
                217353);
        } else {
            // Scan for the pattern.
            for (int i = (int)(start - 1); i < data.length &&
                pattern.length <= data.length - i; i ++) {
                // The scan stops once fewer than pattern.length bytes remain, so the inner loop
                // never reads past the end. An empty pattern matches at start. Example: "abcab"
                // with pattern "ab" and start 2 skips indexes 1 and 2, matches at index 3 and
                // returns 4.
                if (pattern.length == 0 || data[i] == pattern[0]) {
                    boolean success = true;
                    for (int k = 1; k < pattern.length; k ++) {
                        if (data[i + k] != pattern[k]) {
                            success = false;
                            break;
                        }
                    }
                    if (success) {
                        return i + 1;//Found a match - return the position as an offset from the start of the BLOB
                    }
                }
            }
            return -1;
        }
    }


    public long position(Blob pattern, long start) throws SQLException {
        //Retrieve all bytes of the BLOB.
        byte[] _byte = pattern.getBytes(1, (int)pattern.length());
        // The whole pattern blob is read from position 1 before searching.
        return position(_byte, start);
    }


    public int setBytes(long pos, byte[] bytes) throws SQLException {
        return (setBytes(pos, bytes, 0, (bytes == null) ? 0 : bytes.length));
    }

  
    public int setBytes(long pos, byte[] bytes, int offset, int len)
        throws SQLException {
        if (bytes == null) {
            // A null array is accepted only when nothing is to be written, and then 0 bytes are
            // reported.
            if (len > 0) {
                throw SQLState.SQLException(
                    "byte[] to set can not be NULL can not be null",
                    217353);
            }
            return 0;
        } else if (pos < 1) {
            throw SQLState.SQLException(
                "Starting position for setBytes can not be < 1",
                217353);
        } else {
            // Grows the array when the write ends past it: 4 bytes with pos 3 and len 5 resize to
            // 7, and positions 3 to 7 are filled.
            if ((int)pos - 1 + len > data.length) {
                data = ArrayUtil.resize(data, (int)pos - 1 + len);
            }
            ArrayUtil.copyBytes(bytes, offset, data, (int)pos - 1, len);
            return len;
        }
    }


    public OutputStream setBinaryStream(long pos) throws SQLException {
        if (pos < 1) {
            throw SQLState.SQLException(
                "Starting position for setBinaryStream can not be < 1",
                217353);
        }

        BlobOutputStream stream = new BlobOutputStream(this);
        // Writes the first pos-1 bytes into the new stream so that later writes continue from pos.
        stream.write(data, 0, (int)(pos-1));
        return stream;
    }


    public void truncate(long length) throws SQLException {
        // length is cast to int before resizing.
        data = ArrayUtil.resize(data, (int)length);
    }

    /** Drops the bytes; the blob is empty afterwards. */
    public void free() throws SQLException {
        data = Constants.EMPTY_BYTES;
    }

    /** A stream of length bytes from the 1-based position pos. */
    public InputStream getBinaryStream(long pos, long length) throws SQLException {
        // Example: with 6 bytes, pos 3 and length 4 pass since 2+4 is 6, and the stream covers
        // data[2..5]. The stream reads the blob's own array, not a copy.
        if (pos < 1 || length < 0 || pos - 1 + length > data.length) {
            throw SQLState.SQLException("Position " + pos + " and length " + length + " are out of the blob's " + data.length + " bytes", 217353);
        }
        return new java.io.ByteArrayInputStream(data, (int) pos - 1, (int) length);
    }

}
