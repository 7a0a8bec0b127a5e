package com.dorlafen.concurrent;

import java.sql.SQLException;

/**
 * A file or folder the drivers open: on the local disk ({@link LocalFile}), in memory
 * ({@link MemoryFile}) or on a server ({@link AbstractFile}). Its name is split into a base name
 * and an extension (without the dot). The subclasses give the primitives (probeState, getSize,
 * listNames, resolveChild, getParent, getSibling, createTempChild, createDirectories, moveInto,
 * remove, openHandle); the other members are built on them under the names the callers use.
 */
public abstract class FileObject {
    /** probeState bits. */
    public static final int STATE_FILE = 1;
    public static final int STATE_DIRECTORY = 2;
    public static final int STATE_MISSING = 4;

    protected ConnectOptions options;
    protected String name;
    protected String extension;
    protected long lastAccess;
    protected boolean hidden;

    protected FileObject(ConnectOptions options) {
        this.options = options;
    }

    /** Sets the file's name and extension; the extension is kept only when the name ends with it. */
    protected static void setNames(FileObject file, String name, String extension, ConnectOptions options) {
        file.options = options;
        file.name = name;
        if (extension == null && name != null) {
            int dot = name.lastIndexOf('.');
            if (dot > 0 && dot < name.length() - 1) {
                extension = name.substring(dot + 1);
            }
        }
        file.extension = extension != null && extension.length() == 0 ? null : extension;
    }

    // ---- primitives

    /** A combination of STATE_FILE, STATE_DIRECTORY or STATE_MISSING. */
    public abstract int probeState() throws SQLException;

    /** The file's size in bytes, or -1 when it doesn't exist. */
    public abstract long getSize();

    public abstract long getLastModified();

    /** Names of the files in this folder, or null when it is no folder. */
    public abstract String[] listNames() throws SQLException;

    /** The child of this folder named child, ".ex" appended unless the name has it. */
    public abstract FileObject resolveChild(String child, String ex) throws SQLException;

    public abstract FileObject getParent() throws SQLException;

    /** The file named child in this file's folder, ".ex" appended unless the name has it. */
    public abstract FileObject getSibling(String child, String ex) throws SQLException;

    /** A new file beside this one whose name starts with prefix. */
    public abstract FileObject createTempChild(String prefix, String ex) throws SQLException;

    public abstract boolean createDirectories() throws SQLException;

    /** Moves this file to target, replacing what is there. */
    public abstract boolean moveInto(FileObject target) throws SQLException;

    /** Deletes the file. */
    protected abstract boolean remove() throws SQLException;

    /** Opens the contents for reading (mode 0) or reading and writing (mode 1). */
    protected abstract FileHandle openHandle(int mode, int bufferSize) throws SQLException;

    /** The path the file is known by: a disk path or a URL. */
    public abstract String getPath();

    public boolean isRemote() {
        return false;
    }

    public boolean isLocal() {
        return false;
    }

    // ---- names

    public String getName() {
        return name;
    }

    public String getFileName() {
        return name;
    }

    /** The name without its extension. */
    public String getBaseName() {
        if (name == null) {
            return null;
        }
        if (extension != null && name.length() > extension.length() + 1
                && name.regionMatches(true, name.length() - extension.length(), extension, 0, extension.length())
                && name.charAt(name.length() - extension.length() - 1) == '.') {
            return name.substring(0, name.length() - extension.length() - 1);
        }
        return name;
    }

    public String getExtension() {
        return extension;
    }

    public String getSuffix() {
        return extension;
    }

    public String getAbsolutePath() {
        return getPath();
    }

    /** Identifies the file in the shared caches and pools. */
    public String getKey() {
        return getPath();
    }

    /** Prefix of the lock names of this file. */
    public String getLockPrefix() {
        return getKey() + '#';
    }

    public String getParentPath() {
        try {
            FileObject parent = getParent();
            return parent == null ? null : parent.getPath();
        } catch (SQLException e) {
            return null;
        }
    }

    public String toString() {
        return getPath();
    }

