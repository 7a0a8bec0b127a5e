package com.ellerel.meddream.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableList;
import com.ellerel.meddream.Application;
import com.ellerel.meddream.api.controller.ForwardController;
import com.ellerel.meddream.api.resource.SystemFileSettingsResource;
import com.ellerel.meddream.job.ExportIsoJob;
import com.ellerel.meddream.job.ForwardStudyJob;
import com.ellerel.meddream.job.JobsRemover;
import com.ellerel.meddream.service.dicomlibrary.SendToDLService;

import java.sql.Timestamp;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobInstance;
import org.springframework.batch.core.JobParameter;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.configuration.JobRegistry;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.batch.core.launch.JobOperator;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRepository;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * Spring service that starts, restarts and inspects Spring Batch jobs, and cleans up executions
 * left running by an earlier process.
 */
@Service
public class JobService
{
    private static final Logger log = LoggerFactory.getLogger(JobService.class);
    /**
     * Statuses treated as finished by isJobRunning; any other status, including STOPPING and
     * STOPPED, counts as running.
     */
    private static final ImmutableList<BatchStatus> NOT_RUNNING = ImmutableList.of(BatchStatus.FAILED, BatchStatus.ABANDONED, BatchStatus.UNKNOWN, BatchStatus.COMPLETED);

    @Autowired
    JobLauncher jobLauncher;

    @Autowired
    JobExplorer jobExplorer;

    @Autowired
    JobRepository jobRepository;

    @Autowired
    JobOperator jobOperator;

    @Autowired
    JobRegistry jobRegistry;

    @Autowired
    JobsRemover jobsRemover;

    @Autowired
    ForwardStudyJob forwardStudyJob;

    @Autowired
    Job sendToDLJob;

    @Autowired
    ExportIsoJob exportIsoJob;

    @Autowired
    NamedParameterJdbcTemplate jdbcTemplate;

    /**
     * Boundary for hang detection: a running execution created before this instant cannot belong
     * to the current process.
     */
    private Date applicationStartTime = new Date(Application.START_TIME);

    /**
     * Get Job status.
     *
     * @param jobExecutionId - unique id of the job execution.
     *
     * @return job status.
     */
    public BatchStatus getJobStatus(Long jobExecutionId)
    {
        // Stays null when no execution has the given id.
        BatchStatus ret = null;

        JobExecution jobExecution = jobExplorer.getJobExecution(jobExecutionId);
        if (jobExecution != null) {
            ret = jobExecution.getStatus();
        }

        return ret;
    }

    /**
     * Get job instance.
     *
     * @param jobExecutionId - job execution unique id.
     *
     * @return job instance related to given execution id.
     */
    public JobInstance getJobInstance(Long jobExecutionId)
    {
        JobInstance ret = null;

        JobExecution jobExecution = jobExplorer.getJobExecution(jobExecutionId);
        if (jobExecution != null) {
            ret = jobExecution.getJobInstance();
        }

        return ret;
    }

    /**
     * Get job execution by id.
     *
     * @param jobExecutionId - job execution unique id.
     *
     * @return job execution.
     */
    public JobExecution getJobExecution(Long jobExecutionId)
    {
        return jobExplorer.getJobExecution(jobExecutionId);
    }

    /**
     * Remove finished job.
     *
     * @param jobExecutionId - job execution id of the job whose data shall be deleted.
     */
    public void removeJob(long jobExecutionId)
    {
        // No-op when the execution id is unknown; otherwise the whole instance is removed, not
        // just this execution.
        JobInstance getJobInstance = getJobInstance(jobExecutionId);
        if (getJobInstance != null) {
            jobsRemover.remove(getJobInstance);
        }
    }

    /**
     * @param jobName - job names that executions were executed.
     *
     * @return list of job instance ids of the given job.
     */
    public List<Long> getJobsJobExecutionIdsByName(final String jobName, int start, int count)
    {
        List<JobInstance> instances = jobExplorer.findJobInstancesByJobName(jobName, start, count);
        List<Long> result = new ArrayList<>();

        if (!instances.isEmpty()) {
            for(JobInstance item: instances) {
                result.add(item.getId());
            }
        }

        return result;
    }

    /**
     * If not finished by some return status is considered running.
     * @see #NOT_RUNNING
     *
     * @param jobExecutionId
     *
     * @return true if the job execution exists and is running.
     */
    public boolean isJobRunning(long jobExecutionId)
    {
        JobExecution jobExecution = jobExplorer.getJobExecution(jobExecutionId);
        if (jobExecution != null) {
            return !NOT_RUNNING.contains(jobExecution.getStatus());
        } else {
            return false;
        }
    }

