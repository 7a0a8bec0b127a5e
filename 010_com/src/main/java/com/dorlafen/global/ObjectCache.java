package com.dorlafen.global;

/**
 * An owner of cached entries that ExpiryCleaner sweeps. An entry is swept once it has changed,
 * once its owner has closed, or once its time is up; expire then lets the owner drop it.
 */
public interface ObjectCache {
    boolean isChanged(int key);

    boolean isOwnerClosed(int key);

    void expire(int key);
}
