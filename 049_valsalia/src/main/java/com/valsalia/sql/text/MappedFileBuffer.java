package com.valsalia.sql.text;

import com.valsalia.concurrent.FileDataSource;
import com.valsalia.concurrent.FileOptions;
import com.valsalia.global.SQLState;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.sql.SQLException;

/**
 * A text table over a file too large to map whole (MappedTextTable.open: more than Integer.MAX_VALUE / 2
 * bytes), written from it: the file is mapped a window of that size at a time, moved to a seek's
 * position once the position leaves the window's first half, so a record read from its start
 * has at least a quarter of the window's bytes (about 512 MB) before the window ends.
 */
public class MappedFileBuffer extends MappedTextTable {
    private static final long WINDOW = Integer.MAX_VALUE / 2;

    // The file position of the window's first byte; set by the seeks, 0 for the first window.
    private long windowStart;

    MappedFileBuffer(String nm, FileDataSource src, CsvTableState tab, int access, FileOptions fo,
                     RandomAccessFile file, long fileSize) throws SQLException {
        super(nm, src, tab, access, fo, file, window(file, 0), fileSize);
    }

    /** The read-only window of file from start; also the large XML driver text table's. */
    public static MappedByteBuffer window(RandomAccessFile file, long start) throws SQLException {
        try {
            return file.getChannel().map(FileChannel.MapMode.READ_ONLY, start,
                    Math.min(WINDOW, file.length() - start));
        } catch (IOException e) {
            throw SQLState.SQLException(e.toString(), 393216);
        }
    }

    /** Whether a seek to position needs a window mapped from there. */
    public static boolean outside(long position, long windowStart) {
        return position < windowStart || position - windowStart > WINDOW / 2;
    }

    protected void seekBuffer(long position) throws SQLException {
        if (outside(position, windowStart)) {
            buffer = window(file, position);
            windowStart = position;
        }
        buffer.position((int) (position - windowStart));
    }

    protected long bufferPosition() {
        return windowStart + buffer.position();
    }
}
