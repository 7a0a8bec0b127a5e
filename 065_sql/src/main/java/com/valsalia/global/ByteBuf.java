package com.valsalia.global;

import java.io.ByteArrayOutputStream;

/**
 * Bytes gathered for one write, or one line read back.
 */
public class ByteBuf extends ByteArrayOutputStream {
    public ByteBuf(int capacity) {
        super(capacity);
    }

    public void writeByte(byte b) {
        write(b);
    }

    public void write(byte[] bytes) {
        write(bytes, 0, bytes.length);
    }

    /**
     * The gathered bytes as text.
     */
    public String readLine(String encoding) {
        return TextCodec.decode(buf, 0, count, encoding);
    }

    /**
     * A copy of the first n bytes.
     */
    public byte[] toArray(int n) {
        return java.util.Arrays.copyOf(buf, n);
    }
}
