/*
 * Stores the raw pixels of single frames. The file name is "frame" plus the frame id, so each
 * frame of an instance gets its own file next to the others in the instance directory.
 */
package com.ellerel.meddream.content.cache.filesystem;

import com.ellerel.meddream.configuration.CachePreparationProperties;
import com.ellerel.meddream.content.cache.CacheStorage;
import com.ellerel.meddream.content.model.CacheFile;
import com.ellerel.meddream.content.model.InstanceId;
import com.ellerel.toolkit.jdt.image.RawPixelsUtils;
import com.ellerel.toolkit.jdt.model.CustomDicomImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PixelsStorage extends BaseFileStorage<PixelsStorage.PixelStorageParam> {

    @Autowired
    public PixelsStorage(CachePreparationProperties cacheProperties, CacheStorage cacheStorage) {
        super(cacheProperties, cacheStorage);
    }

    @Override
    public File getCacheFile(final CacheFile cacheFile) {
        return getCacheFile(cacheFile, CachedFileSuffix.FRAME);
    }

    /**
     * Ignores the suffix argument and always uses FRAME plus the CacheFile's frame id; frame id 3
     * gives ".../frame3". Because the base isCached calls this method, isCached also checks the
     * per-frame file.
     */
    @Override
    protected File getCacheFile(CacheFile cacheFile, CachedFileSuffix suffix) {
        File frameFile = super.getCacheFile(cacheFile, CachedFileSuffix.FRAME);
        return new File(frameFile.getParentFile(), frameFile.getName() + cacheFile.getFrameId());
    }

    /**
     * Builds the temp suffix: frame 3 gives "_tmpframe3", which the rename turns into "frame3",
     * matching the name built above.
     */
    private String getSuffix(Integer frameId) {
        return CachedFileSuffix.FRAME.getString() + frameId;
    }

    @Override
    public boolean isCached(final CacheFile cacheFile) {
        return super.isCached(cacheFile, CachedFileSuffix.FRAME);
    }


    @Override
    public void storeToCache(PixelStorageParam storageParam, InstanceId instanceId) throws Exception {
        CustomDicomImage customDicomImage = storageParam.customDicomImage;
        int frameId = storageParam.frameId;
        // This CacheFile carries no frame id; the frame reaches the file name only through the
        // temp suffix.
        CacheFile cacheFile = new CacheFile(instanceId.getStudyUid(), instanceId.getSeriesUid(), instanceId.getInstanceUid(), instanceId.getStorageId());
        File file = createTempFile(cacheFile, getSuffix(frameId));
        doSave(customDicomImage, file);
        renameTempFileAndStoreInCache(file);
    }

    void doSave(CustomDicomImage customDicomImage, File file) throws Exception {
        try (OutputStream outputStream = new FileOutputStream(file)) {
            RawPixelsUtils.save(customDicomImage, outputStream);
        }
    }

    /**
     * Pairs the decoded image with the index of the frame it holds.
     */
    public static class PixelStorageParam {
        final CustomDicomImage customDicomImage;
        final int frameId;

        public PixelStorageParam(CustomDicomImage customDicomImage, int frameId) {
            this.customDicomImage = customDicomImage;
            this.frameId = frameId;
        }
    }
}
