package com.valsalia.storage;

import com.valsalia.global.ArrayUtils;
import com.valsalia.global.SQLState;

import java.io.File;
import java.sql.SQLException;

/**
 * FilePath is a virtual file. We create one when we want to do something about a file,
 * such as "list", "length", etc. But even if a file is found or created virtually, it
 * is not sure that it exists. It is possibly only created for us to do a lazy checking.
 */
public abstract class FilePath {
    // File Status
    /**
     * @int 0
     */
    public static final int STATUS_ZERO = 0;
    /**
     * @int -1
     */
    protected static final int STATUS_MISSING = -1;
    /**
     * @int 1
     */
    protected static final int STATUS_LOCAL = 1;
    /**
     * defined as its content can be listed.
     */
    protected static final int STATUS_LINK = 2;
    /**
     * @int 3
     */
    protected static final int STATUS_EMPTY = 3;

    private String name;
    private String parent;
    private String extension;

    // File Type
    /**
     * @int 1
     */
    public static final int TYPE_PLAIN = 1;
    /**
     * @int 2
     */
    public static final int TYPE_DIR = 2;
    /**
     * @int 3
     */
    public static final int TYPE_LINK = 3;
    /**
     * @int 4
     */
    public static final int TYPE_TEMP = 4;
    /**
     * @int 5
     */
    public static final int TYPE_ARCHIVE = 5;
    /**
     * @int 6
     */
    public static final int TYPE_PACKED = 6;
    /**
     * @int 7
     */
    protected static final int TYPE_ENCRYPTED = 7;

    /**
     * Matched in upper case only; init and indexOfArchiveSuffix upper-case the name before looking
     * it up here.
     */
    private static final String[] ARCHIVE_EXTENSIONS =
            new String[]{"ZIP", "JAR", "GZ", "TAR", "BZ2", "TGZ"};

    /**
     * @int -1
     */
    public static final int TYPE_NONE = -1;

    /**
     * @int 0
     */
    public static final int KIND_ZERO = 0;
    /**
     * @int 1
     */
    public static final int KIND_ONE = 1;
    /**
     * @int 2
     */
    public static final int KIND_TWO = 2;
    /**
     * @int 3
     */
    public static final int KIND_THREE = 3;
    /**
     * @int 4
     */
    public static final int KIND_FOUR = 4;
    /**
     * The index into this array is what getPrefixType returns, and MemoryFile.resolve treats index
     * 0 as a memory path and 1 and above as URLs, so the order of entries must stay fixed.
     */
    public static final String[] PREFIXES = new String[]{
            "_memory_/", "http://", "https://", "ftp://", "smb://"
    };

    public int type;

    /**
     * Filled lazily by getKey and carried over by copyFrom; nothing else clears it.
     */
    String cachedKey;


    private FilePath owner;

    /**
     * Two paths are equal only when their absolute path strings match exactly, with case counted.
     */
    public boolean equals(Object o) {
        if (o instanceof FilePath) {
            return getAbsolutePath().equals(((FilePath) o).getAbsolutePath());
        } else {
            return false;
        }
    }

    public int hashCode() {
        return getAbsolutePath().hashCode();
    }

    /**
     * This is a plain string prefix test, so a path counts as its own ancestor; null gives false.
     */
    public boolean isAncestorOf(FilePath filePath) {
        if (filePath instanceof FilePath) {
            return filePath.getAbsolutePath().startsWith(getAbsolutePath());
        } else {
            return false;
        }
    }

    public String toString() {
        return getAbsolutePath();
    }

