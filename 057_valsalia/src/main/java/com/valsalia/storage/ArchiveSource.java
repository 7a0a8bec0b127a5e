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

    /** The file to read: the file itself, or a local copy of a URL or an archive entry. */
    public abstract File getFile() throws SQLException;

    /** The source one level up, or null at the top. */
    public abstract ArchiveSource getParent() throws SQLException;

    /** The whole path, which also tells sources apart. */
    public abstract String getFullPath();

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
