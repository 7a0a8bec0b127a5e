package com.valsalia.sql.text;

import com.valsalia.concurrent.LocalFile;
import com.valsalia.concurrent.OpenOptions;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.sql.SQLException;

/**
 * A text table whose file is too large to map whole (over 1073741823 bytes, MappedTextTable.open): it
 * is read through a read-only map from the last position sought to the end of the file (at most
 * Integer.MAX_VALUE bytes), mapped again when a position outside that window is sought, so
 * positions stay file offsets. Written from MappedTextTable (in no file), as release 063 reads its
 * large text files.
 */
class LargeTextTable extends MappedTextTable {
    private long mapOffset;
    private int mappedSize;

    protected LargeTextTable(final String name, final LocalFile localFile, final ColumnMeta columnMeta, final int mode,
            final OpenOptions openOptions, final java.io.RandomAccessFile file, final long length) throws SQLException {
        super(name, localFile, columnMeta, mode, openOptions, file, null, length);
    }

    protected void seekTo(final long offset) throws SQLException {
        long inWindow = offset - this.mapOffset;
        if (this.mappedBuffer == null || inWindow < 0 || inWindow >= this.mappedSize) {
            try {
                final FileChannel channel = this.file.getChannel();
                this.mappedSize = (int) Math.max(0L, Math.min(channel.size() - offset, Integer.MAX_VALUE));
                this.mappedBuffer = channel.map(FileChannel.MapMode.READ_ONLY, offset, this.mappedSize);
                this.mapOffset = offset;
            }
            catch (IOException ex) {
                throw this.toSQLException(ex);
            }
            inWindow = 0;
        }
        this.mappedBuffer.position((int) inWindow);
    }

    protected long position() {
        return this.mapOffset + this.mappedBuffer.position();
    }
}