    public boolean equals(Object o) {
        return o instanceof FileObject && getClass() == o.getClass() && String.valueOf(getKey()).equals(((FileObject) o).getKey());
    }

    public int hashCode() {
        return String.valueOf(getKey()).hashCode();
    }

    // ---- settings

    public ConnectOptions getOptions() {
        return options;
    }

    public ConnectOptions getConnectOptions() {
        return options;
    }

    // ---- state

    public boolean exists() {
        try {
            return (probeState() & (STATE_FILE | STATE_DIRECTORY)) != 0;
        } catch (SQLException e) {
            return false;
        }
    }

    public boolean isExists() {
        return exists();
    }

    public boolean isAvailable() {
        return exists();
    }

    public boolean isFile() {
        try {
            return (probeState() & STATE_FILE) != 0;
        } catch (SQLException e) {
            return false;
        }
    }

    public boolean isDirectory() {
        try {
            return (probeState() & STATE_DIRECTORY) != 0;
        } catch (SQLException e) {
            return false;
        }
    }

    /** 0 when the file can be read, 1 when it is missing, 2 when it is a folder. */
    public int statusCode() {
        try {
            int state = probeState();
            return (state & STATE_FILE) != 0 ? 0 : (state & STATE_DIRECTORY) != 0 ? 2 : 1;
        } catch (SQLException e) {
            return 1;
        }
    }

    /** 1 for a file, 2 for a folder, 0 when missing. */
    public int getKind() {
        return isFile() ? 1 : isDirectory() ? 2 : 0;
    }

    public boolean isWritable() {
        return !isRemote();
    }

    public boolean isShared() {
        return false;
    }

    public boolean isLocalFile() {
        return isLocal();
    }

    public boolean isOpen() {
        return true;
    }

    public boolean isRoot() {
        return getPath() == null || getParentPath() == null;
    }

    public boolean isHidden() {
        return hidden;
    }

    public long length() {
        long size = getSize();
        return size < 0 ? 0L : size;
    }

    public long lastModified() {
        return getLastModified();
    }

    /** Whether a database of that suffix is a folder (no suffix) rather than a file. */
    public static boolean isCatalogSuffix(String suffix) {
        return suffix == null || suffix.length() == 0;
    }

    public long getFileSize() {
        return length();
    }

    public String[] list() throws SQLException {
        return listNames();
    }

    // ---- related files

    public FileObject getChild(String child) throws SQLException {
        return resolveChild(child, null);
    }

    public FileObject child(String child) throws SQLException {
        return resolveChild(child, null);
    }

    public FileObject resolve(String child) throws SQLException {
        return resolveChild(child, null);
    }

