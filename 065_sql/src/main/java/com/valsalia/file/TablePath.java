package com.valsalia.file;

import java.io.File;
import java.sql.SQLException;

/**
 * A table, index, memo or directory path of a database. Names are matched without regard to
 * case, as the DBF tools write file names in either case.
 */
public abstract class TablePath {

    public abstract File getFile();

    /**
     * The path as it was given, relative or absolute.
     */
    public abstract String getRelativePath();

    public abstract TablePath getParent();

    /**
     * The entry name of this directory, matched without regard to case.
     */
    public abstract TablePath getChild(String name);

    /**
     * The entry of the same directory called name, matched without regard to case.
     */
    public abstract TablePath sibling(String name);

    public abstract boolean exists();

    public abstract boolean isFile();

    public abstract boolean isDirectory();

    public abstract long length();

    /**
     * The entry names of this directory in name order, or null when it is no directory.
     */
    public abstract String[] listNames();

    public abstract void delete() throws SQLException;

    public abstract void rename(TablePath target) throws SQLException;

    /**
     * A new empty file beside this one, named prefix, digits and extension.
     */
    public abstract TablePath createTempFile(String prefix, String extension) throws SQLException;

    /**
     * The memo file format found for this path (0 none, 1 FPT, 2 DBT, 3 DCT, 4 SMT, 5 FlexFile,
     * 6 SIxMemo).
     */
    private int format;

    /**
     * The DBC database file a table is bound to.
     */
    private TablePath database;

    public int getFormat() {
        return format;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public void setDatabase(TablePath database) {
        this.database = database;
    }

    public String getPath() {
        return getRelativePath();
    }

    /**
     * The file name with its extension.
     */
    public String getFileName() {
        return getFile().getName();
    }

    public String getName() {
        return getFileName();
    }

    /**
     * The file name without its extension.
     */
    public String getBaseName() {
        String name = getFileName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public String getTableName() {
        return getBaseName();
    }

    /**
     * The extension without its dot, or null when the name has none.
     */
    public String getExtension() {
        String name = getFileName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(dot + 1) : null;
    }

    public TablePath getFolder() {
        return getParent();
    }

    /**
     * The relative path of the directory with a trailing separator, which names in it start
     * with.
     */
    public String getPrefix() {
        String parent = new File(getRelativePath()).getParent();
        return parent == null ? null : parent + File.separator;
    }

    public boolean fileExists() {
        return isFile();
    }

    /**
     * The file of the same directory and base name with another extension.
     */
    public TablePath withExtension(String extension) {
        return sibling(getBaseName() + "." + extension);
    }

    public TablePath child(String extension) {
        return withExtension(extension);
    }

    public TablePath withName(String name) {
        return sibling(name);
    }

    public TablePath getSibling(String name, String extension) {
        return sibling(withDefaultExtension(name, extension));
    }

    public TablePath sibling(String name, String extension) {
        return getSibling(name, extension);
    }

    public TablePath findIndexFile(String name, String extension) {
        return getSibling(name, extension);
    }

    /**
     * In a directory the entry name.extension; beside a file the sibling of that name. A name
     * that already ends with the extension keeps it.
     */
    public TablePath resolve(String name, String extension) {
        String fileName = withDefaultExtension(name, extension);
        return isDirectory() ? getChild(fileName) : sibling(fileName);
    }

    private static String withDefaultExtension(String name, String extension) {
        if (extension == null || name.toUpperCase().endsWith("." + extension.toUpperCase()))
            return name;
        return name + "." + extension;
    }

    public boolean equals(Object other) {
        return other instanceof TablePath
                && getFile().getAbsoluteFile().equals(((TablePath) other).getFile().getAbsoluteFile());
    }

    public int hashCode() {
        return getFile().getAbsoluteFile().hashCode();
    }

    public String toString() {
        return getRelativePath();
    }
}
