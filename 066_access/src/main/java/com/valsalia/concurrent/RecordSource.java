package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

/**
 * A database file: where it is, the key it is shared under, and the files beside it.
 */
public class RecordSource {
    private final File file;
    private final String key;

    public RecordSource(File file) {
        File f = file.getAbsoluteFile();
        String k;
        try {
            k = f.getCanonicalPath();
        } catch (IOException e) {
            k = f.getPath();
        }
        this.file = f;
        this.key = k;
    }

    public File getFile() {
        return file;
    }

    /**
     * The key two connections to the same file share: its canonical path.
     */
    public String getKey() {
        return key;
    }

    public String getPath() {
        return file.getPath();
    }

    /**
     * The name a connection's setCatalog takes for this file.
     */
    public String getCatalogName() {
        return file.getPath();
    }

    /**
     * The file of the same name with another extension, such as the lock file beside a database.
     */
    public RecordSource sibling(String extension) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        return new RecordSource(new File(file.getParentFile(), base + "." + extension));
    }

    public void delete() throws SQLException {
        if (file.exists() && !file.delete()) {
            throw SQLState.SQLException("Failed to delete " + file, 0x60000);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RecordSource && ((RecordSource) o).key.equals(key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return file.getPath();
    }
}
