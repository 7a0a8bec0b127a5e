package com.dorlafen.concurrent;

import java.io.File;
import java.sql.SQLException;

/**
 * The file storage opened when reads are to be buffered: the stream factory puts a single block
 * buffer in front of it.
 */
public class BufferedFileStorage extends ChannelFileStorage {
    public BufferedFileStorage(String name, File file, int mode, int gateOption) throws SQLException {
        super(name, file, mode, gateOption);
    }
}
