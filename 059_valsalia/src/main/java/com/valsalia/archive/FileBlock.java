package com.valsalia.archive;

import java.sql.SQLException;

/**
 * A locked range of a file held by owner; releasing it flushes it back to its file.
 */
public abstract class FileBlock {

    private final Object owner;

    protected FileBlock(Object owner) {
        this.owner = owner;
    }

    public Object getOwner() {
        return owner;
    }

    protected abstract void flush() throws SQLException;

    public static void release(FileBlock block) throws SQLException {
        if (block != null) {
            block.flush();
        }
    }

    /** Releases every block; the first failure is thrown after all were tried, later ones chained to it. */
    public static void releaseAll(FileBlock[] blocks) throws SQLException {
        SQLException error = null;
        for (int i = 0; blocks != null && i < blocks.length; i++) {
            try {
                release(blocks[i]);
            } catch (SQLException e) {
                if (error == null) {
                    error = e;
                } else {
                    error.setNextException(e);
                }
            }
        }
        if (error != null) {
            throw error;
        }
    }
}
