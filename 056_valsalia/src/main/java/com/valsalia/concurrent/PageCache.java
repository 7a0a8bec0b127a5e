package com.valsalia.concurrent;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.sql.SQLException;

import com.valsalia.global.ByteUtil;
import com.valsalia.global.ByteWriter;
import com.valsalia.global.ErrorFactory;

/**
 * A data or index file read and written at byte positions. Numbers in the file are big-endian.
 * The write mode and option that the table code sets are kept for the file's users.
 */
public class PageCache {

    private final RandomAccessFile file;
    private final String name;
    int writeMode;
    int option;

    public PageCache(RandomAccessFile file, String name) {
        this.file = file;
        this.name = name;
    }

    private SQLException failed(String what, IOException e) {
        SQLException x = ErrorFactory.create("Failed to " + what + " " + name + ": " + e.getMessage(), 0x60000);
        x.initCause(e);
        return x;
    }

    public long length() throws SQLException {
        try {
            return file.length();
        } catch (IOException e) {
            throw failed("measure", e);
        }
    }

    /** Reads up to len bytes at pos into b from off; returns how many were read, 0 at the end. */
    public synchronized int read(long pos, byte[] b, int off, int len) throws SQLException {
        try {
            file.seek(pos);
            int total = 0;
            while (total < len) {
                int n = file.read(b, off + total, len - total);
                if (n < 0)
                    break;
                total += n;
            }
            return total;
        } catch (IOException e) {
            throw failed("read", e);
        }
    }

    public int read(long pos, byte[] b) throws SQLException {
        return read(pos, b, 0, b.length);
    }

    public int readBlock(long pos, byte[] b) throws SQLException {
        return read(pos, b, 0, b.length);
    }

    /** The byte at pos, or -1 past the end. */
    public int readByte(long pos) throws SQLException {
        byte[] b = new byte[1];
        return read(pos, b) == 1 ? b[0] & 0xff : -1;
    }

    public int readInt(long pos) throws SQLException {
        byte[] b = new byte[4];
        read(pos, b);
        return ByteUtil.getInt(b, 0, 4);
    }

    /**
     * Reads the line that starts at pos into line, without its "\r\n" or "\n" end, using temp
     * as the read buffer; returns the bytes taken, the end of line included, 0 at the end.
     */
    public int readLine(long pos, ByteWriter line, byte[] temp) throws SQLException {
        int taken = 0;
        while (true) {
            int n = read(pos + taken, temp, 0, temp.length);
            if (n <= 0)
                return taken;
            for (int i = 0; i < n; i++) {
                if (temp[i] == '\n') {
                    int len = line.length();
                    if (len > 0 && line.byteAt(len - 1) == '\r')
                        line.setSize(len - 1);
                    return taken + i + 1;
                }
                line.writeByte(temp[i]);
            }
            taken += n;
        }
    }

    public synchronized void write(long pos, byte[] b, int off, int len) throws SQLException {
        try {
            file.seek(pos);
            file.write(b, off, len);
        } catch (IOException e) {
            throw failed("write", e);
        }
    }

    public void write(long pos, byte[] b) throws SQLException {
        write(pos, b, 0, b.length);
    }

    public void writeBlock(long pos, byte[] b) throws SQLException {
        write(pos, b, 0, b.length);
    }

    public void writeByte(long pos, int value) throws SQLException {
        write(pos, new byte[] {(byte) value});
    }

    public void writeInt(long pos, int value) throws SQLException {
        write(pos, ByteUtil.toBytes(value));
    }

    /** Writes everything that in gives, starting at pos. */
    public void copyFrom(long pos, InputStream in) throws SQLException {
        byte[] buf = new byte[8192];
        try {
            for (int n; (n = in.read(buf)) > 0; pos += n)
                write(pos, buf, 0, n);
        } catch (IOException e) {
            throw failed("copy into", e);
        }
    }

    /**
     * Locks length bytes at offset of the file (shared where mode is 0, else exclusive). Where
     * the file is shorter and createIfAbsent is set, the region is locked past its end all the
     * same. Fails where another process holds the region.
     */
    public RegionLock lock(Object owner, long offset, int length, boolean createIfAbsent, int mode) throws SQLException {
        try {
            if (!createIfAbsent && offset >= file.length())
                throw ErrorFactory.create("No region at " + offset + " in " + name, 0x60000);
            java.nio.channels.FileLock lock = file.getChannel().tryLock(offset, length, mode == 0);
            if (lock == null)
                throw ErrorFactory.create(name + " is locked by another process", 0x60000);
            return new RegionLock(lock);
        } catch (IOException e) {
            throw failed("lock", e);
        }
    }

    public void setWriteMode(int mode) {
        writeMode = mode;
    }

    public void setOption(int option) {
        this.option = option;
    }

    public void close() throws SQLException {
        try {
            file.close();
        } catch (IOException e) {
            throw failed("close", e);
        }
    }
}
