package com.valsalia.concurrent;

import com.valsalia.global.ErrorFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * An entry of a zip archive, such as a part of an .xlsx package: a name below a plain file
 * (DiskFile.create). Its bytes are read from the archive when it is first opened and kept in
 * memory (resolve), where a change stays until LockFactory.commit writes the archive anew.
 */
public class ZipEntryFile extends IndirectFile {
    private final VirtualFile archive;
    private final String entryName;
    private MemoryFile content;

    public ZipEntryFile(VirtualFile archive, String entryName) {
        this.archive = archive;
        this.entryName = normalize(entryName);
        initPath(this, this.entryName.substring(this.entryName.lastIndexOf('/') + 1), null, archive.getOptions());
    }

    /** The name without a leading slash, its "." and ".." steps taken. */
    private static String normalize(String name) {
        ArrayList<String> parts = new ArrayList<String>();
        for (String part : name.replace('\\', '/').split("/")) {
            if (part.equals("..")) {
                if (!parts.isEmpty())
                    parts.remove(parts.size() - 1);
            } else if (part.length() > 0 && !part.equals(".")) {
                parts.add(part);
            }
        }
        return String.join("/", parts);
    }

    public String getEntryName() {
        return entryName;
    }

    /** The bytes of the entry as the archive holds them, null where it holds none. */
    private byte[] readEntry() throws SQLException {
        if (archive.length() == 0)
            return null;
        try {
            ZipInputStream in = new ZipInputStream(archive.openInputStream());
            try {
                for (ZipEntry e; (e = in.getNextEntry()) != null;) {
                    if (normalize(e.getName()).equals(entryName)) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0;)
                            out.write(buffer, 0, n);
                        return out.toByteArray();
                    }
                }
                return null;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw ErrorFactory.create("Failed to read " + getFullPath() + ": " + e.getMessage(), 393216);
        }
    }

    /**
     * The file in memory that holds the entry's bytes, null where the archive has no such entry
     * and create is false.
     */
    public synchronized VirtualFile resolve(boolean create) throws SQLException {
        if (content == null) {
            byte[] bytes = readEntry();
            if (bytes == null && !create)
                return null;
            content = MemoryFile.create(false, getFullPath(), null, getOptions());
            if (bytes != null)
                content.getIo().write(0L, bytes, 0, bytes.length);
        }
        return content;
    }

    protected InputStream openInputStream() throws SQLException {
        VirtualFile file = resolve(false);
        return file == null ? new ByteArrayInputStream(new byte[0]) : file.openInputStream();
    }

    protected OutputStream openOutputStream() throws SQLException {
        return resolve(true).openOutputStream();
    }

    public long length() {
        try {
            VirtualFile file = resolve(false);
            return file == null ? 0L : file.length();
        } catch (SQLException e) {
            return 0L;
        }
    }

    public long lastModified() {
        return content != null ? content.lastModified() : archive.lastModified();
    }

    public boolean isDirectory() {
        return false;
    }

    protected boolean canDelete() throws SQLException {
        return false;
    }

    /**
     * A stored entry is a regular file; a missing one has the bit isNotCompressed reads as
     * missing (FLAG_COMPRESSED), as XlsxWorkbook.createTable looks for a free part name.
     */
    protected int getType() throws SQLException {
        return resolve(false) != null ? FLAG_REGULAR : FLAG_COMPRESSED;
    }

    /** The folder the entry stands in: the archive itself for an entry at its top. */
    public VirtualFile getParentFile() throws SQLException {
        int slash = entryName.lastIndexOf('/');
        return slash < 0 ? archive : new ZipEntryFile(archive, entryName.substring(0, slash));
    }

    /** An entry beside this one. */
    public VirtualFile createChild(String path, String extension) throws SQLException {
        int slash = entryName.lastIndexOf('/');
        String name = extension == null ? path : path + "." + extension;
        return new ZipEntryFile(archive, slash < 0 ? name : entryName.substring(0, slash + 1) + name);
    }

    /** An entry below this one. */
    public VirtualFile create(String directory, String path) throws SQLException {
        return new ZipEntryFile(archive, entryName + "/" + (path == null ? directory : directory + "/" + path));
    }

    public String getFullPath() {
        return archive.getFullPath() + "/" + entryName;
    }

    /** The names of the archive's entries below this one. */
    public String[] list() throws SQLException {
        ArrayList<String> names = new ArrayList<String>();
        String prefix = entryName + "/";
        try {
            ZipInputStream in = new ZipInputStream(archive.openInputStream());
            try {
                for (ZipEntry e; (e = in.getNextEntry()) != null;) {
                    String name = normalize(e.getName());
                    if (name.startsWith(prefix))
                        names.add(name.substring(prefix.length()));
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw ErrorFactory.create("Failed to read " + archive.getFullPath() + ": " + e.getMessage(), 393216);
        }
        return names.toArray(new String[names.size()]);
    }

    public VirtualFile createTempFileIn(String fileName, String extName) throws SQLException {
        return archive.createTempFileIn(fileName, extName);
    }

    /** Whether the entry is stored in its archive (a new part isn't yet). */
    public boolean isArchive() throws SQLException {
        return resolve(false) != null;
    }
}
