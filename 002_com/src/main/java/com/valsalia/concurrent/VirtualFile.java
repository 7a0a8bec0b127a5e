/*
 * Models files and directories whose content sits in ArchiveData buffers rather than on disk.
 * In-memory nodes share a static registry: entries lists paths that exist, and buffer caches nodes
 * by path so each open of a path returns the same node and content. A node counts as a file once
 * it has content, as a directory when it is the root or a registered path without content, and as
 * absent otherwise. Child lookup routes names by locator type, sends some types to FileFactory and
 * resolves paths inside archive files through ArchiveFile, opened once per node and kept in
 * nestedFs. Nodes not in memory are created afresh on each open and never registered.
 */
package com.valsalia.concurrent;

import com.valsalia.collect.ErrorFactory;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Properties;

public class VirtualFile extends FileNode {
    /**
     * Shared by every instance; open, openContent, delete, deleteEmptyDirs and renameTo all update
     * it.
     */
    private static ArchiveBase registry = new ArchiveBase();
    /**
     * The root node, returned by open for a null name and reached by getParent from top-level
     * paths.
     */
    private static VirtualFile memoryRoot;
    private ArchiveData content;
    private boolean inMemory;
    private String path;
    private ArchiveFile nestedFs;

    static {
        try {
            Properties config = new Properties();
            config.put("tmpdir", "_memory_");
            memoryRoot = new VirtualFile(true, null, null,
                    new OpenOptions(0, null, config, null));
        } catch (SQLException ex) {
            ;
        }
    }

