/*
 * Byte range handled as a ByteArrayKey that also keeps its source ByteBuilder and a long position.
 */
package com.dorlafen.global;

public class BufferSlice extends ByteArrayKey {

    public ByteBuilder source;
    public long position;

    public BufferSlice(byte buf_[], int off, int len, ByteBuilder source) {
        super(buf_, off, len);
        this.source = source;
    }
}
