package com.dorlafen.io;

import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.SqlErrors;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.sql.SQLException;

/**
 * A file or folder the drivers open: on the local disk (LocalFile), in memory or the temp folder
 * (DbFile), behind a URL (CachedFile) or inside an archive. It carries its name split into base
 * name and extension, the connection's settings, its flags (an archive extension sets the
 * storage flags) and the archive it lies in. getType answers 1 for a file, 2 for a folder, 4 for
 * nothing there yet and 8 for a place that can't be reached; an object cached for the file counts
 * it as a file.
 */
public abstract class ArchiveNode {
    public static final String[] PROTOCOL_PREFIXES = { "file:", "_memory_/", "sftp://", "http://", "https://",
            "ftp://", "smb://", "ftpes://", "ftps://" };

    /** The archive extensions, and the flags each sets on a node named with it. */
    private static final String[] ARCHIVE_EXTENSIONS = { "zip", "jar", "gz", "tar", "bz2", "7z", "tgz" };
    private static final int[] EXTENSION_FLAGS = { 1, 1, 2, 4, 8, 16, 2 | 4 };
    private static final int STORAGE_FLAGS = 1 | 2 | 4 | 8 | 16;

    /** Objects cached per file, held weakly; a file with one counts as referenced. */
    private static final ObjectHashMap referenceCache = new ObjectHashMap(16, false);

    private String fullName;
    private String baseName;
    private String extension;
    private ConnectionSettings config;
    private int flags;
    private String cacheKey;
    private ArchiveNode archive;

    public abstract String getUri();

    protected abstract InputStream openStream(boolean seekable) throws SQLException;

    protected abstract OutputStream openOutputStream() throws SQLException;

    public abstract long getLength();

    public abstract long getCompressedSize();

    public abstract boolean isLinked();

    public abstract int getType() throws SQLException;

    public abstract String[] listChildren() throws SQLException;

    public abstract ArchiveNode resolveChild(String name, String suffix) throws SQLException;

    public abstract ArchiveNode getParent() throws SQLException;

    public abstract ArchiveNode resolveSibling(String name, String suffix) throws SQLException;

    /** A new file of a unique name beginning with prefix, beside this one. */
    public abstract ArchiveNode createFile(String prefix, String suffix) throws SQLException;

    protected abstract boolean doDelete() throws SQLException;

    public abstract boolean doMkdirs() throws SQLException;

    /**
     * Sets the name parts from the name, split before the suffix when one is given (else at the
     * last dot), and before a query part; an archive extension sets the storage flags when no
     * flags are set yet.
     */
    protected static final void init(ArchiveNode node, String name, String suffix, ConnectionSettings config) {
        node.config = config;
        if (name == null) {
            return;
        }
        node.fullName = name;
        int query = name.indexOf('?');
        if (query > 0) {
            name = name.substring(0, query);
        }
        int dot = suffix == null || suffix.length() == 0 ? name.lastIndexOf('.')
                : name.toLowerCase().lastIndexOf("." + suffix.toLowerCase());
        if (dot < 0) {
            node.baseName = name;
            node.extension = null;
            return;
        }
        node.baseName = dot == 0 ? null : name.substring(0, dot);
        node.extension = dot == name.length() - 1 ? null : name.substring(dot + 1);
        if (node.flags == 0 && node.extension != null) {
            for (int i = 0; i < ARCHIVE_EXTENSIONS.length; i++) {
                if (ARCHIVE_EXTENSIONS[i].equalsIgnoreCase(node.extension)) {
                    node.flags = EXTENSION_FLAGS[i];
                    break;
                }
            }
        }
    }

    /** The index of the '/' that ends the first archive name in the path, or -1. */
    public static final int indexOfArchiveEnd(String path) {
        String lower = path.toLowerCase();
        int end = -1;
        for (String ext : ARCHIVE_EXTENSIONS) {
            String keyword = '.' + ext + '/';
            int at = lower.indexOf(keyword);
            if (at >= 0) {
                at += keyword.length() - 1;
                if (end < 0 || end > at) {
                    end = at;
                }
            }
        }
        return end;
    }

