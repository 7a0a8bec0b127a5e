package com.valsalia.sql.paradox;

import com.valsalia.concurrent.FileAccess;
import com.valsalia.concurrent.RandomFile;
import com.valsalia.concurrent.Session;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.util.Bytes;
import com.valsalia.util.SqlErrors;

import java.sql.SQLException;

/**
 * The .MB file of a table with memo or BLOB fields. A memo stands in a block of its own (index
 * 255: a 9-byte header, then the data) or in an entry of a shared block (index 0 to 63: the
 * entry table from offset 12 gives where the data starts, in 16-byte units).
 */
class MemoFile {
    protected RandomFile file;
    protected LobFile header;
    private final VirtualFile store;

    MemoFile(int encryptionKey, VirtualFile memoFile, int accessMode, int lockType, Session properties)
            throws SQLException {
        store = memoFile;
        file = FileAccess.open(memoFile, accessMode, lockType, properties);
        try {
            header = new LobFile(this);
        } catch (Throwable e) {
            try {
                file.close();
            } catch (Throwable closeError) {
                e.addSuppressed(closeError);
            }
            throw e;
        }
    }

    void readBytes(long offset, byte[] buffer) throws SQLException {
        file.readAll(offset, buffer);
    }

    void writeAt(long offset, byte[] buffer) throws SQLException {
        file.writeAll(offset, buffer);
    }

    /** The offset of a new block at the end of the file, which then counts one block more. */
    long extendFile() throws SQLException {
        long end = (file.length() + LobFile.MEMO_BLOCK_LENGTH - 1) / LobFile.MEMO_BLOCK_LENGTH
                * LobFile.MEMO_BLOCK_LENGTH;
        header.blockCount = (int) (end / LobFile.MEMO_BLOCK_LENGTH) + 1;
        return end;
    }

    /** Writes a block header and its data at address, padding the file to whole blocks. */
    void appendData(long address, byte[] blockHeader, byte[] data) throws SQLException {
        file.writeAll(address, blockHeader);
        file.writeAll(address + blockHeader.length, data);
        long end = address + blockHeader.length + data.length;
        long padded = (end + LobFile.MEMO_BLOCK_LENGTH - 1) / LobFile.MEMO_BLOCK_LENGTH * LobFile.MEMO_BLOCK_LENGTH;
        if (file.length() < padded) {
            file.setLength(padded);
        }
        int blocks = (int) (file.length() / LobFile.MEMO_BLOCK_LENGTH);
        if (blocks != header.blockCount) {
            header.blockCount = blocks;
            byte[] count = new byte[2];
            Bytes.writeInt(blocks, count, 0, 2);
            file.writeAll(3, count);
        }
    }

    /** The bytes of a memo: length bytes at the place the descriptor gives. */
    Object read(ParadoxField column, int index, long offset, long length, String charset) throws SQLException {
        if (length <= 0) {
            return null;
        }
        if (offset + 12 > file.length()) {
            throw SqlErrors.create("An invalid memo pointer " + offset + " in " + store, 0xC0101);
        }
        byte[] data = new byte[(int) length];
        if (index == 255) {
            file.readAll(offset + 9, data);
        } else {
            byte[] entry = new byte[5];
            file.readAll(offset + 12 + index * 5, entry);
            long start = offset + (entry[0] & 0xff) * 16L;
            file.readAll(start, data);
        }
        return data;
    }

    void write(BlobPointer pointer, byte[] data, int convertMode) throws SQLException {
        header.writeMemo(this, pointer, data);
    }

    void setAccessMode(int mode) throws SQLException {
        file.setAccessMode(mode);
    }

    /** Empties the file to a fresh header. */
    void truncate() throws SQLException {
        file.setLength(0);
        file.writeAll(0, LobFile.createFileHeader());
        header.loadBlockChain(this);
    }

    void close() throws SQLException {
        file.close();
    }

    public String toString() {
        return store.toString();
    }
}
