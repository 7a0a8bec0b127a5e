package com.valsalia.sql;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.StringCodec;
import com.valsalia.storage.PositionedStorage;
import com.valsalia.storage.EntryReader;
import com.valsalia.storage.SegmentList;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * Read-only Clob over stored segments: its text is the segments' bytes decoded in its charset.
 * Positions are 1-based, as in JDBC. Every mutator throws UnsupportedOperationException, as
 * ReadOnlyBlob's do.
 */
public class ReadOnlyClob implements Clob {
    private PositionedStorage cfs;
    private final SegmentList content;
    private final String charset;
    private String text;

    public ReadOnlyClob(PositionedStorage cfs, SegmentList content, String charset) {
        this.cfs = cfs;
        this.content = content;
        this.charset = charset;
    }

    /** The decoded text, read once; after free() it raises an SQLException. */
    private synchronized String text() throws SQLException {
        if (this.cfs == null) {
            throw ErrorFactory.create("Invalid operation on closed CLOB", 139264);
        }
        if (this.text == null) {
            byte[] buf = new byte[this.content.length()];
            int count = this.content.readBytes(0, buf, 0, buf.length, this.cfs);
            this.text = StringCodec.decode(buf, 0, count, this.charset);
        }
        return this.text;
    }

    @Override // java.sql.Clob
    public long length() throws SQLException {
        return text().length();
    }

    @Override // java.sql.Clob
    public String getSubString(long pos, int length) throws SQLException {
        String s = text();
        if (pos > s.length() || pos < 1) {
            throw ErrorFactory.create("Position 'pos' can not be < 1 or >" + s.length(), 217353);
        }
        // Clamped to the characters remaining, as ReadOnlyBlob.getBytes clamps its bytes.
        int from = (int) (pos - 1);
        return s.substring(from, Math.min(s.length(), from + Math.max(0, length)));
    }

    @Override // java.sql.Clob
    public Reader getCharacterStream() throws SQLException {
        return new EntryReader(this.cfs, this.content, this.charset);
    }

    @Override // java.sql.Clob
    public InputStream getAsciiStream() throws SQLException {
        return new ByteArrayInputStream(text().getBytes(StandardCharsets.US_ASCII));
    }

    @Override // java.sql.Clob
    public long position(String searchstr, long start) throws SQLException {
        int i = text().indexOf(searchstr, (int) Math.max(0, start - 1));
        return i < 0 ? -1 : i + 1;
    }

    @Override // java.sql.Clob
    public long position(Clob searchstr, long start) throws SQLException {
        return position(searchstr.getSubString(1, (int) searchstr.length()), start);
    }

    @Override // java.sql.Clob
    public int setString(long pos, String str) throws SQLException {
        return setString(pos, str, 0, str == null ? 0 : str.length());
    }

    @Override // java.sql.Clob
    public int setString(long pos, String str, int offset, int len) throws SQLException {
        throw new UnsupportedOperationException("Method setString() not yet implemented.");
    }

    @Override // java.sql.Clob
    public OutputStream setAsciiStream(long pos) throws SQLException {
        throw new UnsupportedOperationException("Method setAsciiStream() not yet implemented.");
    }

    @Override // java.sql.Clob
    public Writer setCharacterStream(long pos) throws SQLException {
        throw new UnsupportedOperationException("Method setCharacterStream() not yet implemented.");
    }

    @Override // java.sql.Clob
    public void truncate(long len) throws SQLException {
        throw new UnsupportedOperationException("Method truncate() not yet implemented.");
    }

    @Override // java.sql.Clob
    public synchronized void free() throws SQLException {
        this.cfs = null;
        this.text = null;
    }

    @Override // java.sql.Clob
    public Reader getCharacterStream(long pos, long length) throws SQLException {
        String s = text();
        if (pos > s.length() || pos < 1) {
            throw ErrorFactory.create("Position 'pos' can not be < 1 or >" + s.length(), 217353);
        }
        if (pos + length - 1 > s.length()) {
            throw ErrorFactory.create("'pos+length'can not be larger than the CLOB's length", 217353);
        }
        return new StringReader(s.substring((int) (pos - 1), (int) (pos - 1 + length)));
    }
}
