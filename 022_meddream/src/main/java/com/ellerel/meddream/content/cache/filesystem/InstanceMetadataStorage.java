/*
 * Writes an instance's metadata as a JSON "meta" file. The tag map is turned into an
 * InstanceMetaDataResult with left and right viewport labels from global settings, serialized with
 * Jackson, and published through the base class's temp-file-then-rename flow.
 */
package com.ellerel.meddream.content.cache.filesystem;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.meddream.MissingDicomTagException;
import com.ellerel.meddream.configuration.CachePreparationProperties;
import com.ellerel.meddream.content.cache.CacheStorage;
import com.ellerel.meddream.content.model.CacheFile;
import com.ellerel.meddream.content.model.InstanceId;
import com.ellerel.meddream.result.InstanceMetaDataResult;
import com.ellerel.meddream.result.ViewPortLabels;
import com.ellerel.meddream.settings.GlobalSettingsService;
import com.ellerel.toolkit.jdt.model.DicomTag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class InstanceMetadataStorage extends BaseFileStorage<Map<String, DicomTag>> {

    /**
     * One ObjectMapper is shared by all calls; Jackson allows concurrent writes with an already
     * configured mapper.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    /**
     * Injected after construction, so storeToCache depends on this field being set before the
     * first call.
     */
    @Autowired
    GlobalSettingsService globalSettingsService;

    @Autowired
    public InstanceMetadataStorage(CachePreparationProperties cacheProperties, CacheStorage cacheStorage) {
        super(cacheProperties, cacheStorage);
    }

    @Override
    public File getCacheFile(final CacheFile cacheFile) {
        return super.getCacheFile(cacheFile, CachedFileSuffix.META);
    }

    @Override
    public boolean isCached(final CacheFile cacheFile) {
        return super.isCached(cacheFile, CachedFileSuffix.META);
    }

    @Override
    public void storeToCache(Map<String, DicomTag> map, InstanceId instanceId) throws Exception {
        CacheFile cacheFile = new CacheFile(instanceId.getStudyUid(), instanceId.getSeriesUid(), instanceId.getInstanceUid(), instanceId.getStorageId());
        // Temp file "_tmpmeta"; after the rename it becomes "meta", matching the META lookups.
        File file = createTempFile(cacheFile, CachedFileSuffix.META.getString());
        doSave(map, file);
        renameTempFileAndStoreInCache(file);
    }

    void doSave(Map<String, DicomTag> map, File file) throws IOException, MissingDicomTagException {
        try (OutputStream outputStream = new FileOutputStream(file)) {
            // Right and left label settings are each resolved against the same tag map. If
            // building or writing throws, the rename never runs, and the leftover temp file is
            // reused once it is older than the timeout.
            InstanceMetaDataResult metaDataResult = new InstanceMetaDataResult.Builder()
                    .buildFromJdtMap(map)
                    .withViewPortLabels(new ViewPortLabels.Builder()
                            .withRight(globalSettingsService.getGlobalSettingsResource().viewer.viewportsLabel.right, map)
                            .withLeft(globalSettingsService.getGlobalSettingsResource().viewer.viewportsLabel.left, map)
                            .build()
                    )
                    .build();
            OBJECT_MAPPER.writeValue(outputStream, metaDataResult);
        }
    }
}
