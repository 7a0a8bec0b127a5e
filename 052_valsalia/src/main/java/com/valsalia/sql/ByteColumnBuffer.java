package com.valsalia.sql;

public abstract class ByteColumnBuffer extends ConnectionContext {
    public byte[] data = null;

    public ByteColumnBuffer(int chunkSize, int maxSize, int minSize) {
        super(chunkSize, maxSize, minSize);
        // Starts with room for minSize records of chunkSize bytes, for example 4 × 16 = 64 bytes.
        data = new byte[chunkSize * minSize];
    }

    protected void writeAt(int i, byte value[]) {
        // Copies exactly recordSize bytes into slot i and marks that one slot. value must hold at
        // least recordSize bytes.
        System.arraycopy(value, 0, data, i * recordSize, recordSize);
        markRange(i, 1);
    }
}
