package com.valsalia.sql;

import com.valsalia.global.TextCodec;
import com.valsalia.storage.RandomFile;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * A large text value read from its file: size bytes from offset, in the table's encoding. It is
 * read only.
 */
public class FileClob implements Clob {
    private final FileBlob bytes;
    private String text;

    public FileClob(RandomFile file, long offset, long size, String encoding) {
        bytes = new FileBlob(file, offset, size, encoding);
    }

    private String text() throws SQLException {
        if (text == null)
            text = TextCodec.decode(bytes.getBytes(1, (int) bytes.size), bytes.encoding);
        return text;
    }

    public long length() throws SQLException {
        return text().length();
    }

    /** Up to length characters from position pos (the first character is 1). */
    public String getSubString(long pos, int length) throws SQLException {
        String s = text();
        if (pos < 1 || length < 0 || pos > s.length() + 1)
            throw new SQLException("Position " + pos + " and length " + length + " are outside the text of " + s.length() + " characters");
        return s.substring((int) pos - 1, (int) Math.min(s.length(), pos - 1 + length));
    }

    public Reader getCharacterStream() throws SQLException {
        return new StringReader(text());
    }

    public Reader getCharacterStream(long pos, long length) throws SQLException {
        return new StringReader(getSubString(pos, (int) length));
    }

    public InputStream getAsciiStream() throws SQLException {
        return new ByteArrayInputStream(text().getBytes(java.nio.charset.StandardCharsets.US_ASCII));
    }

    public long position(String searchstr, long start) throws SQLException {
        int at = text().indexOf(searchstr, (int) Math.max(start - 1, 0));
        return at < 0 ? -1 : at + 1;
    }

    public long position(Clob searchstr, long start) throws SQLException {
        return position(searchstr.getSubString(1, (int) searchstr.length()), start);
    }

    public int setString(long pos, String str) throws SQLException {
        throw new SQLFeatureNotSupportedException("A value read from its file is read only");
    }

    public int setString(long pos, String str, int offset, int len) throws SQLException {
        throw new SQLFeatureNotSupportedException("A value read from its file is read only");
    }

    public OutputStream setAsciiStream(long pos) throws SQLException {
        throw new SQLFeatureNotSupportedException("A value read from its file is read only");
    }

    public Writer setCharacterStream(long pos) throws SQLException {
        throw new SQLFeatureNotSupportedException("A value read from its file is read only");
    }

    public void truncate(long len) throws SQLException {
        throw new SQLFeatureNotSupportedException("A value read from its file is read only");
    }

    public void free() throws SQLException {
        bytes.free();
        text = null;
    }
}
