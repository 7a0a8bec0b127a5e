package com.valsalia.storage;

import java.io.File;

/**
 * A file or folder of a database on the local file system.
 */
public class StorageFile extends VirtualFile {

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

    /** The size in bytes, 0 when the file is missing. */
    public long length() {
        return file.length();
    }
}
