/*
 * Reads and writes large field values kept in a lob file opened beside a table file. Every byte
 * access goes through readWithCipher or writeWithCipher, so a nonzero encryptionMode applies the
 * block cipher on whole 256-byte blocks. readBlob decodes a value from a record's type code,
 * offset and size. It reads either a headed run of bytes (type code 255) or one slot of a
 * 4096-byte block whose slot table is keyed by the type code. writeRecordBlob takes an exclusive
 * lock on the first four bytes and hands the bytes to the MemoFile index, which the constructor
 * builds with this object.
 */
package com.valsalia.sql.paradox;

import com.valsalia.concurrent.DbFile;
import com.valsalia.concurrent.FileHandle;
import com.valsalia.concurrent.FileRegion;
import com.valsalia.concurrent.FileUtil;
import com.valsalia.concurrent.RegionLock;
import com.valsalia.concurrent.TableContext;
import com.valsalia.global.SQLState;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.Bytes;
import com.valsalia.sql.FileBlob;
import com.valsalia.sql.FileClob;

import java.sql.SQLException;

class BlobFile {
    protected FileHandle file = null;
    protected DbFile tableFile = null;
    protected MemoFile blobIndex;
    /**
     * Zero means plain bytes; any other value selects the cipher used by readWithCipher and
     * writeWithCipher, and makes readBlob read type 255 content eagerly.
     */
    int encryptionMode;
    /**
     * Working copy of one 4096-byte block and its 64-slot table; it is reused from block to block,
     * so its contents describe only the block last loaded or reset.
     */
    BlockAllocator blockAllocator = new BlockAllocator();

    @Override
    protected void finalize() throws SQLException {
        this.close();
    }

    /**
     * Synchronized and guarded by the null check, so a second call, including the one from
     * finalize, does nothing.
     */
    protected synchronized void close() throws SQLException {
        if (this.file != null) {
            this.file.close();
            this.file = null;
            this.tableFile = null;
        }
    }

    protected RegionLock lock(boolean shared, int timeout) throws SQLException {
        try {
            // Locks only bytes 0 to 3; shared selects a read lock, otherwise the lock is
            // exclusive. Any failure is reported as a lock held by another process, whatever its
            // cause.
            return this.file.lock(null, 0L, 4L, shared, timeout);
        }
        catch (SQLException ex) {
            throw SQLState.SQLException("Lob file " + this.file + " has been locked by another process", 721152);
        }
    }

    protected BlobFile(int encryptionMode, DbFile tableFile, int openMode, int iter, TableContext context) throws SQLException {
        this.encryptionMode = encryptionMode;
        this.tableFile = tableFile;
        // The handle must be open before MemoFile is built, since MemoFile is given this object
        // while it is being built.
        this.file = FileUtil.open(tableFile, openMode, iter, context);
        try {
            this.blobIndex = new MemoFile(this);
        }
        catch (Throwable e) {
            // If building the index fails, the opened handle is closed; a failure while closing is
            // attached to the original error as suppressed, and the original is rethrown.
            try {
                this.close();
            }
            catch (Throwable closeError) {
                e.addSuppressed(closeError);
            }
            throw e;
        }
    }

    protected void setAccessMode(int accessMode) throws SQLException {
        this.file.setAccessMode(accessMode);
    }

    protected synchronized void setLength(int length) throws SQLException {
        this.file.setLength(length);
    }

