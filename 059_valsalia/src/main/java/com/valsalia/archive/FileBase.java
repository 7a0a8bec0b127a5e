/*
 * Common base for the file objects of this package: subclasses supply path, type, parent, child
 * lookup, listing and deletion, while this class keeps the parsed name, stem and extension, the
 * archive type flag, a cached path prefix and an optional container. initNames must run before
 * getName, getStem, getExtension or getPathPrefix return useful values. renameTo copies those
 * cached fields from the target after a subclass has moved the file. Static helpers classify paths
 * by protocol prefix and find archive boundaries inside a path.
 */
package com.valsalia.archive;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.SQLState;

import java.io.File;
import java.sql.SQLException;

public abstract class FileBase {

    public static final int MODE_NONE = 0;
    public static final int MODE_READ = 1;
    public static final int MODE_WRITE = 2;
    public static final int MODE_APPEND = 3;
    public static final int MODE_CREATE = 4;
    public static final int MODE_DELETE = 5;
    public static final int MODE_TRUNCATE = 6;

    /**
     * These describe what getFileType finds; TYPE_ARCHIVE is instead stored in the type field by
     * initNames.
     */
    protected static final int TYPE_INVALID = -1;
    protected static final int TYPE_FILE = 1;
    protected static final int TYPE_DIRECTORY = 2;
    protected static final int TYPE_ROOT = 3;
    protected static final int TYPE_ARCHIVE = 7;

    /**
     * Matched upper-case against extensions in initNames and as '.SUFFIX/' in findArchiveEnd.
     */
    private static final String[] ARCHIVE_SUFFIXES = {"ZIP", "JAR", "GZ", "TAR", "BZ2","TGZ"};

    public static final int NOT_FOUND = -1;
    public static final int ZERO_INDEX = 0;
    public static final int PROTOCOL_MEMORY_INDEX = 1;
    public static final int PROTOCOL_FTP_INDEX = 2;
    /**
     * getProtocolIndex returns the position in this array; DiskFile.open treats 0 as memory and
     * higher values as remote.
     */
    public static final String[] PROTOCOL_PREFIXES = {"_memory_/", "http://", "ftp://"};

    private String name;
    private String stem;
    private String extension;
    /**
     * Zero until setType or initNames sets it; initNames sets TYPE_ARCHIVE for archive extensions.
     */
    public int type;

    String cachedPrefix; //cached result of getPathPrefix().

    public abstract boolean mkdirs() throws SQLException;

    // -------------------------- Essential methods ---------------

    public abstract File getFile() throws SQLException;
    protected abstract int getFileType();
    public abstract FileBase getParent() throws SQLException;
    public abstract FileBase getChildWithExtension(String child, String extension) throws SQLException;
    public abstract FileBase open(String path, String suffix) throws SQLException;

    public abstract String getPath();

    public abstract String[] list() throws SQLException;

    /**
     * Equal when the getPath strings are equal.
     */
    public boolean equals(Object obj) {
        if (obj instanceof FileBase) {
            return getPath().equals(((FileBase) obj).getPath());
        }
        return false;
    }

    public int hashCode() {
        String path = getPath();
        return path != null ? path.hashCode() : 0;
    }

    /**
     * Plain prefix test on path strings; DiskFile overrides it with a canonical parent walk.
     */
    public boolean contains(FileBase f) {
        if (f instanceof FileBase) {
            return f.getPath().startsWith(getPath());
        }
        return false;
    }

    /**
     * Returns 0 when getFile fails; File.length also gives 0 for a missing file.
     */
    public long getLength() {
        try {
            return getFile().length();
        } catch (SQLException e) {
            return 0;
        }
    }

    public String toString() {
        return getPath();
    }

    /**
     * Only TYPE_FILE can be deleted: deleteFile returning false throws with code 393216, and other
     * types throw with 212992.
     */
    public boolean delete() throws SQLException {
        try {
            if (getFileType() == TYPE_FILE) {
                if (!deleteFile()) {
                    throw SQLState.SQLException("Failed to delete file " + this + " because it maybe be opened by other objects such as a CONCUR_UPDATABLE resultSet.", 393216);
                }
            } else {
                throw SQLState.SQLException("Failed to delete file " + this + " because it doesn't exist or isn't a file.", 212992);
            }
            return true;
        } catch (SecurityException se) {
            throw SQLState.SQLException(se.toString(), 393216);
        }
    }

    protected abstract boolean deleteFile() throws SQLException;

    /*
    ** Useful methods
    */
    public boolean renameTo(FileBase newFile) throws SQLException {
        // Moves nothing; it only copies the cached name fields and prefix from newFile, so
        // subclasses call it after the real rename.
        cachedPrefix = newFile.cachedPrefix;
        name = newFile.name; stem = newFile.stem; extension = newFile.extension;
        return true;
    }

