package com.ellerel.meddream.content.cache.ignite;

import java.io.File;
import java.io.Serializable;

/**
 * Cache index value of a prepared file: its last modification time in milliseconds.
 */
public class CachedFileAttributes implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long lastModifiedTime;

    public CachedFileAttributes(File file) {
        this.lastModifiedTime = file.lastModified();
    }

    public Long getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(Long lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }
}
