package com.dorlafen.global;

import java.nio.charset.Charset;

/**
 * Encodes text in one charset. size() is the most bytes one character takes (0 for no charset);
 * reset() readies it for the next text.
 */
public class TextEncoder {
    private final Charset charset;

    public TextEncoder(String charsetName) {
        this.charset = charsetName == null ? null : Charset.forName(charsetName);
    }

    public int size() {
        return charset == null ? 0 : (int) Math.ceil(charset.newEncoder().maxBytesPerChar());
    }

    public byte[] encode(String text) {
        return text.getBytes(charset);
    }

    public void reset() {
    }
}
