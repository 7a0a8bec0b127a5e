/*
 * Resource that can be locked, scoped, committed or rolled back, and that reports whether it is
 * open and dirty.
 */
package com.valsalia.storage;

import com.dorlafen.global.Resource;
import java.sql.SQLException;

public interface Transactional extends Resource {
    public void lock(int mode) throws SQLException;

    public void setRange(int isolation, int consistent) throws SQLException;

    public boolean isOpen();

    public void commit() throws SQLException;

    public void rollback();

    public boolean isDirty();

    public Object getHandle();
}
