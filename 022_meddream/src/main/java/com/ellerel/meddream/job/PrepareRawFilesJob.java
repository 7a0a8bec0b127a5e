/*
 * Decodes the frames of a multi-frame DICOM instance into the pixel cache as a Spring Batch job.
 * createJob captures the caller's authentication and the instance id in a tasklet. When the
 * tasklet runs, it restores that authentication, publishes an INITIALIZATION cache event, streams
 * the instance from the PACS gateway and parses it. If the instance has pixel data, is not MPEG
 * and has more than one frame, FrameImageWorker tasks decode and store frames on a fixed pool,
 * sized and time-limited by CachePreparationProperties. Any failure, including an instance that
 * fails those checks, publishes a FAILED event and is rethrown.
 */
package com.ellerel.meddream.job;

import com.garberex.dicom.DicomException;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.ellerel.meddream.MedDreamException;
import com.ellerel.meddream.configuration.CachePreparationProperties;
import com.ellerel.meddream.content.PacsGatewayWrapper;
import com.ellerel.meddream.content.cache.filesystem.PixelsStorage;
import com.ellerel.meddream.content.model.CacheEvent;
import com.ellerel.meddream.content.model.InstanceId;
import com.ellerel.toolkit.jdt.image.RawPixelsUtils;
import com.ellerel.toolkit.jdt.model.CustomDicomImage;
import com.ellerel.toolkit.jdt.model.CustomDicomObject;
import com.ellerel.toolkit.jdt.reader.CustomDicomImageBuilder;
import com.ellerel.toolkit.jdt.reader.CustomDicomReader;
import com.ellerel.toolkit.jdt.tag.TagUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

@Component
public class PrepareRawFilesJob extends AbstractJob<InstanceId> {
    private static final Logger LOGGER = LoggerFactory.getLogger(PrepareRawFilesJob.class);

    @Autowired
    PixelsStorage pixelsCache;
    @Autowired
    ApplicationEventPublisher publisher;
    @Autowired
    PacsGatewayWrapper pacsGatewayWrapper;
    /**
     * Limit in seconds for the whole pool to finish every frame of one instance, not a limit per
     * frame.
     */
    int multiFrameThreadTimeoutSeconds;
    /**
     * Number of threads in the pool created for each instance.
     */
    int multiFrameThreadCount;

    public PrepareRawFilesJob(CachePreparationProperties cachePreparationProperties) {
        this.multiFrameThreadTimeoutSeconds = cachePreparationProperties.getMultiFrameThreadTimeoutSeconds();
        this.multiFrameThreadCount = cachePreparationProperties.getMultiFrameThreadCount();
    }

    @Override
    public Job createJob(String name, InstanceId instanceId) {
        // The authentication is read here on the calling thread and stored in the tasklet, because
        // the tasklet later runs where that context may not be set.
        return createSimpleJob(name, new PrepareRawFilesTasklet(instanceId, pacsGatewayWrapper, SecurityContextHolder.getContext().getAuthentication()));
    }

    public class PrepareRawFilesTasklet implements Tasklet {
        final InstanceId instanceId;
        final PacsGatewayWrapper pacsGatewayWrapper;
        final Authentication authentication;

        public PrepareRawFilesTasklet(InstanceId instanceId, PacsGatewayWrapper pacsGatewayWrapper, Authentication authentication) {
            this.instanceId =  instanceId;
            this.pacsGatewayWrapper = pacsGatewayWrapper;
            this.authentication = authentication;
        }

        @Override
        public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {
            // The security context is per thread, so the captured authentication is installed
            // before the gateway is called.
            SecurityContextHolder.getContext().setAuthentication(authentication);
            publisher.publishEvent(new CacheEvent(instanceId, CacheEvent.Status.INITIALIZATION));
            // Try-with-resources closes the PACS stream even when parsing or caching throws.
            try (InputStream dicom = pacsGatewayWrapper.getImageInputStream(instanceId.getStorageId(), instanceId.getStudyUid(), instanceId.getSeriesUid(), instanceId.getInstanceUid())) {
                CustomDicomReader customDicomReader = new CustomDicomReader();
                CustomDicomObject dcm = customDicomReader.customRead(dicom, true);
                cacheIfMultiFrame(dcm, instanceId);
            } catch (Exception e) {
                // Listeners get the FAILED event with the message before it is logged and
                // rethrown; rethrowing marks the step failed.
                publisher.publishEvent(new CacheEvent(instanceId, CacheEvent.Status.FAILED, e.getMessage()));
                LOGGER.error(e.getMessage() + " " + instanceId.getStudyUid() + "/" + instanceId.getSeriesUid() + "/" + instanceId.getInstanceUid(), e);
                throw e;
            }

            return RepeatStatus.FINISHED;
        }

