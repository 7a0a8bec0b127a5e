/*
 * A CharSource over an in-memory string, where open may not be called twice without a reset in
 * between.
 */
package com.valsalia.xml.parse;

import com.valsalia.xml.SchemaException;

class StringCharSource extends CharSource {
    char[] chars;
    boolean closed;

    public CharInput newReader() {
        return new CharArrayInput(this.chars);
    }

    public boolean isFinal() {
        return closed;
    }

    StringCharSource(String text, boolean closed) {
        this.chars = text.toCharArray();
        this.closed = closed;
    }

    public void reset() throws SchemaException {
        opened = false;
    }

    /**
     * A second open without a reset throws SchemaException.
     */
    public void open() throws SchemaException {
        if (opened) {
            throw new SchemaException(2, "2", null);

        }
        opened = true;
    }
}
