package com.valsalia.util;

/**
 * Base type of the large-object accessors (LobAccess).
 */
public interface RowCache {
}
