package com.valsalia.storage;

/**
 * A file the storage layer opens: a local file, a URL or an entry of an archive. Its members come
 * with the sources that use them.
 */
public abstract class ArchiveSource
{
}
