package com.valsalia.concurrent;

import com.valsalia.global.ErrorFactory;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectHashtable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The access lock of an archive, and the commit of an archive's changed entries.
 */
public class LockFactory {
    /** The access of a connection of those settings: its open mode. */
    public static LockProxy create(ConnectionInfo settings) {
        return new LockProxy(settings == null ? 0 : settings.mode);
    }

    /**
     * Writes the archive to outputFile: every entry of the archive but those named in
     * hiddenNames, and each of files (archive entries, IndirectFile) with the bytes of the access
     * at the same index in place of its stored ones, or added where the archive has none.
     */
    public static void commit(VirtualFile archive, VirtualFile outputFile, ObjectArrayList files,
            ObjectArrayList accesses, ObjectHashtable hiddenNames) throws SQLException {
        ObjectHashtable changed = new ObjectHashtable(files.size() * 2 + 1, true);
        for (int i = 0; i < files.size(); i++)
            changed.put(entryName(files.getElement(i)), accesses.getElement(i));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ZipOutputStream out = new ZipOutputStream(bytes);
            byte[] buffer = new byte[8192];
            InputStream source = archive.openInputStream();
            if (source != null) {
                ZipInputStream in = new ZipInputStream(source);
                try {
                    for (ZipEntry e; (e = in.getNextEntry()) != null;) {
                        String name = e.getName();
                        if (changed.containsKey(name) || (hiddenNames != null && hiddenNames.containsKey(name)))
                            continue;
                        out.putNextEntry(new ZipEntry(name));
                        for (int n; (n = in.read(buffer)) > 0;)
                            out.write(buffer, 0, n);
                        out.closeEntry();
                    }
                } finally {
                    in.close();
                }
            }
            for (int i = 0; i < files.size(); i++) {
                FileAccess access = (FileAccess) accesses.getElement(i);
                out.putNextEntry(new ZipEntry(entryName(files.getElement(i))));
                long size = access.size();
                for (long pos = 0; pos < size;) {
                    int n = access.read(pos, buffer, 0, (int) Math.min(buffer.length, size - pos));
                    if (n <= 0)
                        break;
                    out.write(buffer, 0, n);
                    pos += n;
                }
                out.closeEntry();
            }
            out.close();
            OutputStream target = outputFile.openOutputStream();
            try {
                bytes.writeTo(target);
            } finally {
                target.close();
            }
        } catch (IOException e) {
            throw ErrorFactory.create("Failed to write " + outputFile.getFullPath() + ": " + e.getMessage(), 393216);
        }
    }

    /** An entry's name in its archive, without a leading slash. */
    private static String entryName(Object file) {
        String name = ((IndirectFile) file).getEntryName();
        return name.startsWith("/") ? name.substring(1) : name;
    }
}
