/*
 * Holds character data as one String for both the Clob and NClob interfaces. The constructor,
 * update(1, val) and setContent fill it through ObjectUtil.toStringValue with the stored encoding,
 * and null becomes the empty string. setString splices a new String through a StringBuffer.
 * setAsciiStream and setCharacterStream return callback streams preloaded with the text before the
 * given position. The same encoding turns the text into bytes for the ASCII stream methods.
 */
package com.valsalia.sql.common;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectUtil;
import com.valsalia.global.Updatable;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.SQLException;

/**
 * String-backed Clob and NClob. Positions are 1-based and count chars. length, getSubString and
 * the getCharacterStream methods check the closed flag, and after free() the content is null.
 */
public class StringClob implements Clob, NClob, Updatable {

    private boolean closed;

    private String content;

    private String encoding;

    private synchronized void checkNotClosed() throws SQLException {
        if (closed)
            throw ErrorFactory.create("Invalid operation on closed BLOB", 139264);
        else
            return;
    }

    /**
     * Synchronized like checkNotClosed; getCharacterStream(pos, length) reads the content through
     * it.
     */
    private synchronized String getContent() {
        return content;
    }

    public String toString() {
        return content;
    }

    public StringClob(Object pos, String encoding) throws SQLException {
        closed = false;
        this.encoding = encoding;
        setContent(pos);
    }

    /**
     * Only parameter index 1 replaces the content; any other index is ignored.
     */
    @Override
    public void update(int parameterIndex, Object val) throws SQLException {
        if (parameterIndex == 1)
            setContent(val);
    }

    public void setContent(Object obj) throws SQLException {
        if (obj == null)
            content = "";
        else
            content = ObjectUtil.toStringValue(obj, encoding);
    }

    public long length() throws SQLException {
        checkNotClosed();
        return content.length();
    }

    /**
     * With content "hello", getSubString(4, 10) clips length to 5 - 4 + 1 = 2 and returns "lo".
     * Empty content returns "" for any arguments, before the position check.
     */
    public String getSubString(long pos, int length) throws SQLException {
        checkNotClosed();
        if (content.length() == 0)
            return content;
        if (pos > (long) content.length() || pos < 1L)
            throw ErrorFactory.create("Starting position for getSubString can not be < 1 or >" + content.length(), 217353);
        if ((long) length > ((long) content.length() - pos) + 1L)
            length = (int) (((long) content.length() - pos) + 1L);
        return content.substring((int) pos - 1, ((int) pos - 1) + length);
    }

    public Reader getCharacterStream() throws SQLException {
        checkNotClosed();
        return new StringReader(content);
    }

    public InputStream getAsciiStream() throws SQLException {
        // Encodes with the encoding field, as setAsciiStream does.
        return new ByteArrayInputStream(ObjectUtil.toBytes(content, encoding));
    }

    /**
     * Delegates to String.indexOf from index start-1 and converts the 0-based result back to
     * 1-based: in "banana", position("na", 4) searches from index 3, finds 4 and returns 5.
     */
    public long position(String pattern, long start) throws SQLException {
        if (start > (long) content.length() || start < 1L)
            throw ErrorFactory.create("Starting position for search can not be < 1 or >" + content.length(), 217353);
        int index = content.indexOf(pattern, (int) start - 1);
        return index != -1 ? index + 1 : -1L;
    }

    /**
     * Reads the whole pattern Clob as a String; its length is cast to int.
     */
    public long position(Clob pattern, long start) throws SQLException {
        return position(pattern.getSubString(1L, (int) pattern.length()), start);
    }

    public int setString(long pos, String str) throws SQLException {
        return setString(pos, str, 0, str == null ? 0 : str.length());
    }

    /**
     * Replaces len chars from index pos-1 with str.substring(offset, offset + len).
     * StringBuffer.replace lets the range run past the end, so "abcdef" with setString(5, "XYZ")
     * becomes "abcdXYZ", one char longer. A null str with len 0 or less returns 0.
     */
    public int setString(long pos, String str, int offset, int len) throws SQLException {
        if (str == null) {
            if (len > 0)
                throw ErrorFactory.create("string to set can not be NULL can not be null", 217353);
            else
                return 0;
        }
        if (pos < 1L)
            throw ErrorFactory.create("Starting position for setString can not be < 1", 217353);
        StringBuffer sb = new StringBuffer(content);
        sb.replace((int) (pos - 1L), (int) ((pos - 1L) + (long) (str.substring(offset, offset + len)).length()), str.substring(offset, offset + len));
        content = sb.toString();
        return len;
    }

    /**
     * Preloads the stream with the first pos-1 bytes of the encoded text, so the cut point is
     * counted in bytes of that encoding.
     */
    public OutputStream setAsciiStream(long pos) throws SQLException {
        if (pos < 1L)
            throw ErrorFactory.create("Starting position for setAsciiStream can not be < 1", 217353);
        CallbackByteOutputStream cbos = new CallbackByteOutputStream(this);
        cbos.write(ObjectUtil.toBytes(content, encoding), 0, (int) (pos - 1L));
        return cbos;
    }

    /**
     * Preloads the writer with the first pos-1 chars of the content, counted in chars.
     */
    public Writer setCharacterStream(long pos) throws SQLException {
        if (pos < 1L)
            throw ErrorFactory.create("Starting position for setCharacterStream can not be < 1", 217353);
        CallbackCharWriter cbos = new CallbackCharWriter(this);
        cbos.write(content, 0, (int) (pos - 1L));
        return cbos;
    }

    /**
     * Keeps the first len chars; a len greater than the length makes String.substring throw
     * StringIndexOutOfBoundsException.
     */
    public void truncate(long len) throws SQLException {
        content = content.substring(0, (int) len);
    }

    public void free() throws SQLException {
        content = null;
        closed = true;
    }

    /**
     * Bounds are checked as in the BLOB version: with 5 chars, pos 2 and length 4 end at char 5
     * and are allowed, and the reader gets substring(1, 5).
     */
    public Reader getCharacterStream(long pos, long length) throws SQLException {
        checkNotClosed();
        if (pos > length() || pos < 1L)
            throw ErrorFactory.create("Position 'pos' can not be < 1 or >" + length(), 217353);
        if (pos - 1L + length > length())
            throw ErrorFactory.create("'pos+length'can not be larger than the BLOB's length", 217353);
        else
            return new StringReader(getContent().substring((int) (pos - 1L), (int) (pos - 1L + length)));
    }
}
