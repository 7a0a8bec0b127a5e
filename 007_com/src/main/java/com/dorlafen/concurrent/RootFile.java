package com.dorlafen.concurrent;

import java.io.File;
import java.sql.SQLException;

/** The folder of a connection opened without a path: the roots of the local file systems. */
public class RootFile extends FileObject {
    public RootFile(String name, ConnectOptions options) {
        super(options);
        setNames(this, name, null, options);
    }

    public String getPath() {
        return null;
    }

    public int probeState() {
        return STATE_DIRECTORY;
    }

    public long getSize() {
        return 0L;
    }

    public long getLastModified() {
        return 0L;
    }

    public String[] listNames() {
        File[] roots = File.listRoots();
        String[] names = new String[roots == null ? 0 : roots.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = roots[i].getPath();
        }
        return names;
    }

    public FileObject resolveChild(String child, String ex) throws SQLException {
        return FileFactory.create(LocalFile.withExtension(child, ex), null, options);
    }

    public FileObject getParent() {
        return null;
    }

    public FileObject getSibling(String child, String ex) throws SQLException {
        return resolveChild(child, ex);
    }

    public FileObject createTempChild(String prefix, String ex) throws SQLException {
        return FileAccess.createTempFile(prefix, options);
    }

    public boolean createDirectories() {
        return true;
    }

    public boolean moveInto(FileObject target) {
        return false;
    }

    protected boolean remove() {
        return false;
    }

    protected FileHandle openHandle(int mode, int bufferSize) throws SQLException {
        throw com.dorlafen.global.ExceptionFactory.create("The root of the file systems can't be opened as a file.",
                393216);
    }

    public String getKey() {
        return "";
    }
}
