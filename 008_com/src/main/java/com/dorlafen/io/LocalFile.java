package com.dorlafen.io;

import com.dorlafen.global.SqlErrors;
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
public class LocalFile extends ArchiveNode {
    protected File file;

    public LocalFile(File file, ConnectionSettings config) {
        this.file = file;
        init(this, file.getName(), null, config);
    }

    /**
     * A new empty file named prefix...suffix in dir (the system's temporary folder where dir is
     * null), deleted at exit where asked.
     */
    public static File createTempFile(String prefix, String suffix, File dir, boolean deleteOnExit)
            throws SQLException {
        try {
            File f = File.createTempFile(prefix.length() < 3 ? prefix + "___" : prefix, "." + suffix, dir);
            if (deleteOnExit) {
                f.deleteOnExit();
            }
            return f;
        } catch (IOException e) {
            throw SqlErrors.wrap(e, 393216);
        }
    }

    private LocalFile relative(File f) {
        return new LocalFile(f, getConfig());
    }

    private static String fileName(String name, String suffix) {
        return suffix == null || suffix.length() == 0 || name.toLowerCase().endsWith("." + suffix.toLowerCase())
                ? name : name + '.' + suffix;
    }

    @Override
    public File getFile() {
        return file;
    }

    @Override
    public String getUri() {
        return file.getAbsolutePath();
    }

    @Override
    protected InputStream openStream(boolean seekable) throws SQLException {
        try {
            return new FileInputStream(file);
        } catch (IOException e) {
            throw SqlErrors.wrap(e, 393216);
        }
    }

    @Override
    protected OutputStream openOutputStream() throws SQLException {
        try {
            return new FileOutputStream(file);
        } catch (IOException e) {
            throw SqlErrors.wrap(e, 393216);
        }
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
    public boolean isLinked() {
        return false;
    }

    /** 1 a file, 2 a folder, 4 nothing there; a file with a cached object counts as a file. */
    @Override
    public int getType() throws SQLException {
        if (isReferenced()) {
            return 1;
        }
        return file.isFile() ? 1 : file.isDirectory() ? 2 : 4;
    }

    @Override
    public String[] listChildren() throws SQLException {
        return file.list();
    }

    @Override
    public ArchiveNode resolveChild(String name, String suffix) throws SQLException {
        return relative(new File(file, fileName(name, suffix)));
    }

    @Override
    public ArchiveNode getParent() throws SQLException {
        File parent = file.getAbsoluteFile().getParentFile();
        return parent == null ? null : relative(parent);
    }

    @Override
    public ArchiveNode resolveSibling(String name, String suffix) throws SQLException {
        return relative(new File(file.getAbsoluteFile().getParentFile(), fileName(name, suffix)));
    }

    @Override
    public ArchiveNode createFile(String prefix, String suffix) throws SQLException {
        File dir = file.isDirectory() ? file : file.getAbsoluteFile().getParentFile();
        return relative(createTempFile(prefix, suffix, dir, false));
    }

    @Override
    protected boolean doDelete() throws SQLException {
        return file.delete();
    }

    @Override
    public boolean doMkdirs() throws SQLException {
        return file.mkdirs();
    }

    /** Renames this file onto the other's place, whose names it then takes. */
    @Override
    public boolean copyNamesFrom(ArchiveNode other) throws SQLException {
        File target = other.getFile();
        if (target == null || !file.renameTo(target)) {
            throw SqlErrors.create("Failed to rename file " + this + " to " + other + ".", 393216);
        }
        file = target;
        return super.copyNamesFrom(other);
    }
}
