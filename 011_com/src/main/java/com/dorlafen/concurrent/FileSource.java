package com.dorlafen.concurrent;

import com.dorlafen.global.ErrorUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * A file or folder on a local disk.
 */
public class FileSource extends DataSource {
    private static final String[] ARCHIVES = {".zip", ".jar", ".tar", ".tgz", ".tar.gz", ".tar.bz2", ".gz", ".7z"};

    protected File file;
    private int accessMode;

    public FileSource(File file, StoreConfig config) {
        super(config);
        this.file = file;
    }

    /** A new empty file in dir, removed when the JVM ends when deleteOnExit is set. */
    public static File createTemp(String prefix, String suffix, File dir, boolean deleteOnExit) throws SQLException {
        try {
            File f = File.createTempFile(prefix.length() < 3 ? prefix + "___" : prefix, "." + suffix, dir);
            if (deleteOnExit) {
                f.deleteOnExit();
            }
            return f;
        } catch (IOException e) {
            throw ErrorUtil.create("Failed to create a temporary file in " + dir + ": " + e.getMessage(), e, 0x60000);
        }
    }

    /**
     * Where an archive name ends inside a path, as in "data.zip/table.dbf": the position of the
     * separator after the archive's extension, or -1.
     */
    public static int findArchiveSeparator(String path) {
        String lower = path.toLowerCase();
        for (String ext : ARCHIVES) {
            int i = lower.indexOf(ext + "/");
            if (i < 0) {
                i = lower.indexOf(ext + "\\");
            }
            if (i > 0) {
                return i + ext.length();
            }
        }
        return -1;
    }

    public boolean isArchive() {
        String lower = file.getName().toLowerCase();
        for (String ext : ARCHIVES) {
            if (lower.endsWith(ext)) {
                return file.isFile();
            }
        }
        return false;
    }

    /** An entry of this archive. */
    public DataSource getEntry(String path) throws SQLException {
        return ArchiveReader.resolveEntry(this, path, null);
    }

    public File getFile() {
        return file;
    }

    /** The folder of the file, or the folder itself. */
    public File getDirectory() {
        return file.isDirectory() ? file : file.getAbsoluteFile().getParentFile();
    }

    public void setAccessMode(int mode) {
        this.accessMode = mode;
    }

    public int getAccessMode() {
        return accessMode;
    }

    public String getName() {
        return file.getName();
    }

    public String getDisplayPath() {
        return file.getPath();
    }

    public String getKey() {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            return file.getAbsolutePath();
        }
    }

    public boolean exists() {
        return file.exists();
    }

    public boolean isFile() {
        return file.isFile();
    }

    public long length() {
        return file.length();
    }

    public boolean isEmptyFile() {
        return file.length() == 0;
    }

    public DataSource getBaseDirectory() {
        return new FileSource(getDirectory(), config);
    }

    public DataSource resolve(String path) {
        return new FileSource(new File(file, path), config);
    }

    public DataSource withExtension(String ext) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        return new FileSource(new File(file.getAbsoluteFile().getParentFile(), base + "." + ext), config);
    }

    public boolean delete() {
        return file.delete();
    }

    public boolean renameTo(DataSource target) {
        return target.getFile() != null && file.renameTo(target.getFile());
    }

    public DataSource createTempFile(String prefix, String suffix) throws SQLException {
        return new FileSource(createTemp(prefix, suffix, getDirectory(), false), config);
    }

    public InputStream openInputStream(boolean buffered) throws SQLException {
        try {
            InputStream in = new FileInputStream(file);
            return buffered ? new BufferedInputStream(in) : in;
        } catch (IOException e) {
            throw ErrorUtil.create(e.toString(), e, 0x60000);
        }
    }

    public OutputStream openOutputStream() throws SQLException {
        try {
            return new FileOutputStream(file);
        } catch (IOException e) {
            throw ErrorUtil.create(e.toString(), e, 0x60000);
        }
    }

    public Object clone() {
        return new FileSource(file, config);
    }
}
