/*
 * Prepares derived data for one DICOM instance (pixels, thumbnails, metadata, tags, video, SR or
 * document content) on background threads and writes it to the filesystem storages. storeToCache
 * and storeToCacheIfNotCached submit one InstanceCacheWorker to a bounded pool. storeFramesToCache
 * reads the instance itself and submits one FrameCacheWorker per frame, starting at frame 1, to a
 * fixed pool. Both paths share prepareInstances, keyed by study, series and instance UID, so a
 * second request for an instance in progress gets the running job's future. A tracker future on
 * the same pool combines the worker results and removes the key when they finish.
 * afterPropertiesSet records which storages implement getImageAttributes, and InstanceCacheWorker
 * reads that before it trusts an existing cached file's timestamp.
 */
package com.ellerel.meddream.content.cache;

import com.garberex.dicom.DicomObject;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.ellerel.meddream.api.resource.StudyStructureResource;
import com.ellerel.meddream.configuration.CachePreparationProperties;
import com.ellerel.meddream.configuration.DicomParserProperties;
import com.ellerel.meddream.content.PacsGatewayWrapper;
import com.ellerel.meddream.content.cache.filesystem.DocumentsStorage;
import com.ellerel.meddream.content.cache.filesystem.InstanceMetadataStorage;
import com.ellerel.meddream.content.cache.filesystem.PixelsStorage;
import com.ellerel.meddream.content.cache.filesystem.SrStorage;
import com.ellerel.meddream.content.cache.filesystem.TagsStorage;
import com.ellerel.meddream.content.cache.filesystem.ThumbnailsStorage;
import com.ellerel.meddream.content.cache.filesystem.VideoStorage;
import com.ellerel.meddream.content.model.InstanceId;
import com.ellerel.meddream.content.model.StudyId;
import com.ellerel.meddream.content.provider.impl.StudyMetadataProvider;
import com.ellerel.meddream.service.SoapAcceptanceValidator;
import com.ellerel.meddream.settings.GlobalSettingsService;
import com.ellerel.meddream.util.PathUtils;
import com.ellerel.pacs.gateway.sdk.model.PacsGatewayMethodNotImplementedException;
import com.ellerel.toolkit.jdt.document.EncapsulatedDocumentUtils;
import com.ellerel.toolkit.jdt.document.SrUtils;
import com.ellerel.toolkit.jdt.image.RawPixelsUtils;
import com.ellerel.toolkit.jdt.model.CustomDicomImage;
import com.ellerel.toolkit.jdt.model.CustomDicomObject;
import com.ellerel.toolkit.jdt.model.DicomImages;
import com.ellerel.toolkit.jdt.model.DicomTag;
import com.ellerel.toolkit.jdt.reader.CustomDicomImageBuilder;
import com.ellerel.toolkit.jdt.reader.CustomDicomReader;
import com.ellerel.toolkit.jdt.tag.InstanceMetadataTags;
import com.ellerel.toolkit.jdt.tag.TagUtils;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.annotation.Lazy;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

/**
 * Prepares and caches the DICOM instance data.
 */
@Service
public class DicomDataCache implements InitializingBean {
    private static final Logger LOGGER = LoggerFactory.getLogger(DicomDataCache.class);
    /**
     * Maps storage id to whether getImageAttributes is implemented; it is static and filled by
     * afterPropertiesSet. Only an explicit false disables the timestamp shortcut in
     * InstanceCacheWorker.call, so an absent entry behaves like true.
     */
    private static final ConcurrentHashMap<String, Boolean> supportBasicFileAttributes = new ConcurrentHashMap<>();
    private final StudyMetadataProvider studyMetadataProvider;
    private final int thumbnailWidth;
    private final int thumbnailHeight;
    private final PacsGatewayWrapper pacsGatewayWrapper;
    private final TagsStorage tagsStorage;
    private final InstanceMetadataStorage instanceMetadataStorage;
    private final VideoStorage videoStorage;
    private final PixelsStorage pixelsCache;
    private final DocumentsStorage documentsCache;
    private final SrStorage srCache;
    private final ThumbnailsStorage thumbnailsCache;
    private final SoapAcceptanceValidator soapAcceptanceValidator;
    private final DicomParserProperties dicomParserProperties;
    private final CacheStorage cacheStorage;

