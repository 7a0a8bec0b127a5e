package com.valsalia.sql.text;

import com.valsalia.archive.ArchiveSettings;
import com.valsalia.archive.DiskFile;
import com.valsalia.global.SQLState;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.sql.SQLException;

/**
 * A text file over 1 GB. It is read as TextFileTable reads, through one read-only mapping, which
 * holds files up to 2 GB; a larger file is refused.
 */
class LargeTextFile extends TextFileTable {

    LargeTextFile(String name, DiskFile file, TableInfo info, int globalIndex, ArchiveSettings settings, RandomAccessFile rfile, long length)
            throws SQLException {
        super(name, file, info, globalIndex, settings, rfile, map(rfile, length), length);
    }

    private static MappedByteBuffer map(RandomAccessFile rfile, long length) throws SQLException {
        if (length > Integer.MAX_VALUE) {
            throw SQLState.SQLException("Text files over 2 GB can't be read: " + length + " bytes.", 393216);
        }
        try {
            return rfile.getChannel().map(FileChannel.MapMode.READ_ONLY, 0L, length);
        } catch (IOException e) {
            throw SQLState.SQLException(e.toString(), 393216);
        }
    }
}
