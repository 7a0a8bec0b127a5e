package com.valsalia.global;

/**
 * An object that describes itself, e.g. as a cache key.
 */
public interface ColumnDescriptor {
    StringBuffer appendTo(StringBuffer sb);
}
