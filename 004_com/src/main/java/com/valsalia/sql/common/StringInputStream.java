/*
 * Reads a String as a byte stream, one char per read, keeping only the low eight bits of each
 * char; a null text fails at construction.
 */
package com.valsalia.sql.common;

import java.io.IOException;
import java.io.InputStream;

public class StringInputStream extends InputStream {
    private String text;
    private int position = 0;
    private int remaining;

    public StringInputStream(String text) {
        this.text = text;
        remaining = text.length();
    }

    @Override
    public int read() throws IOException {
        if(remaining == 0)
            return -1;

        remaining--;

        char c = text.charAt(position);
        position++;

        // A char 0x0141 yields 0x41, because the higher bits are dropped.
        return c & 0xFF;
    }

    @Override
    public int available() throws IOException {
        return remaining;
    }
}
