package com.valsalia.archive;

import java.io.File;
import java.sql.SQLException;

/**
 * A file inside an archive (its container). info is null when the archive holds no such entry.
 * Archives are read only: entries are read through an extracted copy and can't be made or deleted.
 */
class ArchiveEntry extends FileBase {

    final EntryInfo info;

    final String entryPath;

    ArchiveEntry(FileBase container, EntryInfo info, String entryPath, String suffix) {
        setContainer(container);
        this.info = info == null || info.key == null ? null : info;
        this.entryPath = entryPath;
        initNames(this, entryPath.substring(entryPath.lastIndexOf('/') + 1), suffix);
    }

    public boolean mkdirs() {
        return false;
    }

    protected boolean deleteFile() {
        return false;
    }

    public File getFile() throws SQLException {
        return ArchiveFile.getEntryFile(getContainer(), info == null ? null : info.key);
    }

    protected int getFileType() {
        if (info == null) {
            return TYPE_INVALID;
        }
        if (info.key instanceof java.util.zip.ZipEntry && ((java.util.zip.ZipEntry) info.key).isDirectory()) {
            return TYPE_DIRECTORY;
        }
        return TYPE_FILE;
    }

    public FileBase getParent() throws SQLException {
        int slash = entryPath.lastIndexOf('/');
        return slash > 0 ? ArchiveFile.getEntry(getContainer(), entryPath.substring(0, slash), null) : getContainer();
    }

    public FileBase getChildWithExtension(String child, String extension) throws SQLException {
        int slash = entryPath.lastIndexOf('/');
        String path = slash > 0 ? entryPath.substring(0, slash + 1) + child : child;
        return ArchiveFile.getEntry(getContainer(), path, extension);
    }

    public FileBase open(String path, String suffix) throws SQLException {
        return ArchiveFile.getEntry(this, path, suffix);
    }

    public String getPath() {
        return getContainer().getPath() + '/' + entryPath;
    }

    public String[] list() throws SQLException {
        return ArchiveFile.listEntries(getContainer(), entryPath);
    }

    public FileBase createTempFile(String prefix, String suffix) throws SQLException {
        return new DiskFile(DiskFile.newTempFile(prefix, suffix, FileCacheSlot.tempNamer.getTempDir(), false));
    }
}
