/*
 * Reads and maintains the header block of a Paradox LOB file and the list of block entries chained
 * from it. The constructor reads the first 4096 bytes, accepts only file type 0, reads header
 * fields at fixed offsets, and then loadBlockChain fills `blocks` from the header and from each
 * chain block after it. writeMemo takes the first large enough entry from `blocks`, or new space
 * at the end of the file, and writes a 9-byte memo header followed by the data. updateBlockChain
 * writes the list back to the header and chain blocks, appending a chain block when entries are
 * left over. Chain links are 3-byte block numbers in units of 256 bytes, and every file operation
 * reuses the one `buffer`.
 */
package com.valsalia.sql.paradox;

import com.valsalia.util.ByteArrays;
import com.valsalia.util.Bytes;
import com.valsalia.util.ObjectList;
import com.valsalia.util.SqlErrors;

import java.sql.SQLException;

/**
 * <p>Title: LobFile</p>
 * <p>Description: Header and block chain of a Paradox LOB file.</p>
 */
public class LobFile {

    protected final static short MAX_COLUMN_SIZE = 255;

    protected final static byte MEMO_SUBTYPE = 2;

    protected final static byte BLOB_SUBTYPE = 3;

    protected final static short MEMO_BLOCK_MARKER = 0x0009;

    /**
     * Header fields; each trailing comment gives the byte offset the constructor reads it from.
     * fileType must be 0 or the constructor throws.
     */
    byte fileType;      /*  0x00 */

    int blockSize;    /*  0x01 */

    /**
     * Re-read by loadBlockChain; writeMemo and updateBlockChain write it back as two bytes at
     * offset 3.
     */
    int blockCount;   /*  0x03 */

    int headerSize;   /*  0x0B */

    int capacity;     /*  0x0D */

    byte fileVersion;   /* 0x10 */

    int headerFlags;  /* 0x11 */

    int memoBlockSize;/* 0x13 */

    /**
     * A single BLOCK_LENGTH scratch block shared by the constructor, loadBlockChain,
     * updateBlockChain and writeMemo; each read overwrites it, so no method can rely on its
     * content after another has run.
     */
    private byte[] buffer;

    /**
     * Holds entries from up to 673 slots in the header block and up to 679 slots in each chain
     * block; writeMemo removes the entry it takes and addBlock appends residues.
     */
    ObjectList blocks =
            new ObjectList();

    /**
     * Modification number given to the next memo written.
     */
    int nextBlock;

    /**
     * Size of the header block and of each chain block, and the smallest file length the
     * constructor accepts.
     */
    private final static int BLOCK_LENGTH = 4096;

    /**
     * Allocation unit for memo data: writeMemo rounds each memo plus its 9-byte header up to a
     * multiple of this.
     */
    protected final static int MEMO_BLOCK_LENGTH=4096;


    LobFile(MemoFile file) throws SQLException {
        buffer = new byte[BLOCK_LENGTH];
        // The whole header is read in one call, so a file shorter than one block is rejected
        // before any read.
        if (file.file.size() <
            BLOCK_LENGTH) {
            throw SqlErrors.create(
                    "An invalid Paradox LOB file header", 786689);
        }
        file.readBytes(0, buffer);

        fileType = buffer[0];
        if (fileType != 0)
            throw SqlErrors.create(
                    "Paradox driver doesn\'t support such a lob file. Please email" +
                    " support@acme.example a paradox sample file with your lob file."

                    ,786689);

        blockSize = Bytes.readInt(buffer, 1, 2);
        blockCount = Bytes.readInt(buffer, 3, 2);

        headerSize = Bytes.readInt(buffer, 0x0B, 2);
        capacity = Bytes.readInt(buffer, 0x0D, 2);
        fileVersion = buffer[0x10];
        headerFlags = Bytes.readInt(buffer, 0x11, 2);
        memoBlockSize = Bytes.readInt(buffer, 0x13, 2);
        // Fills `blocks` so writeMemo can look for reusable space as soon as construction ends.
        loadBlockChain(file);
    }

