package com.valsalia.concurrent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/**
 * A file or folder on this machine's disks.
 */
public class LocalFile extends VirtualFile {
    private final File file;

    public LocalFile(File file) {
        this.file = file.getAbsoluteFile();
    }

    public File getFile() {
        return file;
    }

    public String getPath() {
        return file.getPath().replace(File.separatorChar, '/');
    }

    public boolean exists() {
        return file.exists();
    }

    public boolean isFile() {
        return file.isFile();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public long length() {
        return file.length();
    }

    public boolean canWrite() {
        return file.canWrite();
    }

    public boolean delete() {
        return file.delete();
    }

    public String[] list() {
        return file.list();
    }

    public VirtualFile getParent() {
        File parent = file.getParentFile();
        return parent == null ? this : new LocalFile(parent);
    }

    public VirtualFile getChild(String name) {
        return new LocalFile(new File(file, name));
    }

    public boolean renameTo(VirtualFile target) throws SQLException {
        if (!(target instanceof LocalFile)) {
            throw com.dorlafen.global.SqlErrors.create("Failed to rename " + this + " to " + target, 393216);
        }
        return file.renameTo(((LocalFile) target).file);
    }

    public RandomAccessFile openRandomAccess(String mode) throws IOException {
        return new RandomAccessFile(file, mode);
    }

    public InputStream openStream() throws IOException {
        return new FileInputStream(file);
    }
}
