/*
 * Produces one thumbnail file per instance and keeps it in the cache under the THUMB suffix.
 * `storeToCache` takes a parameter holding one of two inputs. A decoded image is scaled straight
 * into the temp file. A DICOM object is instead rendered by an external ffmpeg executable into a
 * sibling ".jpg" file, which is then moved over the temp file. Both paths finish by handing the
 * temp file to `renameTempFileAndStoreInCache`.
 */
package com.ellerel.meddream.content.cache.filesystem;

import com.ellerel.meddream.configuration.CachePreparationProperties;
import com.ellerel.meddream.configuration.ThumbnailsCacheProperties;
import com.ellerel.meddream.content.cache.CacheStorage;
import com.ellerel.meddream.content.model.CacheFile;
import com.ellerel.meddream.content.model.InstanceId;
import com.ellerel.toolkit.jdt.image.ThumbnailUtils;
import com.ellerel.toolkit.jdt.model.CustomDicomImage;
import com.ellerel.toolkit.jdt.model.CustomDicomObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.commons.lang3.SystemUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

@Service
public class ThumbnailsStorage extends BaseFileStorage<ThumbnailsStorage.ThumbnailsStorageParam> {

    /**
     * Holds the configured ffmpeg location; `getExec` reads it on every DICOM-object save.
     */
    private final ThumbnailsCacheProperties thumbnailsCacheProperties;

    public ThumbnailsStorage(CachePreparationProperties cachePreparationProperties,
                             ThumbnailsCacheProperties thumbnailsCacheProperties,
                             CacheStorage cacheStorage) {
        super(cachePreparationProperties, cacheStorage);
        this.thumbnailsCacheProperties = thumbnailsCacheProperties;
    }

    /**
     * Returns the full configured path on Windows and only the last path element elsewhere. For
     * example, "/usr/bin/ffmpeg" gives "ffmpeg", so on other systems the tool is found by name
     * rather than by the configured directory.
     */
    String getExec() {
        if (SystemUtils.IS_OS_WINDOWS) {
            return thumbnailsCacheProperties.getFfMpegExecutable().toString();
        } else {
            var ffMpegExecutablePath = thumbnailsCacheProperties.getFfMpegExecutable();
            return ffMpegExecutablePath.getName(ffMpegExecutablePath.getNameCount() - 1).toString();
        }
    }

    @Override
    public File getCacheFile(final CacheFile cacheFile) {
        return super.getCacheFile(cacheFile, CachedFileSuffix.THUMB);
    }

    @Override
    public boolean isCached(final CacheFile cacheFile) {
        return super.isCached(cacheFile, CachedFileSuffix.THUMB);
    }

    /**
     * Requires at least one input, and Spring's `Assert` throws `IllegalArgumentException` when
     * both are null. If both are set, the decoded image wins and the DICOM object is ignored.
     */
    @Override
    public void storeToCache(ThumbnailsStorageParam thumbnailsStorageParam, InstanceId instanceId) throws Exception {

        Assert.isTrue(
                thumbnailsStorageParam.customDicomImage != null || thumbnailsStorageParam.dicomObject != null,
                "Incorrect storage '" + getClass().getSimpleName() + "' parameter"
        );

        if (thumbnailsStorageParam.customDicomImage != null) {
            storeToCache(thumbnailsStorageParam.customDicomImage, thumbnailsStorageParam.width,
                    thumbnailsStorageParam.height, instanceId);
        } else {
            storeToCache(thumbnailsStorageParam.dicomObject, instanceId, thumbnailsStorageParam.dicomFile);
        }
    }

    /**
     * Scales the decoded image to the requested width and height directly into the temp file, then
     * hands that file on.
     */
    private void storeToCache(final CustomDicomImage customDicomImage, int width, int height,
                              InstanceId instanceId) throws Exception {
        var cacheFile = new CacheFile(instanceId.getStudyUid(), instanceId.getSeriesUid(),
                instanceId.getInstanceUid(), instanceId.getStorageId());
        var tempFile = createTempFile(cacheFile, CachedFileSuffix.THUMB.getString());
        doSave(customDicomImage, width, height, tempFile);
        renameTempFileAndStoreInCache(tempFile);
    }


    /**
     * The try block closes the stream before returning, so the thumbnail is fully written before
     * the caller renames it.
     */
    void doSave(CustomDicomImage customDicomImage, int width, int height, File tempFile) throws Exception {
        try (var outputStream = new FileOutputStream(tempFile)) {
            ThumbnailUtils.save(customDicomImage, outputStream, width, height);
        }
    }

    /**
     * The renderer writes to a separate file whose name is the temp name plus ".jpg": temp "T"
     * gives "T.jpg" in the same directory. `REPLACE_EXISTING` lets the move overwrite the empty
     * temp file already created.
     */
    private void storeToCache(final CustomDicomObject dicomObject, InstanceId instanceId, File dicomFile)
            throws Exception {
        var cacheFile = new CacheFile(instanceId.getStudyUid(), instanceId.getSeriesUid(),
                instanceId.getInstanceUid(), instanceId.getStorageId());
        var tempFile = createTempFile(cacheFile, CachedFileSuffix.THUMB.getString());
        File tempJpgFile = new File(tempFile.getParentFile(), tempFile.getName() + ".jpg");
        doSave(dicomObject, tempJpgFile, dicomFile);
        Files.move(tempJpgFile.toPath(), tempFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        renameTempFileAndStoreInCache(tempFile);
    }

    /**
     * When the object carries its own temp file, renders from the object itself. Otherwise it
     * reads the original DICOM file and uses the pixel-data offset and length to find the frame
     * bytes.
     */
    void doSave(CustomDicomObject dicomObject, File tempJpgFile, File dicomFile) throws Exception {
        if (dicomObject.getTempFile() != null) {
            ThumbnailUtils.save(dicomObject, tempJpgFile, getExec());
        } else {
            ThumbnailUtils.save(dicomFile, tempJpgFile, getExec(), dicomObject.getPixelDataOffset(),
                    dicomObject.getPixelDataLength());
        }
    }

    /**
     * Carries either a DICOM object with its source file, or a decoded image with a size. Fields
     * the chosen constructor does not use are null, and width and height are -1 in the object
     * form.
     */
    public static class ThumbnailsStorageParam {
        final CustomDicomObject dicomObject;
        final CustomDicomImage customDicomImage;
        final int width;
        final int height;
        final File dicomFile;

        public ThumbnailsStorageParam(CustomDicomObject dicomObject, File dicomFile) {
            this.dicomObject = dicomObject;
            this.customDicomImage = null;
            this.width = -1;
            this.height = -1;
            this.dicomFile = dicomFile;
        }

        public ThumbnailsStorageParam(CustomDicomImage customDicomImage, int width, int height) {
            this.dicomObject = null;
            this.customDicomImage = customDicomImage;
            this.width = width;
            this.height = height;
            this.dicomFile = null;
        }

    }
}
