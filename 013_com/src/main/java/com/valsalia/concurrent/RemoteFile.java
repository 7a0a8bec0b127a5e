package com.valsalia.concurrent;

/**
 * A file reached over a network rather than on this machine's disks: a path under it is not
 * retried as a path of its own, and its tables keep no index files. FileFactory of this release
 * opens files on disk only, so it makes none.
 */
public abstract class RemoteFile extends VirtualFile {
}
