package com.valsalia.concurrent;

import java.io.File;

/**
 * A table source that is a stream rather than a file: CobolTable2 writes no file description
 * beside it and accepts it where it isn't a plain file. Nothing in this release opens one.
 */
public abstract class JawStream extends FileHandle {

    protected JawStream(File file) {
        super(file);
    }
}
