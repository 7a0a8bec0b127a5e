package com.valsalia.storage;

import java.io.File;
import java.util.zip.ZipEntry;

/**
 * One entry of an opened archive: the archive's own entry (a ZipEntry, a tar entry's name or the
 * single member's stream) and the temporary file it has been extracted to, if any.
 */
class ExtractedEntry
{
    /** The archive's entry, or null when the archive holds no such entry. */
    Object entry;

    /** The extracted copy, or null while not extracted. */
    File file;

    ExtractedEntry(Object entry)
    {
	this.entry = entry;
    }

    /**
     * 2 for a directory, 1 for a file, -1 when the archive holds no such entry. A tar entry is a
     * directory when opening the archive extracted no file for it.
     */
    int getKind()
    {
	if (entry == null)
	    return -1;
	if (entry instanceof ZipEntry)
	    return ((ZipEntry) entry).isDirectory() ? 2 : 1;
	if (entry instanceof String && file == null)
	    return 2;
	return 1;
    }
}
