package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A cached value that a KeyedObjectCache finishes loading: location is its key, and a clean value
 * is released and cached again under it (removed when its value is null).
 */
public abstract class Loadable {
    public String location;

    public abstract void finishLoading() throws SQLException;

    public abstract boolean isDirty();

    public abstract void release();

    public abstract Object getValue();
}
