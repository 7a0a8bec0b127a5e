package com.valsalia.concurrent;

import java.io.File;

/**
 * An archive entry: what the archive names it by (its name, or its ZipEntry) and, for a tar
 * entry, the temporary file its bytes were copied to (none for a directory).
 */
class ArchiveEntryRef {
    Object name;
    File file;

    ArchiveEntryRef(Object name) {
        this.name = name;
    }
}
