package com.valsalia.concurrent;

import com.valsalia.global.CharUtil;

import java.sql.SQLException;

/**
 * The large-value file beside a table: each value is stored once, as its length and bytes, and
 * the table's row keeps the id write returns (the value's position in the file). The file starts
 * with a header holding the count of values written.
 */
public class LobStore {
    private static final int HEADER_SIZE = 4;

    private final AbstractFile file;
    private final AbstractDataFile data;

    /** The bytes of a LOB file holding count values and nothing else: its header. */
    public static byte[] header(int count) {
        byte[] header = new byte[HEADER_SIZE];
        CharUtil.writeInt(count, header, 0, 4);
        return header;
    }

    /** Opens file (creating it, empty, where it doesn't exist) in mode. */
    public LobStore(AbstractFile file, int mode, int lockType, FileOptions options) throws SQLException {
        FileFactory.initialize(file, header(0), lockType, options);
        this.file = file;
        this.data = FileFactory.open(file, mode, lockType, options);
    }

    /** A new, empty temporary LOB file, to copy the values still used into. */
    public AbstractFile createTempFile(int lockType, FileOptions options) throws SQLException {
        AbstractFile temp = FileFactory.createTemp("HXTT", options);
        FileFactory.initialize(temp, header(0), lockType, options);
        return temp;
    }

    public AbstractFile getFile() {
        return file;
    }

    /** Stores len bytes of b from off; the id to read them back by. */
    public synchronized int write(int sqlType, byte[] b, int off, int len, boolean shared, int timeout)
            throws SQLException {
        long position = Math.max(data.getLength(), HEADER_SIZE);
        byte[] entry = new byte[4 + len];
        CharUtil.writeInt(len, entry, 0, 4);
        System.arraycopy(b, off, entry, 4, len);
        data.writeAt(position, entry);
        byte[] count = new byte[HEADER_SIZE];
        data.readAt(0, count);
        data.writeAt(0, header(CharUtil.readInt(count, 0, 4) + 1));
        return (int) position;
    }

    /** The value stored under id. */
    public synchronized byte[] read(int id) throws SQLException {
        byte[] length = new byte[4];
        data.readAt(id, length);
        byte[] value = new byte[CharUtil.readInt(length, 0, 4)];
        data.readAt(id + 4L, value);
        return value;
    }

    /** Drops every value. */
    public synchronized void clear() throws SQLException {
        data.truncate(HEADER_SIZE);
        data.writeAt(0, header(0));
    }

    public void setMode(int mode) throws SQLException {
        data.setMode(mode);
    }

    public void close() throws SQLException {
        data.release();
    }
}
