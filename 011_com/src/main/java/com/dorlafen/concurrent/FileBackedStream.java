package com.dorlafen.concurrent;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/**
 * The bytes of a stream kept in a temporary file of the configured temp folder, for configs that
 * don't keep data in memory. The file is removed by prepare.
 */
public class FileBackedStream extends StreamSource {
    private File file;
    private RandomAccessFile raf;

    public FileBackedStream(StoreConfig settings, int accessMode) {
        try {
            file = FileSource.createTemp("STM", "TMP", settings.getTempDir(), true);
            raf = new RandomAccessFile(file, "rw");
        } catch (SQLException | IOException e) {
            throw new IllegalStateException("Failed to create a temporary file: " + e.getMessage(), e);
        }
    }

    public File getFile() {
        return file;
    }

    public void prepare() {
        try {
            if (raf != null) {
                raf.close();
            }
        } catch (IOException e) {
        } finally {
            raf = null;
            file.delete();
        }
    }

    public boolean isComplete() {
        return raf == null;
    }

    public synchronized long getLength() throws SQLException {
        if (isInputClosed()) {
            try {
                return raf.length();
            } catch (IOException e) {
                throw ChunkReader.toSqlException(e);
            }
        }
        if (limit == Long.MAX_VALUE) {
            waitForBytes(limit);
        }
        return limit;
    }

    public synchronized void skipTo(long offset) throws SQLException {
        try {
            raf.seek(offset);
        } catch (IOException e) {
            throw ChunkReader.toSqlException(e);
        }
    }

    public synchronized void writeAt(long offset, byte[] value, int start, int len) throws SQLException {
        try {
            raf.seek(offset);
            raf.write(value, start, len);
        } catch (IOException e) {
            throw ChunkReader.toSqlException(e);
        }
    }

    public synchronized int readAt(long offset, byte[] buf, int start, int len) throws SQLException {
        waitForBytes(offset + len);
        try {
            raf.seek(offset);
            return raf.read(buf, start, len);
        } catch (IOException e) {
            throw ChunkReader.toSqlException(e);
        }
    }
}
