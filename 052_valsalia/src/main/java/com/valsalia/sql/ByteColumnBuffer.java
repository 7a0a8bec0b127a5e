package com.valsalia.sql;

public abstract class ByteColumnBuffer extends BaseBuffer {
    public byte[] data = null;

    public ByteColumnBuffer(int chunkSize, int maxSize, int minSize) {
        super(chunkSize, maxSize, minSize);
        // Starts with room for minSize records of chunkSize bytes, for example 4 × 16 = 64 bytes.
        data = new byte[chunkSize * minSize];
    }

    protected void writeAt(int i, byte value[]) {
        // Copies exactly sectorSize bytes into slot i and marks that one slot. value must hold at
        // least sectorSize bytes.
        System.arraycopy(value, 0, data, i * sectorSize, sectorSize);
        markRange(i, 1);
    }
}
