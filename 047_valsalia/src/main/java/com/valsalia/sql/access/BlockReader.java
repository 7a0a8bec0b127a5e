package com.valsalia.sql.access;

/**
 * Get block from a Table definition block page.
 */
class BlockReader {
    /* Original data. */
    byte[] data;

    /* Offsets and lengths of blocks. */
    int[] offsets, lengths;

    /**
     * Current parsed offset.
     */
    int offset;

    byte[] rawBlock;

    /**
     * Constructor.
     *
     * @param count Count of lengths
     */
    BlockReader(int count) {
        // Both arrays have count entries.
        offsets = new int[count];
        lengths = new int[count];
    }

    /**
     * Read a block.
     *
     * @return Block
     */
    byte[] readBlock() {
        // This reads the entry's row pointer at the field offset: a three-byte page number and a
        // one-byte row. The local variable shadows the field, which is not advanced here.
        int offset = com.valsalia.global.BigEndianWriter.readUInt(data, this.offset, 3);
        int pageCount = com.valsalia.global.BigEndianWriter.toUnsigned(
            data[this.offset + 3]);
        return TableDefinition.createRowPointer(offset, pageCount);
    }
}
