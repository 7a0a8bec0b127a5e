package com.dorlafen.concurrent;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

/**
 * The characters of a byte source in its encoding (UTF-8 when none is given), or of a text. The
 * two flags of the byte-source form are the callers' (a parse reader's checker first); this reader
 * reads neither.
 */
public class TextReader extends BufferedSource {
    public TextReader(final ByteSource source, boolean checker, boolean flag, String encoding) {
        super(new InputStreamReader(new InputStream() {
            public int read() throws java.io.IOException {
                byte[] b = new byte[1];
                int n;
                while ((n = read(b, 0, 1)) == 0) {
                }
                return n < 0 ? -1 : b[0] & 0xff;
            }

            public int read(byte[] b, int off, int len) throws java.io.IOException {
                try {
                    return source.read(b, off, len);
                } catch (SQLException e) {
                    throw new java.io.IOException(e.getMessage(), e);
                }
            }

            public void close() throws java.io.IOException {
                try {
                    source.close();
                } catch (SQLException e) {
                    throw new java.io.IOException(e.getMessage(), e);
                }
            }
        }, encoding == null ? StandardCharsets.UTF_8 : Charset.forName(encoding)));
    }

    public TextReader(String text) {
        super(new StringReader(text));
    }
}
