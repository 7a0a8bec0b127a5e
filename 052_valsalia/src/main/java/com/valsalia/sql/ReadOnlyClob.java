/*
 * Exposes a byte range of an AbstractStorage as a read-only java.sql.Clob, decoding the bytes with
 * the given charset name. getSubString reads a clipped range, and the streams wrap a
 * StorageInputStream over the whole range. position encodes the search text and delegates to
 * ReadOnlyBlob.searchBytes. Positions and lengths count bytes, not characters, so a multi-byte
 * charset can decode fewer characters than requested. Mutating methods throw
 * UnsupportedOperationException.
 */
package com.valsalia.sql;

import com.valsalia.storage.AbstractStorage;
import com.valsalia.storage.StorageInputStream;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

public class ReadOnlyClob
        implements Clob {
    private AbstractStorage source;
    /**
     * Storage offset of the clob's first byte; position 1 maps to it.
     */
    private long offset;
    /**
     * Size in bytes; it bounds every read and search.
     */
    private long length;
    private String charsetName;

    public ReadOnlyClob(AbstractStorage storage, long offset,
                      long length, String charsetName) {
        this.source = storage;
        this.offset = offset;
        this.length = length;
        this.charsetName = charsetName;
    }
    public String toString() {
        return "ReadOnlyClob@" + Integer.toHexString(this.hashCode());
    }
    public long length() throws SQLException {
        return this.length;
    }

    /**
     * pos is 1-based. length is clipped to the bytes remaining, so length 10 at pos 8 of a 12-byte
     * clob reads 5 bytes. Only the count readRangeAt returns is decoded.
     */
    public String getSubString(long pos, int length) throws SQLException {
        if ((pos > this.length) || (pos < 1)) {
            throw SQLState.SQLException(
                    "Starting position for getSubString can not be < 1 or >" +
                    this.length, 217353);
        }
        if (length > this.length - pos + 1) {
            length = (int) (this.length - pos + 1);
        }
        byte[] data = new byte[length];
        length = this.source.readRangeAt(this.offset + (pos - 1), data, 0,
                                         length);
        return StringUtil.decode(data, 0, length, this.charsetName);
    }

    /**
     * Decodes the full range with the stored charset; an unsupported charset name becomes an
     * SQLException with code 786688.
     */
    public Reader getCharacterStream() throws SQLException {
        try {
            return new InputStreamReader(getAsciiStream(), this.charsetName);
        } catch (UnsupportedEncodingException ex1) {
            throw SQLState.SQLException(null, ex1, 786688);
        }
    }

    /**
     * Returns the stored bytes of the range without decoding them.
     */
    public InputStream getAsciiStream() throws SQLException {
        return new StorageInputStream(this.source, this.offset,
                                              this.length);
    }

    /**
     * The search text is encoded in the same charset so that byte matching lines up with the
     * stored text.
     */
    public long position(String searchstr,
                         long start) throws SQLException {
        byte[] strBytes = StringUtil.getBytes(searchstr,
                this.charsetName);
        return ReadOnlyBlob.searchBytes(this.source, this.offset, this.length,
                     strBytes, start);
    }

    /**
     * Reads the whole other Clob into a string and searches for that string.
     */
    public long position(Clob searchstr, long start) throws SQLException {
        String str = searchstr.getSubString(1L,
                (int) searchstr.length());
        return position(str, start);
    }

    public int setString(long pos, String str) throws SQLException {
        throw new UnsupportedOperationException("Method setString() not yet implemented.");
    }

    public int setString(long pos, String str, int offset, int len) throws
            SQLException {
        throw new UnsupportedOperationException("Method setString() not yet implemented.");
    }

    public OutputStream setAsciiStream(long param) throws SQLException {
        throw new UnsupportedOperationException(
                "Method setAsciiStream() not yet implemented.");
    }

    public Writer setCharacterStream(long param) throws SQLException {
        throw new UnsupportedOperationException(
                "Method setCharacterStream() not yet implemented.");
    }

    public void truncate(long length) throws SQLException {
        throw new UnsupportedOperationException("Method truncate() not yet implemented.");
    }

    /**
     * Built from getSubString, so the same range check and byte-based clipping apply.
     */
    public Reader getCharacterStream(long pos, long length) throws SQLException {
        return new java.io.StringReader(getSubString(pos, (int) length));
    }

    /**
     * Drops the storage reference; length() still answers afterwards.
     */
    public void free() throws SQLException {
        this.source = null;
    }
}
