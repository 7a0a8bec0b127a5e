/*
 * Read-only java.sql.Clob over a LobSource that reads through a ChunkBuffer and turns bytes into
 * text with a fixed charset. free() drops the buffer, after which every method that calls
 * checkOpen throws. Each write method throws UnsupportedOperationException.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.ChunkBuffer;
import com.valsalia.concurrent.LobInputStream;
import com.valsalia.concurrent.LobSource;
import com.valsalia.collect.CharsetUtil;
import com.valsalia.collect.ErrorFactory;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

public class ReadOnlyClob implements Clob
{

        /**
         * Guard shared by the reading methods; free() sets connection to null.
         */
        private synchronized void checkOpen() throws SQLException {
            if (connection == null) {
                throw ErrorFactory.create(
                        "Invalid operation on closed BLOB", 139264);
            }
        }

        private ChunkBuffer connection;
        private LobSource source;
        private String charset;


            public ReadOnlyClob(ChunkBuffer conn, LobSource source, String charset) {
                this.connection = conn;
                this.source = source;
                this.charset = charset;

            }


    public String toString() {
        return "ReadOnlyClob@" + Integer.toHexString(hashCode());
    }

    public long length() throws SQLException {
        return this.source.length();
    }

    /**
     * pos is 1-based and len is trimmed to what remains: with 10 bytes, pos 8 and len 5, it reads
     * 3 bytes from offset 7. len counts bytes, so a multi-byte charset can return a shorter
     * string.
     */
    public String getSubString(long pos, int len) throws SQLException {
        checkOpen();
        if (pos > this.source.length() || pos < 1) {
            throw ErrorFactory.create(
                    "Starting position for getSubString can not be < 1 or >" +
                    source.length(), 217353);
        }
        if (len > (this.source.length() - pos + 1)) {
            len = (int) (this.source.length() - pos + 1);
        }
        byte[] b = new byte[len];
        int count = this.source.read(pos -  1, b, 0, len, connection);
        return CharsetUtil.decode(b, 0, count,charset);
    }

    /**
     * Decodes the byte stream from getAsciiStream with the clob's charset; an unknown charset name
     * becomes an SQLException.
     */
    public Reader getCharacterStream() throws SQLException {

        try {
           InputStreamReader isr =new InputStreamReader(this.getAsciiStream(), this.charset);

               return isr;

        } catch (UnsupportedEncodingException e) {
            throw ErrorFactory.wrap(e, 786688);
        }
    }

    public InputStream getAsciiStream() throws SQLException {
        checkOpen();
        return new LobInputStream(this.connection,this.source);
    }

    /**
     * Matching runs on the pattern as encoded with the clob's charset, not on characters.
     */
    public long position(String pattern, long start) throws SQLException {
             checkOpen();
             byte[] pattern2;
             pattern2 = CharsetUtil.encode(pattern, this.charset);
             return ReadOnlyBlob.findBytes(connection, source, pattern2, start);
    }

    public long position(Clob pattern, long start) throws SQLException {
        // Reads the whole pattern clob from position 1; a length beyond int range is cut by the
        // cast.
        return this.position(pattern.getSubString(1L, (int) pattern.length()), start);
    }

    public int setString(long pos, String str) throws SQLException {
        // A null str counts as length 0.
        return this.setString(pos, str, 0, (str == null) ? 0 : str.length());
    }

    public int setString(long pos, String str, int offset, int len) throws java.sql.SQLException {
        throw new UnsupportedOperationException("Method setString() not yet implemented.");
    }

    public OutputStream setAsciiStream(long pos) throws java.sql.SQLException {
        throw new UnsupportedOperationException("Method setAsciiStream() not yet implemented.");
    }

    public Writer setCharacterStream(long pos) throws java.sql.SQLException {
        throw new UnsupportedOperationException("Method setCharacterStream() not yet implemented.");
    }

    public void truncate(long len) throws java.sql.SQLException {
        throw new UnsupportedOperationException("Method truncate() not yet implemented.");
    }

    /** Length characters from 1-based pos, as getSubString reads them. */
    public Reader getCharacterStream(long pos, long length) throws SQLException {
        return new java.io.StringReader(getSubString(pos, (int) length));
    }

    /** Closes the clob: later calls that check it fail. */
    public synchronized void free() throws SQLException {
        connection = null;
    }
}