    /**
     * Splits fileName into parent (the name without extension) and extension, and marks archive
     * extensions as TYPE_ENCRYPTED, which isArchive and isPlainFile read. For example "data.dbf"
     * with no suffix gives parent "data" and extension "dbf".
     */
    protected final static void init(FilePath filePath, String fileName, String suffixWithoutDot) {
        // Upper-cased because the name is searched in upper case below.
        if (suffixWithoutDot != null) suffixWithoutDot = suffixWithoutDot.toUpperCase();

        filePath.name = fileName;

        int offset;
        if (suffixWithoutDot != null && suffixWithoutDot.length() != 0) {
            offset = fileName.toUpperCase().lastIndexOf("." + suffixWithoutDot);
        } else {
            offset = fileName.lastIndexOf(".");
        }
        if (offset >= 0) {
            // A name that starts with the dot, such as ".dbf", has no parent; a trailing dot gives
            // a null extension.
            filePath.parent = offset == 0 ? null : fileName.substring(0, offset);
            filePath.extension = (offset == fileName.length() - 1) ? null : fileName.substring(offset + 1);

            if (filePath.extension != null) {
                int archiveId = ArrayUtils.indexOf(ARCHIVE_EXTENSIONS, filePath.extension.toUpperCase());
                if (archiveId >= 0)
                    filePath.setType(TYPE_ENCRYPTED);
            }

        } else {
            // With no dot, the whole name is the parent and there is no extension.
            filePath.parent = fileName;
            filePath.extension = null;
        }
    }

    /**
     * Returns the index of the '/' after the earliest archive suffix that is followed by '/', or
     * -1. For "a/b.zip/c.txt", ".ZIP/" starts at 3 and is 5 long, so the result is 3 + 4 = 7.
     */
    protected final static int indexOfArchiveSuffix(String path) {
        String path_uc = path.toUpperCase();
        int pos = -1;
        for (int i = 0; i < ARCHIVE_EXTENSIONS.length; i++) {
            String suffix = '.' + ARCHIVE_EXTENSIONS[i] + '/';
            int pos2;
            if ((pos2 = path_uc.indexOf(suffix)) >= 0) {
                pos2 += suffix.length() - 1;
                if (pos < 0 || pos > pos2) pos = pos2;
            }
        }
        return pos;
    }

    /**
     * The match ignores case; null or an unknown prefix gives -1.
     */
    public static int getPrefixType(String path) {
        if (path != null) {
            String path_lc = path.toLowerCase();
            for (int i = 0; i < PREFIXES.length; i++) {
                if (path_lc.startsWith(PREFIXES[i]))
                    return i;
            }
        }
        return -1;
    }


    public abstract long getSize();

    public abstract long getLastModified();

    /**
     * Removes this file's data.
     *
     * @return true if ok.
     * @throws SQLException
     */
    protected abstract boolean canRemove() throws SQLException;

    /**
     * Test if this file exists.
     *
     * @return true if it exists.
     */
    public abstract boolean exists();

    /**
     * Get the file's name. Value can be null.
     *
     * @return file's name.
     */
    public String getName() {
        return name;
    }

    /**
     * Get the file's name without its extension.
     *
     * @return file's name without extension.
     */
    public String getParent() {
        return parent;
    }

    /**
     * Get the parent file.
     *
     * @return if no parent, null will be returned.
     */
    public abstract FilePath getParentFile() throws SQLException;

    /**
     * The folder this path stands for: the parent of a plain file, else the path itself.
     */
    public FilePath getDirectory() throws SQLException {
        return isPlainFile() ? getParentFile() : this;
    }

    /**
     * Test if its file type is supported, so user can read or write to it.
     *
     * @return true if supported.
     */
    public boolean isSupported() {
        // True for a plain file, or when the status is STATUS_EMPTY and nothing is defined under
        // this name yet.
        return isPlainFile() || !isNotMissing();
    }

    /**
     * Test if it's a plain file and not an archive.
     *
     * @return true if a plain file.
     */
    public boolean isPlainFile() {
        // Only a local file can be plain; an archive extension rules it out.
        switch (getStatus()) {
            case STATUS_LOCAL:
                return (this.type != TYPE_ENCRYPTED);
            default:
                return false;
        }
    }

    /**
     * Test if it's an archive or its content can be listed.
     *
     * @return true if an archive.
     */
    public boolean isArchive() {
        // A STATUS_LINK file always counts, because its content can be listed.
        switch (getStatus()) {
            case STATUS_LOCAL:
                return this.type == TYPE_ENCRYPTED;
            case STATUS_LINK:
                return true;
            default:
                return false;
        }
    }

    /**
     * Test if this file is defined, although maybe it is also missing.
     *
     * @return true if there's a file with same name.
     */
    public boolean isNotMissing() {
        return getStatus() != STATUS_EMPTY;
    }