    /**
     * In-flight jobs by getCacheKey. Entries are inserted under synchronized(this), and removed
     * either by the progress tracker once every watched future is done or by the finally block
     * when submission failed.
     */
    final Map<String, JobInProgress> prepareInstances = new ConcurrentHashMap<>();
    /**
     * Uses a bounded ArrayBlockingQueue, so with all max threads busy and the queue full, submit
     * throws RejectedExecutionException through the default abort policy.
     */
    ThreadPoolExecutor instanceWorkerExecutorService;

    /**
     * Fixed-size pool whose queue is unbounded, so extra frame tasks wait rather than being
     * rejected for capacity.
     */
    ExecutorService frameWorkerExecutorService;

    public DicomDataCache(GlobalSettingsService settingsService,
                          CachePreparationProperties cachePreparationProperties, PacsGatewayWrapper pacsGatewayWrapper,
                          TagsStorage tagsStorage,
                          InstanceMetadataStorage instanceMetadataStorage, VideoStorage videoStorage,
                          PixelsStorage pixelsCache, DocumentsStorage documentsCache, SrStorage srCache,
                          ThumbnailsStorage thumbnailsCache, SoapAcceptanceValidator soapAcceptanceValidator,
                          DicomParserProperties dicomParserProperties, @Lazy StudyMetadataProvider studyMetadataProvider,
                          CacheStorage cacheStorage) {
        this.pacsGatewayWrapper = pacsGatewayWrapper;
        this.tagsStorage = tagsStorage;
        this.instanceMetadataStorage = instanceMetadataStorage;
        this.videoStorage = videoStorage;
        this.pixelsCache = pixelsCache;
        this.documentsCache = documentsCache;
        this.srCache = srCache;
        this.thumbnailsCache = thumbnailsCache;
        this.soapAcceptanceValidator = soapAcceptanceValidator;
        this.dicomParserProperties = dicomParserProperties;
        this.cacheStorage = cacheStorage;
        this.studyMetadataProvider = studyMetadataProvider;

        int coreThreadCount = cachePreparationProperties.getCoreThreadCount();
        int maxThreadCount = cachePreparationProperties.getMaxThreadCount();
        int workQueueSize = cachePreparationProperties.getWorkQueueSize();

        createInstanceWorkerExecutorService(
                coreThreadCount,
                maxThreadCount,
                workQueueSize
        );
        createFrameWorkerExecutorService(cachePreparationProperties.getMultiFrameThreadCount());

        // Thumbnails are square; if the settings cannot be loaded the size falls back to 50,
        // giving 50x50.
        int size;
        try {
            size = settingsService.loadSettings().viewer.thumbnails.size;
        } catch (Exception e) {
            LOGGER.warn(e.getMessage(), e);
            size = 50;
        }

        thumbnailWidth = size;
        thumbnailHeight = size;
    }

    /**
     * Extra threads above the core count start only when the queue is full and stop after 5000 ms
     * idle. Example: core 2, max 4, queue 10: tasks 1-2 start threads, 3-12 queue, 13-14 add
     * threads, and a 15th while all are busy is rejected.
     */
    void createInstanceWorkerExecutorService(int coreThreadCount, int maxThreadCount, int workQueueSize) {
        instanceWorkerExecutorService = new ThreadPoolExecutor(
                coreThreadCount,
                maxThreadCount,
                5000, TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<>(workQueueSize),
                new ThreadFactoryBuilder().setNameFormat("dicom-data-cache-%d").build()
        );
    }

    void createFrameWorkerExecutorService(int coreThreadCount) {
        frameWorkerExecutorService = Executors.newFixedThreadPool(coreThreadCount, new ThreadFactoryBuilder()
                .setNameFormat("prepare-raw-files-%d").build());
    }

