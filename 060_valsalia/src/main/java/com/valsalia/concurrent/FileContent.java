package com.valsalia.concurrent;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The bytes of a memory file: kept in memory up to maxMemory bytes, then moved to a temporary
 * file in tmpDir.
 */
class FileContent {
    private final File tmpDir;
    private final int maxMemory;
    private byte[] data = new byte[1024];
    private long size;
    private File spillFile;
    private RandomAccessFile spill;

    FileContent(File tmpDir, int maxMemory) {
        this.tmpDir = tmpDir;
        this.maxMemory = maxMemory;
    }

    synchronized long length() throws java.sql.SQLException {
        return size;
    }

    synchronized int read(long pos, byte[] b, int off, int len) throws IOException {
        if (pos >= size) {
            return -1;
        }
        int n = (int) Math.min(len, size - pos);
        if (spill != null) {
            spill.seek(pos);
            spill.readFully(b, off, n);
        } else {
            System.arraycopy(data, (int) pos, b, off, n);
        }
        return n;
    }

    synchronized void write(long pos, byte[] b, int off, int len) throws IOException {
        long end = pos + len;
        if (spill == null && end > maxMemory) {
            spillFile = File.createTempFile("HXTT", "TMP", tmpDir);
            spillFile.deleteOnExit();
            spill = new RandomAccessFile(spillFile, "rw");
            spill.write(data, 0, (int) size);
            data = null;
        }
        if (spill != null) {
            spill.seek(pos);
            spill.write(b, off, len);
        } else {
            if (end > data.length) {
                data = java.util.Arrays.copyOf(data, (int) Math.max(end, Math.min((long) data.length << 1, maxMemory)));
            }
            if (pos > size) {
                java.util.Arrays.fill(data, (int) size, (int) pos, (byte) 0);
            }
            System.arraycopy(b, off, data, (int) pos, len);
        }
        if (end > size) {
            size = end;
        }
    }

    synchronized void setLength(long length) throws IOException {
        if (length > size) {
            write(length - 1, new byte[1], 0, 1);
        } else if (spill != null) {
            spill.setLength(length);
        }
        size = length;
    }

    /** Frees the memory and the temporary file. */
    synchronized void release() {
        data = new byte[0];
        size = 0;
        if (spill != null) {
            try {
                spill.close();
            } catch (IOException e) {
                // the file goes anyway
            }
            spillFile.delete();
            spill = null;
        }
    }
}
