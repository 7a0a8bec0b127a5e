package com.valsalia.sql.xml;

import com.valsalia.concurrent.FileDataSource;
import com.valsalia.concurrent.FileOptions;
import com.valsalia.sql.text.MappedFileBuffer;

import java.io.RandomAccessFile;
import java.sql.SQLException;

/**
 * A text table of the XML driver over a file too large to map whole (TextFileTable.open), written
 * from it: a window of the file mapped at a time, moved as the text driver's MappedFileBuffer
 * moves its window.
 */
class LargeTextFileTable extends TextFileTable {
    // The file position of the window's first byte; set by the seeks, 0 for the first window.
    private long windowStart;

    LargeTextFileTable(String tableName, FileDataSource fds, TableInfo info, int openMode, FileOptions options,
                       RandomAccessFile raf, long fileLen) throws SQLException {
        super(tableName, fds, info, openMode, options, raf, MappedFileBuffer.window(raf, 0), fileLen);
    }

    protected void seekTo(long pos) throws SQLException {
        if (MappedFileBuffer.outside(pos, windowStart)) {
            buffer = MappedFileBuffer.window(file, pos);
            windowStart = pos;
        }
        buffer.position((int) (pos - windowStart));
    }

    protected long getPosition() {
        return windowStart + buffer.position();
    }
}