    /**
     * Probes each PACS once after injection by calling getImageAttributes with "-1" for study,
     * series and instance. Only PacsGatewayMethodNotImplementedException marks the storage
     * unsupported; any other exception marks it supported, and a normal return leaves no entry,
     * which the worker also treats as supported.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        pacsGatewayWrapper.getAvailablePacsIds().forEach(s -> {
            try {
                pacsGatewayWrapper.getImageAttributes(s, "-1", "-1", "-1");
            } catch (PacsGatewayMethodNotImplementedException e) {
                LOGGER.info("Method 'getImageAttributes' not implemented in plugin {}", s);
                supportBasicFileAttributes.put(s, false);
            } catch (Exception e) {
                supportBasicFileAttributes.put(s, true);
            }
        });
    }

    /**
     * Passes -1 so the worker looks up the series size from study metadata, and a null
     * metaFilePath so the cached-file timestamp shortcut is skipped.
     */
    public Future<Boolean> storeToCache(final String studyUid, final String seriesUid, final String instanceUid, final String storageId) {
        return storeToCacheIfNotCached(studyUid, seriesUid, instanceUid, storageId, -1, null);
    }

    public Future<Boolean> storeToCacheIfNotCached(final String studyUid, final String seriesUid, final String instanceUid,
                                                   final String storageId, final int instanceCountInSeries, Path metaFilePath) {

        // The caller's Authentication is captured here because the worker runs on a pool thread,
        // whose SecurityContextHolder context is separate; the worker installs it before fetching
        // data.
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        String cacheKey = getCacheKey(studyUid, seriesUid, instanceUid);
        DicomDataCache.JobInProgress newJob = new DicomDataCache.JobInProgress();
        final DicomDataCache.JobInProgress currentJob;

        // Lock keeps putIfAbsent, submission and setting the handle together. Without it, a
        // concurrent caller could find the new entry before its handle exists and return null.
        synchronized (this) {
            // Check if we are already preparing this instance
            currentJob = prepareInstances.putIfAbsent(cacheKey, newJob);
            // A null currentJob means newJob was just inserted and this call must start the work.
            if (isAnotherJobInProgress(currentJob, newJob)) {
                return currentJob.getCurrentHandle();
            }
            try {
                Future<Boolean> future = instanceWorkerExecutorService.submit(
                        new DicomDataCache.InstanceCacheWorker(
                                studyUid, seriesUid, instanceUid,
                                storageId, instanceCountInSeries, authentication, pacsGatewayWrapper, metaFilePath
                        )
                );
                // The caller receives the tracker, not the worker future. The tracker runs on the
                // same instance pool, so it also takes a thread or queue slot there while it
                // waits.
                newJob.setCurrentHandle(createProgressTracker(cacheKey, Collections.singletonList(future), instanceWorkerExecutorService));
            } catch (RejectedExecutionException e) {
                LOGGER.error("Task rejected, image: {}/{}/{}", studyUid, seriesUid, instanceUid);
                throw e;
            } finally {
                // A null handle means submission threw, so the key is dropped; otherwise later
                // callers would get the stale entry's null handle and no work would ever run.
                if (newJob.getCurrentHandle() == null) {
                    prepareInstances.remove(cacheKey);
                }
            }
            return newJob.getCurrentHandle();
        }
    }

    private boolean isAnotherJobInProgress(DicomDataCache.JobInProgress currentJob, DicomDataCache.JobInProgress newJob) {
        return currentJob != null && currentJob != newJob;
    }

