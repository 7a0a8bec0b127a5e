/*
 * Declares the open, close and setActive operations each cursor implements, plus public name,
 * mode, region handle, index and count fields that callers read and set directly.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public abstract class AbstractCursor {

    /**
     * Package-private, so subclasses must live in com.valsalia.sql.
     */
    AbstractCursor() {
    }

    public abstract void open() throws SQLException;

    public abstract void close() throws SQLException;

    public abstract void setActive(boolean flag) throws SQLException;

    public String name;
    public int mode;
    public com.valsalia.concurrent.RegionHandle data;
    public int index;
    public int count;
}