    /**
     * Runs the job. Hanged executions of the last job instance are stopped first; an already completed
     * instance is restarted as a new job instance.
     *
     * @param job
     * @param jobParameters
     * @return id of the started job execution.
     * @throws JobExecutionAlreadyRunningException
     * @throws JobRestartException
     * @throws JobInstanceAlreadyCompleteException
     * @throws JobParametersInvalidException
     */
    public Long runRestartableJob(Job job, JobParameters jobParameters) throws JobExecutionAlreadyRunningException, JobRestartException, JobInstanceAlreadyCompleteException, JobParametersInvalidException
    {
        // The order below matters: the launcher refuses to restart while a step is UNKNOWN or an
        // execution of the instance is still marked running, so both are cleared before run.
        JobExecution lastExecution = jobRepository.getLastJobExecution(job.getName(), jobParameters);

        if (lastExecution != null) {
            JobInstance jobInstance = lastExecution.getJobInstance();
            List<JobExecution> jobExecutions = jobExplorer.getJobExecutions(jobInstance);

            stopLastExecutionHangedSteps(lastExecution);
            stopHangedExecutions(jobExecutions);

            try {
                return jobLauncher.run(job, jobParameters).getId();
            } catch (JobInstanceAlreadyCompleteException e) {
                log.debug("Force to restart completed job instance: {}, because of: {}", jobInstance, e.getMessage());
                return restartAsNewJobInstance(job, jobParameters, jobInstance);
            }
        } else {
            // No earlier execution exists for these parameters, so this starts a fresh instance
            // with no cleanup.
            return jobLauncher.run(job, jobParameters).getId();
        }
    }

    /**
     * Find last job execution from job instance by given id.
     *
     * @param jobInstanceId
     *
     * @return last job execution
     */
    public JobExecution getLastJobExecution(Long jobInstanceId) {
        JobInstance jobInstance = jobExplorer.getJobInstance(jobInstanceId);
        // Unknown instance id fails with NullPointerException; an instance with no executions
        // fails with IllegalStateException.
        Objects.requireNonNull(jobInstance, "Cannot find job instance by id: " + jobInstanceId);

        List<JobExecution> jobExecutions = jobExplorer.getJobExecutions(jobInstance);

        if (!jobExecutions.isEmpty()) {
            // Element 0 is taken as the latest execution.
            return jobExecutions.get(0);
        } else {
            throw new IllegalStateException("No executions found in job instance: " + jobInstance);
        }
    }

    /**
     * If job was started but the application was stopped without correct stop of task, then the job status and
     * its sub-steps stay in running status. Such executions created before the application start are set as failed.
     *
     * @param jobExecutions - job executions to update child steps if needed.
     */
    private void stopHangedExecutions(List<JobExecution> jobExecutions)
    {
        for(JobExecution jobExecution: jobExecutions) {
            // Only running executions created before the application start are considered hanged.
            if (hangedInRunningState(jobExecution)) {
                setRunningJobAsFailed(jobExecution);
            }
        }
    }

    /**
     * Marks UNKNOWN steps as STOPPED and terminate-only, so the next run of the instance is not
     * refused for them.
     */
    private void stopLastExecutionHangedSteps(JobExecution lastExecution)
    {
        // Stop steps left in UNKNOWN status.
        for(StepExecution stepExecution: lastExecution.getStepExecutions()) {
            if (stepExecution.getStatus() == BatchStatus.UNKNOWN) {
                stepExecution.setStatus(BatchStatus.STOPPED);
                stepExecution.setTerminateOnly();
                jobRepository.update(stepExecution);
            }
        }
    }

    private Long restartAsNewJobInstance(Job job, JobParameters jobParameters, JobInstance jobInstance) throws JobExecutionAlreadyRunningException, JobRestartException, JobInstanceAlreadyCompleteException, JobParametersInvalidException
    {
        Map<String,JobParameter> newJobParameters = new HashMap<>(jobParameters.getParameters());

        // The two added identifying parameters give the run a new identity, so the launcher
        // creates a new instance; restartedAt in millis keeps repeated restarts distinct.
        newJobParameters.put("restartCompletedJob", new JobParameter(jobInstance.getInstanceId()));
        newJobParameters.put("restartedAt", new JobParameter(System.currentTimeMillis()));
        // Non-identifying (false flag), so it does not affect instance identity.
        newJobParameters.put("restartedTimes", new JobParameter(0L, false));

        JobExecution restartedJobExecution = jobLauncher.run(job, new JobParameters(newJobParameters));
        log.info("{} is already completed and will be restarted as new job instance: {}", jobInstance, restartedJobExecution.getJobInstance());

        return restartedJobExecution.getId();
    }

    public boolean hangedInRunningState(JobExecution lastExecution)
    {
        // Both conditions are needed: a running status alone may be a live execution of this
        // process.
        return lastExecution.getStatus().isRunning() && lastExecution.getCreateTime().before(applicationStartTime);
    }

