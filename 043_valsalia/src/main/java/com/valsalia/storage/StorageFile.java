package com.valsalia.storage;

import java.io.File;

/**
 * A file or folder of a database on the local file system.
 */
public class StorageFile extends VirtualFile {

    /** The Paradox file type this file must hold (0 table, 1 primary index, 4/7 and 5/8 secondary). */
    protected int type;

    public StorageFile(File file) {
        super(file);
    }

    /**
     * The file named name in this folder, found whatever the case of its name; name itself when
     * the folder holds none. extension is the file's kind as the caller names it.
     */
    public StorageFile getFile(String name, String extension) {
        String[] names = file.list();
        if (names != null)
            for (String n : names)
                if (n.equalsIgnoreCase(name))
                    return new StorageFile(new File(file, n));
        return new StorageFile(new File(file, name));
    }

    /** The file named name beside this one, found whatever the case of its name. */
    public StorageFile resolveSibling(String name) {
        File dir = file.getParentFile();
        String[] names = (dir != null ? dir : new File(".")).list();
        if (names != null)
            for (String n : names)
                if (n.equalsIgnoreCase(name))
                    return new StorageFile(new File(dir, n));
        return new StorageFile(new File(dir, name));
    }

    /** The entry named name in this folder, found whatever the case of its name. */
    public StorageFile getChild(String name) {
        return getFile(name, null);
    }

    /** The file name.extension in this folder, found whatever the case of its name. */
    public StorageFile getFileWithExtension(String name, String extension) {
        return getFile(name + "." + extension, extension);
    }

    /** The folder that holds this entry. */
    public StorageFile getParent() {
        return new StorageFile(file.getAbsoluteFile().getParentFile());
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    /** The names of the entries of this folder; null when it is no folder. */
    public String[] list() {
        return file.list();
    }

    /** The size in bytes, 0 when the file is missing. */
    public long length() {
        return file.length();
    }

    /** A file that can be opened for its contents: it exists, is readable and isn't empty. */
    public boolean isUsable() {
        return file.isFile() && file.canRead() && file.length() > 0;
    }

    public boolean delete() {
        return file.delete();
    }

    /** Gives this file the name and place of target (ParadoxTable renames a table's files so). */
    public boolean renameTo(StorageFile target) {
        return file.renameTo(target.file);
    }

    /**
     * The file beside this one with the given base name and extension; an empty name or
     * extension keeps this file's own, so resolve("", "") is this file.
     */
    public StorageFile resolve(String name, String extension) {
        String own = file.getName();
        int dot = own.lastIndexOf('.');
        String base = dot < 0 ? own : own.substring(0, dot);
        String ext = dot < 0 ? "" : own.substring(dot + 1);
        if (name.length() == 0 && extension.length() == 0)
            return this;
        String n = (name.length() == 0 ? base : name);
        String e = (extension.length() == 0 ? ext : extension);
        return new StorageFile(new File(file.getParentFile(), e.length() == 0 ? n : n + "." + e));
    }

    /** The file's name with its extension, as a folder lists it. */
    public String getFileName() {
        return file.getName();
    }

    /** The file's name without its extension. */
    public String getName() {
        String own = file.getName();
        int dot = own.lastIndexOf('.');
        return dot < 0 ? own : own.substring(0, dot);
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFileType() {
        return type;
    }
}
