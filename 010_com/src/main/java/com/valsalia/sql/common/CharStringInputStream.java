/*
 * Streams a String as bytes, two per char, without building a byte array; remaining counts the
 * bytes still to come and is what available() reports.
 */
package com.valsalia.sql.common;

import java.io.IOException;
import java.io.InputStream;

public class CharStringInputStream extends InputStream {

    private String source;

    private int remaining;

    private int position;

    private boolean highByteNext;

    public CharStringInputStream(String source) {
        position = 0;
        highByteNext = false;
        this.source = source;
        // With "ab", remaining starts at 4 and read() gives 0, 97, 0, 98, then -1.
        remaining = source.length() * 2;
    }

    // Emits each char as two bytes, high byte first.
    public int read() throws IOException {
        if (remaining == 0)
            return -1;
        remaining--;
        char c = source.charAt(position);
        if (highByteNext) {
            highByteNext = false;
            // position moves to the next char only after its low byte is returned.
            position++;
            return c & 0xff;
        } else {
            highByteNext = true;
            return (c & 0xff00) >> 8;
        }
    }

    public int available() throws IOException {
        return remaining;
    }
}
