package com.valsalia.file;

import com.valsalia.global.BigEndianFormat;
import com.valsalia.global.ByteBuf;
import com.valsalia.global.SQLState;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.OverlappingFileLockException;
import java.sql.SQLException;

/**
 * A table, index or memo file read and written at byte positions.
 */
public class DataFile {
    /**
     * The block unit of setBlockCount.
     */
    private static final int BLOCK_SIZE = 512;

    private final TablePath path;
    private final boolean readOnly;
    private RandomAccessFile file;

    DataFile(TablePath path, boolean readOnly) throws SQLException {
        this.path = path;
        this.readOnly = readOnly;
        try {
            file = new RandomAccessFile(path.getFile(), readOnly ? "r" : "rw");
        } catch (IOException e) {
            throw failure("open", e);
        }
    }

    private SQLException failure(String what, IOException e) {
        return SQLState.SQLException("Failed to " + what + " " + path + ": " + e, 393216);
    }

    public long length() throws SQLException {
        try {
            return file.length();
        } catch (IOException e) {
            throw failure("read the length of", e);
        }
    }

    public void setLength(long length) throws SQLException {
        try {
            file.setLength(length);
        } catch (IOException e) {
            throw failure("resize", e);
        }
    }

    /**
     * Sets the length to count blocks of 512 bytes.
     */
    public void setBlockCount(int count) throws SQLException {
        setLength((long) count * BLOCK_SIZE);
    }

    public void setPosition(long position) throws SQLException {
        try {
            file.seek(position);
        } catch (IOException e) {
            throw failure("seek in", e);
        }
    }

    public void close() throws SQLException {
        try {
            file.close();
        } catch (IOException e) {
            throw failure("close", e);
        }
    }

    // ------------------------------------------------------------------ reading

    /**
     * Reads up to bytes.length bytes at position; returns the count read, or -1 at the end.
     */
    public synchronized int read(long position, byte[] bytes) throws SQLException {
        try {
            file.seek(position);
            int total = 0;
            while (total < bytes.length) {
                int n = file.read(bytes, total, bytes.length - total);
                if (n < 0)
                    break;
                total += n;
            }
            return total == 0 && bytes.length > 0 ? -1 : total;
        } catch (IOException e) {
            throw failure("read", e);
        }
    }

    /**
     * Reads exactly len bytes at position into bytes from offset.
     */
    public synchronized void readFully(long position, byte[] bytes, int offset, int len) throws SQLException {
        try {
            file.seek(position);
            file.readFully(bytes, offset, len);
        } catch (IOException e) {
            throw failure("read", e);
        }
    }

    public void readAt(long position, byte[] bytes, int offset, int len) throws SQLException {
        readFully(position, bytes, offset, len);
    }

    public void readRange(long position, byte[] bytes, int offset, int len) throws SQLException {
        readFully(position, bytes, offset, len);
    }

    public synchronized int readByte(long position) throws SQLException {
        try {
            file.seek(position);
            return file.readUnsignedByte();
        } catch (IOException e) {
            throw failure("read", e);
        }
    }

    /**
     * Reads a node's header into head and its body into body, which follows it.
     */
    public synchronized void readNode(long position, byte[] head, byte[] body) throws SQLException {
        readFully(position, head, 0, head.length);
        readFully(position + head.length, body, 0, body.length);
    }

    public void readPage(long position, byte[] head, byte[] body) throws SQLException {
        readNode(position, head, body);
    }

    /**
     * Reads the line that starts at position into buffer, without its CR and LF. Returns the
     * count of bytes the line took, its line end included, or 0 at the end of the file.
     */
    public synchronized int read(long position, ByteBuf buffer) throws SQLException {
        try {
            file.seek(position);
            int count = 0, b;
            while ((b = file.read()) >= 0) {
                count++;
                if (b == '\n')
                    break;
                if (b != '\r')
                    buffer.writeByte((byte) b);
            }
            return count;
        } catch (IOException e) {
            throw failure("read", e);
        }
    }

    // ------------------------------------------------------------------ writing

    public synchronized void write(long position, byte[] bytes, int offset, int len) throws SQLException {
        try {
            file.seek(position);
            file.write(bytes, offset, len);
        } catch (IOException e) {
            throw failure("write", e);
        }
    }

    public void write(long position, byte[] bytes) throws SQLException {
        write(position, bytes, 0, bytes.length);
    }

    public void writeRange(long position, byte[] bytes, int offset, int len) throws SQLException {
        write(position, bytes, offset, len);
    }

    public void writePage(long position, byte[] bytes) throws SQLException {
        write(position, bytes, 0, bytes.length);
    }

    /**
     * Writes head and then body right after it.
     */
    public synchronized void writeNode(long position, byte[] head, byte[] body) throws SQLException {
        write(position, head, 0, head.length);
        write(position + head.length, body, 0, body.length);
    }

    public void writePage(long position, byte[] head, byte[] body) throws SQLException {
        writeNode(position, head, body);
    }

    public void writePair(long position, byte[] head, byte[] body) throws SQLException {
        writeNode(position, head, body);
    }

    public void writeBlocks(long position, byte[] head, byte[] body) throws SQLException {
        writeNode(position, head, body);
    }

    public void writeWithHeader(long position, byte[] header, byte[] data) throws SQLException {
        writeNode(position, header, data);
    }

    public void writeByte(long position, int value) throws SQLException {
        write(position, new byte[] {(byte) value}, 0, 1);
    }

    public void writeByteAt(long position, int value) throws SQLException {
        writeByte(position, value);
    }

    /**
     * Writes value high byte first, as the FPT memo header holds it.
     */
    public void writeInt(long position, int value) throws SQLException {
        write(position, BigEndianFormat.intToBytes(value), 0, 4);
    }

    /**
     * Writes an FPT memo block: its type and length, high byte first, then the data.
     */
    public synchronized void writeMemoBlock(long position, int type, int length, byte[] data) throws SQLException {
        byte[] head = new byte[8];
        BigEndianFormat.writeInt(type, head, 0, 4);
        BigEndianFormat.writeInt(length, head, 4, 4);
        writeNode(position, head, data);
    }

    /**
     * Writes data followed by one terminator byte.
     */
    public synchronized void writeTerminated(long position, byte[] data, byte terminator) throws SQLException {
        write(position, data, 0, data.length);
        writeByte(position + data.length, terminator);
    }

    // ------------------------------------------------------------------ locking

    /**
     * Locks len bytes at position, shared or exclusive, waiting up to timeout milliseconds.
     */
    public FileLock lock(Object owner, long position, int len, boolean shared, int timeout) throws SQLException {
        long end = System.currentTimeMillis() + Math.max(timeout, 0);
        do {
            try {
                java.nio.channels.FileLock lock = file.getChannel().tryLock(position, len, shared || readOnly);
                if (lock != null)
                    return new FileLock(lock);
            } catch (OverlappingFileLockException e) {
                // held through another handle of this process: wait as for another process
            } catch (IOException e) {
                throw failure("lock", e);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        } while (System.currentTimeMillis() < end);
        throw SQLState.SQLException("Failed to lock " + path + " within " + timeout + " ms", 721152);
    }

    public String toString() {
        return path.toString();
    }
}
