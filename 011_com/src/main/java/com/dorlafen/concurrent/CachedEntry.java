package com.dorlafen.concurrent;

import com.dorlafen.global.ErrorUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.zip.ZipEntry;

/**
 * A file inside an archive, as ArchiveReader keeps it under its path. Its bytes are unpacked on
 * first use (getSource). Without a wrapper the path names no file of the archive: a folder, or
 * nothing.
 */
public class CachedEntry extends DataSource {
    final DataSource file;
    final EntryWrapper wrapper;
    final String path;
    private final String type;
    private DataSource source;

    public CachedEntry(DataSource file, EntryWrapper wrapper, String path, String type) {
        super(file.getConfig());
        this.file = file;
        this.wrapper = wrapper;
        this.path = path;
        this.type = type;
    }

    /** The unpacked bytes of the entry; keep holds them for the next call. */
    public synchronized DataSource getSource(boolean keep) throws SQLException {
        if (source != null && source.isValid()) {
            return source;
        }
        if (wrapper == null) {
            throw ErrorUtil.create("Failed to find " + path + " in " + file.getDisplayPath(), 393216);
        }
        DataSource s = wrapper.source != null && wrapper.source.isValid() ? wrapper.source
                : ArchiveReader.getEntrySource(file, wrapper.entry);
        if (keep) {
            source = s;
        }
        return s;
    }

    public String getName() {
        String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        return p.substring(p.lastIndexOf('/') + 1);
    }

    public String getDisplayPath() {
        return file.getDisplayPath() + "/" + path;
    }

    public String getKey() {
        return file.getKey() + "/" + path;
    }

    public String getRootName() {
        return file.getRootName();
    }

    public boolean exists() {
        return wrapper != null;
    }

    public boolean isFile() {
        return isComplete();
    }

    /** True for a file entry, false for a folder. */
    public boolean isComplete() {
        return wrapper != null && !path.endsWith("/")
                && !(wrapper.entry instanceof ZipEntry && ((ZipEntry) wrapper.entry).isDirectory());
    }

    public long length() throws SQLException {
        return isComplete() ? getSource(true).length() : 0;
    }

    public DataSource getParent() {
        return file;
    }

    public DataSource getBaseDirectory() {
        return file;
    }

    public DataSource resolve(String path) throws SQLException {
        return ArchiveReader.resolveEntry(this, path, null);
    }

    public DataSource withExtension(String ext) throws SQLException {
        int dot = path.lastIndexOf('.');
        String p = dot > path.lastIndexOf('/') ? path.substring(0, dot) : path;
        return ArchiveReader.resolveEntry(file, p, ext);
    }

    public boolean delete() throws SQLException {
        throw ErrorUtil.create("Can't delete " + getDisplayPath() + ": archive entries are read only", 40960);
    }

    public boolean renameTo(DataSource target) throws SQLException {
        throw ErrorUtil.create("Can't rename " + getDisplayPath() + ": archive entries are read only", 40960);
    }

    public DataSource createTempFile(String prefix, String suffix) throws SQLException {
        return StreamFactory.openTemp(prefix, config);
    }

    protected InputStream openInputStream(boolean buffered) throws SQLException {
        return getSource(true).openInputStream(buffered);
    }

    protected OutputStream openOutputStream() throws SQLException {
        throw ErrorUtil.create("Can't write " + getDisplayPath() + ": archive entries are read only", 40960);
    }
}
