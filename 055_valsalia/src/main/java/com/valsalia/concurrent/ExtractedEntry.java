package com.valsalia.concurrent;

import java.io.File;
import java.util.zip.ZipEntry;

/**
 * An entry found in an archive: the archive's own entry object (a ZipEntry, or the path of a tar
 * entry; null when the path is not in the archive) and the temp file it was extracted to.
 */
class ExtractedEntry {
    final Object entry;
    File file;

    ExtractedEntry(Object entry) {
        this.entry = entry;
    }

    /** 0 when the entry is missing, 1 for a file, 2 for a directory. */
    int getType() {
        if (entry == null)
            return 0;
        if (entry instanceof ZipEntry)
            return ((ZipEntry) entry).isDirectory() ? 2 : 1;
        return file == null ? 2 : 1;
    }
}
