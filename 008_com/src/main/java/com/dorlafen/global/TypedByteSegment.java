/*
 * A BytesKey over a byte range, tagged with a public BinaryBuffer kind and a public long rank.
 */
package com.dorlafen.global;

public class TypedByteSegment extends BytesKey {
    public TypedByteSegment(byte[] bytes, int off, int len, BinaryBuffer kind) {
        super(bytes, off, len);
        this.kind = kind;
    }

    public BinaryBuffer kind;
    public long rank;
}