    protected void updateBlockChain(MemoFile file) throws
            SQLException {
        // The header is read again because `buffer` may hold a chain block from an earlier call.
        file.readBytes(0, buffer);

        Bytes.writeInt(blockCount, buffer, 3, 2);

        // The first chain link sits at 0x2C; multiplying by 256 gives a byte offset, e.g. block
        // number 16 gives offset 4096.
        long nextBlockOffset = Bytes.readInt(buffer, 0x2C, 3) * 256;

        // Clears the header slot area from byte 56 through 4093 so entries from a longer list are
        // not left behind.
        ByteArrays.clear(buffer, 0x38, 4038);
        // The return value is used as the number of entries written, so `offset` becomes the index
        // of the first entry still to place in chain blocks.
        int offset = BlockEntry.writeEntries(673, buffer, 0x38,
                                             blocks, 0);
        // A chain block is appended only when none exists yet and entries are still left; its
        // number goes into 0x2C before the header is written.
        if ((nextBlockOffset == 0) && (blocks.size() > offset)) {
            nextBlockOffset = this.appendBlock(file);
            Bytes.writeLong(nextBlockOffset / 256,
                                              buffer,
                                              0x2C, 3); // set next block number
        }
        file.writeAt(0, buffer);

        while (true) {

            // offset != 0, read next block
            if (nextBlockOffset == 0)
                break;

            // A chain link that points past the end of the file throws instead of reading a short
            // block.
            if (file.file.size() < nextBlockOffset + BLOCK_LENGTH) {
                throw SqlErrors.create(
                        "An invalid Paradox LOB file header", 786689);
            }
            // Saved because nextBlockOffset is replaced by the following link before this block is
            // written back.
            long blockOffset = nextBlockOffset;
            file.readBytes(nextBlockOffset, buffer);

            // the chain only continues through blocks of type 1
            if (buffer[0] != 1)
                break;
            nextBlockOffset = Bytes.readInt(buffer, 0x06, 3) * 256;

            // Clears the chain block's slot area from byte 18 through 4091 before its entries are
            // rewritten.
            ByteArrays.clear(buffer, 0x12, BLOCK_LENGTH - 22);
            int blocksCount = BlockEntry.writeEntries(679, buffer,
                    0x12,
                    blocks, offset);
            offset += blocksCount;

            // Same extension rule as for the header: the last block in the chain gets a new linked
            // block when entries remain.
            if ((nextBlockOffset == 0) && (blocks.size() > offset)) {
                nextBlockOffset = this.appendBlock(file);
                Bytes.writeLong(nextBlockOffset / 256,
                                                  buffer, 0x06, 3);
            }
            file.writeAt(blockOffset, buffer);
        }
    }

    /**
     * The new block has type byte 1, so both chain walkers follow it, and zero link bytes, so it
     * ends the chain; returns its byte offset.
     */
    private static long appendBlock(MemoFile file) throws SQLException {
        byte[] b = new byte[BLOCK_LENGTH];
        b[0] = 1;
        b[3] = (byte) 0xA7;
        b[4] = 2;
        long offset = file.extendFile();
        file.writeAt(offset, b);
        return offset;
    }

    /**
     * Builds the same initialized type-1 block at the end of the file and returns its offset.
     */
    private static long reserveBlock(MemoFile file) throws SQLException {
        byte[] b = new byte[BLOCK_LENGTH];
        b[0] = 1;
        b[3] = (byte) 0xA7;
        b[4] = 2;
        long offset = file.extendFile();
        file.writeAt(offset, b);
        return offset;
    }

    /**
     * Loads the block list from the header block and the blocks chained to it.
     * @param file MemoFile
     */
    protected void loadBlockChain(MemoFile file) throws SQLException {
        file.readBytes(0, buffer);

        // Clearing first keeps repeated loads from duplicating entries.
        blocks.clear();
        blockCount = Bytes.readInt(buffer, 0x03, 2);
        long nextBlockOffset = Bytes.readInt(buffer, 0x2C, 3) * 256;
        BlockEntry.readEntries(673, blocks, buffer, 0x38);
        // The walk ends at a zero link or at the first block whose type byte is not 1.
        do {
            // offset != 0, read next block
            if (nextBlockOffset == 0)
                break;
                
            if (file.file.size() <
                nextBlockOffset + BLOCK_LENGTH) {
                throw SqlErrors.create(
                        "An invalid Paradox LOB file header", 786689);
            }
            
            file.readBytes(nextBlockOffset, buffer);

            // the chain only continues through blocks of type 1
            if (buffer[0] != 1)
                break;

            nextBlockOffset = Bytes.readInt(buffer, 0x06, 3) * 256;

            BlockEntry.readEntries(679, blocks, buffer, 0x12);
        } while (true);
    }