    protected Object readBlob(ParadoxColumn currentField, short typeCode, long blobOffset, long blobSize, String encoding) throws SQLException {
        // Type code 255 marks a value stored as a 9-byte header followed by its bytes at
        // blobOffset; other codes name a slot in a 4096-byte block.
        if (typeCode == 255) {
            byte[] xtraHeader2 = new byte[9];
            this.readBytes(blobOffset, xtraHeader2);
            // An all-zero header (byte 0, bytes 1 and 2, the 4-byte field at 3, and bytes 7 and 8)
            // selects a padded value whose surrounding zero bytes are trimmed.
            if (xtraHeader2[0] == 0 && Bytes.toLong(xtraHeader2, 3, 4) == 0L && xtraHeader2[1] == 0 && xtraHeader2[2] == 0 && xtraHeader2[7] == 0 && xtraHeader2[8] == 0) {
                // blobSize must fit an int, and the file must hold the 9 header bytes plus
                // blobSize bytes past blobOffset.
                if (blobSize < 0L || blobSize > Integer.MAX_VALUE || this.file.length() < blobOffset + 9L + blobSize) {
                    throw SQLState.SQLException("type 02 blob at " + blobOffset + " has unexpected type or size.", 139264);
                }
                byte[] blob = new byte[(int)blobSize];
                this.readBytes(9L + blobOffset, blob);
                // Leading zeros are skipped; if the byte 17 positions past the first nonzero byte
                // is zero, 18 more bytes are skipped. For example, two leading zeros and a zero at
                // index 19 start the result at index 20.
                int i = 0;
                while (i < blob.length && blob[i] == 0) {
                    ++i;
                }
                if (17 + i < blob.length && blob[17 + i] == 0) {
                    i += 18;
                }
                // Trailing zeros are trimmed; the result is the inclusive range i..j, or null when
                // nothing remains.
                int j = blob.length - 1;
                while (j > i && blob[j] == 0) {
                    --j;
                }
                if (i <= j) {
                    byte[] result = ArrayUtil.subArray(blob, i, 1 + j - i);
                    return result;
                }
                return null;
            }
            // A header whose byte 0 is 2 must carry blobSize in its 4-byte field at offset 3, and
            // the file must be long enough for header and data.
            if (xtraHeader2[0] == 2 && blobSize == Bytes.toLong(xtraHeader2, 3, 4) && this.file.length() >= blobOffset + 9L + blobSize) {
                // For SQL type 1113 the first 8 data bytes are skipped and the size shrinks by 8,
                // so a stored size of 8 or less yields null.
                if (currentField.getSqlType() == 1113) {
                    blobOffset += 8L;
                    blobSize -= 8L;
                }
                if (blobSize <= 0L) {
                    return null;
                }
                // Values up to 4096 bytes, and every encrypted value, are read now through
                // readBytes so the cipher is applied.
                if (blobSize <= 4096L || this.encryptionMode != 0) {
                    byte[] result = new byte[(int)blobSize];
                    this.readBytes(9L + blobOffset, result);
                    return result;
                }
                // Large unencrypted blobs are read lazily from the file.
                switch (currentField.getSqlType()) {
                    // -1 is java.sql.Types.LONGVARCHAR, served as a character value in the given
                    // encoding; any other SQL type gets a binary FileBlob over the same region.
                    case -1: {
                        FileRegion region = new FileRegion();
                        region.set(9L + blobOffset, blobSize);
                        return new FileClob(this.file, region, encoding);
                    }
                }
                FileRegion region = new FileRegion();
                region.set(9L + blobOffset, blobSize);
                return new FileBlob(this.file, region);
            }
            throw SQLState.SQLException("type 02 blob at " + blobOffset + " has unexpected type or size.", 139264);
        }
        // Here the type code is a slot number from 0 to 63 in the block at blobOffset, whose first
        // byte must be 3.
        if (typeCode < 0 || typeCode > 63) {
            throw SQLState.SQLException("type 03 blob at " + blobOffset + " has an unexpected index value.", 139264);
        }
        byte[] xtraHeader = new byte[12];
        this.readBytes(blobOffset, xtraHeader);
        if (xtraHeader[0] != 3) {
            throw SQLState.SQLException("type 03 blob at " + blobOffset + " has unexpected type.", 139264);
        }
        byte[] index = new byte[5];
        // Slot entries are 5 bytes at 12 + 5 * typeCode. Byte 0 is the data offset in 16-byte
        // units, byte 1 the cluster count, and byte 4 the bytes used in the last cluster (0 to
        // 16).
        this.readBytes(blobOffset + 12L + (long)(5 * typeCode), index);
        byte j = index[4];
        if (j < 0 || j > 16) {
            throw SQLState.SQLException("type 03 blob at " + blobOffset + " is unexpected.", 139264);
        }
        int i = (index[0] & 0xFF) * 16;
        // Length is clusters * 16 - 16 + used bytes, so 3 clusters with 8 used give 40. When the
        // record's size disagrees, only a zero used count is tolerated, read as full clusters: 3
        // clusters then accept a size of 48, and any other size returns null.
        int k = (index[1] & 0xFF) * 16 + j - 16;
        if (blobSize != k) {
            if (j != 0) {
                throw SQLState.SQLException("type 03 blob at " + blobOffset + " does not have expected size.", 139264);
            }
            if (blobSize != k + 16) {
                return null;
            }
            k += 16;
        }
        // Type 1113 skips 8 leading bytes here too; a non-positive size or a negative length after
        // that yields null.
        if (currentField.getSqlType() == 1113) {
            i += 8;
            k -= 8;
        }
        if (blobSize <= 0L || k < 0) {
            return null;
        }
        byte[] result = new byte[k];
        this.readBytes(blobOffset + (long)i, result);
        return result;
    }

