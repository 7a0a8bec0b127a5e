package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A file whose bytes are held in a stream buffer (RandomAccessIo) while open; sync stores the
 * written bytes back where the file lives.
 */
public abstract class PlainFile extends StreamFile {
    public abstract RandomAccessIo openStream(int lockLevel) throws SQLException;

    public abstract void sync() throws SQLException;
}
