package com.dorlafen.concurrent;

import java.sql.SQLException;

/**
 * One entry of an opened archive: what the archive format lists for it (a ZipEntry, a tar path, a
 * 7z entry or a gzip stream) and, once unpacked, the source holding its bytes. linked marks the
 * single entry of a gzip or bz2 file, which is the archive's own stream.
 */
public class EntryWrapper {
    Object entry;
    DataSource source;
    boolean linked;

    public EntryWrapper(Object entry) {
        this.entry = entry;
    }

    /** Gives back an unpacked copy: temporary copies (flag 0x400) are deleted. */
    public static void closeSource(DataSource source) throws SQLException {
        if (source != null && (source.getFlags() & 0x400) != 0) {
            source.delete();
        }
    }
}
