package com.valsalia.storage;

/**
 * A cached block of a storage: its start offset and its bytes. Blocks are equal when their
 * offsets are.
 */
class Block {
    long offset;
    final byte[] data;

    Block(long offset, byte[] data) {
        this.offset = offset;
        this.data = data;
    }

    public boolean equals(Object o) {
        return o instanceof Block && ((Block) o).offset == offset;
    }

    public int hashCode() {
        return Long.hashCode(offset);
    }
}