    /** The child whose name matches child when case is ignored, else the child as named. */
    public FileObject resolveChild(String child) throws SQLException {
        String[] names = listNames();
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(child)) {
                    return resolveChild(child, null);
                }
            }
            for (int i = 0; i < names.length; i++) {
                if (names[i].equalsIgnoreCase(child)) {
                    return resolveChild(names[i], null);
                }
            }
        }
        return resolveChild(child, null);
    }

    public FileObject childWithSuffix(String child, String suffix) throws SQLException {
        return resolveChild(child, suffix);
    }

    public FileObject resolveChildWithSuffix(String child, String suffix) throws SQLException {
        boolean named = suffix == null || child.toLowerCase().endsWith("." + suffix.toLowerCase());
        FileObject found = resolveChild(named ? child : child + "." + suffix);
        if (!named) {
            found.extension = suffix;
        }
        return found;
    }

    /** A sibling of the same base name with another extension. */
    public FileObject getRelated(String ex) throws SQLException {
        return getSibling(getBaseName(), ex);
    }

    public FileObject withSuffix(String ex) throws SQLException {
        return getRelated(ex);
    }

    public FileObject getSibling(String child) throws SQLException {
        return getSibling(child, null);
    }

    public FileObject sibling(String child) throws SQLException {
        return getSibling(child, null);
    }

    /** The file named child in the folder of the given path, or beside this file when it is null. */
    public FileObject sibling(String child, String folderPath) throws SQLException {
        if (folderPath == null) {
            return getSibling(child, null);
        }
        FileObject parent = getParent();
        return parent != null && folderPath.equals(parent.getPath()) ? parent.resolveChild(child, null)
                : FileFactory.create(child, folderPath, options);
    }

    /** The file of this name and extension in the folder of the file at path. */
    public FileObject withBase(String path) throws SQLException {
        FileObject folder = FileFactory.create(path, null, options).getParent();
        return folder == null ? this : folder.resolveChild(getName(), extension);
    }

    /** A sibling named by the base name and the given extension, for another name. */
    public FileObject resolveName(String child) throws SQLException {
        return getSibling(child, null);
    }

    public FileObject getParentFile() throws SQLException {
        return getParent();
    }

    /** Whether other lies in this folder or below it. */
    public boolean contains(FileObject other) {
        String mine = getPath();
        String path = other == null ? null : other.getPath();
        if (mine == null || path == null) {
            return false;
        }
        String sep = mine.endsWith("/") || mine.endsWith(java.io.File.separator) ? "" : java.io.File.separator;
        return path.startsWith(mine + sep) || path.startsWith(mine + "/");
    }

    public FileObject getTempFile(String prefix, String ex) throws SQLException {
        return createTempChild(prefix, ex);
    }

    public FileObject createTempFile(String prefix, String ex) throws SQLException {
        return createTempChild(prefix, ex);
    }

    /** A new file in folder (or beside this file when folder is null) whose name starts with prefix. */
    public FileObject createTemp(String prefix, FileObject folder) throws SQLException {
        if (folder == null) {
            return createTempChild(prefix, extension);
        }
        return folder.resolveChild(prefix + System.nanoTime(), extension);
    }

    /** The folder temporary files of this file go to: its own folder. */
    public FileObject getTempFolder() throws SQLException {
        return getParent();
    }

    // ---- changes

    public boolean mkdirs() throws SQLException {
        return createDirectories();
    }

    public boolean delete() throws SQLException {
        return remove();
    }

    public boolean renameTo(FileObject target) throws SQLException {
        return moveInto(target);
    }

    /** Creates the file empty when it doesn't exist. */
    public void touch() throws SQLException {
        if (!exists()) {
            FileHandle handle = openHandle(1, 0);
            handle.close();
        }
    }

    /** Writes what is buffered for this file to where it is kept. */
    public void flush() throws SQLException {
    }

    public void sync() throws SQLException {
        flush();
    }

    /** Lets go of what this file holds open. */
    public void release() throws SQLException {
        flush();
    }

    /** Whether name ends with one of the extensions (ignoring case); a null entry matches a name without one. */
    public static boolean hasSuffix(String[] extensions, String name) {
        if (extensions == null) {
            return true;
        }
        int dot = name.lastIndexOf('.');
        String ex = dot > 0 ? name.substring(dot + 1) : null;
        for (int i = 0; i < extensions.length; i++) {
            if (extensions[i] == null ? ex == null : extensions[i].equalsIgnoreCase(ex)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Where the root ends in path: after "x:" on a drive, after the "//host/" of a URL or UNC
     * name, after a leading '/'. -1 for a relative path.
     */
    public static int rootIndex(String path) {
        if (path == null || path.length() == 0) {
            return -1;
        }
        if (path.length() >= 2 && path.charAt(1) == ':' && Character.isLetter(path.charAt(0))) {
            return 2;
        }
        int scheme = path.indexOf("://");
        if (scheme > 0) {
            int slash = path.indexOf('/', scheme + 3);
            return slash < 0 ? path.length() : slash;
        }
        if (path.startsWith("\\\\") || path.startsWith("//")) {
            int slash = path.indexOf('/', 2);
            int back = path.indexOf('\\', 2);
            int end = slash < 0 ? back : back < 0 ? slash : Math.min(slash, back);
            return end < 0 ? path.length() : end;
        }
        if (path.charAt(0) == '/' || path.charAt(0) == '\\') {
            return 0;
        }
        return -1;
    }
}