    /** The index in PROTOCOL_PREFIXES of the prefix the path starts with, or -1. */
    public static int getProtocolIndex(String path) {
        if (path != null) {
            String lower = path.toLowerCase();
            for (int i = 0; i < PROTOCOL_PREFIXES.length; i++) {
                if (lower.startsWith(PROTOCOL_PREFIXES[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof ArchiveNode && getUri().equals(((ArchiveNode) other).getUri());
    }

    @Override
    public int hashCode() {
        return getUri().hashCode();
    }

    @Override
    public String toString() {
        return getUri();
    }

    public boolean isAncestorOf(ArchiveNode other) {
        return other != null && other.getUri().startsWith(getUri());
    }

    public File getFile() {
        return null;
    }

    public String getFullName() {
        return fullName;
    }

    public String getBaseName() {
        return baseName;
    }

    public String getExtension() {
        return extension;
    }

    public ConnectionSettings getConfig() {
        return config;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /** Whether an archive extension (or a caller) set the storage flags. */
    public boolean hasStorageFlag() {
        return (flags & STORAGE_FLAGS) != 0;
    }

    public ArchiveNode getArchive() {
        return archive;
    }

    public void setArchive(ArchiveNode archive) {
        this.archive = archive;
    }

    /** The parent's URI, '/', the lowercased name and '/', computed once. */
    public String getCacheKey() throws SQLException {
        if (cacheKey == null) {
            StringBuilder sb = new StringBuilder();
            ArchiveNode parent = getParent();
            if (parent != null && parent != this) {
                sb.append(parent.getUri()).append('/');
            }
            sb.append(fullName == null ? "" : fullName.toLowerCase()).append('/');
            cacheKey = sb.toString();
        }
        return cacheKey;
    }

    /** Whether an object is cached for this file. */
    public boolean isReferenced() {
        return getCachedObject() != null;
    }

    public Object getCachedObject() {
        synchronized (referenceCache) {
            if (referenceCache.getCount() == 0) {
                return null;
            }
            WeakReference<?> ref = (WeakReference<?>) referenceCache.lookup(this);
            if (ref == null) {
                return null;
            }
            Object value = ref.get();
            if (value == null) {
                referenceCache.remove(this);
            }
            return value;
        }
    }

    /** Caches the object for this file (the file itself where the object is null). */
    public void cacheObject(Object value) {
        synchronized (referenceCache) {
            referenceCache.put(this, new WeakReference<>(value == null ? this : value));
        }
    }

    public boolean isRegularFile() throws SQLException {
        return getType() == 1 && ((flags & STORAGE_FLAGS) == 0 || (flags & 256) != 0);
    }

    public boolean isDirectory() throws SQLException {
        switch (getType()) {
        case 1:
            return (flags & STORAGE_FLAGS) != 0 && (flags & 256) == 0;
        case 2:
            return true;
        default:
            return false;
        }
    }

    /** Whether the place can be reached: 8 means it can't. */
    public boolean exists() throws SQLException {
        return getType() != 8;
    }

    /** Whether something is there: neither nothing (4) nor out of reach (8). */
    public boolean isWritable() throws SQLException {
        return (getType() & (4 | 8)) == 0;
    }

    /** A file, or nothing there yet that a file could be made of. */
    public boolean isFileLike() throws SQLException {
        return isRegularFile() || !isWritable();
    }

    public ArchiveNode getChild(String name) throws SQLException {
        return resolveChild(name, null);
    }

    /** The sibling of that name, split at its last dot into name and suffix. */
    public ArchiveNode getSibling(String name) throws SQLException {
        String suffix = null;
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            suffix = name.substring(dot + 1).toLowerCase();
            name = name.substring(0, dot);
        }
        return resolveSibling(name, suffix);
    }

    public ArchiveNode getSiblingWithExtension(String suffix) throws SQLException {
        return resolveSibling(getBaseName(), suffix);
    }

    public ArchiveNode createTempFile() throws SQLException {
        return createFile("APPX", "TMP");
    }

    /** Takes over the other's names, as a rename onto it does. */
    public boolean copyNamesFrom(ArchiveNode other) throws SQLException {
        fullName = other.fullName;
        baseName = other.baseName;
        extension = other.extension;
        cacheKey = other.cacheKey;
        return true;
    }

    /** Deletes the file; fails where nothing is there or it is a folder, or the file won't go. */
    public boolean delete() throws SQLException {
        if ((getType() & 1) == 0) {
            throw SqlErrors.create("Failed to delete file " + this + " because it doesn't exist or isn't a file.",
                    212992);
        }
        if (!doDelete()) {
            throw SqlErrors.create("Failed to delete file " + this
                    + " because it maybe be opened by other objects such as a CONCUR_UPDATABLE resultSet.", 393216);
        }
        return true;
    }
}
