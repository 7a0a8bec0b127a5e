package com.dorlafen.concurrent;

import com.dorlafen.global.ErrorUtil;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * A stored file or folder the driver reads: a local file, a file in memory, an archive entry or
 * a file on a server. detectType tells the kind from a name by its prefix in prefixes.
 */
public abstract class DataSource {
    /** Name prefixes of the kinds: 0 local, 1 memory, 2-8 the network protocols. */
    public static final String[] prefixes = {"", "_memory_", "ftp://", "ftps://", "ftpes://", "sftp://", "smb://",
        "http://", "https://"};

    protected StoreConfig config;
    private int flags;

    protected DataSource(StoreConfig config) {
        this.config = config;
    }

    /** The kind of a file name: the index of its prefix in prefixes, 0 for a local path. */
    public static int detectType(String name) {
        for (int i = prefixes.length - 1; i > 0; i--) {
            if (name.regionMatches(true, 0, prefixes[i], 0, prefixes[i].length())) {
                return i;
            }
        }
        return 0;
    }

    public StoreConfig getConfig() {
        return config;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /** The file name without its folder. */
    public abstract String getName();

    /** The full path or URL, as messages show it. */
    public abstract String getDisplayPath();

    /** What the caches key this source by; the same file gives the same key. */
    public String getKey() {
        return getDisplayPath();
    }

    public String getKeyPrefix() {
        return getKey();
    }

    public String getCatalogName() {
        return getDisplayPath();
    }

    public String getRootName() {
        return getName();
    }

    public abstract boolean exists() throws SQLException;

    public boolean isExisting() throws SQLException {
        return exists();
    }

    public abstract boolean isFile() throws SQLException;

    public abstract long length() throws SQLException;

    public long getSize() throws SQLException {
        return length();
    }

    /** True while the source can be read: it exists and nothing marked it stale. */
    public boolean isValid() throws SQLException {
        return exists();
    }

    public boolean isComplete() {
        return true;
    }

    public File getFile() {
        return null;
    }

    public DataSource getParent() throws SQLException {
        return getBaseDirectory();
    }

    public abstract DataSource getBaseDirectory() throws SQLException;

    /** The source named by a path relative to this folder. */
    public abstract DataSource resolve(String path) throws SQLException;

    /** The same name with its extension replaced. */
    public abstract DataSource withExtension(String ext) throws SQLException;

    /** True when the source is this one or lies inside this folder. */
    public boolean contains(DataSource other) throws SQLException {
        return other != null && (other.getKey().equals(getKey()) || other.getKey().startsWith(getKey() + "/"));
    }

    public abstract boolean delete() throws SQLException;

    public abstract boolean renameTo(DataSource target) throws SQLException;

    /** Puts this source's content in place of the target's. */
    public void replaceWith(DataSource target) throws SQLException {
        if (target.exists() && !target.delete()) {
            throw ErrorUtil.create("Failed to replace " + target.getDisplayPath(), 0x60000);
        }
        if (!renameTo(target)) {
            throw ErrorUtil.create("Failed to rename " + getDisplayPath() + " to " + target.getDisplayPath(), 0x60000);
        }
    }

    /** A new empty file beside this one. */
    public abstract DataSource createTempFile(String prefix, String suffix) throws SQLException;

    public DataSource createTemp() throws SQLException {
        return createTempFile("tmp", "tmp");
    }

    protected abstract InputStream openInputStream(boolean buffered) throws SQLException;

    protected abstract OutputStream openOutputStream() throws SQLException;

    public String toString() {
        return getDisplayPath();
    }
}
