package com.valsalia.concurrent;

import com.dorlafen.global.SqlErrors;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/**
 * A RecordFile over a file on disk, opened for reading and made writable on demand.
 */
class DiskRecordFile extends RecordFile {
    private final LocalFile file;
    private RandomAccessFile raf;
    private boolean writable;

    DiskRecordFile(LocalFile file, boolean writable) throws SQLException {
        this.file = file;
        try {
            raf = file.openRandomAccess(writable ? "rw" : "r");
            this.writable = writable;
        } catch (IOException e) {
            throw SqlErrors.create("Failed to open " + file + ": " + e.getMessage(), e, 393216);
        }
    }

    private RandomAccessFile raf() throws SQLException {
        if (raf == null) {
            throw SqlErrors.create("File " + file + " has been closed.", 393216);
        }
        return raf;
    }

    public void seek(long position) throws SQLException {
        try {
            raf().seek(position);
        } catch (IOException e) {
            throw SqlErrors.create(e.toString(), e, 393216);
        }
    }

    public int read(byte[] b, int offset, int length) throws SQLException {
        try {
            return raf().read(b, offset, length);
        } catch (IOException e) {
            throw SqlErrors.create(e.toString(), e, 393216);
        }
    }

    public void write(byte[] b, int offset, int length) throws SQLException {
        if (!writable && !canUpgrade(0)) {
            throw SqlErrors.create("File " + file + " is read-only.", 393216);
        }
        try {
            raf().write(b, offset, length);
        } catch (IOException e) {
            throw SqlErrors.create(e.toString(), e, 393216);
        }
    }

    public long fileLength() throws SQLException {
        try {
            return raf().length();
        } catch (IOException e) {
            throw SqlErrors.create(e.toString(), e, 393216);
        }
    }

    public void truncate(long length) throws SQLException {
        if (!writable && !canUpgrade(0)) {
            throw SqlErrors.create("File " + file + " is read-only.", 393216);
        }
        try {
            raf().setLength(length);
        } catch (IOException e) {
            throw SqlErrors.create(e.toString(), e, 393216);
        }
    }

    public void close() throws SQLException {
        if (raf != null) {
            try {
                raf.close();
            } catch (IOException e) {
                throw SqlErrors.create(e.toString(), e, 393216);
            } finally {
                raf = null;
            }
        }
    }

    /**
     * Reopens the file for writing at the same position, unless mode is one of the reading modes
     * (3 to 6); gives whether the file is writable.
     */
    public boolean canUpgrade(int mode) throws SQLException {
        if (writable || (mode >= 3 && mode <= 6)) {
            return writable;
        }
        if (!file.canWrite()) {
            return false;
        }
        try {
            long position = raf().getFilePointer();
            RandomAccessFile rw = file.openRandomAccess("rw");
            raf.close();
            raf = rw;
            raf.seek(position);
            writable = true;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    protected String lockKey() {
        return file.getPath();
    }
}
