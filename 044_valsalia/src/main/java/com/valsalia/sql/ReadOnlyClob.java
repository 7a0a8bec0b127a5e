/*
 * A read-only Clob over totalLength bytes of a FileAccessBase, starting at offset and decoded with
 * charsetName. Positions and lengths count bytes of the stored encoding, not characters.
 * Substrings read bytes and decode them, both streams wrap a RangeInputStream over the same range,
 * and searches encode the pattern and let ReadOnlyBlob scan the bytes. Every mutating method
 * throws UnsupportedOperationException.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.FileAccessBase;
import com.valsalia.concurrent.RangeInputStream;
import com.valsalia.global.BytesDecoder;
import com.valsalia.global.SQLState;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

public class ReadOnlyClob implements Clob {
    private FileAccessBase source;
    private long offset;
    private long totalLength;
    private String charsetName;

    public ReadOnlyClob(FileAccessBase source, long offset, long totalLength, String charsetName) {
        this.source = source;
        this.offset = offset;
        this.totalLength = totalLength;
        this.charsetName = charsetName;
    }

    public String toString() {
        return "ReadOnlyClob@" + Integer.toHexString(hashCode());
    }

    public long length() throws SQLException {
        return totalLength;
    }

    /**
     * position is 1-based. A length that runs past the end is cut to the bytes left: with
     * totalLength 10, position 8 and length 5, three bytes are read from offset + 7.
     */
    public String getSubString(long position, int length) throws SQLException {
        if (position > totalLength || position < 1)
            throw SQLState.SQLException("Starting position for getSubString can not be < 1 or >" + totalLength, 217353);
        if (length > totalLength - position + 1)
            length = (int)(totalLength - position + 1);
        byte[] buf = new byte[length];
        // Decoding uses the byte count that readAt returns, not the buffer size.
        return BytesDecoder.decode(buf, 0, source.readAt(offset + position - 1, buf, 0, length), charsetName);
    }

    /**
     * Decodes the same byte range as getAsciiStream; an unknown charsetName surfaces as an
     * SQLException.
     */
    public Reader getCharacterStream() throws SQLException {
        try {
            return new java.io.InputStreamReader(getAsciiStream(), charsetName);
        } catch (UnsupportedEncodingException x) {
            throw SQLState.SQLException(x.getMessage(), 786688);
        }
    }

    public InputStream getAsciiStream() throws SQLException {
        return new RangeInputStream(source, offset, totalLength);
    }

    public long position(String searchstr, long start) throws SQLException {
        // The search string is encoded in the clob's own charset so the comparison runs on raw
        // bytes.
        byte[] bytes = BytesDecoder.encode(searchstr, charsetName);
        return ReadOnlyBlob.searchBytes(source, offset, totalLength, bytes, start);
    }

    public long position(Clob pattern, long start) throws SQLException {
        // The whole pattern is read as a String and searched as a literal; its length is narrowed
        // to int.
        return position(pattern.getSubString(1, (int) pattern.length()), start);
    }

    public int setString(long pos, String str) throws SQLException {
        throw new UnsupportedOperationException("Method setString() not yet implemented.");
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

    /** Holds nothing of its own to release; the file region stays with its table. */
    public void free() throws SQLException {
    }

    /** A reader of the text of length bytes from the 1-based position pos. */
    public Reader getCharacterStream(long pos, long length) throws SQLException {
        // Reads the text eagerly through getSubString, so the same position and clipping rules
        // apply.
        return new java.io.StringReader(getSubString(pos, (int) length));
    }

}
