package com.valsalia.storage;

/**
 * A file the storage layer opens: a local file, a URL or an entry of an archive. Its members come
 * with the sources that use them.
 */
public abstract class ArchiveSource
{
    private String name = "";

    private String extension = "";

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
