package com.valsalia.concurrent;

import com.dorlafen.global.ExceptionFactory;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.sql.SQLException;

/**
 * An index or memo file read and written at byte positions. Reads past the end fill the rest of
 * the buffer with zeros and report how many bytes the file held. Regions are locked through the
 * file's channel.
 */
public class ConcurrentFile {
    protected final VirtualFile file;
    protected RandomAccessFile raf;
    private final boolean readOnly;
    /** The record a writer is changing, so a change to its keys can be told from another's. */
    private int recordNumber;

    public ConcurrentFile(VirtualFile file, boolean readOnly) throws SQLException {
        this.file = file;
        this.readOnly = readOnly;
        try {
            raf = new RandomAccessFile(file.getFile(), readOnly ? "r" : "rw");
        } catch (IOException e) {
            throw ExceptionFactory.create("Failed to open " + file + ": " + e.getMessage(), 212992);
        }
    }

    /**
     * Opens the file for reading and writing (mode 1 creates it), or for reading only when the
     * connection is read-only; a file other processes share (lock type 1 or more) is read without
     * any buffering.
     */
    public static ConcurrentFile open(VirtualFile file, int mode, int bufferSize, ConnectionSpec spec) throws SQLException {
        if (mode != 1 && !file.isFile()) {
            throw ExceptionFactory.create(file + " doesn't exist or isn't a file.", 212992);
        }
        boolean readOnly = mode != 1 && spec != null && spec.accessMode == 1;
        if (spec != null && spec.lockType > 0) {
            return new DirectAccessFile(file, readOnly);
        }
        return new ConcurrentFile(file, readOnly);
    }

    /** open, for a file read in blocks of blockSize bytes. */
    public static ConcurrentFile open(VirtualFile file, int mode, int bufferSize, ConnectionSpec spec, int blockSize)
            throws SQLException {
        return open(file, mode, bufferSize, spec);
    }

    /**
     * Drops what is held in memory of the file before it is rewritten. This release reads every
     * page from the file, so nothing is held.
     */
    public static void invalidate(VirtualFile file, Object owner, int bufferSize, ConnectionSpec spec) {
    }

    public VirtualFile getVirtualFile() {
        return file;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public synchronized long length() throws SQLException {
        try {
            return raf.length();
        } catch (IOException e) {
            throw failed("read", e);
        }
    }

    public synchronized void setLength(long length) throws SQLException {
        try {
            raf.setLength(length);
        } catch (IOException e) {
            throw failed("write", e);
        }
    }

    public void setRecordNumber(int recordNumber) {
        this.recordNumber = recordNumber;
    }

    public int getRecordNumber() {
        return recordNumber;
    }

    /** Fills b from pos; returns the bytes the file held there. */
    public int read(long pos, byte[] b) throws SQLException {
        return read(pos, b, 0, b.length);
    }

    public synchronized int read(long pos, byte[] b, int off, int len) throws SQLException {
        try {
            int done = 0;
            raf.seek(pos);
            while (done < len) {
                int n = raf.read(b, off + done, len - done);
                if (n < 0) {
                    break;
                }
                done += n;
            }
            for (int i = done; i < len; i++) {
                b[off + i] = 0;
            }
            return done;
        } catch (IOException e) {
            throw failed("read", e);
        }
    }

    /** Reads two buffers that follow each other in the file, as a page's header and entries. */
    public synchronized int read(long pos, byte[] first, byte[] second) throws SQLException {
        int n = read(pos, first, 0, first.length);
        return n + read(pos + first.length, second, 0, second.length);
    }

    /** The byte at pos, or -1 past the end. */
    public synchronized int readByte(long pos) throws SQLException {
        try {
            raf.seek(pos);
            return raf.read();
        } catch (IOException e) {
            throw failed("read", e);
        }
    }

    public void write(long pos, byte[] b) throws SQLException {
        write(pos, b, 0, b.length);
    }

    public synchronized void write(long pos, byte[] b, int off, int len) throws SQLException {
        try {
            raf.seek(pos);
            raf.write(b, off, len);
        } catch (IOException e) {
            throw failed("write", e);
        }
    }

    public synchronized void write(long pos, byte[] first, byte[] second) throws SQLException {
        write(pos, first, 0, first.length);
        write(pos + first.length, second, 0, second.length);
    }

    public synchronized void writeByte(long pos, int value) throws SQLException {
        try {
            raf.seek(pos);
            raf.write(value);
        } catch (IOException e) {
            throw failed("write", e);
        }
    }

    /** The low length bytes of value, the low byte first. */
    public void writeValue(long pos, int value, int length) throws SQLException {
        byte[] b = new byte[length];
        for (int i = 0; i < length; i++) {
            b[i] = (byte) (value >>> (8 * i));
        }
        write(pos, b);
    }

    /** Four bytes, the high byte first. */
    public void writeInt(long pos, int value) throws SQLException {
        write(pos, new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value});
    }

    /** Four bytes, the low byte first. */
    public void writeIntLE(long pos, int value) throws SQLException {
        write(pos, new byte[] {(byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24)});
    }

    /**
     * Locks length bytes at offset, shared or exclusive, trying for up to wait milliseconds (0
     * tries once). The owner is kept with the lock.
     */
    public LockToken lock(Object owner, long offset, int length, boolean shared, int wait) throws SQLException {
        FileChannel channel = raf.getChannel();
        long until = System.currentTimeMillis() + wait;
        while (true) {
            try {
                FileLock lock = channel.tryLock(offset, length, shared || readOnly);
                if (lock != null) {
                    return new LockToken(owner, lock);
                }
            } catch (OverlappingFileLockException e) {
                // held by this VM: wait like for another process
            } catch (IOException e) {
                throw failed("lock", e);
            }
            if (System.currentTimeMillis() >= until) {
                throw ExceptionFactory.create(file + " has been locked by another process", 721152);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw ExceptionFactory.create("Interrupted while locking " + file, 721152);
            }
        }
    }

    public synchronized void close() throws SQLException {
        if (raf != null) {
            try {
                raf.close();
            } catch (IOException e) {
                throw failed("close", e);
            } finally {
                raf = null;
            }
        }
    }

    private SQLException failed(String what, IOException e) {
        return ExceptionFactory.create("Failed to " + what + " " + file + ": " + e.getMessage(), 0x8000);
    }

    @Override
    public String toString() {
        return file.toString();
    }

    /** Writes b at pos followed by the terminator byte. */
    public synchronized void writeTerminated(long pos, byte[] b, byte terminator) throws SQLException {
        write(pos, b);
        writeByte(pos + b.length, terminator);
    }

    /** Moves the file pointer to pos, where the next sequential read or write starts. */
    public synchronized void setPosition(long pos) throws SQLException {
        try {
            raf.seek(pos);
        } catch (IOException e) {
            throw failed("seek", e);
        }
    }

    /** Makes the file anew holding header, and returns it open for writing. */
    public static ConcurrentFile create(VirtualFile file, byte[] header, int mode, ConnectionSpec spec) throws SQLException {
        ConcurrentFile f = new ConcurrentFile(file, false);
        f.setLength(0);
        f.write(0, header);
        return f;
    }
}
