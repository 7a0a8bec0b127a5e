/*
 * Defines the common base for file-like locations, physical or in memory, that the storage layer
 * addresses by path string. Equality, hashing and containment come from getPath(), and subclasses
 * supply that along with status, deletion, listing and navigation. The subclass constructors call
 * initialize, which splits a name into base name and extension and marks archive extensions with
 * type 7. The codes from getStatus then drive exists, isRegularFile, isArchiveOrDirectory and
 * deleteFile. renameTo here only copies the name fields, so subclasses move the underlying data
 * before delegating to it.
 */
package com.valsalia.concurrent;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.SQLState;

import java.io.File;
import java.sql.SQLException;

public abstract class AbstractFile
{

    /**
     * Compares getPath() strings exactly, case included; hashCode uses the same string so the two
     * stay consistent.
     */
    public boolean equals(Object obj)
    {
        if(obj instanceof AbstractFile)
            return getPath().equals(((AbstractFile)obj).getPath());
        else
            return false;
    }

    public int hashCode()
    {
        return getPath().hashCode();
    }

    /**
     * A string prefix test on getPath() that ends at a separator, so a sibling sharing a name
     * prefix is not contained.
     */
    public boolean contains(AbstractFile abstractfile)
    {
        // A null argument fails instanceof, so contains(null) is false.
        if(abstractfile instanceof AbstractFile)
        {
            String s = getPath(), s1 = abstractfile.getPath();
            if(!s1.startsWith(s))
                return false;
            // Example: "/a/b" contains "/a/b" by equal length and "/a/b/c" by the separator check;
            // a parent that already ends in a separator needs no look at the next character.
            if(s1.length() == s.length() || s.endsWith("/") || s.endsWith(File.separator))
                return true;
            // The character right after the prefix must be a separator: "/a/b" against "/a/bc"
            // finds 'c' and fails.
            char c = s1.charAt(s.length());
            return c == '/' || c == File.separatorChar;
        }
        else
            return false;
    }

    protected abstract File getPhysicalFile()
        throws SQLException;

    public abstract long getLength();

    public abstract long getLastModified();

    public abstract boolean canWrite();

    public String toString()
    {
        return getPath();
    }

    /**
     * Only status 1 (plain files and archives) may be deleted; directories and missing paths
     * throw. A false doDelete and a SecurityException both become SQLExceptions, so the method
     * either returns true or throws.
     */
    public boolean deleteFile()
        throws SQLException
    {
        try
        {
            if(getStatus() != 1)
                throw SQLState.SQLException("Failed to delete file " + this + " because it doesn't exist or isn't a file.", 212992);
            if(!doDelete())
                throw SQLState.SQLException("Failed to delete file " + this + " because it maybe be opened by other objects such as a CONCUR_UPDATABLE resultSet.", 393216);
        }
        catch(SecurityException securityexception)
        {
            throw SQLState.SQLException(securityexception.toString(), 393216);
        }
        return true;
    }

    protected abstract boolean doDelete()
        throws SQLException;

    public String getName()
    {
        return name;
    }

    public String getBaseName()
    {
        return baseName;
    }

    public String getExtension()
    {
        return extension;
    }

    /** The extension upper-cased, as lists of table file extensions name them; null for none. */
    public String getSuffix()
    {
        return extension == null ? null : extension.toUpperCase();
    }

    protected FileConfig getConfig()
    {
        return config;
    }

    /**
     * Always records the config, but with a null name it leaves name, baseName and extension
     * unset. With a suffix, the split is at the last case-insensitive "." plus suffix; without
     * one, at the last dot. Example: ("t.data.zip", null) splits at index 6 into base "t.data" and
     * extension "zip", whose upper-case form is in ARCHIVE_EXTENSIONS, so type becomes 7. A
     * leading dot gives a null base name, and a trailing dot gives a null extension.
     */
    protected static final void initialize(AbstractFile abstractfile, String s, String s1, FileConfig fileconfig)
    {
        abstractfile.config = fileconfig;
        if(s == null)
            return;
        if(s1 != null)
            s1 = s1.toUpperCase();
        abstractfile.name = s;
        // With s1 "DBF" and name "a.b.dbf", ".DBF" is found at 3, so the base is "a.b"; a name
        // lacking that suffix gets no extension at all, even if it has other dots.
        int i = s1 == null || s1.length() == 0 ? s.lastIndexOf(".") : s.toUpperCase().lastIndexOf("." + s1);
        if(i < 0)
        {
            abstractfile.baseName = s;
            abstractfile.extension = null;
        } else
        {
            abstractfile.baseName = i != 0 ? s.substring(0, i) : null;
            abstractfile.extension = i != s.length() - 1 ? s.substring(i + 1) : null;
            if(abstractfile.extension != null && ArrayUtil.indexOf(ARCHIVE_EXTENSIONS, abstractfile.getSuffix()) >= 0)
                abstractfile.setType(7);
        }
    }

