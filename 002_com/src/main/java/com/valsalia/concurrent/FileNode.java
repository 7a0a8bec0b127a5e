package com.valsalia.concurrent;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * A file or directory of a database: on disk, in memory, in an archive or on a remote host. Type
 * codes from getType: 1 a file, 2 a directory, 4 missing or other, 8 not reachable. A locator may
 * start with one of protocolPrefixes: 0 file:, 1 the memory store, 2 to 6 the remote kinds.
 */
public abstract class FileNode {
    public static final String[] protocolPrefixes = {
        "file:", "_memory_", "sftp://", "http://", "https://", "ftp://", "smb://"
    };
    private static final String[] ARCHIVE_EXTENSIONS = {"zip", "jar", "gz", "tar", "tgz"};

    private String name;
    private String extension;
    private OpenOptions options;
    private FileNode parent;

    public String getName() {
        return name;
    }

    /** The name without its extension. */
    public String getBaseName() {
        if (name == null || extension == null)
            return name;
        return name.substring(0, name.length() - extension.length() - 1);
    }

    /** The file beside this one with the same base name and the extension ext. */
    public FileNode withExtension(String ext) throws SQLException {
        return getSibling(getBaseName(), ext);
    }

    public boolean isFile() throws SQLException {
        return getType() == 1;
    }

    public boolean isDirectory() throws SQLException {
        return getType() == 2;
    }

    public String getExtension() {
        return extension;
    }

    /** The path that names the node to a user. */
    public abstract String getCanonicalPath();

    public abstract long length();

    public abstract long getLastModified();

    public abstract boolean isReadable();

    protected abstract InputStream openInputStream() throws SQLException;

    protected abstract OutputStream openOutputStream() throws SQLException;

    public abstract boolean delete() throws SQLException;

    protected abstract int getType() throws SQLException;

    public abstract FileNode getParent() throws SQLException;

    public abstract FileNode getChild(String child, String fileExt) throws SQLException;

    public abstract FileNode getSibling(String siblingName, String siblingFileTypeName) throws SQLException;

    public abstract FileNode createTempFile(String fnameHeader, String fileTypeName) throws SQLException;

    public abstract String[] list() throws SQLException;

    public abstract boolean deleteEmptyDirs() throws SQLException;

    protected OpenOptions getOptions() {
        return options;
    }

    /** Sets the options and the name parts: the extension is the text after the last dot. */
    protected static final void initNode(FileNode node, String name, String ext, OpenOptions options) {
        node.options = options;
        if (name == null)
            return;
        node.name = name;
        int dot = ext == null || ext.length() == 0 ? name.lastIndexOf('.')
                : name.toLowerCase().lastIndexOf("." + ext.toLowerCase());
        node.extension = dot < 0 || dot == name.length() - 1 ? null : name.substring(dot + 1);
    }

    /** The index of protocolPrefixes that the locator starts with, ignoring case, or -1. */
    protected static int locatorType(String locator) {
        if (locator != null) {
            String lower = locator.toLowerCase();
            for (int i = 0; i < protocolPrefixes.length; i++)
                if (lower.startsWith(protocolPrefixes[i]))
                    return i;
        }
        return -1;
    }

    /**
     * The index of the '/' after the first archive name in a path, or -1: "a.zip/t.csv" gives 5.
     */
    protected static final int archiveSplitIndex(String path) {
        int found = -1;
        String lower = path.toLowerCase();
        for (String ext : ARCHIVE_EXTENSIONS) {
            int i = lower.indexOf('.' + ext + '/');
            if (i >= 0) {
                i += ext.length() + 1;
                if (found < 0 || i < found)
                    found = i;
            }
        }
        return found;
    }

    /** A file whose extension names an archive is listed and resolved as a directory. */
    public boolean isArchive() throws SQLException {
        if (extension == null || getType() != 1)
            return false;
        for (String ext : ARCHIVE_EXTENSIONS)
            if (ext.equalsIgnoreCase(extension))
                return true;
        return false;
    }

    public boolean exists() throws SQLException {
        return (getType() & 3) != 0;
    }

    /** A regular file. */
    protected boolean isUsable() throws SQLException {
        return getType() == 1;
    }

    /** True when other is this node or has the same canonical path. */
    public boolean isSameFile(FileNode other) {
        return other != null && getCanonicalPath() != null && getCanonicalPath().equals(other.getCanonicalPath());
    }

    /** Takes over the name of the node this one was renamed to. */
    public boolean renameTo(FileNode target) throws SQLException {
        name = target.name;
        extension = target.extension;
        return true;
    }

    /** The archive or container node this entry lies in, or null. */
    public FileNode getArchive() {
        return parent;
    }

    /** The path prefix of the archive this node lies in, its path and '/', or null outside one. */
    public String getRootName() {
        return parent == null ? null : parent.getCanonicalPath() + '/';
    }
    protected void setParent(FileNode parent) {
        this.parent = parent;
    }

    public String toString() {
        return getCanonicalPath();
    }
}