        private void cacheIfMultiFrame(CustomDicomObject dcm, InstanceId instanceId) throws DicomException, InterruptedException, java.util.concurrent.ExecutionException {
            String transferSyntaxUID = TagUtils.getTransferSyntax(dcm.getDicomObject());
            // Caching runs only when all three checks pass: pixel data is present, the transfer
            // syntax is not MPEG, and there are more than one frame.
            if (RawPixelsUtils.containsPixelData(dcm.getDicomObject())
                    && !RawPixelsUtils.containsMpeg(transferSyntaxUID)
                    && TagUtils.getNumberOfFrames(dcm.getDicomObject()) > 1){
                // One builder over the parsed object is shared by all workers of this instance.
                CustomDicomImageBuilder customDicomImageReader = new CustomDicomImageBuilder(dcm.getDicomObject());
                // A new pool is made per call. Guava's ThreadFactoryBuilder numbers its threads
                // from 0, so they are named prepare-raw-files-0, prepare-raw-files-1 and so on.
                ExecutorService executorService = Executors
                    .newFixedThreadPool(multiFrameThreadCount,
                        new ThreadFactoryBuilder().setNameFormat("prepare-raw-files-%d").build());
                List<Future<Void>> futures = new ArrayList<>();
                // The loop starts at 1 and stops before the frame count, so for 5 frames workers
                // get frame ids 1, 2, 3 and 4.
                for (int i = 1; i < TagUtils.getNumberOfFrames(dcm.getDicomObject()); i++) {
                    futures.add(executorService.submit(new FrameImageWorker(customDicomImageReader, i, instanceId)));
                }

                // shutdown accepts no new tasks but lets queued ones run; awaitTermination then
                // waits up to the timeout for all of them.
                executorService.shutdown();
                if (!executorService.awaitTermination(multiFrameThreadTimeoutSeconds, TimeUnit.SECONDS)) {
                    // On timeout, running workers are interrupted. The exception thrown here
                    // reaches execute's catch, which publishes FAILED.
                    executorService.shutdownNow();
                    throw new MedDreamException("Frame decoding timed out");
                }
                // All tasks are done here, so get does not block. It rethrows the first failed
                // worker's error, in submission order, as an ExecutionException.
                for (Future future : futures) {
                    future.get();
                }
            } else {
                // An instance that fails the checks above counts as a failure, so execute
                // publishes FAILED for it too.
                throw new MedDreamException("Not multi frame image");
            }

        }
    }


    /**
     * Decodes one frame from the shared builder, stores it in the pixel cache under the instance
     * id, then frees the decoded image.
     */
    private class FrameImageWorker implements Callable<Void> {
        final int frameId;
        final InstanceId instanceId;
        CustomDicomImageBuilder dicomImageBuilder;

        public FrameImageWorker(CustomDicomImageBuilder dicomImageBuilder, int frameId, InstanceId instanceId) {
            this.dicomImageBuilder = dicomImageBuilder;
            this.frameId = frameId;
            this.instanceId = instanceId;
        }

        @Override
        public Void call() throws Exception {
            CustomDicomImage customDicomImage = dicomImageBuilder.getCustomDicomImage(frameId);
            pixelsCache.storeToCache(new PixelsStorage.PixelStorageParam(customDicomImage, frameId), instanceId);
            // The decoded image data is released once stored, so finished frames do not keep pixel
            // memory while other workers run.
            customDicomImage.releaseImageData();
            // Clears only this worker's reference to the shared builder; other workers keep their
            // own.
            dicomImageBuilder = null;
            return null;
        }
    }
}
