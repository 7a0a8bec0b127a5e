package com.valsalia.storage;

import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipEntry;

/**
 * This class represent a source file, may be comprised by a zip entry, a file or an
 * input stream. Please use getKind() method to test its type.
 */
class FileSource {
    protected Object source;
    protected File file;

    protected FileSource(Object source) {
        this.source = source;
    }

    /**
     * Null is missing and a zip directory is a link. A stream or an extracted file is local, and
     * anything else is a link.
     */
    protected int getKind() {
        if (source == null) {
            return FilePath.STATUS_MISSING;
        } else {
            if (source instanceof ZipEntry) {
                return ((ZipEntry) source).isDirectory()
                        ? FilePath.STATUS_LINK : FilePath.STATUS_LOCAL;
            } else {
                if (source instanceof InputStream || file != null) {
                    return FilePath.STATUS_LOCAL;
                } else {
                    return FilePath.STATUS_LINK;
                }
            }
        }
    }

    /**
     * Deletes the file held in file when this object is collected.
     */
    protected void finalize() {
        if (file != null) {
            file.delete();
            file = null;
        }
    }
}
