/*
 * Streams a String as bytes, one per char, keeping only each char's low 8 bits.
 */
package com.valsalia.sql.common;

import java.io.IOException;
import java.io.InputStream;

public class StringInputStream extends InputStream {

    private String sb;
    private int remaining;
    private int pos = 0;

    public StringInputStream(String sb) {
        this.sb = sb;
        this.remaining = sb.length();
    }

    public int read() throws IOException {
        if (remaining == 0)
            return -1;
        remaining--;
        char c = sb.charAt(pos);
        pos++;
        // The high byte is dropped: 'é' (U+00E9) reads as 0xE9, but '€' (U+20AC) reads as 0xAC.
        return c & 0xff;
    }

    public int available() throws IOException {
        return remaining;
    }

}