    /**
     * Reads and parses the whole instance on the caller's thread while holding the lock, so other
     * store calls on this bean wait until parsing and submission finish. The key is the same as
     * for storeToCacheIfNotCached, so an instance job and a frame job for one instance exclude
     * each other and the later caller gets the earlier future.
     */
    public Future<Boolean> storeFramesToCache(final String studyUid, final String seriesUid,
                                              final String instanceUid, final String storageId) throws Exception {
        InstanceId instanceId = new InstanceId(studyUid, seriesUid, instanceUid, storageId);
        String cacheKey = getCacheKey(studyUid, seriesUid, instanceUid);
        DicomDataCache.JobInProgress newJob = new DicomDataCache.JobInProgress();
        final DicomDataCache.JobInProgress currentJob;

        synchronized (this) {
            currentJob = prepareInstances.putIfAbsent(cacheKey, newJob);
            if (isAnotherJobInProgress(currentJob, newJob)) {
                return currentJob.getCurrentHandle();
            }
            List<Future<Boolean>> futuresToWatch = new ArrayList<>();
            try (InputStream inputStream = pacsGatewayWrapper.getImageInputStream(instanceId.getStorageId(), instanceId.getStudyUid(), instanceId.getSeriesUid(), instanceId.getInstanceUid())) {
                CustomDicomReader customDicomReader = new CustomDicomReader();
                CustomDicomObject dcm = customDicomReader.customRead(inputStream, true);
                CustomDicomImageBuilder customDicomImageBuilder = new CustomDicomImageBuilder(dcm.getDicomObject());

                // Starts at 1 because frame 0 is stored by
                // InstanceCacheWorker.cacheIfContainsFrames. Example: 5 frames give workers for
                // 1-4; a single frame gives an empty list, and the tracker then completes true at
                // once. All workers share one builder.
                for (int i = 1; i < TagUtils.getNumberOfFrames(dcm.getDicomObject()); i++) {
                    futuresToWatch.add(
                            frameWorkerExecutorService.submit(
                                    new DicomDataCache.FrameCacheWorker(customDicomImageBuilder, i, instanceId)
                            )
                    );
                }
                newJob.setCurrentHandle(createProgressTracker(cacheKey, futuresToWatch, frameWorkerExecutorService));
            } catch (RejectedExecutionException e) {
                LOGGER.error("Task rejected, image: {}/{}/{}", studyUid, seriesUid, instanceUid);
                throw e;
            } catch (Exception e) {
                LOGGER.error("{} {}/{}/{}", e.getMessage(), instanceId.getStudyUid(), instanceId.getSeriesUid(), instanceId.getInstanceUid(), e);
                throw e;
            } finally {
                // As in storeToCacheIfNotCached, a failed read or submission leaves no handle, and
                // removing the key lets a later request retry.
                if (newJob.getCurrentHandle() == null) {
                    prepareInstances.remove(cacheKey);
                }
            }
            return newJob.getCurrentHandle();
        }
    }

    /**
     * Waits on each future in list order on the given executor. Non-short-circuit & keeps awaiting
     * the rest after a failure, and interruption or an execution exception counts as false.
     * Example: true, exception, true gives false. The key is removed only after all futures
     * finish, so duplicate requests in that window receive this tracker.
     */
    private CompletableFuture<Boolean> createProgressTracker(String cacheKey, List<Future<Boolean>> futuresToWatch, Executor executor) {

        return CompletableFuture.supplyAsync(() -> {
                    boolean outcome = true;

                    for (Future<Boolean> f : futuresToWatch) {
                        try {
                            outcome = outcome & f.get();
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            LOGGER.error("InstanceCacheWorker generated an error ", e);
                            outcome = false;
                        } catch (ExecutionException e) {
                            LOGGER.error("InstanceCacheWorker generated an error ", e);
                            outcome = false;
                        }
                    }

                    prepareInstances.remove(cacheKey);
                    return outcome;
                },
                executor
        );
    }

    /**
     * Example: UIDs "1.2", "3.4" and "5.6" give "1.2_3.4_5.6"; storage id is not part of the key,
     * so the same UIDs from two storages share one job.
     */
    private String getCacheKey(String studyUid, String seriesUid,
                               String imageUid) {
        return studyUid + "_" + seriesUid + "_" + imageUid;
    }

    /**
     * Mutable holder that lets the map entry exist before its future is created; the handle is set
     * inside the synchronized block.
     */
    private static class JobInProgress {
        private Future<Boolean> currentHandle;

        public Future<Boolean> getCurrentHandle() {
            return currentHandle;
        }

        public void setCurrentHandle(Future<Boolean> newHandle) {
            currentHandle = newHandle;
        }
    }

