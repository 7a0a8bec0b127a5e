package com.valsalia.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

import com.dorlafen.global.ErrorFactory;

/**
 * A file or directory of the local file system. An entry made from no path stands for the
 * working directory.
 */
public class DiskFile extends VfsEntry {
    /** The file this entry stands for. */
    File file;

    /** PATH is a File, a path name, or null for the working directory. */
    public DiskFile(Object path, StorageConfig source) {
        if (path instanceof File) {
            file = (File) path;
        } else if (path != null) {
            String p = path.toString();
            if (p.toLowerCase().startsWith("file:")) {
                p = p.substring(5);
                while (p.startsWith("//")) {
                    p = p.substring(1);
                }
            }
            file = new File(p);
        } else {
            file = new File(".");
        }
        initFields(this, file.getName(), null, source);
    }

    private DiskFile(File file, String ext, StorageConfig source) {
        this.file = file;
        initFields(this, file.getName(), ext, source);
    }

    public File getFile() {
        return file;
    }

    /** The directory this entry is, or the one it lies in. */
    public File getDirectory() {
        File f = file.getAbsoluteFile();
        return f.isDirectory() ? f : f.getParentFile();
    }

    /** The path this entry was made from. */
    public String getLocation() {
        return file.getPath();
    }

    /** The file NAME in this entry's directory. */
    public DiskFile openFile(String name) {
        return new DiskFile(new File(getDirectory(), name), null, getSource());
    }

    @Override
    public boolean isLocal() {
        return true;
    }

    @Override
    protected InputStream openInputStream() throws SQLException {
        try {
            return new FileInputStream(file);
        } catch (IOException e) {
            throw ErrorFactory.create(e, 0x60000);
        }
    }

    @Override
    protected OutputStream openOutputStream() throws SQLException {
        try {
            return new FileOutputStream(file);
        } catch (IOException e) {
            throw ErrorFactory.create(e, 0x60000);
        }
    }

    @Override
    public long getLength() {
        return file.length();
    }

    @Override
    public long getModifiedTime() {
        return file.lastModified();
    }

    @Override
    public boolean isDirectory() {
        return file.isDirectory();
    }

    @Override
    protected boolean checkDeletable() throws SQLException {
        evict();
        return file.delete();
    }

    @Override
    protected int getFlags() throws SQLException {
        if (file.isDirectory()) {
            return FLAG_DIR;
        }
        if (file.isFile()) {
            return FLAG_FILE;
        }
        return file.exists() ? FLAG_SPECIAL : FLAG_LINK;
    }

    @Override
    public VfsEntry getParent() throws SQLException {
        File parent = file.getAbsoluteFile().getParentFile();
        return parent == null ? null : new DiskFile(parent, null, getSource());
    }

    private static String withExtension(String name, String ext) {
        if (ext != null && ext.length() > 0 && (!name.toLowerCase().endsWith("." + ext.toLowerCase()) || name.length() <= ext.length() + 1)) {
            return name + "." + ext;
        }
        return name;
    }

    @Override
    public VfsEntry sibling(String baseName, String ext) throws SQLException {
        return new DiskFile(new File(getDirectory(file.getAbsoluteFile().getParentFile()), withExtension(baseName, ext)), ext, getSource());
    }

    private static File getDirectory(File f) {
        return f == null ? new File(".").getAbsoluteFile() : f;
    }

    /** Whether this entry is an archive file, whose members are its children. */
    private boolean isArchiveFile() {
        return getOwnFlags() != NONE && file.isFile();
    }

    @Override
    public VfsEntry child(String baseName, String ext) throws SQLException {
        if (isArchiveFile()) {
            return ArchiveMembers.lookup(this, baseName, ext);
        }
        String name = withExtension(baseName, ext);
        File f = new File(name);
        if (!f.isAbsolute()) {
            f = new File(file, name);
        }
        return new DiskFile(f, ext, getSource());
    }

    @Override
    public String getFullPath() {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            return file.getAbsolutePath();
        }
    }

    @Override
    public String[] list() throws SQLException {
        return isArchiveFile() ? ArchiveMembers.list(this, null) : file.list();
    }

    @Override
    public VfsEntry createFile(String baseName, String ext) throws SQLException {
        try {
            File dir = file.isDirectory() ? file : getDirectory();
            File f = File.createTempFile(baseName, "." + ext, dir);
            return new DiskFile(f, ext, getSource());
        } catch (IOException e) {
            throw ErrorFactory.create(e, 0x60000);
        }
    }

    @Override
    public boolean createNewFile() throws SQLException {
        try {
            return file.createNewFile();
        } catch (IOException e) {
            throw ErrorFactory.create(e, 0x60000);
        }
    }

    @Override
    public boolean mkdirs() {
        return file.mkdirs() || file.isDirectory();
    }

    @Override
    public boolean renameTo(VfsEntry target) throws SQLException {
        if (!(target instanceof DiskFile)) {
            return super.renameTo(target);
        }
        File to = ((DiskFile) target).file;
        evict();
        if (!file.renameTo(to)) {
            throw ErrorFactory.create("Failed to rename " + file + " to " + to, 0x60000);
        }
        file = to;
        return super.assignFrom(target);
    }

    @Override
    public boolean assignFrom(VfsEntry entry) throws SQLException {
        if (entry instanceof DiskFile) {
            file = ((DiskFile) entry).file;
        }
        return super.assignFrom(entry);
    }

    @Override
    public int hashCode() {
        return getFullPath().hashCode();
    }
}
