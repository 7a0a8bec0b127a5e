package com.dorlafen.sql;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * A string read as a stream of one byte a char, as an ASCII stream is: chars past 255 read as '?'.
 */
public class StringInputStream extends ByteArrayInputStream {
    public StringInputStream(String text) {
        super(text.getBytes(StandardCharsets.ISO_8859_1));
    }
}
