/*
 * Reads and maintains the 1024-byte header block of an index file and holds the state that all of
 * its nodes share. The constructor decodes the little-endian header fields and the NUL-terminated
 * key expression from rawHeader. nextFreeOffset and setFreeOffset manage a linked list of released
 * blocks whose head is kept both in freeBlock and in rawHeader bytes 8 to 11. writeIfDirty writes
 * rawHeader back once those edits have set dirty. NTXNode calls these methods through its header
 * reference when it splits, removes or clears blocks.
 */
package com.valsalia.sql.dbf;

import com.valsalia.expression.ValueUtils;
import com.valsalia.time.ByteCodec;

import java.sql.SQLException;

class NTXHeader extends Header {
    private int keyType;
    /**
     * Set whenever rawHeader changes; only writeIfDirty clears it.
     */
    private boolean dirty;
    /**
     * Offset of the first reusable block, or 0 when the free list is empty.
     */
    private long freeBlock;
    /**
     * Offset where the next appended block goes; it grows by 1024 with each allocation.
     */
    private long nextOffset;
    /**
     * When keyFlags equals this value, NTXNode.toKeyBytes pads character keys with spaces on the
     * left instead of the right.
     */
    static final int RIGHT_ALIGN_FLAG = 393224;
    static final long NULL_OFFSET = 0L;
    protected int keyFlags;
    protected int scale;
    
    protected NTXHeader(DBFIndex aIndex, int fieldType, long offset, String charsetName) throws SQLException {
        // The charset is not passed to the superclass; it is used only below, to parse the key
        // expression.
        super(aIndex, fieldType, offset, null);
        this.scale = 0;
        // -9999 means getKeyType has not yet computed the cached SQL type.
        this.keyType = -9999;
        this.dirty = false;
        this.freeBlock = 0L;
        this.nextOffset = 0L;
        this.rawHeader = new byte[1024];
        // Starting at the current storage size means new blocks are appended after whatever the
        // file already holds.
        this.nextOffset = this.getStorage().size();
        this.getStorage().read(this.headerOffset, this.rawHeader);
        // Only bytes 0 to 2 form keyFlags; byte 3 is skipped, and rootOffset starts at byte 4.
        this.keyFlags = ByteCodec.readIntLE(this.rawHeader, 0, 3);
        this.rootOffset = ByteCodec.readLongLE(this.rawHeader, 4, 4);
        this.freeBlock = ByteCodec.readLongLE(this.rawHeader, 8, 4);
        this.keyLength = ByteCodec.readIntLE(this.rawHeader, 14, 2);
        this.scale = ByteCodec.readIntLE(this.rawHeader, 16, 2);
        this.maxEntries = ByteCodec.readIntLE(this.rawHeader, 18, 2);
        // Bit 0 of byte 278 selects uniqueMode 1; otherwise uniqueMode is 0.
        if ((this.rawHeader[278] & 0x1) != 0x0) {
            this.uniqueMode = 1;
        }
        else {
            this.uniqueMode = 0;
        }
        int offset2;
        
        // the key expression is a NUL-terminated string starting at offset 22
        for (offset2 = 22; offset2 < 278 && this.rawHeader[offset2] != 0; ++offset2) {}
        // When byte 22 is already NUL, keyExpression is not assigned here.
        if (offset2 > 22) {
            this.keyExpression = new String(this.rawHeader, 22, offset2 - 22);
        }
        // A parse failure is only printed, so keyExpression keeps the raw header text and
        // construction still succeeds.
        try {
            if (this.keyExpression != null) {
                this.keyExpression = Header.parseExpression((String)this.keyExpression, charsetName);
            }
        }
        catch (Error ex) {
            System.out.println(new StringBuffer().append("Key Expression: ").append(this.keyExpression).toString());
            if (this.forExpression != null) {
                System.out.println(new StringBuffer().append("For Expression: ").append(this.forExpression).toString());
            }
            System.out.println(new StringBuffer().append("Warning: ").append(ex.getMessage()).toString());
        }
        catch (Exception ex2) {
            System.out.println(new StringBuffer().append("Key Expression: ").append(this.keyExpression).toString());
            if (this.forExpression != null) {
                System.out.println(new StringBuffer().append("For Expression: ").append(this.forExpression).toString());
            }
            System.out.println(new StringBuffer().append("Warning: ").append(ex2.getMessage()).toString());
        }
    }
    
    /**
     * Reuses the head of the free list if there is one, otherwise appends a block. A free block's
     * first 4 bytes hold the next free offset, which becomes the new head in rawHeader.
     */
    protected synchronized long nextFreeOffset() throws SQLException {
        long blockOffset;
        if (this.freeBlock == 0L) {
            // Example: with a 3072-byte file and an empty free list, successive calls return 3072
            // and then 4096.
            blockOffset = this.nextOffset;
            this.nextOffset += 1024L;
        }
        else {
            blockOffset = this.freeBlock;
            this.getStorage().readRange(this.freeBlock, this.rawHeader, 8, 4);
            this.freeBlock = ByteCodec.readLongLE(this.rawHeader, 8, 4);
            this.dirty = true;
        }
        return blockOffset;
    }
    
    /**
     * ValueUtils.sqlTypeOf runs at most once per header, and NTXNode.toKeyBytes picks its encoding
     * from the cached result.
     */
    protected int getKeyType() {
        if (this.keyType == -9999) {
            this.keyType = ValueUtils.sqlTypeOf(this.keyExpression);
        }
        return this.keyType;
    }
    
    protected static Node[] createNodes(DBFIndex aIndex, int fieldType, String charsetName) throws SQLException {
        // The header is always read at offset 0, and the single node returned is the root, loaded
        // from rootOffset.
        NTXHeader header = new NTXHeader(aIndex, fieldType, 0L, charsetName);
        Node[] nodes = new Node[1];
        nodes[0] = new NTXNode(header);
        return nodes;
    }
    
    /**
     * Pushes newBlock onto the free list: the four header bytes holding the current head are
     * written at newBlock, then newBlock becomes the head. When the list is empty and newBlock is
     * 0, nothing is written to storage and only the header is marked dirty.
     */
    protected synchronized void setFreeOffset(long newBlock) throws SQLException {
        if (this.freeBlock != 0L || newBlock != 0L) {
            this.getStorage().writeRange(newBlock, this.rawHeader, 8, 4);
        }
        this.freeBlock = newBlock;
        ByteCodec.writeLongLE(this.freeBlock, this.rawHeader, 8, 4);
        this.dirty = true;
    }
    
    /**
     * Returns true only when the 1024-byte header was actually written; NTXNode.moveNext passes
     * this value on as its result.
     */
    protected synchronized boolean writeIfDirty() throws SQLException {
        if (this.dirty) {
            this.getStorage().write(this.headerOffset, this.rawHeader);
            this.dirty = false;
            return true;
        }
        return false;
    }
}
