package com.valsalia.sql.common;

import java.sql.SQLException;

/** A lock held on a record, which the admin window can release. */
public interface RecordLock {
    void release() throws SQLException;
}