    /**
     * Returns the index of the '/' after the archive extension that ends first in the path,
     * matched case-insensitively, or -1. Example: "d/x.zip/t.dbf" gives 7, so callers take
     * substring(0, 7) as the archive and the text after index 8 as the entry. Only an extension
     * followed by '/' counts, so a path ending in ".zip" gives -1.
     */
    protected static final int findArchiveSuffixEnd(String s)
    {
        int i = -1;
        s = s.toUpperCase();
        for(int j = 0; j < ARCHIVE_EXTENSIONS.length; j++)
        {
            String s1 = '.' + ARCHIVE_EXTENSIONS[j] + '/';
            int k;
            if((k = s.indexOf(s1)) >= 0)
            {
                k += s1.length() - 1;
                if(i < 0 || i > k)
                    i = k;
            }
        }

        return i;
    }

    /**
     * Matches case-insensitively against URL_PREFIXES and returns the position in that array: 0 is
     * in-memory, 1 and above are remote schemes, and null or no match gives -1.
     */
    public static int getPrefixIndex(String s)
    {
        if(s != null)
        {
            String s1 = s.toLowerCase();
            for(int i = 0; i < URL_PREFIXES.length; i++)
                if(s1.startsWith(URL_PREFIXES[i]))
                    return i;

        }
        return -1;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int i)
    {
        type = i;
    }

    /**
     * Cached on first call and overwritten by renameTo. The value is the parent path, '/', the
     * upper-cased name and a trailing '/'; parent "/d" with name "t.dbf" gives "/d/T.DBF/", and
     * only the name part changes case.
     */
    public String getUpperPath()
        throws SQLException
    {
        if(upperPath == null)
        {
            StringBuffer stringbuffer = new StringBuffer();
            String s = getParentPath();
            if(s != null)
            {
                stringbuffer.append(s);
                stringbuffer.append('/');
            }
            stringbuffer.append(name.toUpperCase());
            stringbuffer.append('/');
            upperPath = stringbuffer.toString();
        }
        return upperPath;
    }

    public boolean exists()
    {
        return getStatus() != -1;
    }

    /**
     * True for plain non-archive files and for entries with status 3.
     */
    public boolean needsRefresh()
    {
        return isRegularFile() || !isAvailable();
    }

    public boolean isRegularFile()
    {
        // Archives share status 1 with plain files and are told apart only by type 7.
        switch(getStatus())
        {
        case 1:
            return type != 7;
        }
        return false;
    }

    public boolean isArchiveOrDirectory()
    {
        switch(getStatus())
        {
        case 1:
            return type == 7;

        case 2:
            return true;
        }
        return false;
    }

    public boolean isAvailable()
    {
        return getStatus() != 3;
    }

    protected abstract int getStatus();

    public abstract AbstractFile getParent()
        throws SQLException;

    public abstract AbstractFile getSibling(String s, String s1)
        throws SQLException;

    public abstract AbstractFile resolve(String s, String s1)
        throws SQLException;

    public AbstractFile getChild(String s)
        throws SQLException
    {
        return resolve(s, null);
    }

    public AbstractFile getSiblingByName(String s)
        throws SQLException
    {
        return getSibling(s, null);
    }

    public AbstractFile withExtension(String s)
        throws SQLException
    {
        return getSibling(getBaseName(), s);
    }

    public abstract String getPath();

    public String getParentPath()
        throws SQLException
    {
        AbstractFile abstractfile = getParent();
        if(abstractfile != null)
            return abstractfile.getPath();
        else
            return null;
    }

    /**
     * Copies only the cached name fields from the target, including upperPath. type and config are
     * left as they are, storage is not touched, and the result is always true.
     */
    public boolean renameTo(AbstractFile abstractfile)
        throws SQLException
    {
        upperPath = abstractfile.upperPath;
        name = abstractfile.name;
        baseName = abstractfile.baseName;
        extension = abstractfile.extension;
        return true;
    }

    public abstract String[] list()
        throws SQLException;

    public abstract AbstractFile createTempFile(String s, String s1)
        throws SQLException;

    public abstract boolean mkdirs()
        throws SQLException;

    public AbstractFile getLayer()
    {
        return layer;
    }

    public void setLayer(AbstractFile abstractfile)
    {
        layer = abstractfile;
    }

    public static final int MEMORY_PREFIX = 0;
    protected static final int NO_PREFIX = -1;
    protected static final int HTTP_PREFIX = 1;
    protected static final int HTTPS_PREFIX = 2;
    protected static final int FTP_PREFIX = 3;
    private String name;
    private String baseName;
    private String extension;
    private FileConfig config;
    public static final int TYPE_FILE = 1;
    public static final int TYPE_DIRECTORY = 2;
    public static final int TYPE_VOID = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;
    protected static final int TYPE_ARCHIVE = 7;
    private static final String ARCHIVE_EXTENSIONS[] = {
        "ZIP", "JAR", "GZ", "TAR", "BZ2", "TGZ"
    };
    public static final int STATUS_MISSING = -1;
    public static final int STATUS_NONE = 0;
    public static final int STATUS_FILE = 1;
    public static final int STATUS_DIRECTORY = 2;
    public static final int STATUS_OTHER = 3;
    public static final int STATUS_4 = 4;
    public static final String URL_PREFIXES[] = {
        "_memory_/", "http://", "https://", "ftp://", "smb://"
    };
    /**
     * Public; initialize sets it to 7 for archive extensions, and otherwise it stays 0 unless
     * setType is called.
     */
    public int type;
    /**
     * Package-private cache for getUpperPath; null until first computed.
     */
    String upperPath;
    private AbstractFile layer;
}
