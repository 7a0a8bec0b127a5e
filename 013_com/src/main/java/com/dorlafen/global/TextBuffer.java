package com.dorlafen.global;

import java.io.UnsupportedEncodingException;

/**
 * The bytes of a line of text, decoded when asked.
 */
public class TextBuffer {
    private byte[] bytes;
    private int size;

    public TextBuffer(int capacity) {
        bytes = new byte[Math.max(capacity, 16)];
    }

    public void append(byte[] b, int offset, int length) {
        if (size + length > bytes.length) {
            byte[] grown = new byte[Math.max(bytes.length * 2, size + length)];
            System.arraycopy(bytes, 0, grown, 0, size);
            bytes = grown;
        }
        System.arraycopy(b, offset, bytes, size, length);
        size += length;
    }

    public int size() {
        return size;
    }

    public void clear() {
        size = 0;
    }

    /** The text in the charset (the platform's when null). */
    public String decode(String encoding) {
        if (encoding != null) {
            try {
                return new String(bytes, 0, size, encoding);
            } catch (UnsupportedEncodingException e) {
                // the platform charset below
            }
        }
        return new String(bytes, 0, size);
    }
}
