/*
 * Builds non-restartable Spring Batch jobs whose single tasklet runs a study export. The tasklet
 * reads the study list and extra software paths as JSON, plus version, ISO size and target
 * directory, from the job parameters. It sets these on a new Export along with the injected
 * providers and runs it. The Export's result object is registered with ExportService and put in
 * the job execution context before the export starts, and again after it ends. On failure the
 * exception message is added to the result, the export is cleaned and the exception rethrown.
 */
package com.ellerel.meddream.job;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.meddream.api.resource.export.ExportStudyResource;
import com.ellerel.meddream.content.PacsGatewayWrapper;
import com.ellerel.meddream.content.provider.impl.StudyMetadataProvider;
import com.ellerel.meddream.service.export.Export;
import com.ellerel.meddream.service.export.ExportService;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.job.SimpleJob;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

@Component
public class ExportFactory extends AbstractJob<Object> {

    /**
     * Key in the job execution context under which the export result is stored.
     */
    public static final String JOB_RESULT = "jobCustomResult";

    @Autowired
    StudyMetadataProvider studyMetadataProvider;
    @Autowired
    PacsGatewayWrapper pacsGatewayWrapper;
    @Autowired
    ExportService service;

    @Override
    public Job createJob(String jobName, Object ignore) {
        SimpleJob job = createSimpleJob(jobName, new Task());
        // Spring Batch will not restart a failed execution of this job; a new job instance is
        // needed instead.
        job.setRestartable(false);
        return job;
    }

    public class Task implements Tasklet {

        @Override
        public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {
            // The security context is per thread, so the authentication kept by ExportService is
            // installed before any provider is called.
            SecurityContextHolder.getContext().setAuthentication(service.getAuthentication());

            JobExecution job = chunkContext.getStepContext().getStepExecution().getJobExecution();
            Export task = new Export();
            // The result is registered before the export begins, so the service and the execution
            // context hold it while it runs.
            service.setDetails(job.getJobId(), task.getResult());
            job.getExecutionContext().put(JOB_RESULT, task.getResult());
            try {
                task.setStudyMetadataProvider(studyMetadataProvider);
                task.setPacsGatewayWrapper(pacsGatewayWrapper);
                JobParameters jobParameters = job.getJobParameters();
                ObjectMapper mapper = new ObjectMapper();
                // The studies parameter must be a JSON array of ExportStudyResource. A parse error
                // throws into the catch below.
                List<ExportStudyResource> studies = mapper.readValue(jobParameters.getString("studies"), new TypeReference<List<ExportStudyResource>>(){});
                List<Path> additionalSoftwarePath = mapper.readValue(jobParameters.getString("additionalSoftwarePath"), new TypeReference<List<Path>>(){});
                task.setVersion(jobParameters.getString("version"));
                task.setIsoSize(jobParameters.getLong("isoSize"));
                task.setDirectory(Paths.get(jobParameters.getString("directory")));
                task.addAdditionalPath(additionalSoftwarePath);
                task.setStudies(studies);

                task.export();
            } catch (Exception e) {
                // Falls back to "unknown" for exceptions without a message, such as a bare
                // NullPointerException.
                String message = "unknown";
                if (e.getMessage() != null) {
                    message = e.getMessage();
                }
                task.getResult().addMessage(message);
                task.clean();
                // Rethrowing lets Spring Batch mark the step and job as failed, after the message
                // is recorded and cleanup has run.
                throw e;
            }

            // The execution is fetched again, and the final result is stored under the same job id
            // and key.
            job = chunkContext.getStepContext().getStepExecution().getJobExecution();
            service.setDetails(job.getJobId(), task.getResult());
            job.getExecutionContext().put(JOB_RESULT, task.getResult());

            return RepeatStatus.FINISHED;
        }
    }
}
