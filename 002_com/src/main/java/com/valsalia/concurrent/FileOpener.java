package com.valsalia.concurrent;

import java.sql.SQLException;

/** Opens and creates the files of tables as buffers, whatever node holds them. */
public final class FileOpener {
    private FileOpener() {
    }

    /** A buffer over the node's content in the file mode (0 to 3 write, others read). */
    public static ChunkBuffer open(FileNode node, int mode, int lockMode, OpenOptions options) throws SQLException {
        return StorageFactory.open(node, mode, options.timeout, options);
    }

    /** As open, for a file read in pages of pageSize bytes. */
    public static ChunkBuffer open(FileNode node, int mode, int lockMode, OpenOptions options, int pageSize) throws SQLException {
        return StorageFactory.openBuffer(node.toString(), node, mode, pageSize, options, pageSize);
    }

    /** A new file held in memory, named from prefix. */
    public static FileNode createMemoryFile(String prefix, OpenOptions options) throws SQLException {
        return StorageFactory.createNode(prefix, options, 0);
    }

    /**
     * Creates the file holding content, or nothing when content is null; lockMode is the lock type
     * it is made under (the text tables pass their connection's, TextTable.defineTableView), which
     * this file layer takes no lock by: a new file is always written read-write.
     */
    public static void create(FileNode node, FileContent content, int lockMode, OpenOptions options) throws SQLException {
        StorageFactory.create(node, content == null ? new byte[0] : content.bytes, 3, options);
    }
}