    /**
     * Inner class using the outer bean's storages. The authentication and gateway are held weakly:
     * if collected, the worker clears the security context or skips the timestamp check.
     * instanceCountInSeries is mutable because -1 is replaced by a lookup in cacheDicomData.
     */
    private class InstanceCacheWorker implements Callable<Boolean> {
        /**
         * Index of the frame whose pixels and thumbnail this worker stores; storeFramesToCache
         * covers the frames after it.
         */
        final static int FRAME_ID = 0;
        final String studyUid;
        final String seriesUid;
        final String imageUid;
        final String storageId;
        final WeakReference<Authentication> authenticationWeakReference;
        final WeakReference<PacsGatewayWrapper> pacsGatewayWrapperWeakReference;
        final Path metaFilePath;
        int instanceCountInSeries;

        InstanceCacheWorker(String studyUid, String seriesUid, String imageUid, String storageId, int instanceCountInSeries, Authentication authentication, PacsGatewayWrapper pacsGatewayWrapper, Path metaFilePath) {
            this.studyUid = studyUid;
            this.seriesUid = seriesUid;
            this.imageUid = imageUid;
            this.storageId = storageId;
            this.instanceCountInSeries = instanceCountInSeries;
            authenticationWeakReference = new WeakReference<>(authentication);
            pacsGatewayWrapperWeakReference = new WeakReference<>(pacsGatewayWrapper);
            this.metaFilePath = metaFilePath;
        }

        /**
         * Pool threads are reused, so the context is set or cleared explicitly, leaving no
         * authentication from a previous task. If the cached meta file is at least as new as the
         * PACS file, preparation is skipped. Example: meta modified at 1000 ms, DICOM at 900 ms
         * gives true without reading the instance. Any failure in the check falls through to full
         * preparation.
         */
        @Override
        public Boolean call() throws Exception {
            boolean cached = false;
            if (authenticationWeakReference.get() != null) {
                SecurityContextHolder.getContext().setAuthentication(authenticationWeakReference.get());
            } else {
                SecurityContextHolder.clearContext();
            }
            if (metaFilePath != null && cacheStorage.isPreparationFileCached(metaFilePath.toFile()) && !Boolean.FALSE.equals(supportBasicFileAttributes.get(storageId))) {
                try {
                    PacsGatewayWrapper wrapper = pacsGatewayWrapperWeakReference.get();
                    if (wrapper != null) {
                        BasicFileAttributes dicomFileModifiedAt = wrapper.getImageAttributes(storageId, studyUid, seriesUid, imageUid);
                        if (dicomFileModifiedAt != null && Files.getLastModifiedTime(metaFilePath).toMillis() >= dicomFileModifiedAt.lastModifiedTime().toMillis()) {
                            cached = true;
                        }
                    }
                } catch (Exception e) {
                    LOGGER.debug(e.getMessage(), e);
                }
            }
            return cached || cacheDicomData();
        }

        /**
         * A negative count is resolved from study metadata. The count becomes 0 when no series
         * matches seriesUid, so the larger single-instance thumbnail is not used.
         */
        private Boolean cacheDicomData() throws Exception {
            if (instanceCountInSeries < 0) {
                @SuppressWarnings("all") StudyStructureResource resource = studyMetadataProvider.getContent(new StudyId(this.studyUid, this.storageId));
                instanceCountInSeries = resource.getSeries().stream().filter(series -> series.getSeriesInstanceUID().equals(this.seriesUid))
                        .findFirst().map(series -> series.getInstances().size()).orElse(0);
            }

            InstanceId instanceId = new InstanceId(studyUid, seriesUid, imageUid, storageId);

            try (
                    InputStream dicom = new CustomDicomReader.DicomInputStream(pacsGatewayWrapper.getImageInputStream(storageId, studyUid, seriesUid, imageUid),
                            pacsGatewayWrapper.isDirectIntegrationUsed(storageId))
            ) {
                // Charset settings from DicomParserProperties apply here; the reader in
                // storeFramesToCache uses the default constructor instead.
                CustomDicomReader customDicomReader = new CustomDicomReader(dicomParserProperties.getDefaultCharset(),
                        dicomParserProperties.getDefaultCharsetOverride());
                CustomDicomObject dcm = customDicomReader.customRead(dicom, true);
                DicomObject dicomObject = dcm.getDicomObject();

                String modality = dicomObject.getString(0x00080060, DicomDataCache.InstanceCacheWorker.FRAME_ID);
                String soapClassUid = dicomObject.getString(0x00080016, DicomDataCache.InstanceCacheWorker.FRAME_ID);

                // Runs before any storage is written, so if the validator throws nothing for this
                // instance is cached.
                soapAcceptanceValidator.assertAcceptable(soapClassUid);

                // Handlers run in order and && stops at the first that returns true, so each
                // instance is stored by one handler. If none match, the exception names the
                // modality and whether pixel data is present.
                if (!cacheIfContainsFrames(dcm, instanceId) && !cacheIfContainsMpeg(dcm, instanceId)
                        && !cacheIfSrDocument(dicomObject, instanceId)
                        && !cacheIfEncapsulatedDocument(dicomObject, instanceId)
                        && !cacheIfKOorPRorECG(dicomObject, instanceId, modality)) {
                    String message = "Corrupted dicom file, modality: " + modality + ", pixels "
                            + (RawPixelsUtils.containsPixelData(dicomObject) ? "present." : "not present.");
                    throw new RuntimeException(message);
                }
                return true;
            } catch (Exception e) {
                String message = String.format("%s, image: %s/%s/%s", e.getMessage(), studyUid, seriesUid, imageUid);
                LOGGER.error(message);
                throw e;
            }
        }

