package com.valsalia.concurrent;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/**
 * The local file opened for lock mode 0x1000 (temporary and privately held files): a
 * RandomAccessLocalFile; also the truncation the local files share.
 */
class DirectLocalFile extends RandomAccessLocalFile {

    DirectLocalFile(File path, int mode, int timeout) throws SQLException {
        super(path, mode, timeout);
    }

    /** Cuts or extends raf to length to; the file pointer stays where it was unless cut off. */
    static void truncate(RandomAccessFile raf, long to) throws IOException {
        raf.setLength(to);
    }
}
