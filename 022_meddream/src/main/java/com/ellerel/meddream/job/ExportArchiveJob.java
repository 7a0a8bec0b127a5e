/*
 * Runs archive exports of studies, a series or a single instance as Spring async tasks. Each of
 * the three public methods passes runJob a different action on a fresh ArchiveExport. runJob
 * installs the caller's Authentication on the worker thread, records the temp directory in the
 * shared ExportResult and runs the action. It reports success as TRUE or failure as FALSE in an
 * already-completed future. The ExportResult is shared with the caller, who reads messages, the
 * temp dir and the end time from it.
 */
package com.ellerel.meddream.job;

import com.ellerel.meddream.api.resource.StudyStructureResource;
import com.ellerel.meddream.api.resource.archive.Format;
import com.ellerel.meddream.configuration.MedDreamProperties;
import com.ellerel.meddream.content.PacsGatewayWrapper;
import com.ellerel.meddream.content.provider.impl.InstanceMetadataProvider;
import com.ellerel.meddream.service.export.ArchiveExport;
import com.ellerel.meddream.service.export.types.ExportArchiveJobParameters;
import com.ellerel.meddream.service.export.types.ExportResult;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.scheduling.annotation.Async;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

@Component
public class ExportArchiveJob {

    private static final Logger LOG = LoggerFactory.getLogger(ExportArchiveJob.class);

    private final PacsGatewayWrapper pacsGatewayWrapper;
    private final MedDreamProperties medDreamProperties;
    private final InstanceMetadataProvider instanceMetadataProvider;

    public ExportArchiveJob(PacsGatewayWrapper pacsGatewayWrapper,
                            MedDreamProperties medDreamProperties,
                            @Lazy InstanceMetadataProvider instanceMetadataProvider) {
        this.pacsGatewayWrapper = pacsGatewayWrapper;
        this.medDreamProperties = medDreamProperties;
        this.instanceMetadataProvider = instanceMetadataProvider;
    }

    @Async
    public CompletableFuture<Boolean> exportStudies(ExportResult sharedJobResult,
                                                    ExportArchiveJobParameters params,
                                                    Authentication currentUser) {
        return runJob(task -> {
            List<StudyStructureResource> studies = task.getStudies(params.getStudiesList());
            // The study list is resolved first, and the whole export then uses the single format
            // parsed from the request string.
            task.exportStudies(studies, Format.get(params.getFormatStr()));
        }, sharedJobResult, params, currentUser);
    }

    @Async
    public CompletableFuture<Boolean> exportSeries(ExportResult sharedJobResult,
                                                   ExportArchiveJobParameters params,
                                                   Authentication currentUser) {
        return runJob(task -> task.exportSeries(params.getStorageId(),
                params.getStudyUid(),
                params.getSeriesUid(),
                Format.get(params.getFormatStr())), sharedJobResult, params, currentUser);
    }

    @Async
    public CompletableFuture<Boolean> exportInstance(ExportResult sharedJobResult,
                                                     ExportArchiveJobParameters params,
                                                     Authentication currentUser) {
        return runJob(task -> {
            String storageId = params.getStorageId();
            String studyUid = params.getStudyUid();
            String seriesUid = params.getSeriesUid();
            String imageUid = params.getImageUid();
            // Unlike the study and series paths, the format is chosen from the request string
            // together with this instance's identifiers.
            Format format = task.pickFormatToApply(params.getFormatStr(), storageId, studyUid, seriesUid, imageUid);

            task.exportInstance(storageId, studyUid, seriesUid, imageUid, format);
        }, sharedJobResult, params, currentUser);
    }

    /**
     * The authentication must be set on the thread that runs the action, because async work does
     * not run on the request thread. The finally block clears it so a pooled thread does not keep
     * it for the next task.
     */
    private CompletableFuture<Boolean> runJob(Consumer<ArchiveExport> action,
                                              ExportResult sharedJobResult,
                                              ExportArchiveJobParameters params,
                                              Authentication currentUser) {
        SecurityContextHolder.getContext().setAuthentication(currentUser);
        // The executor is built before the try, so an exception from createExecutor leaves this
        // method without a message or end time being recorded.
        ArchiveExport task = createExecutor(sharedJobResult, params);

        try {
            // The temp directory is recorded before the action runs, so the caller knows it even
            // if the export fails.
            sharedJobResult.setTempDir(params.getTempDir().toString());
            action.accept(task);
        } catch (Exception e) {
            LOG.error("An error occurred while running archive job {}", params, e);
            // Exceptions without a message are reported as "unknown", so the result always gets
            // some text on failure.
            String message = "unknown";
            if (e.getMessage() != null)
                message = e.getMessage();
            sharedJobResult.addMessage(message);
            // Cleanup runs only on failure; on success the exported files are left for the caller.
            task.clean();
            // The finally block still runs after this return, so the end time is set on failure as
            // well as on success.
            return CompletableFuture.completedFuture(Boolean.FALSE);
        } finally {
            sharedJobResult.setEndTime(System.currentTimeMillis());
            SecurityContextHolder.clearContext();
        }

        return CompletableFuture.completedFuture(Boolean.TRUE);
    }

    /**
     * Protected so a subclass can supply a different ArchiveExport for the same inputs.
     */
    protected ArchiveExport createExecutor(ExportResult sharedJobResult, ExportArchiveJobParameters params) {
        return new ArchiveExport(pacsGatewayWrapper, medDreamProperties,
                instanceMetadataProvider, sharedJobResult, params.getTempDir());
    }
}
