/*
 * Represents one path inside an archive that belongs to an owning FilePath, backed by a FileSource
 * cache entry that is null when nothing is stored under the path. Queries read the cache entry,
 * navigation hands the owner and the slash-separated path to ArchiveFile, and each creating,
 * removing or copying call throws. Equality and hashing pair the owner with the path compared
 * ignoring case, and toPhysicalFile extracts the entry to a real file on demand and keeps it on
 * the cache entry.
 */
package com.valsalia.storage;

import com.valsalia.global.SQLState;

import java.io.File;
import java.sql.SQLException;

/**
 * For compress file entry
 */
class CompressedEntry extends FilePath {

    FileSource cacheEntry;
    String path;

    public int hashCode() {
        // Hashing the upper-cased path matches equals, which compares paths ignoring case, so
        // "a/B.txt" and "A/b.txt" under the same owner hash and compare alike.
        return 31 * getOwner().hashCode() + path.toUpperCase().hashCode();
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (obj instanceof CompressedEntry) {
            return getOwner().equals(((CompressedEntry) obj).getOwner()) && PathHelper.equalsIgnoreCase(path, ((CompressedEntry) obj).path);
        } else {
            return super.equals(obj);
        }
    }

    public boolean isAncestorOf(FilePath that) {
        if (this == that) {
            return true;
        } else if (that instanceof CompressedEntry) {
            // Ancestry is a case-insensitive string prefix test of the other entry's path against
            // this path, and it needs the same owner.
            return getOwner().equals(that.getOwner()) && PathHelper.startsWithIgnoreCase(((CompressedEntry) that).path, path);
        } else {
            return super.isAncestorOf(that);
        }
    }

    public String getAbsolutePath() {
        return new StringBuffer().append(getOwner()
                .getAbsolutePath()).append('/').append(path)
                .toString();
    }

    protected CompressedEntry(FilePath container, FileSource entry, String absPath, String name) {
        setOwner(container);
        cacheEntry = entry;
        path = absPath;
        // The short name is the part after the last '/': "docs/a.txt" gives "a.txt", and a path
        // without '/' is used whole.
        String nm = path;
        int p = nm.lastIndexOf('/');
        if (p >= 0) {
            nm = nm.substring(p + 1);
        }
        init(this, nm, name);
    }

    protected File toPhysicalFile() throws SQLException {
        if (cacheEntry == null)
            throw SQLState.SQLException(path + " doesn't exist in " + getOwner(), 270336);
        // Extracts again when nothing was extracted yet or the recorded file is no longer a
        // regular file; the result is stored on the cache entry so later calls reuse it.
        if (cacheEntry.file == null || !cacheEntry.file.isFile()) {
            cacheEntry.file = ArchiveFile.extract(getOwner(), cacheEntry.source);
        }
        return cacheEntry.file;
    }

    public long getSize() {
        // Reports 0 until the entry has been extracted, or when no cache entry backs this path.
        return (cacheEntry == null || cacheEntry.file == null) ? 0 : cacheEntry.file.length();
    }

    public long getLastModified() {
        return 0;
    }

    public boolean exists() {
        return false;
    }

    protected int getStatus() {
        // -1 when no cache entry backs the path, otherwise the cache entry's kind.
        return (cacheEntry != null) ? cacheEntry.getKind() : -1;
    }

    // status 2 means the entry has children
    public String[] list() throws SQLException {
        return (getStatus() == 2) ? ArchiveFile.getNameTable(getOwner(), path) : null;
    }

    public FilePath resolve(String filePath, String mode) throws SQLException {
        return ArchiveFile.resolve(this, filePath, mode);
    }

    public FilePath getParentFile() throws SQLException {
        int p = path.lastIndexOf('/');
        // Only a slash after the first character counts: "a/b/c" resolves "a/b", while "c" or "/c"
        // give the owner itself.
        if (p > 0)
            return ArchiveFile.resolve(getOwner(), path.substring(0, p), null);
        else
            return getOwner();
    }

    public FilePath resolveChild(String filePath, String mode) throws SQLException {
        int p = path.lastIndexOf('/');
        // Replaces the last path segment: path "a/b" with filePath "x" resolves "a/x", and a
        // top-level entry resolves filePath directly under the owner.
        if (p > 0) {
            return ArchiveFile.resolve(getOwner(), new StringBuffer().append(path.substring(0, p)).append('/').append(filePath).toString(), mode);
        } else {
            return ArchiveFile.resolve(getOwner(), filePath, mode);
        }
    }

    public FilePath createTempFile(String prefix, String sufix) throws SQLException {
        // This method and the three mutating methods below all throw the same exception with the
        // same code.
        throw SQLState.SQLException("Compress file is readonly now", 40960);
    }

    protected boolean canRemove() throws SQLException {
        throw SQLState.SQLException("Compress file is readonly now", 40960);
    }

    public boolean mkdirs() throws SQLException {
        throw SQLState.SQLException("Compress file is readonly now", 40960);
    }

    public boolean copyFrom(FilePath source) throws SQLException {
        throw SQLState.SQLException("Compress file is readonly now", 40960);
    }

}
