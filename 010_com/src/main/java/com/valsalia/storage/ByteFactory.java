package com.valsalia.storage;

import java.sql.SQLException;

import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.ErrorFactory;

/**
 * The file of a table's large values. It starts with a 16-byte header; each value follows as
 * its length in 4 bytes and its bytes. A value's id is the offset of its block.
 */
public class ByteFactory {
    private static final byte[] MAGIC = {'H', 'X', 'T', 'T', 'L', 'O', 'B'};
    public static final int HEADER_LENGTH = 16;

    private final VfsEntry file;
    private final StorageConfig config;
    private final int lockType;
    private PositionedStorage storage;

    /** The header of a new file of VERSION. */
    public static byte[] createHeader(int version) {
        byte[] h = new byte[HEADER_LENGTH];
        System.arraycopy(MAGIC, 0, h, 0, MAGIC.length);
        h[7] = (byte) version;
        return h;
    }

    public static byte[] fromInt(int version) {
        return createHeader(version);
    }

    /** Opens FILE in MODE, making it when it doesn't exist and MODE allows writing. */
    public ByteFactory(VfsEntry file, int mode, int lockType, StorageConfig config) throws SQLException {
        this.file = file;
        this.config = config;
        this.lockType = lockType;
        if (!file.exists() || file.getLength() < HEADER_LENGTH) {
            if (mode > 3) {
                throw ErrorFactory.create("Failed to open the large value file " + file, 0x33000);
            }
            StorageFactory.writeAll(file, createHeader(0), lockType, config);
        }
        storage = StorageFactory.open(file, mode, lockType, config);
    }

    public VfsEntry getFile() {
        return file;
    }

    private PositionedStorage storage() throws SQLException {
        if (storage == null) {
            throw ErrorFactory.create("The large value file " + file + " has been closed.", 0x60000);
        }
        return storage;
    }

    /** Stores LEN bytes of VALUE from OFF and returns their id. */
    public synchronized int store(int sqlType, byte[] value, int off, int len, boolean compress, int timeout)
            throws SQLException {
        PositionedStorage s = storage();
        long pos = Math.max(HEADER_LENGTH, s.getSize());
        if (pos > Integer.MAX_VALUE) {
            throw ErrorFactory.create("The large value file " + file + " is full.", 0x54000);
        }
        byte[] block = new byte[4 + len];
        ByteUtil.writeInt(len, block, 0, 4);
        System.arraycopy(value, off, block, 4, len);
        s.writeAt(pos, block, 0, block.length);
        return (int) pos;
    }

    public int writeBlock(int sqlType, byte[] value, int off, int len, boolean compress, int timeout) throws SQLException {
        return store(sqlType, value, off, len, compress, timeout);
    }

    /** The bytes of the value ID. */
    public synchronized byte[] load(int id) throws SQLException {
        PositionedStorage s = storage();
        if (id < HEADER_LENGTH || id + 4 > s.getSize()) {
            throw ErrorFactory.create("Damaged large value " + id + " in " + file, 0x22000);
        }
        byte[] len = new byte[4];
        s.readFullyAt(id, len, 0, 4);
        byte[] value = new byte[ByteUtil.readInt(len, 0, 4)];
        s.readFullyAt(id + 4, value, 0, value.length);
        return value;
    }

    public byte[] readBlock(int id) throws SQLException {
        return load(id);
    }

    public synchronized void changeAccessMode(int mode) throws SQLException {
        storage().setMode(mode);
    }

    /** Drops every value. */
    public synchronized void reset() throws SQLException {
        storage().setLength(HEADER_LENGTH);
    }

    /** A new empty large value file beside this one. */
    public VfsEntry createTempFile(int lockType, StorageConfig config) throws SQLException {
        VfsEntry f = file.createFile(VfsEntry.HXTT_TYPE, "lob");
        StorageFactory.writeAll(f, createHeader(0), lockType, config);
        return f;
    }

    public synchronized void close() throws SQLException {
        if (storage != null) {
            try {
                storage.close();
            } finally {
                storage = null;
            }
        }
    }
}
