/*
 * Loads the series and instance structure of a study, either from its file cache or from the PACS,
 * after first resolving an empty storage id. Calls for the same study are serialized by a
 * per-study lock kept in a reference-counted map. As a result, only one caller fetches and stores
 * a missing structure while the others wait and then read the cache. After a fetch, it also hands
 * the first few instances of every series to the data cache.
 */
package com.ellerel.meddream.content.provider.impl;

import com.google.common.collect.ImmutableList;
import com.ellerel.meddream.api.exception.NoSuchStudyException;
import com.ellerel.meddream.api.resource.StudyStructureResource;
import com.ellerel.meddream.configuration.CachePreparationProperties;
import com.ellerel.meddream.configuration.PacsGatewayProperties;
import com.ellerel.meddream.content.PacsGatewayWrapper;
import com.ellerel.meddream.content.cache.filesystem.InstanceMetadataStorage;
import com.ellerel.meddream.content.cache.filesystem.StudyStructureStorage;
import com.ellerel.meddream.content.model.CacheFile;
import com.ellerel.meddream.content.model.InstanceId;
import com.ellerel.meddream.content.model.StudyId;
import com.ellerel.meddream.md.auth.aspect.PatientIdAccessControl;
import com.ellerel.meddream.md.auth.aspect.StudyUidAccessControl;
import com.ellerel.pacs.gateway.model.StudyResponse;
import com.ellerel.pacs.gateway.sdk.SearchAPI;
import com.ellerel.pacs.gateway.sdk.model.Tags;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class StudyMetadataProvider extends BaseContentProvider<StudyStructureResource, StudyId> {
  private final static Logger LOGGER = LoggerFactory.getLogger(StudyMetadataProvider.class);
  // DICOM tags requested from the PACS for the study structure
  public static final ImmutableList<Integer> ATTRIBUTES = ImmutableList.of(
          0x00080020,
          0x00080030,
          0x00081030,
          0x00100010,
          0x00100020,
          0x00080060,
          0x0008103E,
          0x00020010,
          0x00080018,
          0x00280008,
          0x00080016,
          0x0020000E
  );

  /**
   * One lock per resolved study id, created on first use and removed when its last user leaves.
   * The map itself is guarded by synchronizing on it.
   */
  private final Map<StudyId, ReentrantLock> reentrantLockMap = new HashMap<>();
  /**
   * Number of callers holding or waiting on each study lock; accessed while synchronized on reentrantLockMap.
   */
  private final Map<StudyId, Integer> lockUsers = new HashMap<>();
  private final StudyStructureStorage studyStructureStorage;
  private final PacsGatewayWrapper pacsGatewayWrapper;
  private final PacsGatewayProperties pacsGatewayProperties;
  /**
   * Number of instances at the start of each series that are handed to the data cache after a PACS
   * fetch; read once at construction.
   */
  private final int cacheFirstSeriesInstances;
  private final InstanceMetadataStorage instanceMetadataStorage;

  public StudyMetadataProvider(CachePreparationProperties cachePreparationProperties,
                               StudyStructureStorage studyStructureStorage, PacsGatewayWrapper pacsGatewayWrapper,
                               PacsGatewayProperties pacsGatewayProperties,
                               InstanceMetadataStorage instanceMetadataStorage) {
    super(cachePreparationProperties);
    this.studyStructureStorage = studyStructureStorage;
    this.pacsGatewayWrapper = pacsGatewayWrapper;
    this.pacsGatewayProperties = pacsGatewayProperties;
    this.instanceMetadataStorage = instanceMetadataStorage;
    this.cacheFirstSeriesInstances = cachePreparationProperties.getCacheFirstSeriesInstances();
  }

  @Override
  @PatientIdAccessControl()
  @StudyUidAccessControl(studyIdParameterIndex = 0)
  public StudyStructureResource getContent(StudyId studyId) throws Exception {
    // Delegates with reCache false, so a cached structure is reused.
    return getContent(studyId, false);
  }

  @PatientIdAccessControl()
  @StudyUidAccessControl(studyIdParameterIndex = 0)
  public StudyStructureResource getContent(StudyId studyId, boolean reCache) throws Exception {
    StudyStructureResource result;
    // StringUtils.isEmpty treats null and the empty string alike. With exactly one configured
    // gateway, that gateway's id is used. With zero or several, the PACS is searched by study UID
    // and the response supplies the storage id; if nothing is found, NoSuchStudyException is
    // thrown.
    if (StringUtils.isEmpty(studyId.getStorageId())) {
      if (pacsGatewayProperties.getConfigurations().size() == 1) {
        studyId = new StudyId(studyId.getStudyUid(), pacsGatewayProperties.getConfigurations().get(0).getId());
      } else {
        SearchAPI.Query query = new SearchAPI.Query();
        query.addFilter(Tags.STUDY_INSTANCE_UID, studyId.getStudyUid());
        query.addField(Tags.STUDY_INSTANCE_UID);
        Optional<StudyResponse> response = pacsGatewayWrapper.findStudy(query);
        if (response.isPresent()) {
          studyId = new StudyId(response.get().getStudy().getUid(), response.get().getPacsId());
        } else {
          throw new NoSuchStudyException(studyId.getStudyUid());
        }
      }
    }

    // Holds the resolved id for the release step in the finally block.
    final StudyId studyIdFinal = studyId;
    ReentrantLock reentrantLock;
    synchronized (reentrantLockMap) {
      if (!reentrantLockMap.containsKey(studyId)) {
        reentrantLockMap.put(studyId, new ReentrantLock());
      }

      reentrantLock = reentrantLockMap.get(studyId);
      // The user count is raised before locking, so a finishing caller cannot remove a lock that
      // someone is still waiting on. Example: A enters (count 1), then B enters (count 2) and
      // waits. A leaves (count 1, entries kept), then B leaves (count 0, both entries removed).
      lockUsers.merge(studyId, 1, Integer::sum);
    }

    try {
      reentrantLock.lock();

      final String studyUid = studyId.getStudyUid();
      final String storageId = studyId.getStorageId();

      CacheFile cacheFile = new CacheFile(studyUid, storageId);

      // reCache true forces a fresh PACS fetch even when a cached copy exists.
      if (reCache || !studyStructureStorage.isCached(cacheFile)) {
        result = getFromPacs(studyId, studyId.getStorageId());

        // The structure is stored under an id with empty series and instance UIDs, so only the
        // study UID and storage id form its key.
        InstanceId instanceId = new InstanceId(studyUid, "", "", studyId.getStorageId());
        studyStructureStorage.storeToCache(result, instanceId);
        // This runs while the study lock is still held. Failures for single instances are logged,
        // not thrown.
        storeToCache(result);
      } else {
        result = studyStructureStorage.getFromCache(cacheFile);
      }
    } finally {
      reentrantLock.unlock();
      synchronized (reentrantLockMap) {
        // The entries are removed only when the count reaches zero, which keeps the maps from
        // growing with every study seen.
        if (lockUsers.merge(studyIdFinal, -1, Integer::sum) == 0) {
          lockUsers.remove(studyIdFinal);
          reentrantLockMap.remove(studyIdFinal);
        }
      }
    }

    return result;
  }

  private StudyStructureResource getFromPacs(StudyId studyId, String storageId) {
    // An empty PACS result becomes a NoSuchStudyException naming both the storage id and the study
    // UID.
    StudyResponse response = pacsGatewayWrapper.findStudy(storageId, studyId.getStudyUid(), ATTRIBUTES).orElseThrow(() -> new NoSuchStudyException(storageId, studyId.getStudyUid()));
    return new StudyStructureResource.Builder().withStudyResponse(response).build();
  }

  private void storeToCache(StudyStructureResource studyStructure) {
    String studyUid = studyStructure.getStudyInstanceUID();
    String storageId = studyStructure.getStorageId();

    studyStructure.getSeries().spliterator().forEachRemaining(series -> {
      int cnt = 0;
      List<StudyStructureResource.Instance> instances = series.getInstances();
      for (StudyStructureResource.Instance instance : instances) {
        // cnt counts the instances already handed off. With a limit of 2, the third instance sees
        // cnt 2 and ends that series; a limit of 0 or less hands off none.
        if (cnt++ >= cacheFirstSeriesInstances) {
          break;
        }
        try {
          CacheFile cacheFile = new CacheFile(studyUid, series.getSeriesInstanceUID(), instance.getSopInstanceUID(), storageId);
          Path metaFilePath = instanceMetadataStorage.getCacheFile(cacheFile).toPath();
          // Each call receives the full series size and the cache path of the instance's metadata
          // file.
          dicomDataCache.storeToCacheIfNotCached(studyUid, series.getSeriesInstanceUID(), instance.getSopInstanceUID(), storageId, series.getInstances().size(), metaFilePath);
        } catch (Exception e) {
          // A failure for one instance is logged, and the loop moves on to the next instance.
          LOGGER.error(e.getMessage(), e);
        }
      }
    });
  }
}