    /**
     * Get the extension without dots. If no extension, null value is return.
     *
     * @return an extension.
     */
    public String getExtension() {
        return extension;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


    protected abstract File toPhysicalFile() throws SQLException;

    /**
     * Get current file's status.
     *
     * @return file's status.
     */
    protected abstract int getStatus();

    /**
     * Resolve a file in the same folder as the current file.
     *
     * @param child child's name. It can has extension.
     * @return a new file.
     */
    public abstract FilePath resolveChild(String child, String extensionWithoutDot) throws SQLException;

    public FilePath resolveChild(String child) throws SQLException {
        return resolveChild(child, null);
    }

    /**
     * Resolve a relative or absolute path against the current file.
     *
     * @param path path's relative or absolute path. It can has extension.
     * @return a new file.
     */
    public abstract FilePath resolve(String path, String extensionWithoutDot) throws SQLException;

    public FilePath resolve(String path) throws SQLException {
        return resolve(path, null);
    }

    /**
     * Resolve a file that has the current file's name without extension, and the given
     * extension.
     *
     * @param sibling extension of the new file.
     * @return a new file.
     */
    public FilePath resolveSibling(String sibling) throws SQLException {
        // Keeps the name without extension and swaps the extension. For example "data.dbf" with
        // "cdx" resolves "data.cdx" in the same folder.
        return resolveChild(getParent(), sibling);
    }

    /**
     * Get the absolute path.
     *
     * @return absolute path.
     */
    public abstract String getAbsolutePath();

    /**
     * Null when there is no parent file.
     */
    public String getParentPath() throws SQLException {
        FilePath parentFile = getParentFile();
        if (parentFile != null)
            return parentFile.getAbsolutePath();
        else
            return null;
    }

    /**
     * Get a map key that is used to do a file's duplication checking.
     *
     * @return a flag for a file.
     * @throws SQLException
     */
    public String getKey() throws SQLException {
        // Built once and then cached; only the name is upper-cased, not the parent path. With
        // parent "/db" and name "a.dbf" the key is "/db/A.DBF/".
        if (cachedKey == null) {
            StringBuffer buffer = new StringBuffer();
            String parentPath = getParentPath();
            if (parentPath != null) {
                buffer.append(parentPath);
                buffer.append('/');
            }
            buffer.append(name.toUpperCase());
            buffer.append('/');
            cachedKey = buffer.toString();
        }
        return cachedKey;
    }

    /**
     * Test if current file's status isn't missing.
     *
     * @return true if ok.
     */
    public boolean isValid() {
        return getStatus() != STATUS_MISSING;
    }

    /**
     * Returns true or throws, never false. Only a STATUS_LOCAL file can be deleted, and a
     * SecurityException is turned into an SQLException.
     */
    public boolean delete() throws SQLException {
        try {
            if (getStatus() == STATUS_LOCAL) {
                if (canRemove()) {
                    return true;
                } else {
                    throw SQLState.SQLException("Failed to delete file " + this
                            + " because it maybe be opened by other objects "
                            + "such as a CONCUR_UPDATABLE resultSet.", 393216);
                }
            } else {
                throw SQLState.SQLException("Failed to delete file " + this
                        + " because it doesn't exist or isn't a file.", 212992);
            }
        } catch (SecurityException e) {
            throw SQLState.SQLException(e.toString(), 393216);
        }
    }

    /**
     * List the names of the direct children of this file.
     *
     * @return a list of filename, or null.
     */
    public abstract String[] list() throws SQLException;


    public abstract FilePath createTempFile(String str, String s) throws SQLException;

    /**
     * Change file's name to a new.
     *
     * @param storage a target <code>FilePath</code>.
     * @return True if ok.
     */
    public boolean copyFrom(FilePath storage) throws SQLException {
        // The cached key is copied with the name fields so getKey matches the new name; type and
        // owner are left as they are.
        this.cachedKey = storage.cachedKey;
        this.name = storage.name;
        this.parent = storage.parent;
        this.extension = storage.extension;
        return true;
    }

    public abstract boolean mkdirs() throws SQLException;


    /**
     * getOwner
     *
     * @return FilePath
     */
    public FilePath getOwner() {
        return owner;
    }


    /**
     * setOwner
     *
     * @param storage FilePath
     */
    public void setOwner(FilePath storage) {
        this.owner = storage;
    }

}
