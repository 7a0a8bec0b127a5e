package com.valsalia.concurrent;

import com.valsalia.global.ErrorFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * A file or directory of the local file system. A null file is the root that relative names
 * resolve against (the working directory).
 */
public class DiskFile extends VirtualFile {
    protected File file;

    public DiskFile(File file, ConnectionInfo options) {
        this.file = file;
        initPath(this, file == null ? null : file.getPath(), null, options);
    }

    /**
     * A new empty temporary file named after name with the extension type, in directory (the
     * system's temporary directory when null), removed when the program ends if deleteOnExit.
     */
    public static File create(String name, String type, String directory, boolean deleteOnExit) throws SQLException {
        try {
            String prefix = name == null || name.length() < 3 ? "tmp" + (name == null ? "" : name) : name;
            File temp = File.createTempFile(prefix, "." + type, directory == null ? null : new File(directory));
            if (deleteOnExit) {
                temp.deleteOnExit();
            }
            return temp;
        } catch (IOException e) {
            throw ErrorFactory.create("Failed to create a temporary file in " + directory + ": " + e.getMessage(), 393216);
        }
    }

    public File getNativeHandle() {
        return this.file;
    }

    protected InputStream openInputStream() throws SQLException {
        try {
            return new FileInputStream(this.file);
        } catch (IOException e) {
            throw ErrorFactory.create("Failed to read " + this + ": " + e.getMessage(), 393216);
        }
    }

    protected OutputStream openOutputStream() throws SQLException {
        try {
            return new FileOutputStream(this.file);
        } catch (IOException e) {
            throw ErrorFactory.create("Failed to write " + this + ": " + e.getMessage(), 393216);
        }
    }

    public long length() {
        return this.file == null ? 0L : this.file.length();
    }

    public long lastModified() {
        return this.file == null ? 0L : this.file.lastModified();
    }

    public boolean isDirectory() {
        return this.file == null || this.file.isDirectory();
    }

    /**
     * Deletes the file; false when it could not be deleted.
     */
    protected boolean canDelete() throws SQLException {
        return this.file != null && this.file.delete();
    }

    /**
     * The storage flags the name's archive suffix gave, else regular for an existing file, else
     * none.
     */
    protected int getType() throws SQLException {
        if (this.hasStorageFlags()) {
            return this.getFlags() & FLAG_TYPE_MASK;
        }
        return this.file != null && this.file.isFile() ? FLAG_REGULAR : 0;
    }

    public VirtualFile getParentFile() throws SQLException {
        File parent = this.file == null ? null : this.file.getAbsoluteFile().getParentFile();
        return parent == null ? null : new DiskFile(parent, this.getOptions());
    }

    /**
     * A file beside this one: path, with extension when one is given.
     */
    public VirtualFile createChild(String path, String extension) throws SQLException {
        String name = extension == null ? path : path + "." + extension;
        File parent = this.file == null ? null : this.file.getAbsoluteFile().getParentFile();
        return new DiskFile(new File(parent, name), this.getOptions());
    }

    /**
     * A file under this directory: directory, then path inside it when one is given. Under a
     * plain file it is an entry of that file as a zip archive (an .xlsx package's part).
     */
    public VirtualFile create(String directory, String path) throws SQLException {
        if (this.file != null && this.file.isFile()) {
            return new ZipEntryFile(this, path == null ? directory : directory + "/" + path);
        }
        File child = new File(this.file, directory);
        if (path != null) {
            child = new File(child, path);
        }
        return new DiskFile(child, this.getOptions());
    }

    public String getFullPath() {
        return (this.file == null ? new File("") : this.file).getAbsolutePath();
    }

    public String[] list() throws SQLException {
        String[] names = (this.file == null ? new File("") : this.file).getAbsoluteFile().list();
        return names == null ? new String[0] : names;
    }

    /**
     * Takes the place of other, as XlsFile puts a saved temporary file where the workbook was: the
     * file is renamed to other's, then this takes over its path.
     */
    public boolean copyFrom(VirtualFile other) throws SQLException {
        if (other instanceof DiskFile && !file.renameTo(((DiskFile) other).file)) {
            throw ErrorFactory.create("Failed to rename file " + this + " to " + other + ".", 393216);
        }
        if (other instanceof DiskFile) {
            file = ((DiskFile) other).file;
        }
        return super.copyFrom(other);
    }

    public VirtualFile createTempFileIn(String fileName, String extName) throws SQLException {
        File directory = this.isDirectory() ? this.file : this.file.getAbsoluteFile().getParentFile();
        return new DiskFile(create(fileName, extName, directory == null ? null : directory.getPath(), true), this.getOptions());
    }

    public boolean isArchive() throws SQLException {
        return this.file != null && isKnownSuffix(this.file.getName());
    }
}
