package com.valsalia.file;

import java.io.File;

/**
 * The directory that holds a database's tables.
 */
public class DirectoryPath extends FileTablePath {
    public DirectoryPath(File directory) {
        super(directory);
    }
}
