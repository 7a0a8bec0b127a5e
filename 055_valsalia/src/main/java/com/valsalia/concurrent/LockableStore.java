/*
 * Declares setting a cache size and an int range, acquire and release with an isLocked query,
 * reset, a validity check and a handle getter, and extends NameBuilder.
 */
package com.valsalia.concurrent;

import com.valsalia.global.NameBuilder;

import java.sql.SQLException;

public abstract interface LockableStore extends NameBuilder {

    public abstract void setCacheSize(int size) throws SQLException;

    public abstract void setRange(int offset, int len) throws SQLException;

    public abstract boolean isLocked();

    public abstract void acquire() throws SQLException;

    public abstract void release() throws SQLException;

    public abstract void reset();

    public abstract boolean isValid();

    public abstract Object getHandle();
}
