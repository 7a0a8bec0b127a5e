package com.valsalia.io;

import java.io.File;

/**
 * A file or directory a connection's database path names: the directory of workbooks, a
 * workbook, or a path below them.
 */
public class VirtualFile {

    private final File file;

    public VirtualFile(String path) {
        this.file = new File(path);
    }

    private VirtualFile(File file) {
        this.file = file;
    }

    public String getName() {
        return file.getName();
    }

    /** The text after the last dot of the name, or null when the name has none. */
    public String getExtension() {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : name.substring(dot + 1);
    }

    public boolean isFile() {
        return file.isFile();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public boolean exists() {
        return file.exists();
    }

    /** Whether the file or directory exists and can be read. */
    public boolean isAvailable() {
        return file.exists() && file.canRead();
    }

    /** The names in this directory, or null when it is none. */
    public String[] list() {
        return file.list();
    }

    public VirtualFile getChild(String name) {
        return new VirtualFile(new File(file, name));
    }

    /**
     * The path below this directory, its parts separated by '/', with extension added after a
     * dot when it is not null. A rooted path stands for itself.
     */
    public VirtualFile resolve(String path, String extension) {
        String name = extension == null ? path : path + "." + extension;
        return rootLength(name) >= 0 ? new VirtualFile(name) : new VirtualFile(new File(file, name));
    }

    public String getPath() {
        return file.getPath();
    }

    /** The absolute path, naming the file once however it was reached. */
    public String getKey() {
        return file.getAbsoluteFile().toPath().normalize().toString();
    }

    public File getFile() {
        return file;
    }

    public VirtualFile getParentFile() {
        File parent = file.getAbsoluteFile().getParentFile();
        return parent == null ? null : new VirtualFile(parent);
    }

    /** Whether other lies below this directory (or is this file). */
    public boolean contains(VirtualFile other) {
        String root = file.getAbsoluteFile().toPath().normalize().toString();
        String path = other.file.getAbsoluteFile().toPath().normalize().toString();
        return path.equals(root) || path.startsWith(root.endsWith(File.separator) ? root : root + File.separator);
    }

    public boolean mkdirs() {
        return file.mkdirs();
    }

    /** The same path with its extension (the part after the last dot of the name) replaced. */
    public VirtualFile withExtension(String extension) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return new VirtualFile(new File(file.getParentFile(), (dot < 0 ? name : name.substring(0, dot)) + "." + extension));
    }

    /**
     * The length of the root a path starts with ("/" 1, "C:\" 3, "\\server\" up to the share
     * name's separator), or -1 when the path is relative.
     */
    public static int rootLength(String path) {
        if (path.startsWith("//") || path.startsWith("\\\\")) {
            int end = path.indexOf('/', 2);
            int back = path.indexOf('\\', 2);
            end = end < 0 || (back >= 0 && back < end) ? back : end;
            return end < 0 ? path.length() : end + 1;
        }
        if (path.startsWith("/") || path.startsWith("\\")) {
            return 1;
        }
        if (path.length() >= 2 && path.charAt(1) == ':' && Character.isLetter(path.charAt(0))) {
            return path.length() > 2 && (path.charAt(2) == '/' || path.charAt(2) == '\\') ? 3 : 2;
        }
        return -1;
    }

    public String toString() {
        return file.getPath();
    }
}