        /**
         * Stores the document content plus instance metadata; nothing is written to tagsStorage.
         */
        private boolean cacheIfEncapsulatedDocument(DicomObject dicomObject, InstanceId instanceId) throws Exception {
            boolean ret = false;
            if (EncapsulatedDocumentUtils.containsEncapsulatedDocument(dicomObject)) {
                Map<String, DicomTag> tags = InstanceMetadataTags.getInstanceMetadataTags(dicomObject);
                documentsCache.storeToCache(dicomObject, instanceId);
                instanceMetadataStorage.storeToCache(tags, instanceId);
                ret = true;
            }
            return ret;
        }

        /**
         * SR storage receives the extracted tag map rather than the DICOM object, and the same map
         * goes to instance metadata.
         */
        private boolean cacheIfSrDocument(DicomObject dicomObject, InstanceId instanceId) throws Exception {
            boolean ret = false;
            if (SrUtils.isSrdDocument(dicomObject)) {
                Map<String, DicomTag> tags = InstanceMetadataTags.getInstanceMetadataTags(dicomObject);
                srCache.storeToCache(tags, instanceId);
                instanceMetadataStorage.storeToCache(tags, instanceId);
                ret = true;
            }
            return ret;
        }

        /**
         * Case-sensitive exact match on modality; only metadata and tags are stored, with no
         * pixels or thumbnail.
         */
        private boolean cacheIfKOorPRorECG(DicomObject dicomObject, InstanceId instanceId, String modality) throws Exception {
            boolean ret = false;
            if ("KO".equals(modality) || "PR".equals(modality) || "ECG".equals(modality)) {
                Map<String, DicomTag> tags = InstanceMetadataTags.getInstanceMetadataTags(dicomObject);
                instanceMetadataStorage.storeToCache(tags, instanceId);
                tagsStorage.storeToCache(tags, instanceId);
                ret = true;
            }
            return ret;
        }

        /**
         * The DICOM file is passed to the thumbnail parameter only when direct integration is used
         * for that storage, otherwise null. The reader's temp file is deleted in finally whether
         * storing succeeds or fails, so thumbnail and video storage must finish with it inside the
         * try; outside the MPEG branch it is not touched here.
         */
        private boolean cacheIfContainsMpeg(CustomDicomObject dcm, InstanceId instanceId) throws Exception {
            boolean ret = false;
            String transferSyntaxUID = TagUtils.getTransferSyntax(dcm.getDicomObject());
            if (RawPixelsUtils.containsMpeg(transferSyntaxUID)) {
                try {
                File dicomFile = pacsGatewayWrapper.isDirectIntegrationUsed(instanceId.getStorageId()) ?
                        pacsGatewayWrapper.getImagePath(instanceId.getStorageId(), instanceId.getStudyUid(),
                                instanceId.getSeriesUid(), instanceId.getInstanceUid()).toFile() : null;
                Map<String, DicomTag> map = InstanceMetadataTags.getInstanceMetadataTags(dcm);
                instanceMetadataStorage.storeToCache(map, instanceId);
                thumbnailsCache.storeToCache(new ThumbnailsStorage.ThumbnailsStorageParam(dcm, dicomFile), instanceId);
                videoStorage.storeToCache(dcm, instanceId);
                ret = true;
                } finally {
                    PathUtils.deletePath(dcm.getTempFile());
                }
            }
            return ret;
        }

