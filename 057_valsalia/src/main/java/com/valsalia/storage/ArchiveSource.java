package com.valsalia.storage;

import java.io.File;
import java.sql.SQLException;

/**
 * A file the storage layer opens: a local file, a URL or an entry of an archive. Its members come
 * with the sources that use them.
 */
public abstract class ArchiveSource
{
    private String name = "";

    private String extension = "";

    /** The archive this source is an entry of, or null for a file or URL of its own. */
    private ArchiveSource archive;

    /** ARCHIVE when the source is an archive whose entries are opened inside it. */
    protected int type;

    protected static final int ARCHIVE = 7;

    /** Extensions of the archives that ArchiveFile opens. */
    private static final String[] ARCHIVE_EXTENSIONS = {"ZIP", "JAR", "GZ", "TGZ", "BZ2", "TAR"};

    /** The file to read: the file itself, or a local copy of a URL or an archive entry. */
    public abstract File getFile() throws SQLException;

    /** The source one level up, or null at the top. */
    public abstract ArchiveSource getParent() throws SQLException;

    /** The whole path, which also tells sources apart. */
    public abstract String getFullPath();

    /** A new source named name.extension inside this one. */
    public abstract ArchiveSource createChild(String name, String extension) throws SQLException;

    /** Whether the other source is this one or lies beneath it. */
    public boolean isSameAs(ArchiveSource other)
    {
        return equals(other);
    }

    protected void attachArchive(ArchiveSource archive)
    {
        this.archive = archive;
    }

    public ArchiveSource getArchive()
    {
        return archive;
    }

    /**
     * Sets the source's name from its last path segment: the text before the last '.' is the name
     * and the text after it the extension. A segment with no '.' keeps the expected extension.
     */
    protected static void initName(ArchiveSource source, String segment, String expectedExtension)
    {
        int dot = segment.lastIndexOf('.');
        if (dot > 0)
        {
            source.name = segment.substring(0, dot);
            source.extension = segment.substring(dot + 1);
        }
        else
        {
            source.name = segment;
            source.extension = expectedExtension == null ? "" : expectedExtension;
        }
        if (isArchiveExtension(source.extension))
            source.type = ARCHIVE;
    }

    private static boolean isArchiveExtension(String extension)
    {
        for (int i = 0; i < ARCHIVE_EXTENSIONS.length; i++)
            if (ARCHIVE_EXTENSIONS[i].equalsIgnoreCase(extension))
                return true;
        return false;
    }

    /**
     * 0 for an in-memory path ("_memory_" or "_memory_/name"), 1 for an absolute URL
     * ("scheme://..." or "scheme:/..."), -1 for a path relative to a source.
     */
    protected static int pathKind(String path)
    {
        if (path.equals("_memory_") || path.startsWith("_memory_/"))
            return 0;
        int colon = path.indexOf(':');
        // A one-letter scheme is a drive letter, not a URL.
        if (colon > 1 && path.startsWith("/", colon + 1))
            return 1;
        return -1;
    }

    /**
     * The index of the '/' that ends the first archive in a path, such as the '/' after "data.zip"
     * in "http://h/data.zip/t.csv", or -1 when no segment before the last names an archive.
     */
    public static int findArchiveEnd(String path)
    {
        int start = path.indexOf("://");
        start = start < 0 ? 0 : start + 3;
        for (int slash = path.indexOf('/', start); slash > 0; slash = path.indexOf('/', slash + 1))
        {
            String segment = path.substring(path.lastIndexOf('/', slash - 1) + 1, slash);
            int dot = segment.lastIndexOf('.');
            if (dot > 0 && isArchiveExtension(segment.substring(dot + 1)))
                return slash;
        }
        return -1;
    }

    /** The name without its extension, such as "CUSTOMER" for "CUSTOMER.DB". */
    public String getName()
    {
        return name;
    }

    /** The extension without its dot, or "" when there is none. */
    public String getExtension()
    {
        return extension;
    }
}
