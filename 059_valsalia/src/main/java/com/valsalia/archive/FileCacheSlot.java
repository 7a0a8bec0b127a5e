package com.valsalia.archive;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each archive file opened once: acquire opens it (or counts one more user of the slot),
 * release counts the user off. Callers lock the slot while they use its archive.
 */
class FileCacheSlot {

    /** Where extracted entries go: the java.io.tmpdir directory. */
    static final TempNamer tempNamer = new TempNamer();

    private static final Map slots = new HashMap();

    final FileBase fileBase;

    ArchiveFile archive;

    private int users;

    private FileCacheSlot(FileBase fileBase) throws SQLException {
        this.fileBase = fileBase;
        this.archive = new ArchiveFile(fileBase);
    }

    /**
     * The slot a pool's factory makes for an archive file. The pool's key, counts and settings are
     * not needed: the slot is keyed by the file's path and counts its own users.
     */
    FileCacheSlot(String key, FileBase file, int ol, int property, ArchiveSettings set) throws SQLException {
        this(file);
    }

    static FileCacheSlot acquire(FileBase file) throws SQLException {
        synchronized (slots) {
            FileCacheSlot slot = (FileCacheSlot) slots.get(file.getPath());
            if (slot == null) {
                slot = new FileCacheSlot(file);
                slots.put(file.getPath(), slot);
            }
            slot.users++;
            return slot;
        }
    }

    static void release(FileCacheSlot slot) {
        if (slot != null) {
            synchronized (slots) {
                slot.users--;
            }
        }
    }

    static class TempNamer {
        File getTempDir() {
            return new File(System.getProperty("java.io.tmpdir"));
        }
    }
}
