/*
 * Models files and directories kept in memory under the "_memory_/" prefix, backed by the
 * StoreFactory from StoreFactory.getInstance. That store keeps a names list of known paths and a
 * table from path to FileContent. A path with a table entry is a file, a path found only in names
 * (or the null root) is a directory, and any other path is missing. Navigation builds new objects
 * through create, which registers any content it is given. getOrCreateContent, mkdirs, doDelete
 * and renameTo edit the store in place, and resolve sends prefixed paths to a fresh memory root or
 * to RemoteFile.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.sql.SQLException;

public class MemoryFile extends AbstractFile
{

    public int hashCode()
    {
        return path != null ? path.hashCode() : 0;
    }

    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(obj instanceof MemoryFile)
            return CacheFactoryBase.pathEquals(path, ((MemoryFile)obj).path);
        else
            return false;
    }

    public boolean contains(AbstractFile abstractfile)
    {
        if(this == abstractfile)
            return true;
        if(abstractfile instanceof MemoryFile)
            return CacheFactoryBase.isUnderPath(((MemoryFile)abstractfile).path, path);
        else
            return false;
    }

    public String getPath()
    {
        // The root, whose path is null, gets the bare prefix with no slash.
        return path != null ? "_memory_/" + path : "_memory_";
    }

    /**
     * Appends the extension unless the name already ends with it. Only the name is upper-cased for
     * the check, so it matches when s1 is upper-case. A name that is nothing but the extension
     * gets it again. ("t", "DBF") gives path "t.DBF", and initialize sees only the last '/'
     * segment.
     */
    private MemoryFile(String s, String s1, FileConfig fileconfig)
    {
        path = null;
        if(s != null && s1 != null && s1.length() != 0)
            if(!s.toUpperCase().endsWith("." + s1) || s.length() <= s1.length() + 1)
                s = s + "." + s1;
        path = s;
        String s2 = s;
        if(s2 != null)
        {
            int i = s2.lastIndexOf('/');
            if(i >= 0)
                s2 = s2.substring(i + 1);
        }
        initialize(this, s2, s1, fileconfig);
    }

    protected File getPhysicalFile()
        throws SQLException
    {
        throw SQLState.SQLException("Memory file hasn't physical file", 40960);
    }

    /**
     * A missing entry and an SQLException from the content both read as length 0.
     */
    public long getLength()
    {
        try
        {
            return loadContent() != null ? loadContent().length() : 0L;
        }
        catch(SQLException sqlexception)
        {
            return 0L;
        }
    }

    public long getLastModified()
    {
        return 0L;
    }

    public boolean canWrite()
    {
        return true;
    }

    protected int getStatus()
    {
        if(loadContent() != null)
            return 1;
        return path == null || getStore().names.contains(path) ? 2 : -1;
    }

    public String[] list()
        throws SQLException
    {
        // Only status 2 lists; the children are computed by StoreFactory.listChildren from the
        // names list.
        return getStatus() != 2 ? null : StoreFactory.listChildren(getStore().names, path);
    }

    public AbstractFile resolve(String s, String s1)
        throws SQLException
    {
        int i = getPrefixIndex(s);
        if(i == 0)
        {
            // A "_memory_/x" argument drops the 9-character prefix and restarts from the memory
            // root, not from this path; a bare "_memory_/" gives the root.
            return create((FileContent)null, s.length() > "_memory_".length() + 1 ? s.substring("_memory_".length() + 1) : null, s1, getConfig());
        } else
        {
            if(i >= 1)
                return RemoteFile.open(i, s, s1, getConfig());
            // Relative names are joined to this path with '/'; the root adds nothing.
            if(path != null)
                s = path + '/' + s;
            return resolveChild(s, s1);
        }
    }

    public AbstractFile getParent()
        throws SQLException
    {
        // A path with no '/' after index 0 has the root as its parent. For example, "a/b.dbf"
        // gives "a", which resolveChild looks up in the table.
        if(path != null)
        {
            int i = path.lastIndexOf('/');
            if(i > 0)
                return resolveChild(path.substring(0, i), null);
        }
        return create((FileContent)null, null, null, getConfig());
    }

    /**
     * Replaces the last segment: "a/b.dbf" with ("c", "DBF") resolves "a/c.DBF", and a top-level
     * path resolves the name alone.
     */
    public AbstractFile getSibling(String s, String s1)
        throws SQLException
    {
        if(path != null)
        {
            int i = path.lastIndexOf('/');
            if(i > 0)
                return resolveChild(path.substring(0, i) + '/' + s, s1);
        }
        return resolveChild(s, s1);
    }

    /**
     * Applies the constructor's extension rule, then passes any content already stored under the
     * full name to create, which registers it again.
     */
    private AbstractFile resolveChild(String s, String s1)
        throws SQLException
    {
        if(s1 != null && s1.length() != 0)
            if(!s.toUpperCase().endsWith("." + s1) || s.length() <= s1.length() + 1)
                s = s + "." + s1;
        return create((FileContent)getStore().table.get(s), s, s1, getConfig());
    }

    public AbstractFile createTempFile(String s, String s1)
        throws SQLException
    {
        // The name is prefix, current milliseconds, '.', suffix, placed in this path's directory;
        // create registers the new content from newCache.
        String s2 = s + System.currentTimeMillis() + "." + s1;
        int i = path.lastIndexOf('/');
        if(i > 0)
            s2 = path.substring(0, i) + '/' + s2;
        return create(getStore().newCache(getConfig()), s2, s1, getConfig());
    }

    /**
     * Creates and registers content only for a missing path; a directory gets null, and an
     * existing file gets its current content.
     */
    public FileContent getOrCreateContent()
    {
        FileContent filecontent = loadContent();
        if(filecontent == null && getStatus() == -1)
        {
            StoreFactory storefactory = getStore();
            filecontent = storefactory.newCache(getConfig());
            storefactory.names.add(path);
            storefactory.table.put(path, (FileContent)filecontent);
        }
        return filecontent;
    }

    protected boolean doDelete()
        throws SQLException
    {
        // list returns null for every status other than 2, so stored file content passes this
        // check.
        if(list() != null)
            return false;
        StoreFactory storefactory = getStore();
        while (storefactory.names.removeElement(path));
        FileContent filecontent = (FileContent)storefactory.table.remove(path);
        if(filecontent != null)
        {
            // The content is released only after it has left the table, and only then is the
            // delete reported.
            filecontent.release();
            filecontent = null;
            return true;
        } else
        {
            return false;
        }
    }

    public boolean mkdirs()
        throws SQLException
    {
        boolean flag = false;
        // Only a missing path is created; an existing file or directory, or the root, returns
        // false. The loop registers the path, then walks up one '/' at a time until an ancestor is
        // already listed or a top-level segment is reached. For "a/b/c" with "a" known, names
        // gains "a/b/c" and "a/b".
        if(getStatus() != -1)
            return flag;
        StoreFactory storefactory = getStore();
        String s = path;
        // register the path and each missing ancestor directory
        do
        {
            storefactory.names.add(s);
            int i = s.lastIndexOf('/');
            if(i <= 0)
                break;
            s = s.substring(0, i);
        } while(!storefactory.names.contains(s));
        flag = true;
        return flag;
    }

    public boolean renameTo(AbstractFile abstractfile)
        throws SQLException
    {
        // Renames only onto another MemoryFile whose path is missing. Any content moves to the new
        // table key, and the old path leaves names while the new path is added to the table only.
        // The base class then copies the name fields.
        if(abstractfile instanceof MemoryFile)
        {
            if(abstractfile.getStatus() == -1)
            {
                StoreFactory storefactory = getStore();
                MemoryFile memoryfile = (MemoryFile)abstractfile;
                while (storefactory.names.removeElement(path));
                FileContent filecontent = (FileContent)storefactory.table.remove(path);
                if(filecontent != null)
                    storefactory.table.put(memoryfile.path, (FileContent)filecontent);
                path = memoryfile.path;
                return super.renameTo(abstractfile);
            } else
            {
                throw SQLState.SQLException("Failed to rename file " + this + " to an existent " + abstractfile + ".", 393216);
            }
        } else
        {
            throw SQLState.SQLException("Failed to rename file " + this + " to " + abstractfile + ".", 393216);
        }
    }

    private StoreFactory getStore()
    {
        return StoreFactory.getInstance(this);
    }

    private FileContent loadContent()
    {
        FileContent filecontent = (FileContent)getStore().table.get(path);
        return filecontent;
    }

    /**
     * A null name always gives the shared root EMPTY. With content, the path is added to names and
     * the content replaces any earlier table entry for that path.
     */
    public static MemoryFile create(FileContent filecontent, String s, String s1, FileConfig fileconfig)
    {
        if(s == null)
            return EMPTY;
        MemoryFile memoryfile = new MemoryFile(s, s1, fileconfig);
        if(filecontent != null)
        {
            StoreFactory storefactory = memoryfile.getStore();
            storefactory.names.add(memoryfile.path);
            storefactory.table.put(memoryfile.path, (FileContent)filecontent);
        }
        return memoryfile;
    }

    private String path;
    private static MemoryFile EMPTY;

    /**
     * Builds the shared root with a FileConfig that has default settings and no properties.
     */
    static 
    {
        EMPTY = null;
        try
        {
            EMPTY = new MemoryFile(null, null, new FileConfig(0, null, null, null));
        }
        catch(SQLException sqlexception) { }
    }
}
