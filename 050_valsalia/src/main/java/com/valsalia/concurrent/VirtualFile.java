package com.valsalia.concurrent;

import java.io.File;

/**
 * The local file that LocalFile opens: a DatabaseFile, so the file opener can hand LocalFile the
 * path it resolved.
 */
class VirtualFile extends DatabaseFile {

    VirtualFile(File file) {
        super(file);
    }
}
