package com.valsalia.concurrent;

import com.valsalia.global.ObjectList;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.zip.ZipEntry;

/**
 * An entry inside an archive, addressed by its name in the archive (entryName). Its data is
 * extracted to a temporary file on first read and kept in the holder.
 */
class WrappedLocator extends AbstractFile {
    SourceHolder holder;
    String entryName;

    WrappedLocator(AbstractFile archive, SourceHolder holder, String entryName, String ext) {
        this.holder = holder;
        this.entryName = entryName;
        setParent(archive);
        initialize(this, entryName, ext, archive.getOptions());
    }

    protected InputStream openInputStream() throws SQLException {
        if (holder.backing == null) {
            holder.backing = ArchiveStorage.openEntry(getParent(), holder.source);
        }
        return holder.backing.openInputStream();
    }

    public long getLength() {
        if (holder.backing != null) {
            return holder.backing.getLength();
        }
        return holder.source instanceof ZipEntry ? ((ZipEntry) holder.source).getSize() : 0;
    }

    public long getFreeSpace() {
        return 0;
    }

    /** Archive entries are read only. */
    public boolean isWritable() {
        return false;
    }

    protected boolean doDelete() {
        return false;
    }

    protected int getState() {
        switch (holder.getSourceType()) {
            case 1:
                return STATE_FILE;
            case 2:
                return STATE_DIRECTORY;
            default:
                return STATE_MISSING;
        }
    }

    public AbstractFile getParentFile() {
        return getParent();
    }

    public AbstractFile getSiblingFile(String resource, String ext) throws SQLException {
        int i = entryName.lastIndexOf('/');
        return ArchiveStorage.lookupEntry(getParent(),
            i < 0 ? resource : entryName.substring(0, i + 1) + resource, ext);
    }

    public AbstractFile resolveFile(String path, String ext) throws SQLException {
        return ArchiveStorage.lookupEntry(this, path, ext);
    }

    public String getPath() {
        return getParent().getPath() + '/' + entryName;
    }

    public String[] listEntries() throws SQLException {
        CompressedFile pf = null;
        ObjectList names;
        try {
            pf = CompressedFile.acquire(getParent());
            names = pf.worker.names;
        } finally {
            CompressedFile.releaseHandle(pf, getOptions());
        }
        return FileRegistry.listChildren(names, entryName);
    }

    public AbstractFile createTempFile(String prefix, String ext) throws SQLException {
        return getParent().createTempFile(prefix, ext);
    }

    public boolean createParents() {
        return false;
    }
}
