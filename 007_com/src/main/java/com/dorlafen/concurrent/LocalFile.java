package com.dorlafen.concurrent;

import com.dorlafen.global.ExceptionFactory;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

/** A file or folder on the local disk. */
public class LocalFile extends FileObject {
    protected final File file;

    public LocalFile(File file, String extension, ConnectOptions options) {
        super(options);
        this.file = file;
        setNames(this, file.getName(), extension, options);
    }

    public LocalFile(String path, String extension, ConnectOptions options) {
        this(new File(withExtension(path, extension)), extension, options);
    }

    static String withExtension(String path, String extension) {
        if (extension == null || extension.length() == 0) {
            return path;
        }
        String lower = path.toLowerCase();
        return lower.endsWith("." + extension.toLowerCase()) && path.length() > extension.length() + 1 ? path
                : path + "." + extension;
    }

    public File getFile() {
        return file;
    }

    public String getPath() {
        return file.getPath();
    }

    public String getAbsolutePath() {
        return file.getAbsolutePath();
    }

    public String getKey() {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            return file.getAbsolutePath();
        }
    }

    public boolean isLocal() {
        return true;
    }

    public boolean isWritable() {
        return file.exists() ? file.canWrite() : file.getAbsoluteFile().getParentFile() != null
                && file.getAbsoluteFile().getParentFile().canWrite();
    }

    public int probeState() {
        if (file.isFile()) {
            return STATE_FILE;
        }
        if (file.isDirectory()) {
            return STATE_DIRECTORY;
        }
        return STATE_MISSING;
    }

    /** The file opened for random access in mode ("r" or "rw"). */
    public java.io.RandomAccessFile open(String mode) throws java.io.FileNotFoundException {
        return new java.io.RandomAccessFile(file, mode);
    }

    public long getSize() {
        return file.exists() ? file.length() : -1L;
    }

    public long getLastModified() {
        return file.lastModified();
    }

    public String[] listNames() {
        return file.isDirectory() ? file.list() : null;
    }

    public FileObject resolveChild(String child, String ex) {
        return new LocalFile(new File(file, withExtension(child, ex)), ex, options);
    }

    public FileObject getParent() {
        File parent = file.getAbsoluteFile().getParentFile();
        return parent == null ? null : new LocalFile(parent, null, options);
    }

    public FileObject getSibling(String child, String ex) {
        File parent = file.getAbsoluteFile().getParentFile();
        return new LocalFile(new File(parent, withExtension(child, ex)), ex, options);
    }

    public FileObject createTempChild(String prefix, String ex) throws SQLException {
        try {
            File parent = file.getAbsoluteFile().getParentFile();
            File temp = File.createTempFile(prefix, ex == null ? null : "." + ex, parent);
            return new LocalFile(temp, ex, options);
        } catch (IOException e) {
            throw ExceptionFactory.create(e, 393216);
        }
    }

    public boolean createDirectories() {
        return file.mkdirs();
    }

    public boolean moveInto(FileObject target) throws SQLException {
        File to = target instanceof LocalFile ? ((LocalFile) target).file : new File(target.getPath());
        if (to.exists() && !to.equals(file) && !to.delete()) {
            return false;
        }
        return file.renameTo(to);
    }

    protected boolean remove() {
        return file.delete();
    }

    protected FileHandle openHandle(int mode, int bufferSize) throws SQLException {
        return FileHandle.open(this, mode);
    }
}
