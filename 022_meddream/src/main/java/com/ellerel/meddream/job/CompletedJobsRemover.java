/*
 * Listens to Spring Batch job executions and deletes the job instance of each one that finishes
 * with status COMPLETED. Deletion does not happen inside afterJob. It is scheduled five seconds
 * later on a single-threaded scheduler, then done only if the repository still reports COMPLETED
 * for that execution id. Other statuses, and executions whose stored status changed in the
 * meantime, are left in place.
 */
package com.ellerel.meddream.job;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobExecutionListener;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CompletedJobsRemover implements JobExecutionListener {

    private static final Logger log = LoggerFactory.getLogger(CompletedJobsRemover.class);

    @Autowired
    JobsRemover jobsRemover;
    @Autowired
    JobExplorer jobExplorer;

    /**
     * With a single thread, delayed removals run one at a time in schedule order.
     */
    private ScheduledExecutorService scheduledExecutor = Executors.newSingleThreadScheduledExecutor();

    /**
     * Only jobsRemover is set here; jobExplorer is filled by field injection after construction,
     * and it is first read when a scheduled task runs.
     */
    public CompletedJobsRemover(JobsRemover jobsRemover) {
        this.jobsRemover = jobsRemover;
    }
    
    @Override
    public void beforeJob(JobExecution jobExecution) {

    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        if(jobExecution.getStatus() == BatchStatus.COMPLETED) {
            log.info("Job {} execution id={} completed and will be removed.",
                    jobExecution.getJobInstance().getJobName(), jobExecution.getId());
            // removal is delayed to wait until db stops updating job status
            scheduledExecutor.schedule(()-> {
                // The status is re-read from the repository instead of the in-memory execution, so
                // a change written during the delay prevents removal.
                if(jobExplorer.getJobExecution(jobExecution.getId()).getStatus() == BatchStatus.COMPLETED) {
                    jobsRemover.remove(jobExecution.getJobInstance());
                }
                else {
                    log.warn("Execution id={} was not removed as its status was updating in database during close",
                            jobExecution.getId());
                }
            }, 5, TimeUnit.SECONDS);
        }
    }
}
