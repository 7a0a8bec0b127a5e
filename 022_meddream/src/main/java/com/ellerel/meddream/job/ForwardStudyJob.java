/*
 * Forwards every instance of the chosen studies to one or more remote PACS by C-STORE, as a
 * one-step Spring Batch job. createJob names the job from its parameters and captures the caller's
 * authentication. The tasklet first lists every instance, then sends each one to each target
 * through PacsStoreService. Each file comes from the gateway's path, or from a temp copy when the
 * plugin cannot supply a path. A status message per job name is kept in a synchronized map that
 * callers poll through fetchForwardJobResult.
 */
package com.ellerel.meddream.job;

import com.ellerel.meddream.api.controller.ForwardController;
import com.ellerel.meddream.api.resource.StudyStructureResource;
import com.ellerel.meddream.api.resource.SystemFileSettingsResource;
import com.ellerel.meddream.configuration.DcmSndProperties;
import com.ellerel.meddream.configuration.MedDreamProperties;
import com.ellerel.meddream.content.PacsGatewayWrapper;
import com.ellerel.meddream.content.cache.CacheStorage;
import com.ellerel.meddream.content.model.InstanceId;
import com.ellerel.meddream.content.model.StudyId;
import com.ellerel.meddream.content.provider.impl.StudyMetadataProvider;
import com.ellerel.meddream.service.PacsStoreService;
import com.ellerel.pacs.gateway.sdk.model.PacsGatewayMethodNotImplementedException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

@Component
public class ForwardStudyJob extends AbstractJob<ForwardStudyJob.ForwardStudyJobParams> {
    private static final Logger LOGGER = LoggerFactory.getLogger(ForwardStudyJob.class);

    @Autowired
    StudyMetadataProvider studyMetadataProvider;

    @Autowired
    PacsGatewayWrapper pacsGatewayWrapper;

    @Autowired
    DcmSndProperties dcmSndProperties;

    @Autowired
    MedDreamProperties medDreamProperties;

    @Autowired
    PacsStoreService pacsStoreService;

    @Autowired
    CacheStorage cacheStorage;

    /**
     * Maps job name to its latest status message. It is shared by every tasklet of this component,
     * guarded by synchronizing on the map itself, and nothing here removes entries.
     */
    private Map<String, String> forwardJobResult = new HashMap<>();

    @Override
    public Job createJob(String ignored, ForwardStudyJobParams params) {
        // The name comes from the hash of the parameters' text, so equal parameter strings give
        // the same name and the same result entry. A hash of -12345 gives the name "-12345", and
        // the first argument is not used.
        String jobName = Integer.toString(params.toString().hashCode());
        // The authentication is captured now, on the calling thread, because the tasklet may run
        // on another thread where the security context is empty.
        return createSimpleJob(jobName, new ForwardDicomsTasklet(params, jobName, SecurityContextHolder.getContext().getAuthentication()));
    }

    /**
     * An inner class, so each tasklet reaches the outer component's services and its shared result
     * map.
     */
    public class ForwardDicomsTasklet implements Tasklet {
        final ForwardStudyJobParams params;
        final String jobName;
        final Authentication authentication;

        public ForwardDicomsTasklet(final ForwardStudyJobParams params, final String jobName, final Authentication authentication) {
            this.params = params;
            this.jobName = jobName;
            this.authentication = authentication;
        }

