/*
 * Builds an ISO export of studies as a Spring async task. execute sets the caller's Authentication
 * on the worker thread and configures a new Export with the metadata provider, the gateway and the
 * job parameters. It then runs export and returns a completed future of TRUE, or FALSE after
 * recording the error message and cleaning up. The end time is written to the shared ExportResult
 * in every case where the try block is reached.
 */
package com.ellerel.meddream.job;

import com.ellerel.meddream.api.resource.export.ExportStudyResource;
import com.ellerel.meddream.content.PacsGatewayWrapper;
import com.ellerel.meddream.content.provider.impl.StudyMetadataProvider;
import com.ellerel.meddream.service.export.Export;
import com.ellerel.meddream.service.export.types.ExportJobParameters;
import com.ellerel.meddream.service.export.types.ExportResult;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

@Component
public class ExportIsoJob {

    private static final Logger log = LoggerFactory.getLogger(ExportIsoJob.class);
    public static final String JOB_RESULT = "jobCustomResult";

    @Autowired
    StudyMetadataProvider studyMetadataProvider;
    @Autowired
    PacsGatewayWrapper pacsGatewayWrapper;

    @Async
    public CompletableFuture<Boolean> execute(ExportResult sharedJobResult, ExportJobParameters jobParameters, Authentication currentUser) {
        SecurityContextHolder.getContext().setAuthentication(currentUser);
        // The Export is created outside the try, so a failure in createExecutor propagates without
        // an end time being set.
        Export task = createExecutor(sharedJobResult);
        try {
            task.setStudyMetadataProvider(studyMetadataProvider);
            task.setPacsGatewayWrapper(pacsGatewayWrapper);

            List<ExportStudyResource> studies = jobParameters.getStudies();
            List<Path> additionalSoftwarePath = jobParameters.getAdditionalSoftwarePath();
            // Every setting is applied before export is called, since export works from this
            // configured state.
            task.setVersion(jobParameters.getVersion());
            task.setIsoSize(jobParameters.getIsoSize());
            task.setDirectory(jobParameters.getDirectory());

            task.addAdditionalPath(additionalSoftwarePath);
            task.setStudies(studies);
            task.export();
        } catch (Exception e) {
            log.error("An error occurred while running job {} with studies {}", jobParameters.getJobId(), jobParameters.getStudies(), e);
            String message = "unknown";
            if (e.getMessage() != null)
                message = e.getMessage();
            // A null exception message becomes "unknown"; the text goes through the task's own
            // result, and clean runs only on this failure path.
            task.getResult().addMessage(message);
            task.clean();
            return CompletableFuture.completedFuture(Boolean.FALSE);
        } finally {
            // Runs on both return paths, and the authentication is removed so the pooled thread
            // does not keep it.
            sharedJobResult.setEndTime(System.currentTimeMillis());
            SecurityContextHolder.clearContext();
        }
        return CompletableFuture.completedFuture(Boolean.TRUE);
    }

    /**
     * Protected so a subclass can supply a different Export built on the same shared result.
     */
    protected Export createExecutor(ExportResult sharedJobResult) {
        return new Export(sharedJobResult);
    }
}
