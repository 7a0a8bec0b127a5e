package com.dorlafen.concurrent;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.ExceptionFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/**
 * An open file: reads and writes at positions, a position for sequential reads and writes, and
 * locks on byte ranges. A local file is read through a RandomAccessFile, any other file through
 * its contents held in a {@link DataSource}. Mode bit 4 opens it for reading only.
 */
public class FileHandle {
    public static final int READ_ONLY = 4;

    protected final FileObject file;
    protected RandomAccessFile raf;
    protected DataSource data;
    protected int mode;
    protected long position;
    protected boolean closed;

    protected FileHandle(FileObject file, RandomAccessFile raf, DataSource data, int mode) {
        this.file = file;
        this.raf = raf;
        this.data = data;
        this.mode = mode;
    }

    /** Opens a local file; a file that can't be written is opened for reading. */
    static FileHandle open(LocalFile file, int mode) throws SQLException {
        File f = file.getFile();
        try {
            if ((mode & READ_ONLY) == 0 && (f.exists() ? f.canWrite() : true)) {
                return new FileHandle(file, new RandomAccessFile(f, "rw"), null, mode);
            }
            return new FileHandle(file, new RandomAccessFile(f, "r"), null, mode | READ_ONLY);
        } catch (IOException e) {
            throw ExceptionFactory.create("Failed to open " + file + ": " + e.getMessage(), 393216);
        }
    }

    /** A handle over contents held in memory. */
    public FileHandle(FileObject file, DataSource data, int mode) {
        this(file, null, data, mode);
    }

    public FileObject getFile() {
        return file;
    }

    public boolean isReadOnly() {
        return (mode & READ_ONLY) != 0;
    }

    public int getMode() {
        return mode;
    }

    protected void ensureOpen() throws SQLException {
        if (closed) {
            throw ExceptionFactory.create("File " + file + " has been closed.", 393216);
        }
    }

    private void ensureWritable() throws SQLException {
        ensureOpen();
        if (isReadOnly()) {
            throw ExceptionFactory.create("File " + file + " is opened for reading only.", 40960);
        }
    }

    private static SQLException failed(String what, FileObject file, IOException e) {
        return ExceptionFactory.create("Failed to " + what + " " + file + ": " + e.getMessage(), 393216);
    }

    // ---- size

    public long length() throws SQLException {
        ensureOpen();
        if (data != null) {
            return data.length();
        }
        try {
            return raf.length();
        } catch (IOException e) {
            throw failed("measure", file, e);
        }
    }

    public void setLength(long length) throws SQLException {
        ensureWritable();
        if (data != null) {
            data.setLength(length);
            return;
        }
        try {
            raf.setLength(length);
        } catch (IOException e) {
            throw failed("resize", file, e);
        }
    }

    public void setLength(int length) throws SQLException {
        setLength((long) length);
    }

    public void truncate(long length) throws SQLException {
        setLength(length);
    }

    public void truncate(int length) throws SQLException {
        setLength((long) length);
    }

    // ---- reads at a position

    /** Reads up to len bytes at pos; the count read, -1 at the end. */
    public int readAt(long pos, byte[] b, int off, int len) throws SQLException {
        ensureOpen();
        if (data != null) {
            return data.read(pos, b, off, len);
        }
        try {
            raf.seek(pos);
            int total = 0;
            while (total < len) {
                int n = raf.read(b, off + total, len - total);
                if (n < 0) {
                    break;
                }
                total += n;
            }
            return total == 0 && len > 0 ? -1 : total;
        } catch (IOException e) {
            throw failed("read", file, e);
        }
    }

    public int read(long pos, byte[] b, int off, int len) throws SQLException {
        return readAt(pos, b, off, len);
    }

    public int readRange(long pos, byte[] b, int off, int len) throws SQLException {
        return readAt(pos, b, off, len);
    }

    public int read(long pos, byte[] b) throws SQLException {
        return readAt(pos, b, 0, b.length);
    }

    public int read(int pos, byte[] b) throws SQLException {
        return readAt(pos, b, 0, b.length);
    }

    public int readBlock(long pos, byte[] b) throws SQLException {
        return readAt(pos, b, 0, b.length);
    }

    /** Reads b.length bytes at pos; fails when the file ends first. */
    public void readFully(long pos, byte[] b) throws SQLException {
        int n = readAt(pos, b, 0, b.length);
        if (n < b.length) {
            throw ExceptionFactory.create("Unexpected end of " + file + " at " + (pos + Math.max(n, 0)) + ".", 393216);
        }
    }

