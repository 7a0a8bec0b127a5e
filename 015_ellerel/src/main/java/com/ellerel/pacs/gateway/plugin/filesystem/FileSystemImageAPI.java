/*
 * Serves the bytes, path and basic file attributes of one DICOM image, identified by its study,
 * series and image UIDs, from a path held in the shared FilePathByUidCache singleton. Nothing here
 * scans or parses files, so a lookup succeeds only for a UID triple that is already in that cache.
 * Each overload without ExtraParameters forwards null, and the extra parameters are never read. An
 * uncached image makes the stream method throw PluginException but makes the path and attribute
 * methods return null.
 */
package com.ellerel.pacs.gateway.plugin.filesystem;

import com.ellerel.pacs.gateway.sdk.ImageAPI;
import com.ellerel.pacs.gateway.sdk.model.ExtraParameters;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements access to DICOM files on file system.
 */
public class FileSystemImageAPI implements ImageAPI {
    private static final Logger log
            = LoggerFactory.getLogger(FileSystemImageAPI.class);

    @Override
    public InputStream getImageInputStream(String studyId, String seriesId, String imageId) {
        return getImageInputStream(studyId, seriesId, imageId, null);
    }

    @Override
    public InputStream getImageInputStream(String studyId, String seriesId, String imageId, ExtraParameters extraParameters) {
        ComposedImageUid composedImageUid = new ComposedImageUid(studyId, seriesId, imageId);
        // A new ComposedImageUid is built for each call, so the cache lookup depends on that key
        // type's equality rather than on object identity.
        Path image = FilePathByUidCache.getInstance().getIfPresent(composedImageUid);
        if (image != null) {
            try {
                // The opened stream is returned unclosed, so the caller owns it and must close it.
                return Files.newInputStream(image);
            } catch (IOException e) {
                log.error("Failed to read DICOM file content for " + composedImageUid);
                // This covers a path that is cached but can no longer be read, for example a file
                // deleted after it was cached; the IOException is kept as the cause.
                throw new PluginException("Failed to read DICOM file content", e);
            }
        }
        // This is reached only on a cache miss, which the message reports as a file not yet
        // parsed.
        log.error("The DICOM file has not been parsed yet: " + composedImageUid);
        throw new PluginException("The DICOM file has not been parsed yet");
    }

    @Override
    public Path getImagePath(String studyId, String seriesId, String imageId) {
        return getImagePath(studyId, seriesId, imageId, null);
    }

    @Override
    public Path getImagePath(String studyId, String seriesId, String imageId, ExtraParameters extraParameters) {
        ComposedImageUid composedImageUid = new ComposedImageUid(studyId, seriesId, imageId);
        // An unknown UID triple yields null here instead of the exception that getImageInputStream
        // throws.
        return FilePathByUidCache.getInstance().getIfPresent(composedImageUid);
    }

    public BasicFileAttributes getImageAttributes(String studyId, String seriesId, String imageId){
        return getImageAttributes(studyId, seriesId, imageId, null);
    }

    @Override
    public BasicFileAttributes getImageAttributes(String studyId, String seriesId, String imageId, ExtraParameters extraParameters) {
        ComposedImageUid composedImageUid = new ComposedImageUid(studyId, seriesId, imageId);
        Path p = FilePathByUidCache.getInstance().getIfPresent(composedImageUid);
        if (p == null) {
            // An uncached image returns null; a cached path whose attributes cannot be read throws
            // instead.
            return null;
        }
        try {
            return Files.readAttributes(p, BasicFileAttributes.class);
        } catch (IOException e) {
            log.error("Failed to read DICOM file attributes for " + composedImageUid);
            throw new PluginException("Failed to read DICOM file attributes", e);
        }
    }
}
