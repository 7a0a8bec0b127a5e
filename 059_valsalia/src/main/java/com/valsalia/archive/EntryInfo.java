package com.valsalia.archive;

import java.io.File;

/**
 * What an archive keeps for one entry: key is the format's own entry (a ZipEntry, the stream of a
 * GZ/BZ2 file, or a tar entry's name), and tempFile the extracted copy of a tar entry.
 */
class EntryInfo {

    Object key;

    File tempFile;

    EntryInfo(Object key) {
        this.key = key;
    }
}