    public void readFully(int pos, byte[] b) throws SQLException {
        readFully((long) pos, b);
    }

    /** Appends up to len bytes read at pos to out; the count read. */
    public int read(long pos, ByteBuilder out, int off, int len) throws SQLException {
        byte[] b = new byte[len];
        int n = readAt(pos + off, b, 0, len);
        if (n > 0) {
            out.write(b, 0, n);
        }
        return n;
    }

    /** The byte at pos (0 to 255), or -1 past the end. */
    public int readByte(long pos) throws SQLException {
        byte[] b = new byte[1];
        return readAt(pos, b, 0, 1) == 1 ? b[0] & 0xff : -1;
    }

    /** The four bytes at pos as an int, least significant byte first. */
    public int readIntAt(long pos) throws SQLException {
        byte[] b = new byte[4];
        readFully(pos, b);
        return ByteCodec.readInt(b, 0, 4);
    }

    /**
     * Appends the line that starts at pos to out, without its line break, and returns the bytes
     * it takes including the break (\n, \r or \r\n); 0 at the end of the file. page is a read
     * buffer.
     */
    public int readLine(long pos, ByteBuilder out, byte[] page) throws SQLException {
        int consumed = 0;
        while (true) {
            int n = readAt(pos + consumed, page, 0, page.length);
            if (n <= 0) {
                return consumed;
            }
            for (int i = 0; i < n; i++) {
                byte c = page[i];
                if (c == '\n') {
                    return consumed + i + 1;
                }
                if (c == '\r') {
                    if (i + 1 < n) {
                        return consumed + i + (page[i + 1] == '\n' ? 2 : 1);
                    }
                    return consumed + i + (readByte(pos + consumed + i + 1) == '\n' ? 2 : 1);
                }
                out.append(c);
            }
            consumed += n;
        }
    }

    public int readLine(int pos, ByteBuilder out, byte[] page) throws SQLException {
        return readLine((long) pos, out, page);
    }

    // ---- sequential reads and writes

    public void seek(long pos) throws SQLException {
        ensureOpen();
        position = pos;
    }

    public void seek(int pos) throws SQLException {
        seek((long) pos);
    }

    public long getPosition() {
        return position;
    }

    /** Reads at the position and moves it past what was read; -1 at the end. */
    public int read(byte[] b, int off, int len) throws SQLException {
        int n = readAt(position, b, off, len);
        if (n > 0) {
            position += n;
        }
        return n;
    }

    public int readNext(byte[] b, int off, int len) throws SQLException {
        return read(b, off, len);
    }

    public void write(byte[] b, int off, int len) throws SQLException {
        writeAt(position, b, off, len);
        position += len;
    }

    /** Writes at the end of the file. */
    public void append(byte[] b, int off, int len) throws SQLException {
        writeAt(length(), b, off, len);
    }

    /** Writes b at pos and returns the position after it. */
    public long append(long pos, byte[] b) throws SQLException {
        writeAt(pos, b, 0, b.length);
        return pos + b.length;
    }

    // ---- writes at a position

    public void writeAt(long pos, byte[] b, int off, int len) throws SQLException {
        ensureWritable();
        if (data != null) {
            data.write(pos, b, off, len);
            return;
        }
        try {
            raf.seek(pos);
            raf.write(b, off, len);
        } catch (IOException e) {
            throw failed("write", file, e);
        }
    }

    public void write(long pos, byte[] b, int off, int len) throws SQLException {
        writeAt(pos, b, off, len);
    }

    public void writeRange(long pos, byte[] b, int off, int len) throws SQLException {
        writeAt(pos, b, off, len);
    }

    public void writeRange(int pos, byte[] b, int off, int len) throws SQLException {
        writeAt(pos, b, off, len);
    }

    public void writeAt(long pos, byte[] b) throws SQLException {
        writeAt(pos, b, 0, b.length);
    }

    public void writeAt(int pos, byte[] b) throws SQLException {
        writeAt(pos, b, 0, b.length);
    }

    public void write(long pos, byte[] b) throws SQLException {
        writeAt(pos, b, 0, b.length);
    }

    public void write(int pos, byte[] b) throws SQLException {
        writeAt(pos, b, 0, b.length);
    }

    /** Writes first and then second, one after the other, at pos. */
    public void writeAt(long pos, byte[] first, byte[] second) throws SQLException {
        writeAt(pos, first, 0, first.length);
        writeAt(pos + first.length, second, 0, second.length);
    }

