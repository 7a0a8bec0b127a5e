package com.valsalia.file;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * A path on the local file system.
 */
public class FileTablePath extends TablePath {
    private final File file;

    public FileTablePath(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public String getRelativePath() {
        return file.getPath();
    }

    public TablePath getParent() {
        if (file.getParent() != null)
            return new FileTablePath(new File(file.getParent()));
        File parent = file.getAbsoluteFile().getParentFile();
        return parent == null ? null : new FileTablePath(parent);
    }

    public TablePath getChild(String name) {
        return new FileTablePath(new File(file, existingName(file, name)));
    }

    public TablePath sibling(String name) {
        File dir = file.getAbsoluteFile().getParentFile();
        String parent = file.getParent();
        String actual = existingName(dir, name);
        return new FileTablePath(parent == null ? new File(actual) : new File(parent, actual));
    }

    /**
     * The name of the entry of dir that equals name without regard to case, or name itself.
     */
    private static String existingName(File dir, String name) {
        if (new File(dir, name).exists())
            return name;
        String[] names = dir == null ? null : dir.list();
        if (names != null)
            for (int i = 0; i < names.length; i++)
                if (names[i].equalsIgnoreCase(name))
                    return names[i];
        return name;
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

    public String[] listNames() {
        String[] names = file.list();
        if (names != null)
            Arrays.sort(names);
        return names;
    }

    public void delete() throws SQLException {
        if (file.exists() && !file.delete())
            throw SQLState.SQLException("Failed to delete " + file, 393216);
    }

    public void rename(TablePath target) throws SQLException {
        if (!file.renameTo(target.getFile()))
            throw SQLState.SQLException("Failed to rename " + file + " to " + target, 393216);
    }

    public TablePath createTempFile(String prefix, String extension) throws SQLException {
        try {
            File dir = file.getAbsoluteFile().getParentFile();
            return new FileTablePath(File.createTempFile(prefix, "." + extension, dir));
        } catch (IOException e) {
            throw SQLState.SQLException("Failed to create a temporary file beside " + file + ": " + e, 393216);
        }
    }
}
