/*
 * Represents files of a virtual storage, held either in memory or under a temporary directory and
 * named by slash-separated paths. In-memory files are shared through a static PathRegistry:
 * entries maps a path to its one StorageFile, and index is a set of paths read by getAccessFlags,
 * mkdirs and getHandle and updated by delete and renameTo. forPath is the factory behind
 * getParent, resolveSibling, createTempFile and resolve's local paths. It returns memoryRoot for a
 * null path, otherwise reuses a registered in-memory file or builds a new one. resolve sends some
 * schemes to RemoteFile and paths into database-suffixed files to NestedResolver, and contents go
 * through a FileHandle created on first use.
 */
package com.valsalia.concurrent;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Properties;

import com.dorlafen.global.ErrorFactory;

public class StorageFile extends DatabaseFile
{
    private FileHandle fileHandle;
    private boolean inMemory;
    private String path;
    private NestedResolver nestedResolver;
    /**
     * Shared by every instance; in-memory files with the same path resolve through it to one
     * object.
     */
    private final static PathRegistry registry = new PathRegistry();
    private final static StorageFile memoryRoot;
    /**
     * memoryRoot is built once with a null path and tmpdir set; if that throws an SQLException, it
     * stays null, and forPath with a null path then returns null.
     */
    static
    {
        StorageFile temp = null;
        try
        {
            Properties props = new Properties();
            props.put("tmpdir", "_memory_");
            temp = new StorageFile(true, null, null, new ConnectionConfig(0, null, props, null));
        }
        catch (SQLException e)
        {
            temp = null;
        }
        memoryRoot = temp; // need another temp because of final restrictions...   
    }

    public int hashCode()
    {
        return path == null ? 0 : path.hashCode();
    }

    /**
     * Equality is by path only, so an in-memory file and an on-disk file with the same path
     * compare equal; sameLocation also compares their prefixes.
     */
    public boolean equals(Object other)
    {
        if (this == other)
        {
            return true;
        }
        if (other instanceof StorageFile)
        {
            return PathRegistry.samePath(path, ((StorageFile)other).path);
        }
        return false;
    }

    public boolean sameLocation(DatabaseFile other)
    {
        if (this == other)
        {
            return true;
        }
        if (other instanceof StorageFile)
        {
            return PathRegistry.samePath(((StorageFile)other).getLocation(), getLocation());
        }
        return false;
    }

    public String getLocation()
    {
        if (inMemory)
        {
            // memoryRoot, with its null path, sits at the bare _memory_ prefix.
            return path == null ? "_memory_" : "_memory_/" + path;
        }
        else
        {
            return "_tmpdir_/" + path;
        }
    }

    private static String appendExtension(String fullPath, String extension)
    {
        if (fullPath != null && extension != null && extension.length() != 0)
        {
            // The extension is added unless the path already ends in .extension, ignoring case,
            // and is longer than that suffix: "a.TXT" with "txt" stays, "data" becomes "data.txt",
            // and ".txt" becomes ".txt.txt".
            if (!fullPath.toLowerCase().endsWith("." + extension) || fullPath.length() <= extension.length() + 1)
            {
                fullPath = fullPath + "." + extension;
            }
        }
        return fullPath;
    }
    
    private StorageFile(boolean inMemory, String fullPath, String extension, ConnectionConfig config)
    {
        this.inMemory = inMemory;
        // path keeps the full name with its extension, while attach gets only the part after the
        // last slash: "dir/a" with "db" stores "dir/a.db" and passes "a".
        this.path = appendExtension(fullPath, extension);
        if (fullPath != null)
        {
            int index = fullPath.lastIndexOf('/');
            if (index >= 0)
            {
                fullPath = fullPath.substring(index + 1);
            }
        }
        attach(this, fullPath, extension, config);
    }

    protected InputStream openInputStream() throws SQLException
    {
        FileHandle handle = getHandle();
        return new HandleInputStream(handle);
    }

    protected OutputStream openOutputStream() throws SQLException
    {
        FileHandle handle = getHandle();
        return new HandleOutputStream(handle);
    }

    public long getSize()
    {
        try
        {
            // With no handle, or when length fails, the size reads as 0.
            return fileHandle == null ? 0L : fileHandle.length();
        }
        catch (SQLException e)
        {
            return 0L;
        }
    }

