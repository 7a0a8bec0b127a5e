package com.valsalia.concurrent;

import java.sql.SQLException;

/** The buffer layer that FileFactory.openRaw puts over a file: a BufferedFileLayer. */
public class BlockBufferedLayer extends BufferedFileLayer {
    public BlockBufferedLayer(WriteContext file, int bufferSize) throws SQLException {
        super(file, bufferSize);
    }
}
