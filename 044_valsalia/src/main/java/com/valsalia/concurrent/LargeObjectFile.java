package com.valsalia.concurrent;

import com.valsalia.global.ByteUtil;
import com.valsalia.global.ConnectionConfig;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * The companion file of a text table that keeps its long values (LOB, CSL or VLL file). It is
 * made of blocks of a fixed size; block 0 is the header, which holds the next free block number
 * and the block size. A value is stored from a block on, as its length in four bytes followed by
 * its bytes, and the row keeps that block number; 0 stands for no value.
 */
public class LargeObjectFile {
    private static final int DEFAULT_BLOCK_SIZE = 64;
    private static final int HEADER_SIZE = 512;

    private final DbFile lob;
    private final int flags;
    private final ConnectionConfig config;
    private FileAccessBase file;
    private int blockSize;

    /** The header of an empty file whose blocks are blockSize bytes (the default for 0 or less). */
    public static byte[] createHeader(int blockSize) {
        if (blockSize <= 0) {
            blockSize = DEFAULT_BLOCK_SIZE;
        }
        byte[] header = new byte[Math.max(HEADER_SIZE, blockSize)];
        ByteUtil.writeInt((header.length + blockSize - 1) / blockSize, header, 0, 4);
        ByteUtil.writeInt(blockSize, header, 4, 4);
        return header;
    }

    public LargeObjectFile(DbFile lob, int openMode, int flags, ConnectionConfig config) throws SQLException {
        this.lob = lob;
        this.flags = flags;
        this.config = config;
        if (!DbFile.existsIn(lob, flags)) {
            DbFile.writeAll(lob, createHeader(0), flags, config);
        }
        file = DbFile.openAccess(lob, openMode, flags, config);
        byte[] header = new byte[8];
        if (file.readAt(0, header, 0, 8) < 8) {
            file.writeAt(0, createHeader(0));
            file.readAt(0, header, 0, 8);
        }
        blockSize = ByteUtil.readInt(header, 4, 4);
        if (blockSize <= 0) {
            blockSize = DEFAULT_BLOCK_SIZE;
        }
    }

    public DbFile getLob() {
        return lob;
    }

    private FileAccessBase open() throws SQLException {
        if (file == null) {
            throw SQLState.SQLException("Failed to access " + lob + " for it has been closed.", 393216);
        }
        return file;
    }

    public void setMode(int openMode) throws SQLException {
        open().setMode(openMode);
    }

    public synchronized void close() throws SQLException {
        if (file != null) {
            try {
                file.close();
            } finally {
                file = null;
            }
        }
    }

    /** Drops every stored value. */
    public synchronized void reset() throws SQLException {
        byte[] header = createHeader(blockSize);
        open().setLength(header.length);
        open().writeAt(0, header);
    }

    /** The value stored from the block, or null for block 0 or a block past the end. */
    public synchronized byte[] readBlock(int block) throws SQLException {
        if (block <= 0) {
            return null;
        }
        long pos = (long) block * blockSize;
        byte[] len = new byte[4];
        if (open().readAt(pos, len, 0, 4) < 4) {
            return null;
        }
        int n = ByteUtil.readInt(len, 0, 4);
        if (n < 0) {
            return null;
        }
        byte[] data = new byte[n];
        open().readAt(pos + 4, data, 0, n);
        return data;
    }

    /** Stores length bytes of data from offset at the free blocks and gives the first one's number. */
    public synchronized int writeRange(int sqlType, byte[] data, int offset, int length, boolean append, int timeout)
            throws SQLException {
        byte[] header = new byte[4];
        open().readAt(0, header, 0, 4);
        int block = ByteUtil.readInt(header, 0, 4);
        byte[] record = new byte[length + 4];
        ByteUtil.writeInt(length, record, 0, 4);
        System.arraycopy(data, offset, record, 4, length);
        open().writeAtRange((long) block * blockSize, record, 0, record.length);
        ByteUtil.writeInt(block + (record.length + blockSize - 1) / blockSize, header, 0, 4);
        open().writeAtRange(0, header, 0, 4);
        return block;
    }

    /** Stores the value and gives the number of its first block. */
    public int writeBlock(int sqlType, byte[] data, int timeout) throws SQLException {
        return writeRange(sqlType, data, 0, data.length, false, timeout);
    }

    /** A new empty companion file beside this one, to copy the values a pack keeps into. */
    public DbFile createCopy(int flags, ConnectionConfig config) throws SQLException {
        DbFile copy = DbFile.createTemp("TMPL", lob.getExtension(), lob.parentDir());
        DbFile.writeAll(copy, createHeader(blockSize), flags, config);
        return copy;
    }
}
