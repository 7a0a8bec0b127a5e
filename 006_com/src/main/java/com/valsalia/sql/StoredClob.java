/*
 * Exposes stored character data as a read-only java.sql.Clob. Reads go through lobData against
 * source, with bytes decoded and search strings encoded in charset. Positions follow JDBC and
 * start at 1, and they count bytes of the stored data. Every write and truncate method throws
 * UnsupportedOperationException. free sets source to null, after which checkOpen fails with error
 * 139264.
 */
package com.valsalia.sql;

import com.dorlafen.global.ErrorFactory;
import com.valsalia.concurrent.AbstractStore;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

public class StoredClob implements Clob {
    private AbstractStore source;
    private com.valsalia.concurrent.BlobSource lobData;
    private String charset;

    private synchronized void checkOpen() throws SQLException {
        if (source == null) {
            throw ErrorFactory.create("Invalid operation on closed BLOB",
                    139264);
        }
    }

    public StoredClob(AbstractStore source, com.valsalia.concurrent.BlobSource lobData, String charset) {
        this.source = source;
        this.lobData = lobData;
        this.charset = charset;
    }

    public String toString() {
        return "ReadOnlyClob@" + Integer.toHexString(hashCode());
    }

    public long length() throws SQLException {
        return lobData.length();
    }

    public String getSubString(long pos, int length) throws SQLException {
        if (pos > lobData.length() || pos < 1) {
            throw ErrorFactory.create("Starting position for getSubString can not be < 1 or >" + lobData.length(),
                    217353);
        } else {
            // Clamps length to what is left from pos, e.g. 10 bytes, pos 8 and length 5 read only
            // bytes 8 to 10 (3 bytes); only the bytes actually read are decoded.
            if (length > lobData.length() - pos + 1) {
                length = (int) (lobData.length() - pos + 1);
            }
            byte[] bytesRead = new byte[length];
            // readInto takes a 0-based offset, hence pos - 1.
            int readen = lobData.readInto((int) (pos - 1), bytesRead, 0, length, source);
            return com.dorlafen.global.TextCodec.decodeRange(bytesRead, 0, readen, charset);
        }
    }

    public Reader getCharacterStream() throws SQLException {
        try {
            // Wraps the raw byte stream in a reader for charset; an unknown charset becomes error
            // 786688.
            return new InputStreamReader(getAsciiStream(), charset);
        } catch (UnsupportedEncodingException ex) {
            throw ErrorFactory.create(ex,
                    786688);
        }
    }

    public InputStream getAsciiStream() throws SQLException {
        return new com.valsalia.concurrent.BlobStream(source, lobData);
    }

    public long position(String searchstr, long start) throws SQLException {
        // The search text is encoded with the same charset and matched against the stored bytes,
        // so the result is a byte position.
        byte[] searchKey = com.dorlafen.global.TextCodec.encode(searchstr, charset);
        return ReadOnlyBlob.findBytes(source, lobData, searchKey, start);
    }

    public long position(Clob searchstr, long start) throws SQLException {
        // The other CLOB is read whole as a string first, so its length must fit in an int.
        return position(searchstr.getSubString(1, (int) searchstr.length()), start);
    }

    public int setString(long pos, String str) throws SQLException {
        // A null string counts as length 0.
        return setString(pos, str, 0, str == null ? 0 : str.length());
    }

    public int setString(long pos, String str, int offset, int len) throws SQLException {
        throw new UnsupportedOperationException("Method setString() not yet implemented.");
    }

    public OutputStream setAsciiStream(long pos) throws SQLException {
        throw new UnsupportedOperationException("Method setAsciiStream() not yet implemented.");
    }

    public Writer setCharacterStream(long pos) throws SQLException {
        throw new UnsupportedOperationException("Method setCharacterStream() not yet implemented.");
    }

    public void truncate(long len) throws SQLException {
        throw new UnsupportedOperationException("Method truncate() not yet implemented.");
    }

    /**
     * Closes the CLOB: later reads fail.
     */
    public synchronized void free() throws SQLException {
        source = null;
    }

    /**
     * The text of length bytes from pos (1-based), decoded with charset.
     */
    public Reader getCharacterStream(long pos, long length) throws SQLException {
        checkOpen();
        // Rejects ranges outside the data, e.g. with 10 bytes, pos 8 and length 4 fail because 8 +
        // 4 - 1 = 11 > 10, while length 3 passes.
        if (pos < 1 || length < 0 || pos + length - 1 > lobData.length()) {
            throw ErrorFactory.create("Position 'pos' can not be < 1 and pos + length - 1 can not be >"
                    + lobData.length(), 217353);
        }
        return new java.io.StringReader(getSubString(pos, (int) length));
    }
}