    public void setRunningJobAsFailed(JobExecution lastExecution)
    {
        // Only steps still running are changed; finished steps keep their own status.
        lastExecution.setEndTime(new Date());
        lastExecution.setStatus(BatchStatus.FAILED);
        lastExecution.setExitStatus(ExitStatus.FAILED);

        for(StepExecution se: lastExecution.getStepExecutions()) {
            if (se.getStatus().isRunning()) {
                se.setEndTime(new Date());
                se.setStatus(BatchStatus.FAILED);
                se.setExitStatus(ExitStatus.FAILED);
                jobRepository.update(se);
            }
        }

        // Persisted after the steps, so the stored execution ends as FAILED with end time set.
        jobRepository.update(lastExecution);
    }

    /**
     * Send selected studies to chosen forward places.
     * Starts job.
     *
     * @param forwardStudies - what to forward.
     * @param forwardPacs - where to forward.
     */
    public Long forwardStudies(List<ForwardController.ForwardStudy> forwardStudies, final List<SystemFileSettingsResource.ForwardPacs> forwardPacs) throws JobParametersInvalidException, JobExecutionAlreadyRunningException, JobRestartException, JobInstanceAlreadyCompleteException
    {
        ForwardStudyJob.ForwardStudyJobParams params = new ForwardStudyJob.ForwardStudyJobParams(forwardStudies, forwardPacs);
        // The job name comes from params.toString(), so equal parameter text yields the same job
        // name.
        Job job = forwardStudyJob.createJob(params.toString(), params);

        Map<String, JobParameter> parameters = new HashMap<>();
        // Current millis makes each call a new job instance; startOnceMore lets it start even
        // while the previous one runs.
        parameters.put("time", new JobParameter(new Date().getTime()));

        return launch(job, parameters, true);
    }

    /**
     * Restart selected job.
     *
     * @param job
     * @param jobExecutionId
     *
     * @return id of the started job execution.
     * @throws JobInstanceAlreadyCompleteException
     * @throws JobRestartException
     * @throws JobParametersInvalidException
     * @throws JobExecutionAlreadyRunningException
     */
    public Long restartJob(Job job, Long jobExecutionId, Function<JobParameters, JobParameters> configurator) throws JobInstanceAlreadyCompleteException, JobRestartException, JobParametersInvalidException, JobExecutionAlreadyRunningException
    {
        JobExecution jobExecution = jobExplorer.getJobExecution(jobExecutionId);

        if (jobExecution != null) {
            JobParameters parameters = jobExecution.getJobParameters();

            // parameters incrementer increments existing parameter.
            if (job.getJobParametersIncrementer() != null) {
                parameters = job.getJobParametersIncrementer().getNext(parameters);
            }

            if (configurator != null) {
                parameters = configurator.apply(parameters);
            }

            return runRestartableJob(job, parameters);
        } else {
            // Unknown execution id fails here; nothing is launched.
            throw new JobRestartException("Cannot find job execution by id: " + jobExecutionId);
        }
    }

    /**
     * Start the given job with the given parameters.
     *
     * @param job
     * @param parameters - data that is required by the application job.
     * @param startOnceMore - job shall be started even if its last execution is still running.
     * @throws JobParametersInvalidException
     * @throws JobExecutionAlreadyRunningException
     * @throws JobRestartException
     * @throws JobInstanceAlreadyCompleteException
     */
    private Long launch(Job job, Map<String, JobParameter> parameters, boolean startOnceMore) throws JobParametersInvalidException, JobExecutionAlreadyRunningException, JobRestartException, JobInstanceAlreadyCompleteException
    {
        // Stays null when the start is skipped, so callers must accept a null id.
        Long ret = null;

        // Find last job instance by job name.
        BatchStatus batchStatus = null;
        List<JobInstance> jobInstances = jobExplorer.findJobInstancesByJobName(job.getName(), 0, Integer.MAX_VALUE);
        if (jobInstances != null && !jobInstances.isEmpty()) {
            List<JobExecution> executions = jobExplorer.getJobExecutions(jobInstances.get(0));
            // Assumes every found instance has at least one execution; an empty list fails with
            // IndexOutOfBoundsException.
            batchStatus = executions.get(0).getStatus();
        }

        // Start if job is not running, or need to force execute the job.
        if (!(batchStatus != null && batchStatus.isRunning() && !startOnceMore)) {
            ret = runRestartableJob(job, new JobParameters(parameters));
        }

        return ret;
    }

