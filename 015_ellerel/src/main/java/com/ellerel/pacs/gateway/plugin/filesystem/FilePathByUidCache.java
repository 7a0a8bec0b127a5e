/*
 * Process-wide map from a study, series and image UID triple to the absolute path of that image's
 * file. The parser calls put for each parsed image, and calls removeImagesOf with a study list
 * whenever that list leaves its own cache. Lookups through getIfPresent therefore succeed only
 * between a study's parse and its removal.
 */
package com.ellerel.pacs.gateway.plugin.filesystem;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.ellerel.pacs.gateway.sdk.model.Series;
import com.ellerel.pacs.gateway.sdk.model.Study;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

class FilePathByUidCache {

    private LoadingCache<ComposedImageUid, String> dicomFilesByStudySeriesUid = CacheBuilder.newBuilder()
            .build(new CacheLoader<ComposedImageUid, String>() {
                @Override
                public String load(ComposedImageUid imageUid) {
                    return null;
                }
            });

    void put(ComposedImageUid uid, Path image) {
        // toAbsolutePath resolves a relative path against the working directory at insert time,
        // not at lookup.
        dicomFilesByStudySeriesUid.put(uid, image.toAbsolutePath().toString());
    }

    /**
     * Returns null, not an empty Optional, when the triple is unknown.
     */
    Path getIfPresent(ComposedImageUid composedImageUid) {
        String cachedPath = dicomFilesByStudySeriesUid.getIfPresent(composedImageUid);
        if (cachedPath == null) {
            return null;
        }
        return Paths.get(cachedPath);
    }

    /**
     * Takes Object because it receives a cache removal value; anything that is not a List,
     * including null, is ignored. Keys are rebuilt from the stored study UID, version suffix
     * included, matching how put keyed them.
     */
    void removeImagesOf(Object value) {
        if (value instanceof List) {
            @SuppressWarnings("unchecked") List<Study> studiesToRemove = (List<Study>) value;
            for (Study studyToRemove : studiesToRemove) {
                for (Series series : studyToRemove.getSeries()) {
                    series.getImages().forEach((image) ->
                            dicomFilesByStudySeriesUid
                                    .invalidate(new ComposedImageUid(
                                            studyToRemove.getUid(),
                                            series.getUid(),
                                            image.getUid())));
                }
            }
        }
    }

    private static class SingletonInstanceHolder {

        private static final FilePathByUidCache instance = new FilePathByUidCache();
    }

    static FilePathByUidCache getInstance() {
        return FilePathByUidCache.SingletonInstanceHolder.instance;
    }
}