    public long getUsableSpace()
    {
        return 0L;
    }

    public boolean canRead()
    {
        return true;
    }

    protected int getAccessFlags() throws SQLException
    {
        // Gives 1 once a handle exists, 2 for memoryRoot or an in-memory path found in index, and
        // 4 otherwise; list, mkdirs and renameTo test these bits.
        if (isSpecial())
        {
            return 1;
        }
        else if (fileHandle != null)
        {
            return 1;
        }
        else if (inMemory && (path == null || registry.index.contains(path)))
        {
            return 2;
        }
        else
        {
            return 4;
        }
    }

    public String[] list() throws SQLException
    {
        if ((getAccessFlags() & 2) != 0)
        {
            // Only flag 2 lists children; other files give null, which delete takes as having
            // none.
            return PathRegistry.childNames(registry.index, path);
        }
        return null;
    }

    public DatabaseFile resolve(String path, String extension) throws SQLException
    {
        // Schemes -1 and 1 go on to the root checks below. Scheme 1 first strips a leading
        // _memory_ (any case) and one separator, so "_memory_/a/b" becomes "a/b" and a bare
        // "_memory_" becomes null. Schemes 2 to 6 open a RemoteFile, and any other scheme is taken
        // as relative to this file's path.
        int scheme = schemeOf(path);
        switch (scheme)
        {
        case -1:
            break;
        case 1:
            if (path.length() >= "_memory_".length() && path.toLowerCase().startsWith("_memory_"))
            {
                if (path.length() == "_memory_".length())
                {
                    path = null;
                    break;
                }
                path = path.substring("_memory_".length() + 1);
            }
            break;
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
            return RemoteFile.open(scheme, path, extension, getConfig());
        default:
            if (this.path != null)
            {
                path = this.path + '/' + path;
            }
            return newChild(path, extension);
        }
        // A positive root length splits off a leading root. When the file at that root exists, the
        // rest is resolved inside it; otherwise the whole path goes to forPath below.
        int rootLen = rootLength(path);
        if (rootLen > 0)
        {
            String root = path.substring(0, rootLen);
            StorageFile opened = forPath(inMemory, root, null, getConfig());
            if (opened.isMounted())
            {
                // Anything past the root and one separator is an entry inside it, with its
                // NestedResolver made on first use; exactly the root returns the root file itself.
                if (path.length() > rootLen + 1)
                {
                    if (opened.nestedResolver == null)
                    {
                        opened.nestedResolver = NestedResolver.create(opened);
                    }
                    return NestedResolver.resolve(opened, path.substring(rootLen + 1), extension);
                }
                else
                {
                    return opened;
                }
            }
        }
        else if (isNestable())
        {
            if (nestedResolver == null)
            {
                this.nestedResolver = NestedResolver.create(this);
            }
            return NestedResolver.resolve(this, path, extension);
        }
        return forPath(inMemory, path, extension, getConfig());
    }

    /**
     * Whether an object is kept on this file that makes it count as a file whatever it holds, as
     * the sibling release's cached object (005 ResourcePath.isCachedObject); no code of this
     * release keeps one on a file.
     */
    private boolean isSpecial()
    {
        return false;
    }

    /** Whether the compressed database file a path names first exists, so its entries are read in it. */
    private boolean isMounted() throws SQLException
    {
        return exists();
    }

    /** Whether this file is a compressed database file, whose entries paths under it name. */
    private boolean isNestable()
    {
        return hasDatabaseSuffix(path);
    }

    public DatabaseFile getParent() throws SQLException
    {
        if (this.path != null)
        {
            // A name with no inner slash, or with a leading one only, gets memoryRoot as parent,
            // since forPath returns it for any null path.
            int index = this.path.lastIndexOf('/');
            if (index > 0)
            {
                return newChild(this.path.substring(0, index), null);
            }
        }
        return forPath(inMemory, null, null, getConfig());
    }

    public DatabaseFile resolveSibling(String path, String extension) throws SQLException
    {
        if (this.path != null)
        {
            int index = this.path.lastIndexOf('/');
            if (index > 0)
            {
                // The sibling shares this file's directory: "dir/a.db" with "b" gives "dir/b"; a
                // top-level file uses path as given.
                path = this.path.substring(0, index) + '/' + path;
            }
        }
        return newChild(path, extension);
    }

