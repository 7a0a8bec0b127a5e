package com.valsalia.sql;

import com.valsalia.sql.common.ResultCursor;

import java.sql.SQLException;

/**
 * A result whose concurrency (read-only or updatable) can be set.
 */
public interface ScrollableResult extends ResultCursor {
    void setConcurrency(int concurrency) throws SQLException;
}
