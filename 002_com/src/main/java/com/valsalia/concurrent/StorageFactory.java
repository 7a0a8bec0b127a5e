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
        return open(node, mode, options.timeout, options);
    }

    /** A buffer over a node's content: the file itself for a local one, else its bytes. */
    static ChunkBuffer open(FileNode node, int mode, int timeout, OpenOptions options) throws SQLException {
        if (node instanceof LocalFile)
            return new FileStore(node.getCanonicalPath(), ((LocalFile) node).getFile(), mode, timeout);
        if (node instanceof MemoryStorage)
            return new PageStore(node.getCanonicalPath(), node instanceof FileFactory ? (FileFactory) node : null,
                    ((MemoryStorage) node).getChannel(mode), mode, options.cacheMode);
        return new PageStore(node.getCanonicalPath(), null, ((VirtualFile) node).openContent(), mode, 0);
    }

    /** Writes a new file holding only header. */
    static void create(FileNode node, byte[] header, int mode, OpenOptions options) throws SQLException {
        ChunkBuffer buffer = open(node, mode, options.timeout, options);
        try {
            buffer.truncate(0);
            buffer.writeRange(0, header, 0, header.length);
        } finally {
            buffer.close();
        }
    }

    /** A scratch buffer for data that outgrows memory, on a node of its own. */
    static ChunkBuffer createTempBuffer(String prefix, OpenOptions options) throws SQLException {
        return openBuffer(prefix, createNode(prefix, options, -1), 3, 4096, options, 4096);
    }
}
