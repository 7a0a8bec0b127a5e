package com.valsalia.sql;

import com.dorlafen.global.BaseList;
import com.dorlafen.global.ExceptionFactory;
import com.valsalia.concurrent.VirtualFile;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The indexes of a table, and the list of index files that belong to a table beside its
 * production index: a text file with one index file name a line, a file in the list's own
 * folder by its name alone, any other by its path.
 */
public abstract class BaseIndex {
    /** Closes the index files. */
    protected void releaseResources() throws SQLException {
    }

    /** Adds the files that aren't listed yet to the list; returns how many were added. */
    public static int registerIndexFiles(BaseList files, VirtualFile list, int blockSize, String charset)
            throws SQLException {
        List<String> names = read(list, charset);
        int added = 0;
        for (int i = 0; i < files.size(); i++) {
            String name = nameIn(list, (VirtualFile) files.get(i));
            if (indexOf(names, name) < 0) {
                names.add(name);
                added++;
            }
        }
        if (added > 0) {
            write(list, names, charset);
        }
        return added;
    }

    /** Takes the file off the list; a list left empty is deleted. */
    public static void unregisterIndexFile(VirtualFile list, VirtualFile file, int bufferSize, String charset)
            throws SQLException {
        List<String> names = read(list, charset);
        int i = indexOf(names, nameIn(list, file));
        if (i >= 0) {
            names.remove(i);
            if (names.isEmpty()) {
                list.delete();
            } else {
                write(list, names, charset);
            }
        }
    }

    /**
     * Adds the listed files that exist and aren't in fileList yet to it; returns how many files
     * the list names. mode is how the files are opened.
     */
    public static int readIndexFiles(BaseList fileList, VirtualFile list, int mode, String charset) throws SQLException {
        List<String> names = read(list, charset);
        for (int i = 0; i < names.size(); i++) {
            VirtualFile f = list.resolve(names.get(i));
            if (f.isFile() && !fileList.contains(f)) {
                fileList.add(f);
            }
        }
        return names.size();
    }

    /** Writes the list of the index files in fileList (not the list itself). */
    public static void writeIndexFiles(BaseList fileList, VirtualFile list, int mode, String charset) throws SQLException {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < fileList.size(); i++) {
            VirtualFile f = (VirtualFile) fileList.get(i);
            if (!f.equals(list)) {
                names.add(nameIn(list, f));
            }
        }
        write(list, names, charset);
    }

    private static String nameIn(VirtualFile list, VirtualFile file) {
        return file.getParentPath().equals(list.getParentPath()) ? file.getName() : file.toString();
    }

    private static int indexOf(List<String> names, String name) {
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    private static List<String> read(VirtualFile list, String charset) throws SQLException {
        List<String> names = new ArrayList<String>();
        if (!list.isFile()) {
            return names;
        }
        try {
            for (String line : Files.readAllLines(list.getFile().toPath(), charsetOf(charset))) {
                line = line.trim();
                if (line.length() > 0) {
                    names.add(line);
                }
            }
        } catch (IOException e) {
            throw ExceptionFactory.wrap(e, 0x8000);
        }
        return names;
    }

    private static void write(VirtualFile list, List<String> names, String charset) throws SQLException {
        try {
            File f = list.getFile();
            Files.write(f.toPath(), names, charsetOf(charset));
        } catch (IOException e) {
            throw ExceptionFactory.wrap(e, 0x8000);
        }
    }

    private static Charset charsetOf(String charset) {
        return charset == null ? Charset.defaultCharset() : Charset.forName(charset);
    }
}
