package com.valsalia.sql;

import com.dorlafen.concurrent.FileAccess;
import com.dorlafen.concurrent.FileHandle;
import com.dorlafen.concurrent.FileObject;
import com.dorlafen.global.ExprList;

import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The catalog of a text table's index files (its "tns" file): one index file name a line, each
 * file beside the catalog. Written from IndexedTextTable's calls.
 */
public class IndexCatalog {

    /** Adds the index files the catalog names to files, once each; gives how many it names. */
    public static int readCatalog(ExprList files, FileObject catalog, int lockType, String encoding)
            throws SQLException {
        List<String> names = readNames(catalog, lockType, encoding);
        for (int i = 0; i < names.size(); i++) {
            FileObject index = catalog.getSibling(names.get(i));
            if (!files.contains(index)) {
                files.add(index);
            }
        }
        return names.size();
    }

    /** Adds the names of files to the catalog, keeping the names it holds. */
    public static void writeCatalog(ExprList files, FileObject catalog, int lockType, String encoding)
            throws SQLException {
        List<String> names = readNames(catalog, lockType, encoding);
        for (int i = 0; i < files.size(); i++) {
            String name = ((FileObject) files.get(i)).getName();
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        writeNames(catalog, names, lockType, encoding);
    }

    /** Takes target's name out of the catalog. */
    public static void removeEntry(FileObject catalog, FileObject target, int lockType, String encoding)
            throws SQLException {
        if (!catalog.isFile()) {
            return;
        }
        List<String> names = readNames(catalog, lockType, encoding);
        if (names.remove(target.getName())) {
            writeNames(catalog, names, lockType, encoding);
        }
    }

    private static List<String> readNames(FileObject catalog, int lockType, String encoding) throws SQLException {
        List<String> names = new ArrayList<String>();
        if (!catalog.isFile()) {
            return names;
        }
        FileHandle handle = FileAccess.open(catalog, FileHandle.READ_ONLY, lockType, null);
        try {
            byte[] bytes = new byte[(int) handle.length()];
            handle.readFully(0L, bytes);
            String[] lines = new String(bytes, charset(encoding)).split("\r?\n");
            for (int i = 0; i < lines.length; i++) {
                if (lines[i].trim().length() > 0) {
                    names.add(lines[i].trim());
                }
            }
        } finally {
            handle.close();
        }
        return names;
    }

    private static void writeNames(FileObject catalog, List<String> names, int lockType, String encoding)
            throws SQLException {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            text.append(names.get(i)).append("\r\n");
        }
        byte[] bytes = text.toString().getBytes(charset(encoding));
        FileHandle handle = FileAccess.open(catalog, 0, lockType, null);
        try {
            handle.setLength(0L);
            handle.writeAt(0L, bytes, 0, bytes.length);
        } finally {
            handle.close();
        }
    }

    private static Charset charset(String encoding) {
        return encoding == null ? Charset.defaultCharset() : Charset.forName(encoding);
    }
}
