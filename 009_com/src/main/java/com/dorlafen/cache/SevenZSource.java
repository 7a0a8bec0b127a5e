package com.dorlafen.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * A file or folder of the local file system.
 */
public class SevenZSource extends VirtualFile {
    protected File file;

    public SevenZSource(File file, CacheConfig options) {
        this.file = file;
        VirtualFile.initialize(this, file.getName(), null, options);
    }

    public File getFile() {
        return file;
    }

    @Override
    public File toFile() {
        return file;
    }

    /** A new empty file named prefix...suffix in dir (the system's temporary folder where dir is null), deleted at exit where asked. */
    public static File createTempFile(String prefix, String suffix, String dir, boolean deleteOnExit) throws SQLException {
        try {
            File f = File.createTempFile(prefix.length() < 3 ? prefix + "___" : prefix, "." + suffix, dir == null ? null : new File(dir));
            if (deleteOnExit)
                f.deleteOnExit();
            return f;
        } catch (IOException e) {
            throw com.dorlafen.global.ErrorFactory.create(e, 393216);
        }
    }

    private SevenZSource relative(File f) {
        return new SevenZSource(f, getOptions());
    }

    private static String fileName(String baseName, String extension) {
        return extension == null || extension.length() == 0 ? baseName : baseName + '.' + extension;
    }

    @Override
    protected InputStream openInputStream(boolean autoClose) throws SQLException {
        try {
            return new FileInputStream(file);
        } catch (IOException e) {
            throw com.dorlafen.global.ErrorFactory.create(e, 393216);
        }
    }

    @Override
    protected OutputStream openOutputStream() throws SQLException {
        try {
            return new FileOutputStream(file);
        } catch (IOException e) {
            throw com.dorlafen.global.ErrorFactory.create(e, 393216);
        }
    }

    /** A buffered channel over the file. */
    @Override
    public StreamReader openChannel(int mode) throws SQLException {
        return new BlockCachedStream(this, mode);
    }

    @Override
    public long getLength() {
        return file.length();
    }

    @Override
    public long getCompressedSize() {
        return file.length();
    }

    @Override
    public boolean isCompressed() {
        return false;
    }

    @Override
    protected boolean isDeletable() throws SQLException {
        return file.canWrite();
    }

    @Override
    public boolean delete() throws SQLException {
        super.delete();
        return file.delete();
    }

    /** 1 a file, 2 a folder, 8 nothing there. */
    @Override
    public int getStatus() throws SQLException {
        if (isCached())
            return FLAG_FILE;
        return file.isFile() ? FLAG_FILE : file.isDirectory() ? FLAG_DIRECTORY : PROTOCOL_RESERVED;
    }

    @Override
    public VirtualFile getParent() throws SQLException {
        File parent = file.getAbsoluteFile().getParentFile();
        return parent == null ? null : relative(parent);
    }

    @Override
    public VirtualFile getSibling(String baseName, String extension) throws SQLException {
        return relative(new File(file.getAbsoluteFile().getParentFile(), fileName(baseName, extension)));
    }

    @Override
    public VirtualFile getChild(String baseName, String extension) throws SQLException {
        return relative(new File(file, fileName(baseName, extension)));
    }

    @Override
    public String getAbsolutePath() {
        return file.getAbsolutePath();
    }

    @Override
    public String[] listNames() throws SQLException {
        return file.list();
    }

    /** A new file of a unique name beginning with baseName, in this folder or beside this file. */
    @Override
    public VirtualFile createFile(String baseName, String extension) throws SQLException {
        File dir = file.isDirectory() ? file : file.getAbsoluteFile().getParentFile();
        return relative(createTempFile(baseName, extension, dir.getPath(), false));
    }

    @Override
    public boolean canWrite() throws SQLException {
        return file.exists() ? file.canWrite() : file.getAbsoluteFile().getParentFile().canWrite();
    }

    @Override
    public boolean copyFrom(VirtualFile other) throws SQLException {
        File target = other.toFile();
        if (target == null || !file.renameTo(target))
            throw com.dorlafen.global.ErrorFactory.create("Failed to rename file " + this + " to " + other + ".", 393216);
        super.copyFrom(other);
        file = target;
        return true;
    }

    @Override
    public int hashCode() {
        return file.getAbsolutePath().hashCode();
    }
}