    private DatabaseFile newChild(String path, String extension) throws SQLException
    {
        if (extension != null && extension.length() != 0)
        {
            if (!path.toLowerCase().endsWith("." + extension) || path.length() <= extension.length() + 1)
            {
                path = path + "." + extension;
            }
        }
        return forPath(inMemory, path, extension, getConfig());
    }

    public DatabaseFile createTempFile(String prefix, String suffix) throws SQLException
    {
        // Name is prefix, current milliseconds, a dot and suffix in this file's directory; equal
        // arguments within one millisecond give the same path, and in memory the same instance.
        String full = prefix + System.currentTimeMillis() + "." + suffix;
        int index = this.path == null ? -1 : this.path.lastIndexOf('/');
        if (index > 0)
        {
            full = this.path.substring(0, index) + '/' + full;
        }
        return forPath(inMemory, full, suffix, getConfig());
    }

    public FileHandle getHandle()
    {
        // Created on the first call; an in-memory file also adds its path to index at that point.
        if (fileHandle == null)
        {
            fileHandle = FileHandle.create(getConfig(), getConfig().options);
            if (inMemory)
            {
                registry.index.add(this.path);
            }
        }
        return fileHandle;
    }

    protected boolean delete() throws SQLException
    {
        // A file that lists children (flag 2) is kept and false is returned; otherwise registry
        // entries go before the handle is closed.
        if (list() != null)
        {
            return false;
        }
        if (inMemory)
        {
            registry.index.remove(path);
            registry.entries.remove(path);
        }
        if (fileHandle != null)
        {
            fileHandle.close();
            fileHandle = null;
        }
        return true;
    }

    public boolean mkdirs() throws SQLException
    {
        // Only a flag-4 file proceeds. In memory, its path and each ancestor are added to index
        // until an ancestor is already present or a top-level name is reached: "a/b/c" with "a"
        // present adds "a/b/c" and "a/b".
        if ((getAccessFlags() & 4) == 0)
        {
            return false;
        }
        if (inMemory)
        {
            String full = this.path;
            do
            {
                registry.index.add(full);
                int index = full.lastIndexOf('/');
                if (index <= 0)
                {
                    break;
                }
                full = full.substring(0, index);
            }
            while (!registry.index.contains(full));
        }
        return true;
    }

    public boolean renameTo(DatabaseFile other) throws SQLException
    {
        if (other instanceof StorageFile)
        {
            // The target must not exist yet. In memory, the target's registry entry is pointed at
            // this instance and the old path leaves index and entries.
            if ((other.getAccessFlags() & 4) == 0)
            {
                throw ErrorFactory.create("Failed to rename file " + this + " to an existent " + other + ".", 393216);
            }
            StorageFile target = (StorageFile)other;
            if (inMemory)
            {
                registry.index.remove(this.path);
                registry.entries.remove(this.path);
                registry.entries.put(target.path, this);
            }
            // path is switched before super.renameTo runs and stays switched even if that call
            // throws.
            this.path = target.path;
            return super.renameTo(other);
        }
        // Targets of any other class always fail.
        throw ErrorFactory.create("Failed to rename file " + this + " to " + other + ".", 393216);
    }

    public static StorageFile forPath(boolean inMemory, String fullPath, String extension,
            ConnectionConfig config)
    {
        // Any null path gives the shared memoryRoot, whatever inMemory is.
        if (fullPath == null)
        {
            return memoryRoot;
        }
        StorageFile result = null;
        if (inMemory)
        {
            // Only in-memory files are looked up and registered, keyed by the path with its
            // extension; on-disk files get a new instance on each call.
            fullPath = appendExtension(fullPath, extension);
            result = (StorageFile)registry.entries.get(fullPath);
        }
        if (result == null)
        {
            result = new StorageFile(inMemory, fullPath, extension, config);
            if (inMemory)
            {
                // Keyed by result.path so that later forPath calls with the same name find this
                // instance.
                registry.entries.put(result.path, result);
            }
        }
        return result;
    }
}
