package com.valsalia.concurrent;

import com.dorlafen.global.ExceptionFactory;

import java.io.File;
import java.sql.SQLException;

/**
 * A table, index, memo or database file, or a folder of them, on the local file system. A name
 * resolves against a folder as its child and against a file as its sibling. A table inside a
 * .dbc container keeps that container as its folder.
 */
public class VirtualFile {
    protected final File file;
    private VirtualFile folder;

    public VirtualFile(File file) {
        this.file = file.getAbsoluteFile();
    }

    public VirtualFile(String path) {
        this(new File(path));
    }

    public File getFile() {
        return file;
    }

    public boolean exists() {
        return file.exists();
    }

    public boolean isFile() {
        return file.isFile();
    }

    public boolean isFolder() {
        return file.isDirectory();
    }

    /** An existing plain file. */
    public boolean isValid() {
        return file.isFile();
    }

    /** A file of no bytes, or a folder with no entries. */
    public boolean isEmpty() {
        if (file.isDirectory()) {
            String[] names = file.list();
            return names == null || names.length == 0;
        }
        return file.length() == 0;
    }

    public long length() {
        return file.length();
    }

    /** The name with its extension. */
    public String getName() {
        return file.getName();
    }

    public String getFileName() {
        return file.getName();
    }

    /** The name without its extension. */
    public String getBaseName() {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The extension without its dot, or null when the name has none. */
    public String getExtension() {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(dot + 1) : null;
    }

    /** The table name this file stands for in a listing: its name without the extension. */
    public String getTableNames() {
        return getBaseName();
    }

    public VirtualFile getParent() {
        File parent = file.getParentFile();
        return parent == null ? null : new VirtualFile(parent);
    }

    public String getParentPath() {
        String parent = file.getParent();
        return parent == null ? "" : parent;
    }

    /** The container (a .dbc) of a table that lives in one, else the folder the file is in. */
    public VirtualFile getFolder() {
        if (folder != null) {
            return folder;
        }
        return isFolder() ? this : getParent();
    }

    public void setFolder(VirtualFile folder) {
        this.folder = folder;
    }

    public VirtualFile child(String name) {
        return new VirtualFile(new File(file, name));
    }

    public VirtualFile sibling(String name) {
        File parent = file.getParentFile();
        return new VirtualFile(parent == null ? new File(name) : new File(parent, name));
    }

    /** An absolute name stands as it is; any other is a child of a folder or a sibling of a file. */
    public VirtualFile resolve(String name) {
        File f = new File(name);
        if (f.isAbsolute()) {
            return new VirtualFile(f);
        }
        return isFolder() ? child(name) : sibling(name);
    }

    /** resolve(name), with the extension added when the name has none. */
    public VirtualFile resolve(String name, String extension) {
        return resolve(withExtension(name, extension));
    }

    public VirtualFile resolveWithExtension(String name, String extension) {
        return resolve(name, extension);
    }

    /** This file with its extension replaced (or added). */
    public VirtualFile withExtension(String extension) {
        return withBaseAndExtension(getBaseName(), extension);
    }

    public VirtualFile withBaseAndExtension(String baseName, String extension) {
        return sibling(extension == null || extension.length() == 0 ? baseName : baseName + '.' + extension);
    }

    private static String withExtension(String name, String extension) {
        if (extension == null || extension.length() == 0) {
            return name;
        }
        String simple = new File(name).getName();
        return simple.indexOf('.') > 0 ? name : name + '.' + extension;
    }

    /** The files and folders in this folder; none for a file. */
    public VirtualFile[] list() {
        File[] files = file.listFiles();
        if (files == null) {
            return new VirtualFile[0];
        }
        java.util.Arrays.sort(files);
        VirtualFile[] result = new VirtualFile[files.length];
        for (int i = 0; i < files.length; i++) {
            result[i] = new VirtualFile(files[i]);
        }
        return result;
    }

    public boolean delete() {
        return file.delete();
    }

    public void renameTo(VirtualFile target) throws SQLException {
        if (!file.renameTo(target.file)) {
            throw ExceptionFactory.create("Failed to rename " + this + " to " + target, 212992);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VirtualFile && ((VirtualFile) o).file.equals(file);
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }

    @Override
    public String toString() {
        return file.getPath();
    }
}
