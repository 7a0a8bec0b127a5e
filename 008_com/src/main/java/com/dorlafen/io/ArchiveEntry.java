package com.dorlafen.io;

import com.dorlafen.global.SqlErrors;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * An entry inside an archive, known by the archive (getArchive) and the entry's path there. Its
 * slot holds the archive's entry and, once opened, the file the entry's content was extracted to
 * (resolveTarget). Entries are read-only.
 */
public class ArchiveEntry extends ArchiveNode {
    EntryWrapper slot;
    String path;

    protected ArchiveEntry(ArchiveNode archive, EntryWrapper slot, String path, String suffix) {
        setArchive(archive);
        this.slot = slot;
        this.path = path;
        String name = path;
        if (name != null) {
            int slash = name.lastIndexOf('/');
            if (slash >= 0) {
                name = name.substring(slash + 1);
            }
        }
        init(this, name, suffix, archive.getConfig());
    }

    @Override
    public int hashCode() {
        return 31 * getArchive().hashCode() + caseFoldedHash(path);
    }

    private static int caseFoldedHash(String s) {
        int h = 0;
        for (int i = 0; i < s.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        }
        return h;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof ArchiveEntry) {
            return getArchive().equals(((ArchiveEntry) other).getArchive())
                    && ZipArchive.equalsIgnoreCase(path, ((ArchiveEntry) other).path);
        }
        return super.equals(other);
    }

    @Override
    public boolean isAncestorOf(ArchiveNode other) {
        if (this == other) {
            return true;
        }
        if (other instanceof ArchiveEntry) {
            return getArchive().equals(other.getArchive())
                    && ZipArchive.startsWithIgnoreCase(((ArchiveEntry) other).path, path);
        }
        return super.isAncestorOf(other);
    }

    /** The archive's URI, '/', and the entry's path. */
    @Override
    public String getUri() {
        return getArchive().getUri() + '/' + path;
    }

    /**
     * The file the entry's content is in from now on, as a document written back to the entry
     * through a temporary file leaves it (AbstractDocumentNode.reopenFile).
     */
    public void setTarget(ArchiveNode target) {
        if (slot == null) {
            slot = new EntryWrapper(path);
        }
        slot.handle = target;
    }

    /**
     * The file the entry's content is in, extracted from the archive when it isn't (or its copy is
     * gone); without a slot, create makes an empty one, else the entry doesn't exist.
     */
    protected ArchiveNode resolveTarget(boolean create) throws SQLException {
        if (slot == null) {
            if (!create) {
                throw SqlErrors.create(path + " doesn't exist in " + getArchive(), 270336);
            }
            slot = new EntryWrapper(path);
        }
        if (slot.handle == null || slot.handle instanceof LocalFile && !slot.handle.isWritable()
                || slot.handle instanceof CachedFileObject && !slot.handle.isWritable()) {
            slot.handle = ArchiveFile.getEntrySource(getArchive(), slot.entry);
        }
        return slot.handle;
    }

    @Override
    protected InputStream openStream(boolean seekable) throws SQLException {
        return resolveTarget(false).openStream(seekable);
    }

    @Override
    protected OutputStream openOutputStream() throws SQLException {
        return resolveTarget(false).openOutputStream();
    }

    /** 0 until the entry has been opened. */
    @Override
    public long getLength() {
        return slot == null || slot.handle == null ? 0 : slot.handle.getLength();
    }

    @Override
    public long getCompressedSize() {
        return 0;
    }

    @Override
    public boolean isLinked() {
        return false;
    }

    @Override
    public int getType() throws SQLException {
        if (isReferenced()) {
            return 1;
        }
        return slot == null ? 4 : slot.getKind();
    }

    @Override
    public String[] listChildren() throws SQLException {
        if ((getType() & 2) != 0) {
            return ArchiveFile.listEntryNames(getArchive(), path);
        }
        return null;
    }

    @Override
    public ArchiveNode resolveChild(String name, String suffix) throws SQLException {
        return ArchiveFile.resolveEntry(this, name, suffix);
    }

    @Override
    public ArchiveNode getParent() throws SQLException {
        int slash = path.lastIndexOf('/');
        if (slash > 0) {
            return ArchiveFile.resolveEntry(getArchive(), path.substring(0, slash), null);
        }
        return getArchive();
    }

    @Override
    public ArchiveNode resolveSibling(String name, String suffix) throws SQLException {
        int slash = path.lastIndexOf('/');
        if (slash > 0) {
            return ArchiveFile.resolveEntry(getArchive(), path.substring(0, slash) + '/' + name, suffix);
        }
        return ArchiveFile.resolveEntry(getArchive(), name, suffix);
    }

    @Override
    public File getFile() {
        return slot == null || slot.handle == null ? null : slot.handle.getFile();
    }

    @Override
    public ArchiveNode createFile(String prefix, String suffix) throws SQLException {
        if (slot == null || slot.handle == null) {
            throw SqlErrors.create("Compress file is readonly now", 40960);
        }
        return slot.handle.createFile(prefix, suffix);
    }

    @Override
    protected boolean doDelete() throws SQLException {
        throw SqlErrors.create("Compress file is readonly now", 40960);
    }

    @Override
    public boolean doMkdirs() throws SQLException {
        throw SqlErrors.create("Compress file is readonly now", 40960);
    }

    @Override
    public boolean copyNamesFrom(ArchiveNode other) throws SQLException {
        throw SqlErrors.create("Compress file is readonly now", 40960);
    }
}
