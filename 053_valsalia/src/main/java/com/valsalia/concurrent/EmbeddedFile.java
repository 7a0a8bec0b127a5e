package com.valsalia.concurrent;

/**
 * A file embedded in something that is neither disk, memory, archive nor URL, which AccessFactory
 * reads through an EmbeddedFileAccess over a memory copy of its bytes. No kind of it is made in
 * this release.
 */
public abstract class EmbeddedFile extends VirtualFile {
}
