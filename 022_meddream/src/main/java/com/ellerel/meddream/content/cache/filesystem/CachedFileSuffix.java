/*
 * Fixed file name for each kind of cached item; the same name prefixed with "_tmp" is the temp
 * name.
 */
package com.ellerel.meddream.content.cache.filesystem;

public enum CachedFileSuffix {
    STRUCT("struct"),
    META("meta"),
    FRAME("frame"),
    MP4("mp4"),
    MPEG("mpeg"),
    TAG("tag"),
    THUMB("thumb"),
    RAWSR("rawsr"),
    RAWDOC("rawdoc");

    private String value;

    CachedFileSuffix(String value) {
        this.value = value;
    }

    public String getString()
    {
        return value;
    }
}
