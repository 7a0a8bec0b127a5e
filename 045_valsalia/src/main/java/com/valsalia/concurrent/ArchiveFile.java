package com.valsalia.concurrent;

import java.io.File;

/** A database inside an archive file, as a connection's root. */
public class ArchiveFile extends DbFile {
    public ArchiveFile(File file) {
        super(file);
    }
}
