/*
 * Represents one entry inside an archive container, identified by the container plus a
 * slash-separated entry path (path2) that is compared without regard to case. Navigation (parent,
 * sibling, child, listing) goes through static ArchiveFile helpers given the container, while data
 * access first calls resolve, which creates or reopens the backing VirtualFile kept in the
 * EntryInfo holder. SevenZSource and StreamingFile targets serve streams directly; any other
 * target is cast to BinarySource and wrapped around a channel. Deletion checks, write checks and
 * copying all throw a read-only error.
 */
package com.dorlafen.cache;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

public class ArchiveEntry extends VirtualFile {
    /**
     * Holds the resolved target (holder.file) and the entry used to reopen it (holder.entry); it
     * may stay null until resolve(true) creates one, and getLength, toFile and getStatus handle
     * that null case.
     */
    EntryInfo holder;
    /**
     * Full entry path inside the container, such as "dir/sub/f.txt", and not just the last
     * segment; getName returns it whole.
     */
    String path2;

    @Override
    public int hashCode() {
        // Lower case, as equals compares the entry paths.
        return 31 * getContainer().hashCode() + path2.toLowerCase().hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof ArchiveEntry) {
            // Same container and matching entry path; any other VirtualFile type falls back to the
            // absolute-path comparison in the superclass.
            return getContainer().equals(((ArchiveEntry) other).getContainer()) && ArchiveState.equalsIgnoreCase(path2, ((ArchiveEntry) other).path2);
        }
        return super.equals(other);
    }

    @Override
    public boolean isAncestorOf(VirtualFile other) {
        if (this == other) {
            return true;
        }
        if (other instanceof ArchiveEntry) {
            String otherPath = ((ArchiveEntry) other).path2;
            // The match has to end at a segment boundary: "a/b" is an ancestor of "a/b/c", but for
            // "a/bc" charAt(3) is 'c', so the result is false.
            return getContainer().equals(other.getContainer()) && ArchiveState.startsWithIgnoreCase(otherPath, path2)
                    && (otherPath.length() == path2.length() || path2.endsWith("/") || otherPath.charAt(path2.length()) == '/');
        }
        return super.isAncestorOf(other);
    }

    @Override
    public String getAbsolutePath() {
        // For example, container "/d/x.zip" and entry "a/b.txt" give "/d/x.zip/a/b.txt".
        return getContainer().getAbsolutePath() + '/' + path2;
    }

    public String getName() {
        return path2;
    }

    /**
     * The container must be non-null because its options are read here; only the last segment
     * ("dir/f.txt" gives "f.txt") is passed to initialize, so getPath returns that segment while
     * path2 keeps the full path.
     */
    protected ArchiveEntry(VirtualFile container, EntryInfo holder, String path, String prefix) {
        setContainer(container);
        this.holder = holder;
        this.path2 = path;
        String baseName = path;
        if (baseName != null) {
            int idx = baseName.lastIndexOf('/');
            if (idx >= 0) {
                baseName = baseName.substring(idx + 1);
            }
        }
        VirtualFile.initialize(this, baseName, prefix, container.getOptions());
    }

    /**
     * With no holder, create=false throws error 270336 and create=true makes an empty EntryInfo
     * for path2; after that a missing target, or a stream-backed one that reports itself
     * unavailable, is reopened from the container before it is returned.
     */
    protected VirtualFile resolve(boolean create) throws SQLException {
        if (holder == null) {
            if (!create) {
                throw com.dorlafen.global.ErrorFactory.create(path2 + " doesn't exist in " + getContainer(), 270336);
            } else {
                holder = new EntryInfo(path2);
            }
        }
        // Reopen the target when it is missing or a stream-backed target is no longer available
        if (holder.file == null || (holder.file instanceof SevenZSource) && !holder.file.isAvailable() || (holder.file instanceof StreamingFile) && !holder.file.isAvailable()) {
            holder.file = ArchiveFile.open(getContainer(), holder.entry);
        }
        return holder.file;
    }

    /**
     * The previous target is deleted before it is replaced, so a target passed in here is owned by
     * this entry from then on.
     */
    public void setTarget(VirtualFile target) throws SQLException {
        if (holder.file != null) {
            holder.file.delete();
        }
        holder.file = target;
    }

    @Override
    protected InputStream openInputStream(boolean autoClose) throws SQLException {
        resolve(false);
        if ((holder.file instanceof SevenZSource) || (holder.file instanceof StreamingFile)) {
            return holder.file.openInputStream(autoClose);
        }
        // Other targets are read through a BinarySource channel opened with mode 3 and wrapped in
        // a LobInputStream.
        StreamReader channel = ((BinarySource) holder.file).openChannel(3);
        return new LobInputStream(channel, autoClose);
    }

    @Override
    public StreamReader openChannel(int mode) throws SQLException {
        resolve(false);
        return holder.file.openChannel(mode);
    }

    @Override
    protected OutputStream openOutputStream() throws SQLException {
        resolve(false);
        if ((holder.file instanceof SevenZSource) || (holder.file instanceof StreamingFile)) {
            return holder.file.openOutputStream();
        }
        StreamReader channel = ((BinarySource) holder.file).openChannel(3);
        return new ChannelOutputStream(channel);
    }

    @Override
    public long getLength() {
        // Does not call resolve, so an entry that has never been opened reports 0 instead of the
        // size stored in the archive.
        return holder == null || holder.file == null ? 0 : holder.file.getLength();
    }

    @Override
    public long getCompressedSize() {
        // Compression figures are fixed at 0 and false for entries.
        return 0;
    }

    @Override
    public boolean isCompressed() {
        return false;
    }

    @Override
    public int getStatus() throws SQLException {
        // A cached entry reports 1; an entry with no holder reports 4, which
        // VirtualFile.isAvailable treats as unavailable.
        if (isCached()) {
            return 1;
        }
        return holder == null ? 4 : holder.getStatus();
    }

    @Override
    public String[] listNames() throws SQLException {
        // Only a status with bit 2 (directory) is listed; otherwise null is returned rather than
        // an empty array.
        if ((getStatus() & 2) != 0) {
            return ArchiveFile.listEntryNames(getContainer(), path2);
        }
        return null;
    }

    @Override
    public VirtualFile getChild(String basename, String extension) throws SQLException {
        return ArchiveFile.openPath(this, basename, extension);
    }

    @Override
    public VirtualFile getParent() throws SQLException {
        // "a/b/c" resolves to the entry "a/b"; a path with no slash, or one whose only slash comes
        // first, resolves to the container itself.
        int idx = path2.lastIndexOf('/');
        if (idx > 0) {
            return ArchiveFile.openPath(getContainer(), path2.substring(0, idx), null);
        }
        return getContainer();
    }

    @Override
    public VirtualFile getSibling(String basename, String extension) throws SQLException {
        // "a/b/c" with basename "d" opens "a/b/d"; an entry at top level opens basename directly
        // in the container.
        int idx = path2.lastIndexOf('/');
        if (idx > 0) {
            return ArchiveFile.openPath(getContainer(), path2.substring(0, idx) + '/' + basename, extension);
        } else {
            return ArchiveFile.openPath(getContainer(), basename, extension);
        }
    }

    @Override
    public File toFile() {
        VirtualFile file = holder == null ? null : holder.file;
        return file == null ? null : file.toFile();
    }

    @Override
    public VirtualFile createFile(String basename, String ext) throws SQLException {
        // New files can only be created through an already resolved target; otherwise the
        // read-only error 40960 is thrown.
        if (holder.file == null) {
            throw com.dorlafen.global.ErrorFactory.create("Compress file is readonly now", 40960);
        } else {
            return holder.file.createFile(basename, ext);
        }
    }

    @Override
    protected boolean isDeletable() throws SQLException {
        // isDeletable, canWrite and copyFrom always throw, so VirtualFile.delete on an entry whose
        // status has bit 1 ends in this error.
        throw com.dorlafen.global.ErrorFactory.create("Compress file is readonly now", 40960);
    }

    @Override
    public boolean canWrite() throws SQLException {
        throw com.dorlafen.global.ErrorFactory.create("Compress file is readonly now", 40960);
    }

    @Override
    public boolean copyFrom(VirtualFile other) throws SQLException {
        throw com.dorlafen.global.ErrorFactory.create("Compress file is readonly now", 40960);
    }

}
