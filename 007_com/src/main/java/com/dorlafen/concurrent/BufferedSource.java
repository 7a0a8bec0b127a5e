package com.dorlafen.concurrent;

import com.dorlafen.global.DataHandle;
import com.dorlafen.global.ExceptionFactory;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;

/** Characters read from a reader as they are asked for and kept, so that any region is read again. */
public class BufferedSource extends DataHandle {
    private Reader reader;
    private char[] chars = new char[4096];
    private int count;

    protected BufferedSource(Reader reader) {
        this.reader = reader;
    }

    public int readAt(long pos, char[] c, int off, int len) throws SQLException {
        try {
            while (reader != null && count < pos + len) {
                if (count == chars.length) {
                    chars = java.util.Arrays.copyOf(chars, chars.length * 2);
                }
                int n = reader.read(chars, count, chars.length - count);
                if (n < 0) {
                    reader.close();
                    reader = null;
                } else {
                    count += n;
                }
            }
        } catch (IOException e) {
            throw ExceptionFactory.wrap(e, 270336);
        }
        if (pos >= count) {
            return len == 0 ? 0 : -1;
        }
        int n = (int) Math.min(len, count - pos);
        System.arraycopy(chars, (int) pos, c, off, n);
        return n;
    }

    public void close() throws SQLException {
        try {
            if (reader != null) {
                reader.close();
            }
        } catch (IOException e) {
            throw ExceptionFactory.wrap(e, 270336);
        }
        reader = null;
    }
}
