/*
 * Turns a cache file's identity into a deep relative path by SHA-1 hashing the instance, series
 * and study UIDs joined with underscores. Frame id and storage id are not hashed, so files that
 * differ only in those share a path. A null UID joins as the text null.
 */
package com.ellerel.meddream.util;

import com.ellerel.meddream.content.model.CacheFile;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HashedPath {
    private final static Logger log = LoggerFactory.getLogger(HashedPath.class);

    private HashedPath() {

    }

    public static Path forCacheFile(CacheFile cacheFile) {
        Path instancePath = fromString(cacheFile.getInstanceUid() + "_" +
                cacheFile.getSeriesUid() + "_" +
                cacheFile.getStudyUid());
        return instancePath;
    }

    /**
     * sha1Hex yields 40 hex characters, which are split into 20 two-character levels, so ab12cd...
     * becomes ab/12/cd/...; the result is relative, and the caller must resolve it against a root.
     */
    private static Path fromString(String aString) {
        String bytes = DigestUtils.sha1Hex(aString);
        Path path = Paths.get(bytes.substring(0, 2));
        for (int i = 2; i < bytes.length(); i += 2) {
            path = path.resolve(bytes.substring(i, i + 2));
        }
        log.debug("Path for '{}' is '{}'", aString, path);
        return path;
    }
}
