package com.valsalia.concurrent;

import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.SqlErrors;

import java.sql.SQLException;

/**
 * The file that holds a table's long values. It starts with an 8-byte header (LOB and a zero
 * byte, then the count of values written); each value follows as its 4-byte length and its
 * bytes, and is found again by the position it was written at.
 */
public class LobStore {
    private static final int HEADER_SIZE = 8;

    private final VirtualFile file;
    private RecordFile data;
    private int count;

    public LobStore(VirtualFile file, int mode, int lockType, ConnectionConfig config) throws SQLException {
        this.file = file;
        if (!file.exists() || file.length() < HEADER_SIZE) {
            FileFactory.create(file, header(0), lockType, config);
        }
        data = FileFactory.open(file, mode, lockType, config);
        byte[] head = new byte[HEADER_SIZE];
        data.read(0L, head);
        count = ByteUtil.readInt(head, 4, 4);
    }

    /** The header of a store that holds count values. */
    public static byte[] header(int count) {
        byte[] head = {'L', 'O', 'B', 0, 0, 0, 0, 0};
        ByteUtil.writeInt(count, head, 4, 4);
        return head;
    }

    public VirtualFile getFile() {
        return file;
    }

    public synchronized byte[] readLob(int location) throws SQLException {
        byte[] len = new byte[4];
        if (location < HEADER_SIZE || data.read(location, len) != 4) {
            throw SqlErrors.create("Invalid long value location " + location + " in " + file, 786689);
        }
        byte[] value = new byte[ByteUtil.readInt(len, 0, 4)];
        if (value.length > 0 && data.read(location + 4L, value) != value.length) {
            throw SqlErrors.create("Truncated long value at " + location + " in " + file, 786689);
        }
        return value;
    }

    /** Appends a value and gives its location. */
    public synchronized int write(int sqlType, byte[] b, int offset, int length, boolean compress, int timeout)
            throws SQLException {
        long end = data.fileLength();
        if (end > Integer.MAX_VALUE - length - 4) {
            throw SqlErrors.create("Long value file " + file + " is full", 786689);
        }
        byte[] len = ByteUtil.toBytes(length);
        data.write(end, len);
        data.writeAt(end + 4, b, offset, length);
        data.write(0L, header(++count));
        return (int) end;
    }

    /** Drops every value. */
    public synchronized void resetLobs() throws SQLException {
        data.truncate(0);
        count = 0;
        data.write(0L, header(0));
    }

    /** Makes the store writable for mode. */
    public void setLobMode(int mode) throws SQLException {
        data.canUpgrade(mode);
    }

    /** A new empty store file beside this one, for a table being rewritten. */
    public VirtualFile openLobFile(int lockType, ConnectionConfig config) throws SQLException {
        VirtualFile f = file.createTemp("TMPL", "lob");
        FileFactory.create(f, header(0), lockType, config);
        return f;
    }

    public synchronized void closeLob() throws SQLException {
        if (data != null) {
            try {
                data.close();
            } finally {
                data = null;
            }
        }
    }
}
