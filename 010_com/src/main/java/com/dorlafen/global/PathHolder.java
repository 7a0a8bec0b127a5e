package com.dorlafen.global;

/**
 * An object that a cache keeps under the path it writes.
 */
public interface PathHolder {
    StringBuffer appendPath(StringBuffer sb);
}