        /**
         * Since FRAME_ID is 0, the frame-count comparison passes for any non-null count, so this
         * branch is skipped only for missing pixel data, an MPEG transfer syntax or a null count,
         * leaving MPEG to cacheIfContainsMpeg.
         */
        private boolean cacheIfContainsFrames(CustomDicomObject dcm, InstanceId instanceId) throws Exception {
            boolean ret = false;

            if (RawPixelsUtils.containsPixelData(dcm.getDicomObject())) {
                String transferSyntaxUID = TagUtils.getTransferSyntax(dcm.getDicomObject());
                Integer numberOfFrames = TagUtils.getNumberOfFrames(dcm.getDicomObject());

                if (!RawPixelsUtils.containsMpeg(transferSyntaxUID) && numberOfFrames != null && numberOfFrames >= FRAME_ID) {
                    CustomDicomImageBuilder customDicomImageBuilder = new CustomDicomImageBuilder(dcm.getDicomObject());
                    CustomDicomImage customDicomImage = customDicomImageBuilder.getCustomDicomImage(FRAME_ID);

                    pixelsCache.storeToCache(new PixelsStorage.PixelStorageParam(customDicomImage, FRAME_ID), instanceId);

                    // here we put the thumbnails into cache
                    int w = thumbnailWidth;
                    int h = thumbnailHeight;
                    // A series with exactly one instance gets 150x150 regardless of the configured
                    // size; any other count, including 0, uses the settings size.
                    if (instanceCountInSeries == 1) {
                        // a series with a single instance gets a bigger thumbnail
                        w = 150;
                        h = 150;
                    }
                    thumbnailsCache.storeToCache(new ThumbnailsStorage.ThumbnailsStorageParam(customDicomImage, w, h), instanceId);

                    // Image data is released once pixels and thumbnail are written; the same image
                    // object is then used only to build metadata tags.
                    customDicomImage.releaseImageData();

                    DicomImages dicomImages = new DicomImages();
                    dicomImages.getCustomDicomImages().add(customDicomImage);

                    Map<String, DicomTag> map = InstanceMetadataTags.getInstanceMetadataTags(dcm.getDicomObject(), dicomImages);
                    instanceMetadataStorage.storeToCache(map, instanceId);
                    tagsStorage.storeToCache(map, instanceId);
                    ret = true;
                }
            }
            return ret;
        }
    }

    /**
     * Stores the pixels of one frame after frame 0. The builder is shared by every
     * FrameCacheWorker of the same instance and comes from storeFramesToCache.
     */
    private class FrameCacheWorker implements Callable<Boolean> {
        final int frameId;
        final InstanceId instanceId;
        CustomDicomImageBuilder dicomImageBuilder;

        public FrameCacheWorker(final CustomDicomImageBuilder dicomImageBuilder, int frameId, InstanceId instanceId) {
            this.dicomImageBuilder = dicomImageBuilder;
            this.frameId = frameId;
            this.instanceId = instanceId;
        }

        @Override
        public Boolean call() throws Exception {
            // The frame index goes into PixelStorageParam, so each frame is stored separately
            // under the same instance id.
            CustomDicomImage customDicomImage = this.dicomImageBuilder.getCustomDicomImage(frameId);
            pixelsCache.storeToCache(new PixelsStorage.PixelStorageParam(customDicomImage, frameId), instanceId);

            customDicomImage.releaseImageData();
            this.dicomImageBuilder = null;// drop the reference so the builder can be garbage collected
            return true;
        }
    }
}
