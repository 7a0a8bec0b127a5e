/*
 * Declares a BufferAppender handle that adds chunk seeking, range selection, commit and rollback,
 * and open or closed state queries.
 */
package com.dorlafen.cache;

import java.sql.SQLException;

public interface FileHandle extends com.dorlafen.global.BufferAppender {
    void seek(int chunkIndex) throws SQLException;

    void setRange(int start, int end) throws SQLException;

    boolean isOpen();

    void commit() throws SQLException;

    void rollback();

    boolean isClosed();

    Object getValue();
}
