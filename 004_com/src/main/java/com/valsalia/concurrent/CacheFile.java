package com.valsalia.concurrent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A database handed in as a stream (a zip of its folder), held for the connection in a folder of
 * its own named by its memory id; closing removes it.
 */
public class CacheFile {
    private final File folder;

    public CacheFile(InputStream zip, int memoryId) throws IOException {
        folder = Files.createTempDirectory("dbf-memory-" + memoryId).toFile();
        boolean extracted = false;
        try {
            ZipInputStream in = new ZipInputStream(zip);
            byte[] buffer = new byte[8192];
            for (ZipEntry e; (e = in.getNextEntry()) != null;) {
                File target = new File(folder, e.getName()).getCanonicalFile();
                if (!target.getPath().startsWith(folder.getCanonicalPath())) {
                    throw new IOException("Entry " + e.getName() + " is outside the memory database");
                }
                if (e.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    for (int n; (n = in.read(buffer)) > 0;) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
            extracted = true;
        } finally {
            if (!extracted) {
                try {
                    delete(folder);
                } catch (IOException ignored) {
                    // the original failure is the one reported
                }
            }
        }
    }

    /** Where the files of the database are held. */
    public File getFolder() {
        return folder;
    }

    public void close() throws IOException {
        delete(folder);
    }

    private static void delete(File f) throws IOException {
        File[] children = f.listFiles();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                delete(children[i]);
            }
        }
        Files.deleteIfExists(f.toPath());
    }
}