    public int hashCode() {
        // Lower-cased so that paths differing only in case share a hash code.
        return (path == null) ? 0 : path.toLowerCase().hashCode();
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof VirtualFile) {
            return ArchiveBase.namesEqual(path, ((VirtualFile) obj).path);
        } else {
            return false;
        }
    }

    public boolean isSameFile(FileNode file) {
        if (this == file) {
            return true;
        } else if (file instanceof VirtualFile) {
            return ArchiveBase.namesEqual(
                ((VirtualFile) file).getCanonicalPath(), this.getCanonicalPath());
        } else {
            return false;
        }
    }

    public String getCanonicalPath() {
        if (inMemory) {
            // Example: in-memory "a/b.dat" gives "_memory_/a/b.dat", the root gives "_memory_",
            // and a node not in memory gives "_tmpdir_/a/b.dat".
            return (path == null) ? "_memory_"
                                  : ("_memory_/" + path);
        } else {
            return "_tmpdir_/" + path;
        }
    }

    private static String withExtension(String name, String extension) {
        if ((name != null) && (extension != null) && (extension.length() != 0)) {
            // Case-insensitive check, e.g. "data" with "bin" becomes "data.bin", "data.BIN" stays
            // as is, and ".bin" (length 4, not over 4) becomes ".bin.bin".
            if (!name.toLowerCase().endsWith("." + extension) ||
                    (name.length() <= (extension.length() + 1))) {
                name = name + '.' + extension;
            }
        }

        return name;
    }

    private VirtualFile(boolean inMemory, String name, String extension,
            OpenOptions option) {
        this.inMemory = inMemory;
        // path keeps the full slash-separated name with extension, while initNode gets only the
        // last segment without the added extension.
        this.path = withExtension(name, extension);

        if (name != null) {
            int i = name.lastIndexOf('/');

            if (i >= 0) {
                name = name.substring(i + 1);
            }
        }

        initNode(this, name, extension, option);
    }

    protected InputStream openInputStream() throws SQLException {
        ArchiveData buf = openContent();

        return new ArchiveInputStream(buf);
    }

    protected OutputStream openOutputStream() throws SQLException {
        ArchiveData buf = openContent();

        return new ArchiveOutputStream(buf);
    }

    public long length() {
        try {
            return (content == null) ? 0L : content.getLength();
        } catch (SQLException ex) {
            return 0L;
        }
    }

    public long getLastModified() {
        return 0L;
    }

    public boolean isReadable() {
        return true;
    }

    // 1: has content, 2: directory, 4: does not exist
    protected int getType() throws SQLException {
        if (content != null) {
            return 1;
        } else if (inMemory &&
                ((path == null) || (registry.entries.indexOf(path) >= 0))) {
            return 2;
        } else {
            return 4;
        }
    }

    public String[] list() throws SQLException {
        if ((getType() & 2) != 0) {
            // Only directories list children; null for files and absent nodes, which delete relies
            // on.
            return ArchiveBase.listDirectory(registry.entries, path);
        } else {
            return null;
        }
    }

    public FileNode getChild(String name, String extension)
            throws SQLException {
        int drive = locatorType(name);

        switch (drive) {
        // Types -1 and 1 fall through to the archive handling after the switch; 2 to 6 delegate to
        // FileFactory; any other type is resolved relative to this node's path.
        case -1:
            break;

        case 1:

            // strip the '_memory_' prefix from name
            int i = "_memory_".length();

            if ((name.length() >= i) &&
                    name.toLowerCase().startsWith("_memory_")) {
                if (name.length() == i) {
                    name = null;

                    break;
                }

                // Skips the separator after the prefix, e.g. "_memory_/x/y" becomes "x/y"; bare
                // "_memory_" becomes null, the root.
                name = name.substring(i + 1);
            }

            break;

        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
            return FileFactory.open(drive, name, extension, getOptions());

        default:
            if (path != null) {
                name = path + '/' + name;
            }

            return makeChild(name, extension);
        }

        int i = archiveSplitIndex(name);

        // The leading part is opened and, when it is an archive, the rest is resolved inside it; a
        // non-archive leading part falls through to opening the whole name.
        if (i > 0) {
            String path = name.substring(0, i);
            VirtualFile subFile = open(this.inMemory, path, null, getOptions());

            if (subFile.isArchive()) {
                if (name.length() > (i + 1)) {
                    if (subFile.nestedFs == null) {
                        subFile.nestedFs = ArchiveFile.open(subFile);
                    }

                    return ArchiveFile.resolveFile(subFile,
                        name.substring(i + 1), extension);
                } else {
                    return subFile;
                }
            }
        } else if (isArchive()) {
            if (nestedFs == null) {
                nestedFs = ArchiveFile.open(this);
            }

            return ArchiveFile.resolveFile(this, name, extension);
        }

        return open(this.inMemory, name, extension, getOptions());
    }

    public FileNode getParent() throws SQLException {
        if (path != null) {
            int i = path.lastIndexOf('/');

            // Example: "a/b/c" yields "a/b"; a path with no slash, or only a leading one, yields
            // the root.
            if (i > 0) {
                return makeChild(path.substring(0, i), null);
            }
        }

        return open(this.inMemory, null, null, getOptions());
    }

    public FileNode getSibling(String name, String extension)
            throws SQLException {
        if (path != null) {
            int i = path.lastIndexOf('/');

            if (i > 0) {
                // Example: sibling "c" of "a/b" is "a/c"; for a top-level path it is just "c".
                return makeChild(path.substring(0, i) + '/' + name, extension);
            }
        }

        return makeChild(name, extension);
    }

    private FileNode makeChild(String name, String extension)
            throws SQLException {
        if ((extension != null) && (extension.length() != 0)) {
            if (!name.toLowerCase().endsWith("." + extension) ||
                    (name.length() <= (extension.length() + 1))) {
                name = name + '.' + extension;
            }
        }

        return open(this.inMemory, name, extension, getOptions());
    }

    public FileNode createTempFile(String prefix, String suffix)
            throws SQLException {
        // The name is built from the current milliseconds and placed beside this node, e.g. path
        // "d/f", prefix "t", suffix "tmp" gives "d/t<millis>.tmp".
        String s = prefix + System.currentTimeMillis() + '.' + suffix;
        int i = (path == null) ? -1 : path.lastIndexOf('/');

        if (i > 0) {
            s = path.substring(0, i) + '/' + s;
        }

        return open(this.inMemory, s, suffix, getOptions());
    }

    public ArchiveData openContent() {
        if (content == null) {
            // Created lazily with the in-memory size limit from the options; first creation also
            // registers an in-memory path as existing.
            content = ArchiveData.create(getOptions(), getOptions().maxFileSizeInMemory);

            if (inMemory) {
                registry.entries.add(path);
            }
        }

        return content;
    }

    public boolean delete() throws SQLException {
        // Directories are refused; files and absent nodes count as deleted.
        if (list() != null) {
            return false;
        }

        if (inMemory) {
            registry.entries.remove(path);
            // Removing the cached node makes the next open of this path build a fresh, empty node.
            registry.buffer.remove(path);
        }

        if (content != null) {
            content.release();
            content = null;
        }

        return true;
    }

    public boolean deleteEmptyDirs() throws SQLException {
        // Returns false when the node exists; otherwise registers the path and each missing
        // ancestor, e.g. "a/b/c" with "a" registered adds "a/b/c" and "a/b", then stops at "a".
        if ((getType() & 4) == 0) {
            return false;
        }

        if (inMemory) {
            String s = path;

            do {
                registry.entries.add(s);

                int i = s.lastIndexOf('/');

                if (i <= 0) {
                    break;
                }

                s = s.substring(0, i);
            } while (!(registry.entries.indexOf(s) >= 0));
        }

        return true;
    }

    public boolean renameTo(FileNode file) throws SQLException {
        if (file instanceof VirtualFile) {
            // The target must not exist yet.
            if ((file.getType() & 4) != 0) {
                VirtualFile subFile = (VirtualFile) file;

                if (inMemory) {
                    if (registry.entries.indexOf(path) >= 0) {
                        registry.entries.remove(path);
                        registry.entries.add(subFile.path);
                    }
                    registry.buffer.remove(path);
                    // Re-keyed so opening the new path returns this node, which keeps its content.
                    registry.buffer.put(subFile.path, this);
                }

                path = subFile.path;

                return super.renameTo(file);
            } else {
                throw ErrorFactory.create(
                    "Failed to rename file " + this + " to an existent " + file +
                    ".", 393216);
            }
        } else {
            throw ErrorFactory.create(
                "Failed to rename file " + this + " to " + file + ".",
                393216);
        }
    }

    public static VirtualFile open(boolean inMemory, String name, String extension,
            OpenOptions option) {
        if (name == null) {
            return memoryRoot;
        }

        VirtualFile result = null;

        if (inMemory) {
            // Normalised before lookup so "f" with "dat" and "f.dat" reach the same cached node.
            name = withExtension(name, extension);
            result = (VirtualFile) registry.buffer.get(name);
        }

        if (result == null) {
            result = new VirtualFile(inMemory, name, extension, option);

            if (inMemory) {
                registry.buffer.put(result.path, result);
            }
        }

        return result;
    }
}
