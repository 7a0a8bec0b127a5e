package com.valsalia.global;

import java.io.IOException;
import java.io.InputStream;

// Reads a String as a stream of bytes, one byte per char.

public class StringInputStream extends InputStream {
    
    private String source;
    private int position = 0;
    private int remaining;
    
    public StringInputStream(String source) {
        this.source = source;
        // The whole string is counted at construction. available() reports the chars not yet read.
        remaining = source.length();
    }

    /**
     * Returns the low byte of the next char.
     */
    public int read() throws IOException {
        if (remaining == 0) {
            return -1;
        }
        remaining--;
        int bite = (int)source.charAt(position);
        position ++;
        return bite & 0xFF;
    }
    
    public int available() throws IOException {
        return remaining;
    }
}