    protected synchronized void writeRecordBlob(BlobPointer pointer, byte[] blob, int timeout) throws SQLException {
        // The exclusive lock covers the whole write and is released even when writing fails.
        RegionLock lk = this.lock(false, timeout);
        try {
            this.writeBlock(pointer, blob);
        }
        finally {
            RegionLock.release(lk);
        }
    }

    private void writeBlock(BlobPointer pointer, byte[] blob) throws SQLException {
        this.blobIndex.writeMemo(this, pointer, blob);
    }

    /**
     * Rounds the file length up to the next multiple of 4096 and writes a zero at the last byte of
     * the block starting there, so the file holds one full new block. A length of 5000 gives 8192
     * and a file length of 12288; a length of 0 gives 0 and 4096.
     */
    protected synchronized long getAlignedEnd() throws SQLException {
        long endOffset = this.file.length();
        if (endOffset % 4096L != 0L) {
            endOffset = 4096L * (endOffset / 4096L + 1L);
        }
        this.file.writeByte(endOffset + 4095L, 0);
        return endOffset;
    }

    private void storeBlob(BlobPointer pointer, byte[] blob) throws SQLException {
        int index = -1;
        BlobRef blobFileEntry;
        do {
            index = this.blobIndex.findFreeBlock(index + 1, this.blockAllocator.header, blob.length);
            blobFileEntry = (BlobRef)this.blobIndex.freeBlocks.get(index);
            if (blobFileEntry.offset != 0L) {
                BlockAllocator.load(this.blockAllocator, this.file, blobFileEntry.offset);
                if (this.blockAllocator.header[0] != 3) {
                    blobFileEntry.offset = 0L;
                }
            }
            if (blobFileEntry.offset == 0L) {
                blobFileEntry.offset = this.getAlignedEnd();
                BlockAllocator.reset(this.blockAllocator);
            }
            pointer.type = this.blockAllocator.allocate(pointer, blob);
        } while (pointer.type < 0);
        pointer.offset = blobFileEntry.offset;
        blobFileEntry.size = this.blockAllocator.freeSpace();
        if (blobFileEntry.size <= 0L) {
            this.blobIndex.freeBlocks.remove(index);
        }
        this.writeBytes(pointer.offset, this.blockAllocator.header);
        this.blobIndex.refreshFreeList(this);
    }

    protected int initialize() throws SQLException {
        // Empties the file and writes a fresh MemoFile header at offset 0; returns 1.
        this.file.truncate(0L);
        this.writeBytes(0L, MemoFile.createHeader());
        return 1;
    }

