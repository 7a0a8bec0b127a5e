package com.valsalia.storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import com.dorlafen.global.ErrorFactory;

/**
 * The members of an archive (zip, jar or gz) and the entries they are reached through. A zip is
 * read with its directory; a gz holds one member, its own name without .gz.
 */
public class ArchiveMembers {
    private final VfsEntry archive;
    private final ArrayList<ZipEntry> members = new ArrayList<ZipEntry>();

    private ArchiveMembers(VfsEntry archive) throws SQLException {
        this.archive = archive;
        String ext = archive.getExtension() == null ? "" : archive.getExtension().toLowerCase();
        if (ext.equals("zip") || ext.equals("jar")) {
            if (archive instanceof DiskFile && ((DiskFile) archive).getFile().isFile()) {
                try (ZipFile zip = new ZipFile(((DiskFile) archive).getFile())) {
                    Enumeration<? extends ZipEntry> e = zip.entries();
                    while (e.hasMoreElements()) {
                        members.add(e.nextElement());
                    }
                } catch (IOException e) {
                    throw ErrorFactory.create(e, 0x60000);
                }
            } else if (archiveExists()) {
                try (ZipInputStream in = new ZipInputStream(archive.openInputStream())) {
                    ZipEntry z;
                    while ((z = in.getNextEntry()) != null) {
                        members.add(z);
                    }
                } catch (IOException e) {
                    throw ErrorFactory.create(e, 0x60000);
                }
            }
        } else if (ext.equals("gz")) {
            String base = archive.getBaseName();
            members.add(new ZipEntry(base == null ? "" : base.substring(base.lastIndexOf('/') + 1)));
        } else {
            throw ErrorFactory.create("The archive type " + ext + " of " + archive + " isn't read by this release.", 0x0A000);
        }
    }

    private boolean archiveExists() throws SQLException {
        return archive.exists();
    }

    /** The index of ARCHIVE's members. */
    public static ArchiveMembers create(VfsEntry archive) throws SQLException {
        return new ArchiveMembers(archive);
    }

    private ZipEntry find(String path) {
        for (ZipEntry z : members) {
            String n = z.getName();
            if (n.equalsIgnoreCase(path) || n.equalsIgnoreCase(path + "/")) {
                return z;
            }
        }
        return null;
    }

    private boolean isDirectory(String path) {
        String prefix = path + "/";
        for (ZipEntry z : members) {
            if (ArchiveSupport.startsWithIgnoreCase(z.getName(), prefix)) {
                return true;
            }
        }
        return false;
    }

    private static String withExtension(String path, String ext) {
        if (ext != null && ext.length() > 0 && !path.toLowerCase().endsWith("." + ext.toLowerCase())) {
            return path + "." + ext;
        }
        return path;
    }

    /** The entry of the member PATH (with extension EXT) of ARCHIVE. */
    public static VfsEntry lookup(VfsEntry archive, String path, String ext) throws SQLException {
        ArchiveMembers index = create(archive);
        path = withExtension(path, ext);
        ZipEntry z = index.find(path);
        FileHandle holder = null;
        if (z != null) {
            holder = new FileHandle(z);
        } else if (index.isDirectory(path)) {
            holder = new FileHandle(new ZipEntry(path + "/"));
        }
        return new ArchiveEntry(archive, holder, path, ext);
    }

    public static VfsEntry lookup(VfsEntry archive, String path, Object ext) throws SQLException {
        return lookup(archive, path, ext == null ? null : ext.toString());
    }

    /** The member ENTRY of a directory entry. */
    public static VfsEntry lookup(ArchiveEntry dir, String base, String ext) throws SQLException {
        return lookup(dir.getOwner(), dir.getPath() + '/' + base, ext);
    }

    public static VfsEntry resolve(MemoryAwareFile archive, String path, String ext) throws SQLException {
        return lookup(archive, path, ext);
    }

    public static VfsEntry openChild(RemoteEntry archive, String path, String ext) throws SQLException {
        return lookup(archive, path, ext);
    }

    /** Takes the member SOURCE (a ZipEntry) out of ARCHIVE into a temporary file. */
    public static VfsEntry lookup(VfsEntry archive, Object source) throws SQLException {
        if (!(source instanceof ZipEntry) || ((ZipEntry) source).isDirectory()) {
            throw ErrorFactory.create(source + " isn't a file of " + archive, 0x42000);
        }
        ZipEntry member = (ZipEntry) source;
        String ext = archive.getExtension() == null ? "" : archive.getExtension().toLowerCase();
        File temp;
        try {
            temp = File.createTempFile(VfsEntry.HXTT_TYPE, ".unz");
            temp.deleteOnExit();
            try (InputStream raw = archive.openInputStream(); OutputStream out = new FileOutputStream(temp)) {
                InputStream in;
                if (ext.equals("gz")) {
                    in = new GZIPInputStream(raw);
                } else {
                    ZipInputStream zin = new ZipInputStream(raw);
                    ZipEntry z;
                    while ((z = zin.getNextEntry()) != null && !z.getName().equals(member.getName())) {
                        // skip to the member
                    }
                    if (z == null) {
                        throw ErrorFactory.create(member.getName() + " doesn't exist in " + archive, 0x42000);
                    }
                    in = zin;
                }
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
        } catch (IOException e) {
            throw ErrorFactory.create(e, 0x60000);
        }
        return new IndexedStorage(archive, member.getName(), new DiskFile(temp, archive.getSource()));
    }

    /** The names of the members directly in directory DIR of ARCHIVE (its top when null). */
    public static String[] list(VfsEntry archive, String dir) throws SQLException {
        ArchiveMembers index = create(archive);
        String prefix = dir == null || dir.length() == 0 ? "" : dir + "/";
        TreeSet<String> names = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        for (ZipEntry z : index.members) {
            String n = z.getName();
            if (n.length() > prefix.length() && ArchiveSupport.startsWithIgnoreCase(n, prefix)) {
                String rest = n.substring(prefix.length());
                int slash = rest.indexOf('/');
                names.add(slash >= 0 ? rest.substring(0, slash) : rest);
            }
        }
        return names.toArray(new String[0]);
    }
}
