package com.valsalia.xml.parse;

import com.dorlafen.concurrent.ArraySource;
import com.valsalia.sql.ParserPool;

/** A text to parse; its characters are the handle. The flag is the callers' and is not read. */
public class StringSource extends ResultHolder {
    private final String text;

    public StringSource(String text, boolean flag) {
        this.text = text;
    }

    public void open(boolean b, ParserPool cn) {
        char[] chars = text.toCharArray();
        handle = new ArraySource(chars, 0, chars.length);
    }

    public void release() {
        handle = null;
        closed = true;
    }
}
