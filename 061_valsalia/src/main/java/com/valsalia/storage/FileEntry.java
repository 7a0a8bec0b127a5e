package com.valsalia.storage;

/**
 * An entry of the storage layer: a file or directory under a database's root, an entry of an
 * archive, a compressed file or a file in memory. So far only the type that the files keep for
 * the entry they were opened from; its members come in with the entries and tables that call
 * them.
 */
public abstract class FileEntry {
}
