/*
 * Reads one 512-byte index header from its store at position into cache, then decodes the
 * pointers, key length, flags and the zero-terminated key and FOR expressions, and compiles those
 * expressions with FIELD-> stripped. Node space is tracked by a single free pointer and an end
 * pointer: allocateNode reuses the free node or grows the end, and setFreeNodePointer records a
 * freed node or shrinks the end. Each change is written into cache and marks it dirty, and
 * saveIfDirty writes the whole buffer back.
 */
package com.valsalia.sql.dbf;

import com.valsalia.aggregate.ValueOperations;
import com.valsalia.util.ByteUtils;

import java.sql.SQLException;

/**
 * @exclude
 */
class IDXHeader extends Header {
    /**
     * Stored in place of a zero free pointer to mean there is no free node.
     */
    static final int NONE = -1;

    // flag byte at offset 14
    protected int indexFlags = 0;

    // key type byte at offset 15
    protected int keyType = 0;

    /**
     * -9999 means the key code has not been computed yet; see getKeyCode.
     */
    private int keyCode = -9999;

    /**
     * Set whenever cache is changed and cleared by saveIfDirty after it writes.
     */
    private boolean dirty = false;

    // bytes 4-7: free node pointer
    private int freeNodePointer = 0;
    // bytes 8-11: end pointer
    private int endPointer = 0;

    protected IDXHeader(DBFIndex dbfIndex, int slotIndex,
                        int position, Header parent, byte[] BTagName, int tagOrder, final String dbfDriver) throws
        SQLException {
        super(dbfIndex, slotIndex, position, parent, BTagName, tagOrder);

        cache = new byte[0x200];

        getBlock().readAt(position, cache);

        rootNodePointer = ByteUtils.readIntLE(cache, 0, 4);
        freeNodePointer = ByteUtils.readIntLE(cache, 4, 4);
        endPointer = ByteUtils.readIntLE(cache, 8, 4);
        keyLength = ByteUtils.readIntLE(cache, 12, 2);
        indexFlags = cache[14];
        // indexType is 4 when flag bit 0x4 is set, otherwise 1 when bit 0x1 is set, otherwise 0;
        // bit 0x4 wins if both are set.
        if ( (indexFlags & 0x4) != 0)
            indexType = 4;
        else
        if ( (indexFlags & 0x1) != 0)
            indexType = 1;
        else
            indexType = 0;

        if (freeNodePointer == 0)
            freeNodePointer = NONE;
        // An end pointer of 0 is taken as the current store length, so new nodes are appended
        // there.
        if (endPointer == 0)
            endPointer = (int) getBlock().getLength();

        keyType = cache[15];

        // Key text runs from 0x10 up to 0xEB and is decoded with the platform default charset; an
        // empty field leaves rawKeyExpression unset.
        int i;
        // expressions are zero-terminated
        for (i = 0x10; i < 0xEC; i++)
            if (cache[i] == 0)
                break;
        if (i > 0x10)
            rawKeyExpression = new String(cache, 0x10, i - 0x10);

        // FOR text, from 0xEC up to 0x1C7, is read only when flag bit 8 is set.
        if ( (indexFlags & 8) != 0) {
            for (i = 0xEC; i < 0x1C8; i++)
                if (cache[i] == 0)
                    break;
            if (i > 0xEC)
                rawForExpression = new String(cache, 0xEC, i - 0xEC);
        }

        compileExpressions(dbfDriver, true); // Compile & Cache
    }

    protected synchronized int allocateNode() {
        int freeIndex = this.freeNodePointer;
        // With no free node, the node at the end is returned and the end grows by one 0x200 node,
        // so an end of 0x1000 returns 0x1000 and becomes 0x1200; otherwise the free node is
        // returned and the free slot is reset to NONE.
        if (this.freeNodePointer == NONE) {
            freeIndex = endPointer;
            setEndPointer(endPointer + 0x200);
        }
        else {
            this.freeNodePointer = NONE;
            ByteUtils.writeIntLE(this.freeNodePointer, cache, 0x04, 4);
            dirty = true;
        }
        return freeIndex;
    }

    protected int getKeyCode() {
        // If typeOf itself returns -9999, the value is recomputed on every call.
        if (keyCode == -9999)
            return keyCode = ValueOperations.typeOf(keyExpression);
        else
            return keyCode;
    }

    /**
     * Example: with the end at 0x1200, freeing 0x1000 moves the end back to 0x1000; freeing any
     * other node replaces the free pointer held so far.
     */
    protected synchronized void setFreeNodePointer(int pointer) {

        /*
         a repeated value is ignored.
         */
        if (this.freeNodePointer != pointer) {

            /*
             a freed node at the tail of the file shrinks the end pointer
             instead of becoming the free node pointer.
             */
            if (endPointer - 0x200 == pointer)
                setEndPointer(endPointer - 0x200);

            else {
                this.freeNodePointer = pointer;
                ByteUtils.writeIntLE(this.freeNodePointer, cache, 0x04, 4);
                dirty = true;
            }
        }
    }

    protected synchronized void setEndPointer(int end) {
        if (endPointer != end) {
            this.endPointer = end;
            ByteUtils.writeIntLE(this.endPointer, cache, 0x08, 4);
            dirty = true;
        }
    }

    protected synchronized boolean saveIfDirty() throws SQLException {
        if (dirty) {
            // Writes the full 0x200 buffer, including the expression areas read at construction.
            getBlock().writeBytes(position, cache);
            dirty = false;
            return true;
        }
        else {
            return false;
        }
    }

}