    public String getName() {
        return name;
    }

    public String getStem() {
        return stem;
    }

    public String getExtension() {
        return extension;
    }

    /**
     * Splits at the last '.' plus suffix, compared ignoring case, or at the last '.' when suffix
     * is null or empty. orders.dbf with suffix dbf gives stem orders and extension dbf; data.zip
     * with no suffix gives extension zip and TYPE_ARCHIVE. A leading dot leaves stem null, a
     * trailing dot leaves extension null, and a suffix not found leaves the whole name as stem.
     */
    protected static final void initNames(FileBase f, String name, String suffix) {
        if (suffix != null) suffix = suffix.toUpperCase();
        f.name = name;
        int pos = suffix != null && suffix.length() != 0 ? name.toUpperCase().lastIndexOf("." + suffix) : name.lastIndexOf(".");
        if (pos < 0) {
            f.stem = name;
            f.extension = null;
        } else {
            f.stem = (pos == 0 ? null : name.substring(0, pos));
            f.extension = (pos == name.length() - 1 ? null : name.substring(pos + 1));
            if (f.extension != null &&
                ArrayUtil.indexOf(ARCHIVE_SUFFIXES, f.extension.toUpperCase()) >= 0) {
                f.setType(TYPE_ARCHIVE);
            }
        }
    }

    /**
     * Returns the index of the slash after the earliest archive suffix, or -1. For x.tar/y.gz/z,
     * '.TAR/' ends at 5 and '.GZ/' at 10, so 5.
     */
    protected static final int findArchiveEnd(String path) {
        String upperPath = path.toUpperCase();
        int ret = -1;
        for (int j = 0; j < ARCHIVE_SUFFIXES.length; j++) {
            String match = '.' + ARCHIVE_SUFFIXES[j] + '/';
            int pos = upperPath.indexOf(match);
            if (pos >= 0) {
                pos += match.length() - 1;
                if (ret < 0 || ret > pos) ret = pos;
            }
        }
        return ret;
    }

    /**
     * Case-insensitive; the first matching prefix wins, and null or no match gives NOT_FOUND.
     */
    public static int getProtocolIndex(String path) {
        if (path != null) {
            String p = path.toLowerCase();
            for (int i = 0; i < PROTOCOL_PREFIXES.length; i++) {
                if (p.startsWith(PROTOCOL_PREFIXES[i])) return i;
            }
        }
        return NOT_FOUND;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Builds the parent path, '/', the upper-cased name and '/' once, e.g. /db/T.ZIP/ for t.zip
     * under /db, then reuses it until renameTo replaces it.
     */
    public String getPathPrefix() throws SQLException {
        if (cachedPrefix == null) {
            StringBuffer buf = new StringBuffer();
            String parentPath = getParentPath();
            if (parentPath != null) {
                buf.append(parentPath);
                buf.append('/');
            }
            buf.append(name.toUpperCase());
            buf.append('/');
            cachedPrefix = buf.toString();
        }
        return cachedPrefix;
    }

    // Operations
    public boolean exists() {
        return getFileType() != TYPE_INVALID;
    }

    public boolean isVirtual() {
        return isArchive() || !isNotRoot();
    }

    public boolean isArchive() {
        switch (getFileType()) {
        case TYPE_FILE:
            return this.type != TYPE_ARCHIVE;
        }
        return false;
    }

    /**
     * Directories and files flagged TYPE_ARCHIVE can hold other files.
     */
    public boolean isContainer() {
        switch (getFileType()) {
        case TYPE_FILE:
            return this.type == TYPE_ARCHIVE;
        case TYPE_DIRECTORY:
            return true;
        }
        return false;
    }

    public boolean isNotRoot() {
        return getFileType() != TYPE_ROOT;
    }

    public FileBase open(String path) throws SQLException {
        return open(path, null);
    }

    public FileBase getChild(String path) throws SQLException {
        return getChildWithExtension(path, null);
    }

    public FileBase getSibling(String sibling) throws SQLException {
        // Same stem with another extension: orders.dbf with cdx asks for orders.cdx, which
        // DiskFile resolves in the same directory.
        return getChildWithExtension(getStem(), sibling);
    }

    /**
     * Derived from getParent here; DiskFile overrides it.
     */
    public String getParentPath() throws SQLException {
        FileBase parent = getParent();
        if (parent != null) {
            return parent.getPath();
        }
        return null;
    }

    public abstract FileBase createTempFile(String prefix, String suffix) throws SQLException;

    /**
     * Only stored and returned in this class.
     */
    private FileBase container;
    public FileBase getContainer() {
        return container;
    }

    public void setContainer(FileBase f) {
        this.container = f;
    }

}
