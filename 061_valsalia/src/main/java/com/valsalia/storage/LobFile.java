package com.valsalia.storage;

import com.valsalia.global.ByteUtil;

import java.sql.SQLException;

/**
 * The file of a table's long values (in no file), written from the text tables that keep a row's
 * long values apart from it (SharedTextTable opens it, TextFileTable and VariableLengthTextFile store
 * and read through it): after a 4-byte header that counts the values, each value is its type in
 * one byte, its length in 4 bytes and its bytes, and its id is where it starts.
 */
public class LobFile {
    private static final int HEADER = 4;

    private final FileEntry entry;
    private final DatabaseConfig config;
    private FileWriter file;
    private int accessMode;

    public LobFile(FileEntry entry, int accessMode, int mode, DatabaseConfig config) throws SQLException {
        this.entry = entry;
        this.config = config;
        this.accessMode = accessMode;
        file = open(entry, accessMode, config);
    }

    private static FileWriter open(FileEntry entry, int accessMode, DatabaseConfig config) throws SQLException {
        if (entry instanceof MemoryEntry) {
            return new MemoryFile(entry.getName(), ((MemoryEntry) entry).getBuffer(), accessMode, config.timeout);
        }
        return new FileStorage(((RootFileEntry) entry).getFile(), accessMode, config.timeout);
    }

    /** The header of a file that holds count values. */
    public static byte[] emptyHeader(int count) {
        return ByteUtil.intToBytes(count);
    }

    /** Appends a value and gives its id. */
    public synchronized int store(int type, byte[] b, int off, int len, boolean compress, int timeout)
            throws SQLException {
        long end = Math.max(file.length(), HEADER);
        if (end > Integer.MAX_VALUE) {
            throw com.valsalia.global.SQLState.SQLException("The file of long values " + entry + " is full.", 139264);
        }
        byte[] record = new byte[5 + len];
        record[0] = (byte) type;
        ByteUtil.writeInt(len, record, 1, 4);
        System.arraycopy(b, off, record, 5, len);
        file.writeAt(end, record);
        byte[] count = new byte[HEADER];
        file.readAt(0, count, 0, HEADER);
        file.writeAt(0, emptyHeader(ByteUtil.readInt(count) + 1));
        return (int) end;
    }

    /** The value with the id. */
    public synchronized byte[] read(int id) throws SQLException {
        byte[] head = new byte[5];
        if (file.readAt(id, head, 0, 5) != 5) {
            throw com.valsalia.global.SQLState.SQLException("No long value " + id + " in " + entry, 139264);
        }
        byte[] value = new byte[ByteUtil.readInt(head, 1, 4)];
        file.readAt(id + 5L, value, 0, value.length);
        return value;
    }

    /** Drops every value. */
    public synchronized void truncate() throws SQLException {
        file.writeAt(0, emptyHeader(0));
        file.setLength(HEADER);
    }

    public FileEntry getFile() {
        return entry;
    }

    /** An empty file of long values in the temporary directory, to copy the values kept into. */
    public FileEntry createTempFile(int mode, DatabaseConfig config) throws SQLException {
        FileEntry temp = new RootFileEntry(RootFileEntry.create("LOB", "tmp", config.getTempDir(), true), config);
        LobFile lobs = new LobFile(temp, 0, mode, config);
        lobs.truncate();
        lobs.close();
        return temp;
    }

    /** Opens the file again in the new access mode. */
    public synchronized void updateAccessMode(int accessMode) throws SQLException {
        if (accessMode != this.accessMode) {
            file.dispose();
            file = open(entry, accessMode, config);
            this.accessMode = accessMode;
        }
    }

    public synchronized void close() throws SQLException {
        file.dispose();
    }
}
