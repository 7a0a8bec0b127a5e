/*
 * Represents one entry inside an archive as a read-only VirtualFile. Identity and containment
 * compare the owning archive object plus the entry path, ignoring case. The entry's content
 * becomes a local File through ArchiveReader.extractEntry, and that File is kept on the
 * ExtractedEntry node. Child, parent and sibling lookups build slash-separated paths relative to
 * the archive and resolve them with ArchiveReader.resolvePath. The four mutating operations all
 * throw an SQLException.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.sql.SQLException;

class ArchiveEntry extends VirtualFile {

    ExtractedEntry node;

    String entryPath;

    public int hashCode() {
        // The path is uppercased so that the hash agrees with equals, which compares paths
        // ignoring case; "Dir/A.txt" and "DIR/a.TXT" in the same archive hash alike.
        return 31 * getParentObject().hashCode() + entryPath.toUpperCase().hashCode();
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof ArchiveEntry) {
            return getParentObject().equals(((ArchiveEntry) obj).getParentObject()) && PathUtil.equalsIgnoreCase(entryPath, ((ArchiveEntry) obj).entryPath);
        } else {
            return super.equals(obj);
        }
    }

    public boolean isParentOf(VirtualFile vf) {
        if (this == vf) {
            return true;
        } else if (vf instanceof ArchiveEntry) {
            // Containment is a case-insensitive prefix test on entry paths within the same archive
            // object.
            return getParentObject().equals(vf.getParentObject()) && PathUtil.startsWithIgnoreCase(((ArchiveEntry) vf).entryPath, entryPath);
        } else {
            return super.isParentOf(vf);
        }
    }

    public String getCanonicalPath() {
        return new StringBuffer().append(getParentObject().getCanonicalPath()).append('/').append(entryPath).toString();
    }

    /**
     * node may be null for an entry that is not in the archive; getFile then throws and getType
     * returns -1.
     */
    protected ArchiveEntry(VirtualFile parent, ExtractedEntry node, String entry, String orgitalFn) {
        setParentObject(parent);
        this.node = node;
        this.entryPath = entry;

        // The name is the last path segment: "a/b/c.txt" gives "c.txt", and a path without '/' is
        // used whole.
        String name1 = entry;
        int idx = name1.lastIndexOf('/');
        if (idx >= 0) name1 = name1.substring(idx + 1);
        setNames(this, name1, orgitalFn);
    }

    /** Extracts the entry on first use, or again when the extracted file is gone. */
    public File getFile() throws SQLException {
        if (node == null) throw SQLState.SQLException(entryPath + " doesn't exist in " + getParentObject(), 270336);

        // The entry is extracted again when no file was recorded or the recorded file no longer
        // exists on disk; the result is stored on node so later calls reuse it.
        if (node.file == null || !node.file.isFile()) {
            node.file = ArchiveReader.extractEntry(getParentObject(), node.entry);
        }

        return node.file;
    }

    protected int getType() {
        int type;
        if (node != null) type = node.getType(); else type = -1;
        return type;
    }

    public String[] list() throws SQLException {
        // Entries are listed only when the type is 2; any other type gives null, including -1 when
        // node is null.
        return getType() == 2 ? ArchiveReader.listEntries(getParentObject(), entryPath) : null;
    }

    public VirtualFile getChild(String path, String newAlias) throws SQLException {
        return ArchiveReader.resolvePath(this, path, newAlias);
    }

    public VirtualFile getParent() throws SQLException {
        int vf = entryPath.lastIndexOf('/');
        // For entry "a/b/c" the parent is resolved from "a/b". A top-level entry, with no '/' or
        // with '/' only at index 0, returns the archive object itself.
        if (vf > 0) return ArchiveReader.resolvePath(getParentObject(), entryPath.substring(0, vf), null); else return getParentObject();
    }

    public VirtualFile getSibling(String path, String alias) throws SQLException {
        int vf = entryPath.lastIndexOf('/');
        // For entry "a/b" and path "c" this resolves "a/c"; a top-level entry resolves path
        // directly against the archive.
        if (vf > 0) return ArchiveReader.resolvePath(getParentObject(), new StringBuffer().append(entryPath.substring(0, vf)).append('/').append(path).toString(), alias); else return ArchiveReader.resolvePath(getParentObject(), path, alias);
    }

    public VirtualFile createTempFile(String prefix, String suffix) throws SQLException {
        throw SQLState.SQLException("Compress file is readonly now", 40960);
    }

    protected boolean deleteFile() throws SQLException {
        throw SQLState.SQLException("Compress file is readonly now", 40960);
    }

    public boolean makeDirectories() throws SQLException {
        throw SQLState.SQLException("Compress file is readonly now", 40960);
    }

    public boolean renameTo(VirtualFile newFile) throws SQLException {
        throw SQLState.SQLException("Compress file is readonly now", 40960);
    }

}
