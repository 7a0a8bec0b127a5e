package com.dorlafen.concurrent;

import java.sql.SQLException;

/**
 * A data source whose changed content is sent back where it came from by flush.
 */
public interface WritableSource {
    void setDirty(boolean dirty);

    void flush() throws SQLException;
}
