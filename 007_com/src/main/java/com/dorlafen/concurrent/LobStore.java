package com.dorlafen.concurrent;

import java.sql.SQLException;

import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.ExceptionFactory;

/**
 * The side file where a text table keeps values too long for their column slots. The file starts
 * with a header block; each value takes whole blocks from a block boundary: its type, its length,
 * then its bytes. A value is known by the number of its first block.
 */
public class LobStore {
    /** The size of a block, and of the header. */
    public static final int BLOCK_SIZE = 64;
    private static final byte[] MAGIC = {'L', 'O', 'B', 'S'};

    private final FileObject file;
    private final FileHandle handle;

    /** Opens the side file, which must hold a header (getHeader). */
    public LobStore(FileObject file, int mode, int lockType, ConnectOptions options) throws SQLException {
        this.file = file;
        this.handle = FileAccess.open(file, mode, lockType, options);
        byte[] header = new byte[BLOCK_SIZE];
        if (handle.length() < BLOCK_SIZE || handle.readAt(0L, header, 0, BLOCK_SIZE) != BLOCK_SIZE
                || header[0] != MAGIC[0] || header[1] != MAGIC[1] || header[2] != MAGIC[2] || header[3] != MAGIC[3]) {
            handle.close();
            throw ExceptionFactory.create(file + " is not a large object file.", 393216);
        }
    }

    /** The header of a new side file; kind is kept in it. */
    public static byte[] getHeader(int kind) {
        byte[] header = new byte[BLOCK_SIZE];
        System.arraycopy(MAGIC, 0, header, 0, MAGIC.length);
        ByteCodec.writeInt(BLOCK_SIZE, header, 4, 4);
        ByteCodec.writeInt(kind, header, 8, 4);
        return header;
    }

    public FileObject getFile() {
        return file;
    }

    /** A new side file beside this one holding a header only, for a pack to copy the values into. */
    public FileObject createTempFile(int lockType, ConnectOptions options) throws SQLException {
        FileObject temp = file.getTempFile("TMPL", file.getExtension());
        FileHandle h = FileAccess.open(temp, 0, lockType, options);
        try {
            byte[] header = getHeader(0);
            h.writeAt(0L, header, 0, header.length);
        } finally {
            h.close();
        }
        return temp;
    }

    /**
     * Appends len bytes of b from off as a value of SQL type type; the number of its first block.
     * The value must fit limit bytes when limit is positive.
     */
    public synchronized int store(int type, byte[] b, int off, int len, boolean compress, int limit) throws SQLException {
        if (limit > 0 && len > limit * (long) BLOCK_SIZE) {
            throw ExceptionFactory.create("The value of " + len + " bytes is too long for " + file + ".", 139264);
        }
        long end = handle.length();
        long blocks = (end + BLOCK_SIZE - 1) / BLOCK_SIZE;
        if (blocks > Integer.MAX_VALUE) {
            throw ExceptionFactory.create(file + " is full.", 393216);
        }
        byte[] record = new byte[(int) (((8L + len + BLOCK_SIZE - 1) / BLOCK_SIZE) * BLOCK_SIZE)];
        ByteCodec.writeInt(type, record, 0, 4);
        ByteCodec.writeInt(len, record, 4, 4);
        System.arraycopy(b, off, record, 8, len);
        handle.writeAt(blocks * BLOCK_SIZE, record, 0, record.length);
        return (int) blocks;
    }

    /** The bytes of the value whose first block is block. */
    public synchronized byte[] load(int block) throws SQLException {
        byte[] head = new byte[8];
        long pos = (long) block * BLOCK_SIZE;
        if (block < 1 || handle.readAt(pos, head, 0, 8) != 8) {
            throw ExceptionFactory.create("No large object at block " + block + " of " + file + ".", 393216);
        }
        int len = ByteCodec.readInt(head, 4, 4);
        byte[] value = new byte[len];
        if (len > 0 && handle.readAt(pos + 8, value, 0, len) != len) {
            throw ExceptionFactory.create("The large object at block " + block + " of " + file + " is cut short.", 393216);
        }
        return value;
    }

    /** Drops every value, keeping the header. */
    public synchronized void truncate() throws SQLException {
        handle.setLength(BLOCK_SIZE);
    }

    public boolean upgradeMode(int timeout) throws SQLException {
        return handle.upgradeMode(timeout);
    }

    public void close() throws SQLException {
        handle.close();
    }
}
