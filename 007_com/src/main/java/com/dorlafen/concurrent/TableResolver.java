package com.dorlafen.concurrent;

import java.sql.SQLException;

/** Makes what an {@link ObjectPool} hands out for a key that it doesn't hold yet. */
public interface TableResolver {
    /**
     * The object for key name: context is what the caller passes to acquire, cached what the
     * pool kept for the key (a structure read before), or null.
     */
    Object resolve(String name, int mode, Object context, int type, ConnectOptions options, Object cached)
            throws SQLException;
}
