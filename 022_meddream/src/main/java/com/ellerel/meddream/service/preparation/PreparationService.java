/*
 * Starts and restarts the Spring Batch preparation job through JobService. A start builds job
 * parameters from the instance id and an optional log file name. A restart works on an existing
 * job execution, either with no parameter function or with a disableRescheduling flag set to true
 * added to its parameters.
 */
package com.ellerel.meddream.service.preparation;

import com.ellerel.meddream.configuration.CachePreparationProperties;
import com.ellerel.meddream.content.model.InstanceId;
import com.ellerel.meddream.job.PreparationJobFactory;
import com.ellerel.meddream.service.JobService;

import java.util.function.Function;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PreparationService {

    @Autowired
    JobService jobService;

    @Autowired
    CachePreparationProperties cachePreparationProperties;

    @Autowired
    PreparationJobFactory preparationJobFactory;

    @Autowired
    Job preparationJob;

    public static final String PREPARATION_FILE_NAME = "preparation.log";

    public Long prepare(InstanceId instanceId) throws Exception {
        // Same as the two-argument form, with a null log file name.
        return runPreparationJob(instanceId, null);
    }

    public Long prepare(InstanceId instanceId, String logFileName) throws Exception {
        return runPreparationJob(instanceId, logFileName);
    }

    private Long runPreparationJob(InstanceId instanceId, String logFileName) throws Exception {

        JobParameters jobParameters = preparationJobFactory.createJobParameters(instanceId, logFileName);
        return jobService.runRestartableJob(preparationJob, jobParameters);
    }

    public Long restartPreparationJob(Long jobExecutionId) throws Exception {
        // Passes null as the parameter function, unlike the once variant below.
        return jobService.restartJob(preparationJob, jobExecutionId, null);
    }

    public Long restartPreparationJobOnce(Long jobExecutionId) throws Exception {
        // The false argument marks the flag as non-identifying, so adding it does not change which
        // job instance the restart belongs to. The other parameters are copied from the given
        // ones.
        Function<JobParameters, JobParameters> disableRescheduling = jobParameters ->
            new JobParametersBuilder(jobParameters).addString("disableRescheduling", String.valueOf(Boolean.TRUE), false)
                    .toJobParameters();

        return jobService.restartJob(preparationJob, jobExecutionId, disableRescheduling);
    }

    public Long restartPreparationJobByInstanceOnce(Long jobInstanceId) throws Exception {
        // Looks up the most recent execution of the job instance and restarts that execution with
        // the flag added.
        JobExecution lastJobExecution = jobService.getLastJobExecution(jobInstanceId);
        return restartPreparationJobOnce(lastJobExecution.getId());
    }
}
