package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * Scratch storage for the contents that archives unpack: a node to hold them, in memory when the
 * size is known and small, else a temporary file; and a buffer to write them through.
 */
class StorageFactory {
    private static int counter;

    static FileNode createNode(String prefix, OpenOptions options, long size) throws SQLException {
        if (size >= 0 && size <= options.maxFileSizeInMemory) {
            synchronized (StorageFactory.class) {
                return VirtualFile.open(false, prefix + (++counter), "TMP", options);
            }
        }
        return new LocalFile(LocalFile.newTempFile(prefix, "TMP", options.getTempDir(), true), options);
    }

    static ChunkBuffer openBuffer(String name, FileNode node, int mode, int pageSize, OpenOptions options, int blockSize) throws SQLException {
        if (node instanceof LocalFile)
            return new FileStore(name, ((LocalFile) node).getFile(), mode, options.timeout);
        return new PageStore(name, null, ((VirtualFile) node).openContent(), mode, 0);
    }

    /** A scratch buffer for data that outgrows memory, on a node of its own. */
    static ChunkBuffer createTempBuffer(String prefix, OpenOptions options) throws SQLException {
        return openBuffer(prefix, createNode(prefix, options, -1), 3, 4096, options, 4096);
    }
}