    /**
     * Start send to DICOM library job.
     *
     * @param imagesToSend - send data.
     */
    public JobExecution addSendToDLJob(SendToDLService.ImagesToSend imagesToSend) throws JobParametersInvalidException, JobExecutionAlreadyRunningException, JobRestartException, JobInstanceAlreadyCompleteException, JsonProcessingException
    {
        Map<String, JobParameter> parameters = new HashMap<>();
        // Current millis makes each send a distinct job instance.
        parameters.put("time", new JobParameter(Instant.now().toEpochMilli()));
        parameters.put("mailSendTo", new JobParameter(imagesToSend.getMailSendTo()));
        parameters.put("mailReplyTo", new JobParameter(imagesToSend.getMailReplyTo()));
        parameters.put("message", new JobParameter(imagesToSend.getMessage()));
        parameters.put("subject", new JobParameter(imagesToSend.getSubject()));
        // Stored as the text "true" or "false", not a boolean parameter.
        parameters.put("anonymize", new JobParameter(String.valueOf(imagesToSend.isAnonymize())));
        // Images are serialized to JSON because job parameters hold only simple values.
        parameters.put("images", new JobParameter(new ObjectMapper().writeValueAsString(imagesToSend.getImages())));
        
        JobParameters jobParameters = new JobParameters(parameters);
        
        // Launched directly, so no hang cleanup or completed-instance restart is done.
        return jobLauncher.run(sendToDLJob, jobParameters);
    }

    /**
     * @return number of job instances whose latest execution is in STARTING status.
     */
    public int getNumberOfFirstTimeExecutedStartingJobs(String jobName)
    {
        // Counts instances, not executions: only the latest execution of each instance is checked.
        return getLatestJobsExecutionsIdsOfStatus(jobName,  BatchStatus.STARTING.toString()).size();
    }

    public List<Long> getFailedJobsExecutionsIds(String jobName)
    {
        return getLatestJobsExecutionsIdsOfStatus(jobName, BatchStatus.FAILED.toString());
    }

    public long getNumberOfRunningJobs(String jobName)
    {
        // Grouping by instance counts an instance once even with several STARTED executions; the
        // start-time filter drops executions left STARTED by an earlier process run.
        String query = "select count(*) from (select BATCH_JOB_EXECUTION.JOB_INSTANCE_ID from " +
        "BATCH_JOB_EXECUTION INNER JOIN BATCH_JOB_INSTANCE ON BATCH_JOB_EXECUTION.JOB_INSTANCE_ID = BATCH_JOB_INSTANCE.JOB_INSTANCE_ID " +
        "and BATCH_JOB_INSTANCE.JOB_NAME = :jobName where BATCH_JOB_EXECUTION.STATUS = 'STARTED' and " +
        "BATCH_JOB_EXECUTION.START_TIME > :applicationStartedAt " +
        "group by BATCH_JOB_EXECUTION.JOB_INSTANCE_ID) as RunningJobs";

        MapSqlParameterSource params = new MapSqlParameterSource("jobName", jobName);
        params.addValue("applicationStartedAt", new Timestamp(Application.START_TIME));

        return jdbcTemplate.queryForObject(query, params, Long.class);
    }

    public List<JobExecution> getJobsExecutions(List<Long> executionIds)
    {
        // Missing ids produce null elements; collect keeps the input order despite the parallel
        // stream.
        return executionIds.parallelStream().map(id -> jobExplorer.getJobExecution(id)).collect(Collectors.toList());
    }

    public int countStoppedJobsExecutions(String jobName)
    {
        return getLatestJobsExecutionsIdsOfStatus(jobName, BatchStatus.STOPPED.toString()).size();
    }

    /**
     * Fetches ids of the latest job execution of each job instance of the given job, filtered by status.
     */
    public List<Long> getLatestJobsExecutionsIdsOfStatus(String jobName, String status)
    {
        // The highest execution id of each instance is taken as its latest; status is compared as
        // text, so pass a BatchStatus name.
        String query = "select BATCH_JOB_EXECUTION.JOB_EXECUTION_ID from BATCH_JOB_EXECUTION, " +
            "(select MAX(BATCH_JOB_EXECUTION.JOB_EXECUTION_ID) as JOB_EXECUTION_ID from BATCH_JOB_EXECUTION INNER JOIN BATCH_JOB_INSTANCE " +
            "ON BATCH_JOB_EXECUTION.JOB_INSTANCE_ID = BATCH_JOB_INSTANCE.JOB_INSTANCE_ID and BATCH_JOB_INSTANCE.JOB_NAME = :jobName " +
            "group by BATCH_JOB_EXECUTION.JOB_INSTANCE_ID) as Latest " +
            "where BATCH_JOB_EXECUTION.JOB_EXECUTION_ID = Latest.JOB_EXECUTION_ID and BATCH_JOB_EXECUTION.STATUS = :status";
        
        MapSqlParameterSource params = new MapSqlParameterSource("jobName", jobName);
        params.addValue("status", status);

        return jdbcTemplate.queryForList(query, params, Long.class);
    }
}
