package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.sql.SQLException;
import java.util.zip.ZipEntry;

/**
 * A file inside an archive (its layer). It is read through a temporary copy of the entry; the
 * archive is never written.
 */
class EntrySource extends AbstractFile {
    /** The entry, or null when the archive has no such entry. */
    ArchiveEntryRef ref;
    /** The entry's path inside the archive. */
    String prefix;
    private File copy;

    EntrySource(AbstractFile archive, ArchiveEntryRef ref, String path, String ext) {
        this.ref = ref != null && ref.name != null ? ref : null;
        this.prefix = path;
        setLayer(archive);
        int slash = path.lastIndexOf('/');
        initialize(this, slash >= 0 ? path.substring(slash + 1) : path, ext, archive.getConfig());
    }

    private boolean isDirectoryEntry() {
        if (ref == null) {
            return false;
        }
        if (ref.name instanceof ZipEntry) {
            return ((ZipEntry) ref.name).isDirectory();
        }
        return ref.name instanceof String && ref.file == null;
    }

    protected synchronized File getPhysicalFile() throws SQLException {
        if (ref == null || isDirectoryEntry()) {
            throw SQLState.SQLException("Failed to find " + prefix + " in " + getLayer(), 393216);
        }
        if (copy == null || !copy.isFile()) {
            copy = ref.file != null && ref.file.isFile() ? ref.file : ArchiveReader.extractEntry(getLayer(), ref.name);
        }
        return copy;
    }

    public long getLength() {
        try {
            return ref == null ? 0L : getPhysicalFile().length();
        } catch (SQLException e) {
            return 0L;
        }
    }

    public long getLastModified() {
        return ref != null && ref.name instanceof ZipEntry ? ((ZipEntry) ref.name).getTime() : getLayer().getLastModified();
    }

    public boolean canWrite() {
        return false;
    }

    protected boolean doDelete() throws SQLException {
        return false;
    }

    protected int getStatus() {
        if (ref == null) {
            return -1;
        }
        return isDirectoryEntry() ? 2 : 1;
    }

    public AbstractFile getParent() throws SQLException {
        int slash = prefix.lastIndexOf('/');
        return slash > 0 ? ArchiveReader.resolvePath(getLayer(), prefix.substring(0, slash), null) : getLayer();
    }

    public AbstractFile getSibling(String name, String ext) throws SQLException {
        int slash = prefix.lastIndexOf('/');
        return ArchiveReader.resolvePath(getLayer(), slash > 0 ? prefix.substring(0, slash + 1) + name : name, ext);
    }

    public AbstractFile resolve(String name, String ext) throws SQLException {
        return ArchiveReader.resolvePath(this, name, ext);
    }

    public String getPath() {
        return getLayer().getPath() + '/' + prefix;
    }

    public String[] list() throws SQLException {
        if (!isDirectoryEntry()) {
            return null;
        }
        CompressFile archive = CompressFile.acquire(getLayer());
        try {
            return CacheFactoryBase.listChildren(archive.archive.names, prefix);
        } finally {
            CompressFile.release(archive, getConfig());
        }
    }

    public AbstractFile createTempFile(String s, String s1) throws SQLException {
        throw SQLState.SQLException("Can't create a file inside archive " + getLayer() + ".", 393216);
    }

    public boolean mkdirs() {
        return false;
    }
}
