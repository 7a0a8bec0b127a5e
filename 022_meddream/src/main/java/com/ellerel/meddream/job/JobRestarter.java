/*
 * Scans the stored instances of two batch jobs, deletes instances whose newest execution was
 * created over a week ago, and restarts the rest when the newest execution ended with a chosen
 * status or hangs in running state. restartFailedAndRemoveOldJobs does the walk for one job: it
 * reads instances and executions through the JobExplorer, hands old instances to JobsRemover,
 * restarts through JobService and records outcomes in a RestartResult. The send-to-DL job runs on
 * a timer with a configured cap on attempts. The preparation job is handled only when
 * restartStoppedAndHangedPreparationJobs is called, with no practical cap.
 */
package com.ellerel.meddream.job;

import com.ellerel.meddream.Application;
import com.ellerel.meddream.configuration.CachePreparationProperties;
import com.ellerel.meddream.service.JobService;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobInstance;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.launch.NoSuchJobException;
import org.springframework.batch.core.repository.JobRepository;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class JobRestarter {
    private static final Logger log = LoggerFactory.getLogger(JobRestarter.class);

    @Autowired
    JobService jobService;
    @Autowired
    JobRepository jobRepository;
    @Autowired
    JobExplorer jobExplorer;
    @Autowired
    JobsRemover jobsRemover;
    @Autowired
    Job sendToDLJob;
    @Autowired
    Job preparationJob;
    @Autowired
    CachePreparationProperties cachePreparationProperties;

    /**
     * Only logs the JVM start time taken from Application.START_TIME and changes no state.
     */
    @PostConstruct
    public void init() {
        Date jvmStartTime = new Date(Application.START_TIME);

        log.debug("All running jobs started before {} will be restarted.", jvmStartTime);
    }

    /**
     * removeOlderThan is compared with the create time of the newest execution, and
     * maxRestartAttemptsAllowed with the total number of executions, including the first run; with
     * no failureStatuses given, only hanged executions are restarted.
     */
    private RestartResult restartFailedAndRemoveOldJobs(Job job, Date removeOlderThan, int maxRestartAttemptsAllowed, BatchStatus... failureStatuses) {
        String jobName = job.getName();
        log.info("Restarting jobs executions of '{}' job...", jobName);
        Instant restartStartedAt = Instant.now();

        RestartResult restartResult = new RestartResult();

        try {
            int jobInstanceCount = jobExplorer.getJobInstanceCount(jobName);
            log.debug("Found job '{}' instances: {}.", jobName, jobInstanceCount);

            // Reads every instance as one page, from offset 0 with Integer.MAX_VALUE as the count,
            // so the whole list is held at once; jobInstanceCount above is only logged.
            List<JobInstance> jobInstances = jobExplorer.getJobInstances(jobName, 0, Integer.MAX_VALUE);
            for (JobInstance jobInstance : jobInstances) {
                List<JobExecution> jobExecutions = jobExplorer.getJobExecutions(jobInstance);
                log.debug("Job {} instance id={} was executed {} times.", jobName, jobInstance.getId(), jobExecutions.size());

                if (!jobExecutions.isEmpty()) {
                    // The first element is treated as the newest execution, and it alone decides
                    // whether the instance is removed, restarted or left alone.
                    JobExecution lastExecution = jobExecutions.get(0);

                    // old jobs should be removed
                    if (lastExecution.getCreateTime().before(removeOlderThan)) {
                        // Removal takes the whole instance with all its executions, so no restart
                        // is tried for it in this pass.
                        removeOldJobInstanceAndItsExecutions(lastExecution);
                    } else {
                        // restart failed job executions
                        // or executions hanged in running state
                        if (executionFailedWithStatus(lastExecution, failureStatuses) || jobService.hangedInRunningState(lastExecution)) {
                            // Example: with a limit of 1, an instance with one failed execution is
                            // restarted; on the next pass it has two executions, 2 <= 1 fails, and
                            // it is skipped from then on.
                            if (jobExecutions.size() <= maxRestartAttemptsAllowed) {
                                try {
                                    Long restartedId = jobService.restartJob(job, lastExecution.getId(), null);
                                    // Maps the id of the execution that was restarted to the id
                                    // returned for the new run.
                                    restartResult.restartedExecutions.put(lastExecution.getId(), restartedId);
                                }
                                catch (Exception e) {
                                    restartResult.failedRestartExecutions.add(lastExecution.getId());
                                    log.error("Failed to restart job '" + jobName + "' execution id=" + lastExecution.getId() + " with status=" + lastExecution.getStatus(), e);
                                }
                            } else {
                                log.debug("Job {} execution id={} with status={} has been restarted maximum times ({})" +
                                        " and will not restart.", jobName, lastExecution.getId(), lastExecution.getStatus(), maxFailedJobRestarts);
                            }
                        }
                    }
                }
            }
        }
        catch (NoSuchJobException e) {
            log.warn("Nothing to restart, Jobs for name '{}' not found in db.", jobName);
        }

        log.info("Restarted {} executions of '{}' job successfully in {} seconds.. {} executions failed to restart."
                , restartResult.restartedExecutions.size()
                , jobName
                , ChronoUnit.SECONDS.between(restartStartedAt, Instant.now())
                , restartResult.failedRestartExecutions.size());

        return restartResult;
    }

    /**
     * Uses equals against each given status; with no statuses passed it returns false.
     */
    private boolean executionFailedWithStatus(JobExecution lastExecution, BatchStatus... failureStatuses) {
        return Arrays.stream(failureStatuses)
                .anyMatch(failStatus -> lastExecution.getStatus().equals(failStatus));
    }

    private void removeOldJobInstanceAndItsExecutions(JobExecution lastExecution) {
        JobInstance jobInstance = lastExecution.getJobInstance();
        String jobName = jobInstance.getJobName();
        log.info("Job {} execution id={} with status={} is old and will be removed.", jobName, lastExecution.getId(), lastExecution.getStatus());

        jobsRemover.remove(jobInstance);
    }

    /**
     * Once the bean is built, the injected property value replaces the initializer of 1.
     */
    @Value("${spring.batch.job.maxFailedJobRestarts}")
    private int maxFailedJobRestarts = 1;

    /**
     * First run 10 seconds after startup, then 2 minutes after each run ends, so runs do not
     * overlap.
     */
    @Scheduled(initialDelay = 10000, fixedDelay = 120000)
    public void restartFailedSendToDLJobsPeriodically() {
        restartFailedAndRemoveOldSendToDLJobs();
    }
    public void restartFailedAndRemoveOldSendToDLJobs() {
        // The cutoff is one week before the current instant.
        Date weekAgo = Date.from(ZonedDateTime.now(ZoneOffset.UTC).minus(1, ChronoUnit.WEEKS).toInstant());
        restartFailedAndRemoveOldJobs(sendToDLJob, weekAgo, maxFailedJobRestarts, BatchStatus.FAILED);
    }
    public RestartResult restartStoppedAndHangedPreparationJobs() {
        Date weekAgo = Date.from(ZonedDateTime.now(ZoneOffset.UTC).minus(1, ChronoUnit.WEEKS).toInstant());
        // Only STOPPED counts as failed here, and Integer.MAX_VALUE makes the attempt check always
        // pass.
        return restartFailedAndRemoveOldJobs(preparationJob, weekAgo, Integer.MAX_VALUE, BatchStatus.STOPPED);
    }

    public int getMaxFailedJobRestarts() {
        return maxFailedJobRestarts;
    }

    /**
     * restartedExecutions holds old execution id to new id, and failedRestartExecutions the ids
     * whose restart threw; both are filled only in restartFailedAndRemoveOldJobs.
     */
    public static class RestartResult {
        Map<Long, Long> restartedExecutions = new HashMap<Long, Long>();
        Set<Long> failedRestartExecutions = new HashSet<Long>();
    }
}
