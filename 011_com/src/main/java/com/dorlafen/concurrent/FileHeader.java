package com.dorlafen.concurrent;

import com.dorlafen.global.NumberCodec;

import java.sql.SQLException;

/**
 * The header of a database file being made: 4-byte little-endian values written at offsets.
 */
public class FileHeader {
    private final ChunkReader file;

    public FileHeader(ChunkReader file) {
        this.file = file;
    }

    public void writeAt(long offset, int value) throws SQLException {
        byte[] b = new byte[4];
        NumberCodec.writeInt(value, b, 0, 4);
        file.write(offset, b);
    }
}
