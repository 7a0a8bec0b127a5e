package com.valsalia.sql.text;

import com.valsalia.storage.DiskFile;
import com.valsalia.storage.StorageConfig;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.sql.SQLException;

/**
 * A text table over a file too large to map at once (over 0x3FFFFFFF bytes): it maps a window of
 * the file at a time and moves the window to where a read seeks, so that positions stay file
 * positions.
 */
class HugeFileTable extends LargeFileTable {
    private static final long WINDOW = 0x3FFFFFFF;
    /** A seek this close to the window's end moves the window, so that the row read after it fits. */
    private static final long MARGIN = 0x4000000;
    /** The file position of the window's first byte (set by the first seek, which the base makes). */
    private long base;

    protected HugeFileTable(String name, DiskFile diskFile, TableDescriptor descriptor, int createFlag,
            StorageConfig config, RandomAccessFile randomAccessFile, long fileLength) throws SQLException {
        super(name, diskFile, descriptor, createFlag, config, randomAccessFile, null, fileLength);
    }

    @Override
    protected void seekTo(long position) throws SQLException {
        try {
            if (buffer == null || position < base
                    || (position - base > WINDOW - MARGIN && base + buffer.capacity() < file.length())) {
                long size = Math.max(0, Math.min(WINDOW, file.length() - position));
                buffer = file.getChannel().map(FileChannel.MapMode.READ_ONLY, position, size);
                base = position;
            }
        } catch (IOException e) {
            throw toSQLException(e);
        }
        buffer.position((int) (position - base));
    }

    @Override
    protected long getPosition() {
        return base + buffer.position();
    }
}
