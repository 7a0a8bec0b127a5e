package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * Told the row a bookmark stands for, once that row is known.
 */
public interface ConcurrentContext {
    void assign(long bookmark, int row) throws SQLException;
}
