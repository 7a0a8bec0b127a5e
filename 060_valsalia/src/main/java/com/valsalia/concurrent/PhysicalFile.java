/*
 * Wraps a java.io.File as an AbstractFile, mapping status, length, listing, deletion, renaming and
 * directory creation onto File calls. A null file stands for the unnamed root and reports
 * directory status. resolve sends memory and remote prefixes elsewhere and reads entries of
 * archive files through ArchiveReader. Otherwise it finds names with findFileWithSuffix, which on
 * '/'-separator systems falls back to a case-insensitive search of the parent directory. A static
 * helper creates temporary files and, when asked, periodically purges old leftovers.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

public class PhysicalFile extends AbstractFile
{

    public int hashCode()
    {
        return file != null ? file.hashCode() : 0;
    }

    /**
     * Two PhysicalFiles compare through ValueConverter.fileEquals; against any other AbstractFile
     * it falls back to the exact getPath() comparison.
     */
    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(obj instanceof PhysicalFile)
            return ValueConverter.fileEquals(file, ((PhysicalFile)obj).file);
        else
            return super.equals(obj);
    }

    public boolean contains(AbstractFile abstractfile)
    {
        if(this == abstractfile)
            return true;
        // Against another PhysicalFile, containment uses canonical files through isUnder; against
        // other kinds it uses the base string test.
        if(abstractfile instanceof PhysicalFile)
            return isUnder(file, ((PhysicalFile)abstractfile).file);
        else
            return super.contains(abstractfile);
    }

    public File getFile()
    {
        return file;
    }

    protected File getPhysicalFile()
    {
        return file;
    }

    public long getLength()
    {
        return file.length();
    }

    public long getLastModified()
    {
        return file.lastModified();
    }

    public boolean canWrite()
    {
        return file.canWrite();
    }

    /**
     * findFileWithSuffix chooses the actual File, so initialize gets the name found on disk, whose
     * case may differ from s.
     */
    private PhysicalFile(File file1, String s, String s1, FileConfig fileconfig)
    {
        file = null;
        file = findFileWithSuffix(file1, s, s1);
        initialize(this, file.getName(), s1, fileconfig);
    }

    /**
     * Takes the file as given, with no suffix or case lookup; null creates the root.
     */
    public PhysicalFile(File file1, FileConfig fileconfig)
    {
        file = null;
        file = file1;
        initialize(this, file == null ? null : file1.getName(), null, fileconfig);
    }

    public RandomAccessFile openRandomAccess(String s)
        throws SQLException
    {
        try
        {
            return new RandomAccessFile(file, s);
        }
        catch(IOException ioexception)
        {
            throw SQLState.SQLException(ioexception.toString(), 393216);
        }
    }

    protected boolean doDelete()
        throws SQLException
    {
        return file == null ? false : file.delete();
    }

    public boolean renameTo(AbstractFile abstractfile)
        throws SQLException
    {
        try
        {
            // A target that is not a PhysicalFile, or a false File.renameTo, ends in the
            // SQLException below; on success the base class copies the name fields.
            if(abstractfile instanceof PhysicalFile && file.renameTo(((PhysicalFile)abstractfile).file))
                return super.renameTo(abstractfile);
        }
        catch(SecurityException securityexception)
        {
            throw SQLState.SQLException(securityexception.toString(), 393216);
        }
        throw SQLState.SQLException("Failed to rename file " + this + " to " + abstractfile + ".", 393216);
    }

    public boolean mkdirs()
        throws SQLException
    {
        return file == null ? false : file.mkdirs();
    }

    private static final File parentOf(File file1)
    {
        return file1 != null ? file1.getParentFile() : null;
    }

    /**
     * A null parent contains everything. Both are canonicalized, or kept as given on
     * IOException, and the child is then walked upward.
     */
    private static final boolean isUnder(File file1, File file2)
    {
        boolean flag = false;
        if(file1 == null)
            return true;
        try
        {
            file1 = file1.getCanonicalFile();
        }
        catch(IOException ioexception) { }
        int i = file1.getAbsolutePath().length();
        if(file2 != null)
            try
            {
                file2 = file2.getCanonicalFile();
            }
            catch(IOException ioexception) { }
        // Walks up the child's ancestors and stops once a path is no longer than the parent's,
        // since nothing shorter can match. With parent "/a" and child "/a/b/c", "/a/b/c" and
        // "/a/b" miss and "/a" matches; a null child gives false.
        for(; file2 != null; file2 = file2.getParentFile())
        {
            if(file2.equals(file1))
            {
                flag = true;
                break;
            }
            if(file2.getAbsolutePath().length() <= i)
                break;
        }

        return flag;
    }

    /**
     * Joins s to the directory. If that file does not exist and s contains a separator, s may
     * already include the directory, so a case-insensitive prefix equal to its canonical path is
     * stripped. Directory "/d" with s "/d/x.dbf" gives File("/d", "/x.dbf"), and s "/d" or "/d/"
     * returns the directory itself.
     */
    private static final File resolveChildFile(File file1, String s)
    {
        File file2 = new File(file1, s);
        if(!file2.exists() && file1 != null && (s.indexOf('/') >= 0 || s.indexOf('\\') >= 0))
            try
            {
                String s1 = file1.getCanonicalPath();
                if(s.toUpperCase().startsWith(s1.toUpperCase()))
                {
                    if(s.length() <= s1.length() + 1)
                        return file1;
                    return new File(file1, s.substring(s1.length()));
                } else
                {
                    return file2;
                }
            }
            catch(IOException ioexception)
            {
                return file2;
            }
        else
            return file2;
    }

    /**
     * First strips a trailing "." plus suffix from s, in any case, so it is not doubled, then
     * looks up s with '.' and the suffix appended. ("t.DBF", "dbf") becomes "t" and then "t.dbf",
     * and an empty suffix counts as none.
     */
    private static final File findFileWithSuffix(File file1, String s, String s1)
    {
        if(s1 != null)
            if(s1.length() == 0)
                s1 = null;
            else if(s.length() > s1.length() + 1 && s.charAt((s.length() - s1.length()) - 1) == '.' && s.toUpperCase().endsWith("." + s1.toUpperCase()))
                s = s.substring(0, (s.length() - s1.length()) - 1);
        String s2 = s;
        if(s1 != null)
            s2 = s2 + "." + s1;
        File file2 = resolveChildFile(file1, s2);
        // on case-sensitive file systems, look for a name that differs only in case
        if(!file2.exists() && (File.separatorChar == '/' && !s2.startsWith("\\\\") || s2.startsWith("//")))
        {
            // Tries the lower-case suffix first and accepts it only if it is a regular file.
            if(s1 != null)
            {
                File file3 = resolveChildFile(file1, s + "." + s1.toLowerCase());
                if(file3.isFile())
                    return file3;
            }
            File file4 = parentOf(file2);
            if(file4 == null)
                return file2;
            // Scans the parent listing for a case-insensitive name match, preferring one that
            // starts with s as given, then the first match; with no match, the unfound file2 is
            // returned.
            String as[] = file4.list();
            if(as != null)
            {
                File file5 = null;
                for(int i = 0; i < as.length; i++)
                {
                    File file6 = resolveChildFile(file4, as[i]);
                    if(!file2.getName().equalsIgnoreCase(file6.getName()))
                        continue;
                    if(file6.getName().startsWith(s))
                        return file6;
                    if(file5 == null)
                        file5 = file6;
                }

                if(file5 != null)
                    return file5;
            }
        }
        return file2;
    }

    /**
     * The null root counts as existing.
     */
    public boolean exists()
    {
        return file != null ? file.exists() : true;
    }

    /**
     * Returns only 1, 2 or -1; the null root is a directory, and anything neither file nor
     * directory is missing.
     */
    protected int getStatus()
    {
        if(file == null)
            return 2;
        if(file.isFile())
            return 1;
        if(file.isDirectory())
            return 2;
        else
            return -1;
    }

    /**
     * Canonical path, or the absolute path when canonicalization throws; null for the root.
     */
    public String getPath()
    {
        if(file != null)
            try
            {
                return file.getCanonicalPath();
            }
            catch(IOException ioexception)
            {
                return file.getAbsolutePath();
            }
        else
            return null;
    }

    public String getParentPath()
    {
        File file1 = parentOf(file);
        if(file1 != null)
        {
            try
            {
                return file1.getCanonicalPath();
            }
            catch(IOException ioexception)
            {
                return file1.getAbsolutePath();
            }
        } else
        {
            return null;
        }
    }

    /**
     * Always a new PhysicalFile; the parent of a top-level file, or of the root, is the null-file
     * root.
     */
    public AbstractFile getParent()
    {
        return new PhysicalFile(parentOf(file), getConfig());
    }

    public AbstractFile resolve(String s, String s1)
        throws SQLException
    {
        int i = getPrefixIndex(s);
        if(i == 0)
            return MemoryFile.create((FileContent)null, s.length() > "_memory_".length() + 1 ? s.substring("_memory_".length() + 1) : null, s1, getConfig());
        if(i >= 1)
            return RemoteFile.open(i, s, s1, getConfig());
        // Inside an archive (type 7), names are entries resolved by ArchiveReader rather than by
        // the file system.
        if(type == 7)
            return ArchiveReader.resolvePath(this, s, s1);
        else
            return create(file, s, s1, getConfig());
    }

    /**
     * If the path passes through an archive extension followed by '/', the part before it is
     * opened and, when it exists, the rest is resolved inside it. "x.zip/t.dbf" opens "x.zip",
     * which initialize marks as type 7, and resolve then hands "t.dbf" to ArchiveReader. If that
     * archive part does not exist, the whole string is looked up as a plain name.
     */
    public static AbstractFile create(File file1, String s, String s1, FileConfig fileconfig)
        throws SQLException
    {
        int i = findArchiveSuffixEnd(s);
        if(i > 0)
        {
            String s2 = s.substring(0, i);
            PhysicalFile physicalfile = new PhysicalFile(file1, s2, null, fileconfig);
            if(physicalfile.exists())
                if(s.length() > i + 1)
                    return physicalfile.resolve(s.substring(i + 1), s1);
                else
                    return physicalfile;
        }
        return new PhysicalFile(file1, s, s1, fileconfig);
    }

    public AbstractFile createTempFile(String s, String s1)
        throws SQLException
    {
        // Creates a real temporary file in this file's parent directory, with no purge and no
        // delete-on-exit.
        return new PhysicalFile(createTempFile(s, s1, parentOf(file), false), getConfig());
    }

    public AbstractFile getSibling(String s, String s1)
    {
        // Looks up the name in this file's parent directory using the same suffix and case rules.
        return new PhysicalFile(parentOf(file), s, s1, getConfig());
    }

    public String[] list()
        throws SQLException
    {
        // Archive files list their entries through ArchiveReader; other files fall through to
        // File.list(), which returns null for a non-directory.
        switch(getStatus())
        {
        case 1:
            if(type == 7)
                return ArchiveReader.listEntries(this, null);
            break;
        }
        return file != null ? file.list() : null;
    }

    /**
     * With flag set, the file is marked deleteOnExit, and a static counter triggers a sweep of the
     * directory on calls 1, 301, 601 and so on. The suffix passed on is "." plus s1, so s1 is an
     * extension without a dot. A null directory makes File.createTempFile use the system temporary
     * directory.
     */
    public static final File createTempFile(String s, String s1, File file1, boolean flag)
        throws SQLException
    {
        if(flag)
        {
            tempFileCounter++;
            // every 300th call, purge leftover temp files older than six hours
            if(tempFileCounter % 300 == 1 && file1 != null)
            {
                String as[] = file1.list();
                if(as != null)
                {
                    for(int i = 0; i < as.length; i++)
                        if(as[i].endsWith("TMP") && (as[i].startsWith("HXTT") || as[i].startsWith("UNZ") || as[i].startsWith("TIDX")))
                        {
                            File file2 = new File(file1.getPath(), as[i]);
                            if(System.currentTimeMillis() - file2.lastModified() > 0x1499700L)
                                file2.delete();
                        }

                }
            }
        }
        try
        {
            File file3 = File.createTempFile(s, "." + s1, file1);
            if(flag)
                file3.deleteOnExit();
            return file3;
        }
        catch(IOException ioexception)
        {
            throw SQLState.SQLException(ioexception.toString(), 393216);
        }
    }

    /**
     * Null for the root; set by the constructors.
     */
    protected File file;
    public static final String TEMP_SUFFIX = "TMP";
    public static final String HXTT_PREFIX = "HXTT";
    public static final String UNZ_PREFIX = "UNZ";
    public static final String TIDX_PREFIX = "TIDX";
    /**
     * Shared by all callers and counts only calls made with flag set.
     */
    public static int tempFileCounter = 0;

}
