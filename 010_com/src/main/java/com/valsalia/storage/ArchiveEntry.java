/*
 * Represents one member stored inside an archive entry (its owner), addressed by a '/'-separated
 * path relative to that owner. Equality, hashing and ancestry all compare the owner plus the path,
 * ignoring case. Data access goes through the holder's file, which resolve fills in lazily via
 * ArchiveMembers.lookup: DiskFile and IndexedStorage targets are streamed directly, and any other
 * target goes through its Backend store. Deleting, creating and assigning throw a read-only error,
 * and createFile works only when a target file is already present. Parent, sibling and child are
 * found by splitting the path string and looking the result up in ArchiveMembers.
 */
package com.valsalia.storage;

import com.dorlafen.global.ErrorFactory;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

public class ArchiveEntry extends VfsEntry {
    /**
     * Handle to the member's data; null until resolve(true) creates one, and its file field caches
     * the resolved target.
     */
    FileHandle holder;
    /**
     * Member path inside the owner, without the owner's own path.
     */
    String path;

    /**
     * Combines the owner's hash with the path, so the same member path in two archives hashes
     * differently.
     */
    @Override
    public int hashCode() {
        // Lower case, as equals ignores case.
        return 31 * getOwner().hashCode() + path.toLowerCase().hashCode();
    }

    @Override
    public boolean equals(Object entry) {
        if (this == entry) {
            return true;
        }
        // Another ArchiveEntry matches only with an equal owner and a path equal ignoring case;
        // other entry types fall back to the base full-path comparison.
        if (entry instanceof ArchiveEntry) {
            return getOwner().equals(
                    ((ArchiveEntry) entry).getOwner())
                    && ArchiveSupport.equalsIgnoreCase(path,
                    ((ArchiveEntry) entry).path);
        }
        return super.equals(entry);
    }

    @Override
    public boolean isAncestorOf(VfsEntry other) {
        if (this == other) {
            return true;
        }

        // Same owner, and the other path either equals this path or starts with this path plus
        // '/', ignoring case; the '/' keeps "a/b" from counting as an ancestor of "a/bc".
        if (other instanceof ArchiveEntry) {
            return getOwner().equals(other.getOwner())
                    && (ArchiveSupport.equalsIgnoreCase(((ArchiveEntry) other).path, this.path)
                    || ArchiveSupport.startsWithIgnoreCase(
                    ((ArchiveEntry) other).path, this.path + "/"));
        }

        return super.isAncestorOf(other);
    }

    @Override
    public String getFullPath() {
        // E.g. owner "/data/x.zip" and path "dir/t.dbf" give "/data/x.zip/dir/t.dbf".
        return getOwner().getFullPath() + '/' + path;
    }

    public String getPath() {
        return path;
    }

    protected ArchiveEntry(VfsEntry archive, FileHandle holder,
                           String entryPath, String kind) {
        setOwner(archive);
        this.holder = holder;
        this.path = entryPath;
        // Only the last path segment is passed to initFields, so the base name and extension come
        // from the member name: "dir/t.dbf" is split as "t.dbf".
        String initializer = entryPath;
        if (initializer != null) {
            int l = initializer.lastIndexOf('/');
            if (l >= 0) {
                initializer = initializer.substring(l + 1);
            }
        }
        initFields(this, initializer, kind, archive.getSource());
    }

    /**
     * With no holder, create=true builds one from the path, and create=false throws error 270336.
     * The lookup is redone when the target is missing, or is a DiskFile or IndexedStorage that is
     * not plain (its link bit is set); the result is cached in holder.file.
     */
    protected VfsEntry resolve(boolean create) throws SQLException {
        if (holder == null) {
            if (create) {
                holder = new FileHandle(path);
            } else {
                throw ErrorFactory.create(path + " doesn't exist in "
                        + getOwner(), 270336);
            }
        }
        if (holder.file == null
                || (holder.file instanceof DiskFile && !((DiskFile) holder.file)
                .isPlain())
                || (holder.file instanceof IndexedStorage && !((IndexedStorage) holder.file)
                .isPlain())) {
            holder.file = ArchiveMembers.lookup(getOwner(), holder.source);
        }
        return holder.file;
    }

