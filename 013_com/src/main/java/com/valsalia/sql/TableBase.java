package com.valsalia.sql;

import com.dorlafen.global.AbstractObjectList;
import com.dorlafen.global.SqlErrors;
import com.valsalia.concurrent.VirtualFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * What the index sets of tables share: the catalog of a table's index files, a text file (.tns)
 * beside the table naming one index file a line.
 */
public class TableBase {
    protected TableBase() {
    }

    private static Charset charset(String name) {
        try {
            return name == null ? StandardCharsets.UTF_8 : Charset.forName(name);
        } catch (IllegalArgumentException e) {
            return StandardCharsets.UTF_8;
        }
    }

    private static List<String> names(VirtualFile catalog, String charset) throws SQLException {
        List<String> names = new ArrayList<>();
        if (!catalog.isFile()) {
            return names;
        }
        try (InputStream in = catalog.openStream()) {
            String text = new String(in.readAllBytes(), charset(charset));
            for (String line : text.split("\r?\n|\r")) {
                if (line.trim().length() > 0) {
                    names.add(line.trim());
                }
            }
        } catch (IOException e) {
            throw SqlErrors.create("Failed to read " + catalog + ": " + e.getMessage(), e, 393216);
        }
        return names;
    }

    private static void write(VirtualFile catalog, List<String> names, String charset) throws SQLException {
        if (names.isEmpty()) {
            catalog.delete();
            return;
        }
        StringBuilder text = new StringBuilder();
        for (String n : names) {
            text.append(n).append('\n');
        }
        try (OutputStream out = new java.io.FileOutputStream(catalog.getPath())) {
            out.write(text.toString().getBytes(charset(charset)));
        } catch (IOException e) {
            throw SqlErrors.create("Failed to write " + catalog + ": " + e.getMessage(), e, 393216);
        }
    }

    /** Adds the index files the catalog names, those that exist, to files; gives how many. */
    public static int collectIndexFiles(AbstractObjectList files, VirtualFile catalog, int mode, String charset)
            throws SQLException {
        int count = 0;
        for (String n : names(catalog, charset)) {
            VirtualFile f = catalog.resolveSibling(n);
            if (f.isFile() && !files.contains(f)) {
                files.add(f);
                count++;
            }
        }
        return count;
    }

    /** Names the index files in the catalog, creating it; gives how many were new to it. */
    public static int addIndexFiles(AbstractObjectList files, VirtualFile catalog, int pageSize, String charset)
            throws SQLException {
        List<String> names = names(catalog, charset);
        int added = 0;
        for (int i = 0; i < files.size(); i++) {
            String n = ((VirtualFile) files.get(i)).getName();
            if (!names.contains(n)) {
                names.add(n);
                added++;
            }
        }
        write(catalog, names, charset);
        return added;
    }

    /** Takes an index file out of the catalog. */
    public static void dropIndex(VirtualFile catalog, VirtualFile indexFile, int timeout, String charset)
            throws SQLException {
        List<String> names = names(catalog, charset);
        if (names.remove(indexFile.getName())) {
            write(catalog, names, charset);
        }
    }
}