    protected DbFile createTempFile(int openMode, int iter, TableContext context) throws SQLException {
        // The temporary file sits beside the table file, keeps its extension, and starts with a
        // fresh MemoFile header.
        DbFile tempFile = this.tableFile.createTemp("TMPM", this.tableFile.getExtension());
        FileUtil.create(tempFile, MemoFile.createHeader(), openMode, context);
        return tempFile;
    }

    protected void readBytes(long offset, byte[] bytes) throws SQLException {
        BlobFile.readWithCipher(this.encryptionMode, this.file, offset, bytes);
    }

    // Encrypted files are processed in whole 256-byte blocks.
    private static final void readWithCipher(int cipher, FileHandle f, long offset, byte[] bytes) throws SQLException {
        if (cipher != 0) {
            // start is the position inside the first 256-byte block, and newLen is the span
            // rounded up to whole blocks. Offset 300 with 100 bytes gives start 44: one block is
            // read from offset 256 and decoded, and bytes 44 to 143 are copied out.
            int start = (int)(offset % 256L);
            long newOffset2 = offset - (long)start;
            int newLen = bytes.length + start;
            if (newLen % 256 != 0) {
                newLen += 256 - newLen % 256;
            }
            // Only a block-aligned, whole-block request (start 0, length a multiple of 256) is
            // read and decoded straight into the caller's array.
            if (newLen == bytes.length) {
                f.read(offset, bytes);
                ParadoxBlockCipher.transformBlocksDerived(bytes, bytes, cipher, newLen);
            } else {
                byte[] newBytes2 = new byte[newLen];
                f.read(newOffset2, newBytes2);
                ParadoxBlockCipher.transformBlocksDerived(newBytes2, newBytes2, cipher, newLen);
                System.arraycopy(newBytes2, start, bytes, 0, bytes.length);
            }
        } else {
            f.read(offset, bytes);
        }
    }

    protected void appendBytes(long offset, byte[] out, byte[] in) throws SQLException {
        // Without encryption both parts are written as they are; with it they are joined first, so
        // the cipher sees one contiguous range.
        if (this.encryptionMode == 0) {
            this.file.writeParts(offset, out, in);
        } else {
            byte[] newBytes = ArrayUtil.resize(out, 0, out.length, out.length + in.length);
            System.arraycopy(in, 0, newBytes, out.length, in.length);
            this.writeBytes(offset, newBytes);
        }
    }

    protected void writeBytes(long offset, byte[] bytes) throws SQLException {
        BlobFile.writeWithCipher(this.encryptionMode, this.file, offset, bytes);
    }

    private static void writeWithCipher(int cipher, FileHandle f, long offset, byte[] bytes) throws SQLException {
        if (cipher != 0) {
            // Same block rounding as readWithCipher; in the aligned case the caller's array is
            // encoded in place and holds the encoded bytes afterwards.
            int start = (int)(offset % 256L);
            long newOffset2 = offset - (long)start;
            int newLen = bytes.length + start;
            if (newLen % 256 != 0) {
                newLen += 256 - newLen % 256;
            }
            if (newLen == bytes.length) {
                ParadoxBlockCipher.inverseTransformBlocksDerived(bytes, bytes, cipher, newLen);
                f.write(offset, bytes);
            } else {
                // Otherwise the covering blocks are read and decoded, and the new bytes are laid
                // over them at start. The whole span is then encoded and written back, so
                // neighbouring bytes in those blocks keep their values.
                byte[] newBytes2 = new byte[newLen];
                f.read(newOffset2, newBytes2);
                ParadoxBlockCipher.transformBlocksDerived(newBytes2, newBytes2, cipher, newLen);
                System.arraycopy(bytes, 0, newBytes2, start, bytes.length);
                ParadoxBlockCipher.inverseTransformBlocksDerived(newBytes2, newBytes2, cipher, newLen);
                f.write(newOffset2, newBytes2);
            }
        } else {
            f.write(offset, bytes);
        }
    }
}
