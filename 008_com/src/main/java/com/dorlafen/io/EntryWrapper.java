/*
 * Classifies a wrapped archive entry and removes a temporary node attached to it. getKind returns
 * 4 with no entry, 2 for directories, and 1 for files, streams or whenever a handle is set.
 * finalize deletes the handle and ignores any failure.
 */
package com.dorlafen.io;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.zip.ZipEntry;

class EntryWrapper {
    protected Object entry;
    protected ArchiveNode handle;

    protected EntryWrapper(Object entry) {
        this.entry = entry;
    }

    protected int getKind() {
        if(this.entry == null) {
            return 4;
        } else if(this.entry instanceof ZipEntry) {
            return ((ZipEntry)this.entry).isDirectory()?2:1;
        } else if(this.entry instanceof InputStream || this.handle != null) {
            return 1;
        } else if(this.entry.getClass().getName().indexOf("SevenZArchiveEntry") >= 0) {
            // looked up reflectively so the 7z library stays optional
            try {
                Boolean isDir = (Boolean)Class.forName("org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry").getMethod("isDirectory", new Class[0]).invoke(this.entry, new Object[0]);
                return Boolean.TRUE.equals(isDir)? 2:1;
            } catch (Exception e) {
                // Any reflective failure is reported as kind 2 instead of being thrown.
                return 2;
            }
        } else {
            return 2;
        }
    }

    @Override
    protected void finalize() {
        if(this.handle != null) {
            // && binds tighter than ||, so flag 512 is checked only for a CachedFileObject; a
            // LocalFile handle is deleted whatever its flags.
            if(this.handle instanceof LocalFile || this.handle instanceof CachedFileObject && (this.handle.getFlags() & 512) == 0) {
                try {
                    this.handle.doDelete();
                } catch (SQLException e) {
                    ;
                }
            }

            this.handle = null;
        }

    }
}