    public void replaceTarget(VfsEntry entry) throws SQLException {
        // The old target is deleted before the new one is stored, so the holder never keeps a
        // replaced file.
        if (null != this.holder.file) {
            this.holder.file.delete();
        }
        this.holder.file = entry;
    }

    @Override
    protected InputStream openInputStream() throws SQLException {
        // Throws when no holder exists, so a stream is only opened for a member that is already
        // known.
        resolve(false);
        if ((holder.file instanceof DiskFile)
                || (holder.file instanceof IndexedStorage)) {
            return holder.file.openInputStream();
        }
        // Any other target is cast to MemoryAwareFile, and its store is wrapped for reading.
        Backend backend = ((MemoryAwareFile) holder.file)
                .getOrCreateStore();
        return new LobInputStream(backend);
    }

    @Override
    protected OutputStream openOutputStream() throws SQLException {
        resolve(false);
        if ((holder.file instanceof DiskFile)
                || (holder.file instanceof IndexedStorage)) {
            return holder.file.openOutputStream();
        }
        // Same cast, with the store wrapped in a RandomAccessOutputStream for writing.
        Backend backend = ((MemoryAwareFile) holder.file)
                .getOrCreateStore();
        return new RandomAccessOutputStream(backend);
    }

    @Override
    public long getLength() {
        // An unresolved member reports 0 instead of triggering a lookup.
        if (holder == null || holder.file == null) {
            return 0;
        }
        return holder.file.getLength();
    }

    @Override
    public long getModifiedTime() {
        return 0;
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    @Override
    protected int getFlags() throws SQLException {
        // A cached entry counts as a plain file; otherwise the holder supplies the type, and an
        // entry with no holder reports FLAG_LINK.
        return (isCached() ? FLAG_FILE : (holder != null ? holder.getType()
                : FLAG_LINK));
    }

    @Override
    public String[] list() throws SQLException {
        // Members are listed only when the flags carry FLAG_DIR; otherwise the result is null.
        return (getFlags() & FLAG_DIR) != 0 ? ArchiveMembers.list(getOwner(), path)
                : null;
    }

    @Override
    public VfsEntry child(String base, String ext) throws SQLException {
        return ArchiveMembers.lookup(this, base, ext);
    }

    @Override
    public VfsEntry getParent() throws SQLException {
        // For "dir/sub/t.dbf" the parent is the lookup of "dir/sub" in the owner; a path with no
        // '/' (or a '/' only at index 0) has the owner archive itself as its parent.
        int l = path.lastIndexOf('/');
        return (l > 0) ? ArchiveMembers.lookup(getOwner(), path
                .substring(0, l), null) : getOwner();
    }

    @Override
    public VfsEntry sibling(String baseName, String ext) throws SQLException {
        // For "dir/t.dbf" and base name "u", the lookup is "dir/u"; top-level members look up the
        // bare base name in the owner.
        int l = path.lastIndexOf('/');
        return (l > 0) ? ArchiveMembers.lookup(getOwner(), path.substring(0, l)
                + '/' + baseName, ext) : ArchiveMembers.lookup(getOwner(),
                baseName, ext);
    }

    @Override
    public VfsEntry createFile(String kind, String ext) throws SQLException {
        if (holder.file == null) {
            throw ErrorFactory.create("Compress file is readonly now",
                    40960);
        }
        return holder.file.createFile(kind, ext);
    }

    @Override
    protected boolean checkDeletable() throws SQLException {
        // Always throws, so the base delete() never succeeds for an archive member.
        throw ErrorFactory.create("Compress file is readonly now",
                40960);
    }

    @Override
    public boolean createNewFile() throws SQLException {
        throw ErrorFactory.create("Compress file is readonly now",
                40960);
    }

    @Override
    public boolean assignFrom(VfsEntry entry) throws SQLException {
        throw ErrorFactory.create("Compress file is readonly now",
                40960);
    }
}