    /** Reads first and then second, one after the other, from pos (a page's header and body). */
    public void readPage(long pos, byte[] first, byte[] second) throws SQLException {
        readFully(pos, first);
        readFully(pos + first.length, second);
    }

    /** Writes a page link: the four bytes of page at pos, least significant byte first. */
    public void writeLink(long pos, long page) throws SQLException {
        writeNumber(pos, (int) page, 4);
    }

    public void writeAt(int pos, byte[] first, byte[] second) throws SQLException {
        writeAt((long) pos, first, second);
    }

    public void writeByte(long pos, int value) throws SQLException {
        writeAt(pos, new byte[] {(byte) value}, 0, 1);
    }

    public void writeByte(int pos, int value) throws SQLException {
        writeByte((long) pos, value);
    }

    public void writeByte(int pos, byte value) throws SQLException {
        writeByte((long) pos, value);
    }

    /** Writes the eight bytes of value at pos, least significant byte first. */
    public void writeLong(long pos, long value) throws SQLException {
        byte[] b = new byte[8];
        ByteCodec.putLong(value, b, 0, 8);
        writeAt(pos, b, 0, 8);
    }

    public void writeLong(int pos, long value) throws SQLException {
        writeLong((long) pos, value);
    }

    /** Writes value in width bytes at pos, least significant byte first. */
    public void writeNumber(long pos, int value, int width) throws SQLException {
        byte[] b = new byte[width];
        ByteCodec.putLong(value, b, 0, width);
        writeAt(pos, b, 0, width);
    }

    /** Replaces the contents from pos on with what the stream gives. */
    public void copyFrom(long pos, InputStream in) throws SQLException {
        byte[] b = new byte[65536];
        long at = pos;
        try {
            int n;
            while ((n = in.read(b)) > 0) {
                writeAt(at, b, 0, n);
                at += n;
            }
        } catch (IOException e) {
            throw failed("copy into", file, e);
        }
        setLength(at);
    }

    public void load(long pos, InputStream in) throws SQLException {
        copyFrom(pos, in);
    }

    /** Copies the contents of source from sourcePos on into this file at pos. */
    public void copyFrom(long pos, FileHandle source, long sourcePos) throws SQLException {
        byte[] b = new byte[65536];
        long from = sourcePos;
        long at = pos;
        int n;
        while ((n = source.readAt(from, b, 0, b.length)) > 0) {
            writeAt(at, b, 0, n);
            from += n;
            at += n;
        }
        setLength(at);
    }

    // ---- modes and locks

    /** Switches between reading only and reading and writing. */
    public void setMode(int newMode) throws SQLException {
        ensureOpen();
        if (((newMode ^ mode) & READ_ONLY) != 0 && raf != null && file instanceof LocalFile) {
            try {
                RandomAccessFile next = new RandomAccessFile(((LocalFile) file).getFile(), (newMode & READ_ONLY) == 0 ? "rw" : "r");
                raf.close();
                raf = next;
            } catch (IOException e) {
                throw failed("reopen", file, e);
            }
        }
        mode = newMode;
    }

    /** Opens a read-only handle for writing too; whether it changed. */
    public boolean upgradeMode(int timeout) throws SQLException {
        if (!isReadOnly()) {
            return false;
        }
        setMode(mode & ~READ_ONLY);
        return true;
    }

    /** Locks len bytes from start for owner; waits up to timeout milliseconds for another holder. */
    public LockHandle lock(Object owner, long start, long len, boolean shared, int timeout) throws SQLException {
        return LockHandle.acquire(file.getLockPrefix(), owner, start, len, shared, timeout);
    }

    public LockHandle openRegion(Object owner, long start, int len, boolean exclusive, int timeout)
            throws SQLException {
        return LockHandle.acquire(file.getLockPrefix(), owner, start, len, !exclusive, timeout);
    }

    /** Whether another holder locks part of the range (a shared check ignores shared locks). */
    public boolean isLocked(long start, long len, boolean shared) {
        return LockHandle.isLocked(file.getLockPrefix(), start, len, shared);
    }

    // ---- closing

    public void flush() throws SQLException {
        ensureOpen();
        if (data != null && file instanceof AbstractFile && !isReadOnly()) {
            ((AbstractFile) file).store(data);
        }
    }

    public void close() throws SQLException {
        if (closed) {
            return;
        }
        try {
            if (data != null && !isReadOnly()) {
                flush();
            }
            if (raf != null) {
                raf.close();
            }
        } catch (IOException e) {
            throw failed("close", file, e);
        } finally {
            closed = true;
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public String toString() {
        return String.valueOf(file);
    }
}