        @Override
        public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {
            // Restores the captured authentication so gateway and metadata calls run as the
            // requesting user.
            SecurityContextHolder.getContext().setAuthentication(this.authentication);

            // done is not reset between targets, while the reported total is the instance count
            // for one target. With one target, failing on the fourth of 10 instances reports "sent
            // 3 files of 10".
            int done = 0;
            List<InstanceId> instances = new ArrayList<>();
            // Every instance of every study is flattened into one list, each keeping its study's
            // UID and storage id, before anything is sent.
            for (ForwardController.ForwardStudy forwardStudy : params.forwardStudies) {
                StudyStructureResource resource = studyMetadataProvider.getContent(new StudyId(forwardStudy.getUid(), forwardStudy.getStorageId()));
                resource.getSeries().stream()
                        .forEach(series -> series.getInstances().stream()
                                .forEach(instance -> instances.add(new InstanceId(forwardStudy.getUid(), series.getSeriesInstanceUID(), instance.getSopInstanceUID(), forwardStudy.getStorageId()))));
            }

            // Each instance is sent to each target in turn. The first failure records a message
            // and rethrows, so the remaining instances and targets are skipped and the step fails.
            for (SystemFileSettingsResource.ForwardPacs forwardPacs : this.params.forwardPacs) {
                for (InstanceId instanceId : instances) {
                    ImagePath imagePath = null;
                    try {
                        imagePath = getImagePath(instanceId);
                        // The calling AE title comes from the dcmsnd bind setting, and the called
                        // AE title comes from the target.
                        pacsStoreService.executeCStore(forwardPacs.getStoreScpIp(), forwardPacs.getStoreScpPort(), dcmSndProperties.getBind(), forwardPacs.getStoreScpAet(), imagePath.path.toFile().getAbsolutePath());
                        done++;
                    } catch (Exception e) {
                        addForwardJobResult(jobName, "Forward failed, sent " + done + " files of " + instances.size() + ".");
                        LOGGER.error(String.format("Forward to PACS %s failed for instance %s/%s/%s", forwardPacs.getStoreScpAet(), instanceId.getStudyUid(), instanceId.getSeriesUid(), instanceId.getInstanceUid()), e);
                        throw e;
                    } finally {
                        // Temp copies are deleted after each send, whether it succeeded or not;
                        // paths supplied by the plugin are never deleted.
                        if (imagePath != null && imagePath.localCreated)
                            Files.deleteIfExists(imagePath.path);
                    }
                }
            }
            addForwardJobResult(jobName, "Forward finished.");
            return RepeatStatus.FINISHED;
        }

        /**
         * Prefers a direct path from the gateway. Only when the plugin reports the method as not
         * implemented does it copy the image stream into a temp file under the configured temp
         * directory.
         */
        private ImagePath getImagePath(InstanceId instanceId) throws IOException {
            try {
                return new ImagePath(pacsGatewayWrapper.getImagePath(instanceId.getStorageId(), instanceId.getStudyUid(),
                        instanceId.getSeriesUid(), instanceId.getInstanceUid()), false);
            } catch (PacsGatewayMethodNotImplementedException e) {
                LOGGER.warn("Plugin {} didn't provide a path to image, using a slower workaround.", instanceId.getStorageId(), e);
                File file = File.createTempFile("forward_", "dcm", medDreamProperties.getTempDir().toFile());
                try (InputStream inputStream = pacsGatewayWrapper.getImageInputStream(instanceId.getStorageId(), instanceId.getStudyUid(),
                        instanceId.getSeriesUid(), instanceId.getInstanceUid());
                        FileOutputStream outputStream = new FileOutputStream(file)) {
                    IOUtils.copy(inputStream, outputStream);
                } catch (IOException | RuntimeException ex) {
                    // The partial copy is deleted here because the caller never receives an
                    // ImagePath for it and so cannot clean it up.
                    file.delete();
                    throw ex;
                }

                return new ImagePath(file.toPath(), true);
            }
        }

        /**
         * Each call replaces the job's previous message, so the map holds only the latest status.
         */
        private void addForwardJobResult(String jobName, String message) {
            synchronized (forwardJobResult) {
                forwardJobResult.put(jobName, message);
            }
        }
    }

    /**
     * Pairs a file path with localCreated, which is true only for a temp copy that the tasklet
     * owns and must delete.
     */
    private static class ImagePath {
        Path path;
        boolean localCreated;

        public ImagePath(final Path path, final boolean localCreated) {
            this.path = path;
            this.localCreated = localCreated;
        }
    }

    /**
     * Returns an empty string for a job name with no recorded status, including a job that has not
     * reported yet.
     */
    public String fetchForwardJobResult(String jobName) {
        synchronized (forwardJobResult) {
            if (forwardJobResult.containsKey(jobName))
                return forwardJobResult.get(jobName);
            return "";
        }
    }

    /**
     * Holds the studies and target PACS to forward to. Its toString feeds the job name, so the
     * name depends on the text form of both lists.
     */
    public static class ForwardStudyJobParams {
        final List<ForwardController.ForwardStudy> forwardStudies;
        final List<SystemFileSettingsResource.ForwardPacs> forwardPacs;

        public ForwardStudyJobParams(final List<ForwardController.ForwardStudy> forwardStudies, final List<SystemFileSettingsResource.ForwardPacs> forwardPacs) {
            this.forwardStudies = forwardStudies;
            this.forwardPacs = forwardPacs;
        }

        @Override
        public String toString() {
            return "ForwardStudyJobParams{" +
                    "forwardStudies=" + forwardStudies +
                    ", forwardPacs=" + forwardPacs +
                    '}';
        }
    }
}
