/*
 * Models a path-addressed resource whose identity is its URI: equals, hashCode and the object
 * cache all go through getUri. initPath splits a path into parent and extension and, for known
 * archive extensions, sets flags; getType and those flags then drive the file-like, read-only and
 * lock checks. A static map holds each path's associated object behind a WeakReference, so an
 * entry disappears once that object is collected. Subclasses supply streams, type, parent, child
 * resolution, listing and temp creation.
 */
package com.valsalia.concurrent;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.sql.SQLException;

/**
 * Abstract representation of a file-like resource addressed by a path.
 */

public abstract class ResourcePath {
public boolean equals(final Object other) {
    if (this == other) {
        return true;
    } else if (other instanceof ResourcePath) {
        return this.getUri().equals(((ResourcePath) other).getUri());
    } else {
        return false;
    }
}
public int hashCode() {
    return this.getUri().hashCode();
}
/**
 * A plain string prefix test: for this URI "db/a", the URIs "db/a", "db/a/t" and "db/ab" all count
 * as under it.
 */
public boolean isUnderPath(final ResourcePath other) {
    if (other instanceof ResourcePath) {
        return other.getUri().startsWith(this.getUri());
    } else {
        return false;
    }
}
public File toFile() {
    return null;
}
protected abstract InputStream openInputStream() throws SQLException;

protected abstract OutputStream openOutputStream() throws SQLException;

public abstract long length2();

public abstract long lastModified();

public abstract boolean exists();
public String toString() {
    return this.getUri();
}
/**
 * Raises SQLException when the type lacks the KIND_FILE bit or canDelete is false, and returns
 * true once both checks pass; a SecurityException from them is rethrown as SQLException.
 */
public boolean delete() throws SQLException {
    try {
        if ((this.getType() & ResourcePath.KIND_FILE) == 0) {
            throw com.dorlafen.global.SqlErrors.createSqlException(new StringBuffer().append(
                "Failed to delete file ").append(this).append(" because it doesn't exist or isn't a file.").toString(),
                                                                 212992);
        }
        if (!this.canDelete()) {
            throw com.dorlafen.global.SqlErrors.createSqlException(new StringBuffer().append(
                "Failed to delete file ").append(this).append(
                " because it maybe be opened by other objects such as a CONCUR_UPDATABLE resultSet.").toString(),
                                                                 393216);
        }
        return true;
    } catch (SecurityException e) {
        throw com.dorlafen.global.SqlErrors.createSqlException(e.toString(), 393216);
    }
}
protected abstract boolean canDelete() throws SQLException;
public static final int    KIND_NONE             = 0;
protected static final int FLAG_HIDDEN           = 1;
public static final int    KIND_DIRECTORY        = 2;
protected static final int FLAG_ARCHIVE_ENTRY    = 4;
protected static final int FLAG_COMPRESSED       = 8;
public static final String TMP_TYPE              = "TMP";
public static final String HXTT_TYPE             = "HXTT";
public static final String UNZ_TYPE              = "UNZ";
public static final String TIDX_TYPE             = "TIDX";
public static final String MEM_TYPE              = "MEM";
private String             fullPath;
private String             parentPath;
private String             extension;
private StorageConfig        options;
protected static final int FLAG_FILE      = 1;
protected static final int FLAG_WRITABLE  = 2, FLAG_LOCKED = 4;
protected static final int FLAG_LINK              = 8;
protected static final int FLAG_SPECIAL           = 16;
/**
 * FLAG_MASK combines FLAG_FILE, FLAG_WRITABLE, FLAG_LOCKED, FLAG_LINK and FLAG_SPECIAL into 31;
 * FLAG_EXTRA at 256 lies outside it, and FLAG_ALL is 257.
 */
protected static final int FLAG_EXTRA = 256, FLAG_MASK = FLAG_FILE | FLAG_LINK | FLAG_WRITABLE | FLAG_LOCKED
    | FLAG_SPECIAL;
public static final int FLAG_ALL      = FLAG_EXTRA | FLAG_FILE;

public String getFullPath() {
    return fullPath;
}

public String getParentPath() {
    return parentPath;
}

public String getExtension() {
    return extension;
}

public StorageConfig getOptions() {
    return options;
}

protected final static void initPath(final ResourcePath newFile, final String path, final String defaultSuffix,
        final StorageConfig options) {
    newFile.options = options;
    // A null path leaves fullPath, parentPath and extension as they were; only options are stored.
    if (path != null) {
        String suffix = defaultSuffix;
        if (suffix != null) {
            suffix = suffix.toLowerCase();
        }
        newFile.fullPath = path;
        int marker = path.indexOf('?');
        // A '?' at index 0 does not start a query, since only marker > 0 cuts the string.
        String path_noquery = marker > 0 ? path.substring(0, marker) : path;
        // Without a default suffix the last dot anywhere is used; with one, the last
        // case-insensitive ".suffix", so "a.DBF.bak" with suffix "dbf" gives marker 1.
        marker = suffix == null || suffix.length() == 0 ? path_noquery.lastIndexOf(".") : path_noquery.toLowerCase()
            .lastIndexOf(new StringBuffer().append(".").append(suffix).toString());
        if (marker < 0) {
            newFile.parentPath = path_noquery;
            newFile.extension = null;
        } else {
            // Example: "dir/t.zip?x=1" with no suffix gives "dir/t.zip", marker 5, parentPath
            // "dir/t" and extension "zip"; a leading dot yields a null parentPath and a trailing
            // dot a null extension.
            newFile.parentPath = marker == 0 ? null : path_noquery.substring(0, marker);
            newFile.extension = marker == path_noquery.length() - 1 ? null : path_noquery.substring(marker + 1);
            // Archive flags are set only while no flags are present yet, taking the ARCHIVE_FLAGS
            // entry at the extension's index.
            if (newFile.getFlags() == 0 && newFile.extension != null) {
                int index = com.dorlafen.global.ArrayUtil.indexOfIgnoreCase(ARCHIVE_EXTENSIONS, newFile.extension);
                if (index >= 0) {
                    newFile.setFlags(ARCHIVE_FLAGS[index]);
                }
            }
        }
    }
}
public static final boolean isArchiveName(final String path) {
    return endsWithAny(ARCHIVE_EXTENSIONS, path);
}
public static final boolean endsWithAny(final String[] range, final String path) {
    return indexOfSuffix(range, path) >= 0;
}

private static final int indexOfSuffix(final String[] range, final String target) {
    // target is lowercased but range entries are not, so only lowercase entries can match; the
    // first match in array order wins, so "a.tar.gz" returns 2 for gz.
    String ext = target.toLowerCase();
    for (int ni = 0; ni < range.length; ni++) {
        if (ext.endsWith(new StringBuffer().append('.').append(range[ni]).toString())) {
            return ni;
        }
    }
    return -1;
}
/**
 * Returns the index of the '/' closing the earliest ".ext/" segment, or -1: "a/b.zip/c.txt" finds
 * ".zip/" at 3 and returns 7.
 */
protected final static int findArchiveMarker(final String path) {
    String ext = path.toLowerCase();
    int result = -1;
    for (int ni = 0; ni < ARCHIVE_EXTENSIONS.length; ni++) {
        String sep = new StringBuffer().append('.').append(ARCHIVE_EXTENSIONS[ni]).append('/').toString();
        int mid;
        if ((mid = ext.indexOf(sep)) >= 0) {
            int end = mid + (sep.length() - 1);
            // Keeps the smallest end over all extensions, so the leftmost archive segment wins.
            if (result < 0 || result > end) {
                result = end;
            }
        }
    }
    return result;
}

public static int indexOfUrlPrefix(final String text) {
    if (text != null) {
        String pathl = text.toLowerCase();
        // Prefixes are tried in array order against the lowercased text, so "FILE:/x" returns 0;
        // null text returns -1.
        for (int ni = 0; ni < URL_PREFIXES.length; ni++) {
            if (pathl.startsWith(URL_PREFIXES[ni])) {
                return ni;
            }
        }
    }
    return -1;
}

// flags applied to a path by its archive extension, in ARCHIVE_EXTENSIONS order
private static final int[] ARCHIVE_FLAGS = new int[] { 1, 1, 2, 4, 8, 16, 6 };
private int                flags;
private int                mode;
public static final int NOT_FOUND    = -1;

protected int getFlags() {
    return this.flags;
}

public void setFlags(final int attrs) {
    this.flags = attrs;
}

protected boolean hasFlagMask() {
    return (flags & FLAG_MASK) != 0;
}

public int getMode() {
    return mode;
}

public void setMode(final int mode) {
    this.mode = mode;
}

/**
 * Static and shared by every path; values are WeakReferences so cached objects do not stay alive
 * through the map.
 */
private static transient com.dorlafen.global.ObjectHashMap objectCache = new com.dorlafen.global.ObjectHashMap(16, false);

/**
 * Built once and kept in cachedPrefix: parent URI, '/', lowercased fullPath, '/'; parent "m/db"
 * with fullPath "T.Zip" gives "m/db/t.zip/". Later path changes are not reflected unless copyFrom
 * overwrites the cached value.
 */
public String getPathKey() throws SQLException {
    if (this.cachedPrefix == null) {
        StringBuffer uri = new StringBuffer();
        String parent = this.getParentKey();
        if (parent != null) {
            uri.append(parent);
            uri.append('/');
        }
        uri.append(this.fullPath.toLowerCase());
        uri.append('/');
        this.cachedPrefix = uri.toString();
    }
    return this.cachedPrefix;
}
String cachedPrefix;

// removes this entry from the cache and reports whether one was present
public boolean isCached() {
    // The size check outside the lock skips synchronizing when the cache is empty.
    if (objectCache.size() > 0) {
        synchronized (objectCache) {
            return objectCache.remove(this) != null;
        }
    }
    return false;
}

public boolean isCachedObject() {
    if (objectCache.size() > 0) {
        synchronized (objectCache) {
            return getCachedObject() != null;
        }
    }
    return false;
}

public Object getCachedObject() {
    if (objectCache.size() > 0) {
        synchronized (objectCache) {
            WeakReference ref = (WeakReference) objectCache.get(this);
            if (ref != null) {
                Object text = ref.get();
                if (text != null) {
                    return text;
                }
                // A cleared reference means the object was collected, so the stale entry is
                // dropped and null returned.
                objectCache.remove(this);
            }
            return null;
        }
    }
    return null;
}

public void setCachedObject(final Object object) {
    synchronized (objectCache) {
        // A null object is stored as a weak reference to this path itself, so getCachedObject
        // later returns the path rather than null.
        WeakReference ref = new WeakReference(object == null ? this : object);
        objectCache.put(this, ref);
    }
}
public boolean isNotLocked() throws SQLException {
    return (this.getType() & FLAG_LOCKED) == 0;
}
public boolean isDirectoryLike() throws SQLException {
    // True for a file-like path or for a type of 8, since isNotLink tests getType() != 8.
    return this.isFileLike() || !this.isNotLink();
}
public boolean isFileLike() throws SQLException {
    switch (this.getType()) {
    case KIND_FILE:
        // A file is file-like when no mask flag is set, or when FLAG_EXTRA is set whatever the
        // mask flags are.
        return !this.hasFlagMask() || (flags & FLAG_EXTRA) != 0;
    default:
        return false;
    }
}
public boolean isReadOnly() throws SQLException {
    switch (this.getType()) {
    case KIND_FILE:
        // For files this is exactly the opposite of isFileLike; the directory type is read-only
        // and any other type is not.
        return this.hasFlagMask() && (flags & FLAG_EXTRA) == 0;
    case KIND_DIRECTORY:
        return true;
    default:
        return false;
    }
}
public boolean isNotLink() throws SQLException {
    return getType() != 8;
}
public static final int KIND_LOCAL = 0;
public static final int KIND_FILE = 1, KIND_LINK = 2, KIND_SPECIAL = 3, KIND_ARCHIVE = 4, KIND_REMOTE = 5,
        KIND_TEMP = 6;
public abstract int getType() throws SQLException;
public abstract ResourcePath getParent() throws SQLException;
public abstract ResourcePath resolveWith(String parent, String child) throws SQLException;
public abstract ResourcePath resolveChild(String parent, String name) throws SQLException;
/**
 * child and resolveSibling pass null as the second argument, while withParentPrefix resolves
 * parentPath together with the given prefix.
 */
public ResourcePath child(final String path) throws SQLException {
    return this.resolveChild(path, null);
}
public ResourcePath resolveSibling(final String path) throws SQLException {
    return this.resolveWith(path, null);
}
public ResourcePath withParentPrefix(final String prefix) throws SQLException {
    return this.resolveWith(this.getParentPath(), prefix);
}
public abstract String getUri();
public String getParentKey() throws SQLException {
    ResourcePath parent = this.getParent();
    if (parent != null) {
        return parent.getUri();
    }
    return null;
}
public boolean copyFrom(final ResourcePath path) throws SQLException {
    // Copies the cached key and path fields only; options, flags, mode and owner keep their
    // values, and the result is true unconditionally.
    this.cachedPrefix = path.cachedPrefix;
    this.fullPath = path.fullPath;
    this.parentPath = path.parentPath;
    this.extension = path.extension;
    return true;
}
public abstract String[] list() throws SQLException;
/**
 * Delegates with HXTT_TYPE and TMP_TYPE as the two arguments.
 */
public ResourcePath createTemp() throws SQLException {
    return createTempChild(HXTT_TYPE, TMP_TYPE);
}
public abstract ResourcePath createTempChild(String path, String name) throws SQLException;
public abstract boolean isTemp() throws SQLException;

private ResourcePath owner;
public ResourcePath getOwner() {
    return this.owner;
}
public void setOwner(final ResourcePath owner) {
    this.owner = owner;
}

private static final String[] ARCHIVE_EXTENSIONS = { "zip", "jar", "gz", "tar", "bz2", "7z", "tgz" };
public static final String[] URL_PREFIXES       = { "file:", "_memory_/", "sftp://", "http://", "https://", "ftp://",
        "smb://" };
}