    protected void writeMemo(MemoFile file, BlobPointer r,
                             byte[] buf)
        throws SQLException {

        r.index = 255;

        // pages = 2 bytes
        // recordCount = 4 bytes
        // sequence = 2 bytes
        int pages = ( (buf.length + 9) / MEMO_BLOCK_LENGTH);
        // Ceiling division over data plus the 9-byte header: 5000 bytes give 5009, that is one
        // full page with 913 bytes left over, so 2 pages.
        if ( (buf.length + 9) % MEMO_BLOCK_LENGTH != 0)
            ++pages;

        if (pages > 65536) {
            throw SqlErrors.create(
                    "Memo file " + file +
                    " can\'t beyond" +
                    " a maximum file size of " + 268435456 +
                    ".", 786950);
        }
        // With at most 65536 pages the product is at most 268435456, which fits in an int.
        long length = pages * MEMO_BLOCK_LENGTH;

        // Is any reusable block found?
        BlockEntry block = null;
        int index = 0;
        // First fit: the first entry of at least `length` bytes is removed and used; `block` is
        // reset to null after each entry that is too small, so null means none fit.
        for (; index < blocks.size(); ++index) {
            block = (BlockEntry) blocks.get(index);
            if (block.size >= length) {
                blocks.remove(index);
                break;
            }
            block = null;
        }

        // Can't reuse any block? Create a new block.
        if (block == null) {
            block = new BlockEntry();
            block.type = 3;
            block.size = length;
        }

        // A new block is appended at the end of the file
        if (block.offset == 0) {
            // The branch treats an entry with offset 0 as new space, so the memo goes at the
            // offset extendFile returns and only the two blockCount bytes at header offset 3 are
            // rewritten.
            r.offset = file.extendFile();
            Bytes.writeInt(blockCount, buffer, 3, 2);
            file.writeAt(3, ByteArrays.slice(buffer, 3, 2));
        }
        // A reusable block found? Reuse this block.
        else {
            r.offset = block.offset;
            // Can't reuse whole block? Write back the residual block
            if (block.size > pages * MEMO_BLOCK_LENGTH) {
                // The unused tail goes back into the list, e.g. a 12288-byte entry that serves
                // 8192 bytes leaves 4096 bytes starting 8192 bytes further on.
                block.size -= (pages * MEMO_BLOCK_LENGTH);
                block.offset += (pages * MEMO_BLOCK_LENGTH);
                addBlock(block);
            }
            // Writes the list with the taken entry removed and any residue added.
            updateBlockChain(file); // then write them back to disk file
        }

        // Memo header: subtype 2, a 2-byte page count, the 4-byte r.length and the 2-byte
        // r.modifier, written by appendData in front of buf at r.offset.
        byte[] headers = new byte[9];
        headers[0] = MEMO_SUBTYPE;
        Bytes.writeInt(pages, headers, 1, 2);
        Bytes.writeLong(r.length, headers, 3, 4);
        Bytes.writeInt(r.modifier, headers, 7, 2);
        file.appendData(r.offset, headers, buf);
    }

    // bytes of length or remainSize

    protected int findOrCreateBlock(int start, byte[] bytes, long remainSize) throws
            SQLException {

        // Scans from `start` for the first entry at least remainSize; requests under 2048 bytes
        // accept only type-2 entries. If none fits, a new entry is appended and its index, equal
        // to the old list size, is returned, e.g. 1000 bytes against a single type-3 entry gives a
        // new type-2 entry at index 1.
        int index = start;
        // first fit; a small request only takes a block of type 2
        for (; index < blocks.size(); ++index) {
            BlockEntry block = (BlockEntry) blocks.get(index);
            if (block.size >= remainSize &&
               (remainSize >= 2048 ||
                block.type == 2)
               ) {
                return index;
            }
        }

        BlockEntry blk = new BlockEntry();
        if (remainSize < 2048) {
            blk.type = 2;
        }
        else {
            blk.type = 3;
        }
        blk.size = remainSize;
        blocks.add(blk);
        return index;
    }

    /**
     * Appends at the end of the list; entries are neither merged nor sorted.
     */
    protected void addBlock(BlockEntry block) throws SQLException {
        blocks.add(block);
    }

    /**
     * The type byte at 0 stays 0, so the constructor accepts this header, and the chain link at
     * 0x2C stays 0, so loadBlockChain finds no chain blocks.
     */
    protected static final byte[] createFileHeader() throws SQLException {
        byte[] data = new byte[BLOCK_LENGTH];

        data[0x01] = 0x01; 

        data[0x03] = 0x01; //blockCount=1

        Bytes.writeInt(29570, data, 0x05, 2);

        Bytes.writeInt(0x0002, data, 0x07, 2);

        Bytes.writeInt(0x0029, data, 0x09, 2);

        Bytes.writeInt(0x1000, data, 0x0B, 2); // headerSize
        Bytes.writeInt(0x1000, data, 0x0D, 2); // capacity

        data[0x10] = 0x10; // fileVersion

        Bytes.writeInt(0x0040, data, 0x11, 2); // headerFlags

        Bytes.writeInt(0x0800, data, 0x13, 2); // memoBlockSize

        Bytes.writeInt(41216, data, 0x28, 2);
        Bytes.writeInt(0x0002, data, 0x2A, 2);

        return data;
    }

}
