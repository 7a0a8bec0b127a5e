package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.sql.SQLException;
import java.util.zip.ZipEntry;

/**
 * An entry of a zip archive seen as a file: it is read from a temporary copy and lists the
 * entries under it; archives are read-only, so it can't be deleted, renamed or created.
 */
class ZipLocator extends AbstractFile {
    final ZipEntry entry;
    final String entryPath;
    private final AbstractFile archive;
    private File extracted;

    ZipLocator(AbstractFile archive, ZipEntry entry, String entryPath, String extension) {
        this.archive = archive;
        this.entry = entry;
        this.entryPath = entryPath;
        setCachedParent(archive);
        initNames(this, entryPath.substring(entryPath.lastIndexOf('/') + 1), extension);
    }

    public synchronized File toFile() throws SQLException {
        if (entry == null)
            throw SQLState.SQLException(getCanonicalPath() + " doesn't exist.", 212992);
        if (extracted == null)
            extracted = ZipDatabase.extractToTempFile(archive, entry);
        return extracted;
    }

    protected boolean deleteFile() throws SQLException {
        throw SQLState.SQLException("Failed to delete " + this + ": an archive entry is read-only.", 393216);
    }

    protected int getKind() {
        if (entry == null)
            return KIND_MISSING;
        return entry.isDirectory() ? KIND_DIRECTORY : KIND_FILE;
    }

    public AbstractFile getParent() throws SQLException {
        int slash = entryPath.lastIndexOf('/');
        return slash < 0 ? archive : ZipDatabase.resolve(archive, entryPath.substring(0, slash), null);
    }

    public AbstractFile resolveSibling(String relative, String extName) throws SQLException {
        return getParent().resolve(relative, extName);
    }

    public AbstractFile resolve(String relative, String extName) throws SQLException {
        return ZipDatabase.resolve(this, relative, extName);
    }

    public String getCanonicalPath() {
        return archive.getCanonicalPath() + '/' + entryPath;
    }

    public String[] list() throws SQLException {
        return ZipDatabase.listChildren(archive, entryPath);
    }

    public AbstractFile createTempFile(String name, String suffix) throws SQLException {
        return new DiskFile(DiskFile.createTempFile(name, suffix, null, true));
    }

    public boolean renameTo(AbstractFile file2) throws SQLException {
        throw SQLState.SQLException("Failed to rename " + this + ": an archive entry is read-only.", 393216);
    }

    public boolean makeDirectories() {
        return false;
    }
}
