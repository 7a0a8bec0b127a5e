package com.valsalia.sql.remote;

import com.dorlafen.global.SqlErrors;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.SQLException;

/**
 * Streams as the RMI driver passes them: the content of a stream goes over as bytes or characters,
 * and comes back as a stream over them.
 */
final class RmiValues {
    private RmiValues() {
    }

    static byte[] bytes(InputStream in) throws SQLException {
        try {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw SqlErrors.wrap(e, 139264);
        }
    }

    static char[] chars(Reader in) throws SQLException {
        if (in == null) {
            return null;
        }
        try {
            CharArrayWriter out = new CharArrayWriter();
            in.transferTo(out);
            return out.toCharArray();
        } catch (IOException e) {
            throw SqlErrors.wrap(e, 139264);
        }
    }

    static InputStream stream(byte[] bytes) {
        return bytes == null ? null : new ByteArrayInputStream(bytes);
    }

    static Reader reader(char[] chars) {
        return chars == null ? null : new CharArrayReader(chars);
    }
}
