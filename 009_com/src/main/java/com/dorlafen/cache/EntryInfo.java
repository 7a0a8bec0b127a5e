package com.dorlafen.cache;

import java.sql.SQLException;
import java.util.zip.ZipEntry;

/**
 * One entry of an archive: the archive's own entry object (a ZipEntry, a 7z entry, or the name),
 * and the file its bytes have been copied into once opened.
 */
class EntryInfo {
    Object entry;
    VirtualFile file;
    boolean cached;

    EntryInfo(Object entry) {
        this.entry = entry;
    }

    /** 2 for a directory entry, 1 for any other. */
    int getStatus() {
        if (entry instanceof ZipEntry)
            return ((ZipEntry) entry).isDirectory() ? 2 : 1;
        return entry instanceof String && ((String) entry).endsWith("/") ? 2 : 1;
    }

    /** Deletes a file that was copied out of an archive to a temporary place (flag 0x400). */
    static void closeFile(VirtualFile file) throws SQLException {
        if ((file.getFlags() & 0x400) != 0 && file.exists())
            file.delete();
    }
}
