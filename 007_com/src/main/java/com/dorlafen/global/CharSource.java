package com.dorlafen.global;

import java.io.IOException;
import java.io.Reader;

/** Characters read in blocks, as the SQL lexer takes its input. */
public class CharSource {
    private final Reader reader;

    public CharSource(Reader reader) {
        this.reader = reader;
    }

    public CharSource(String text) {
        this(new java.io.StringReader(text));
    }

    /** Reads up to len chars into c at off; -1 at the end. */
    public int read(char[] c, int off, int len) throws IOException {
        return reader.read(c, off, len);
    }
}
