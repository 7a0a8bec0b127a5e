package com.valsalia.concurrent;

/**
 * A file kept in memory rather than on a disk: its tables keep no index or lob files beside
 * them. FileFactory of this release opens files on disk only, so it makes none.
 */
public abstract class MemoryFile extends VirtualFile {
}
