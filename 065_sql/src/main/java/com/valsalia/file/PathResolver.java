package com.valsalia.file;

import java.io.File;

/**
 * A file whose siblings are resolved relative to it, as the tables an index list file names.
 */
public class PathResolver extends FileTablePath {
    public PathResolver(File file) {
        super(file);
    }
}
