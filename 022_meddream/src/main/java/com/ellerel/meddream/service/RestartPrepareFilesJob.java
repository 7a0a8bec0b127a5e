/*
 * Quartz job that restarts an earlier preparation job, identified by the execution id stored in
 * its job data.
 */
package com.ellerel.meddream.service;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Quartz runs at most one instance of this job detail at a time and saves its data map after each
 * run.
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class RestartPrepareFilesJob implements Job {

    @Autowired
    private JobService jobService;

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        // The merged map combines job detail and trigger data, with trigger values taking
        // precedence.
        JobDataMap jobDataMap = context.getMergedJobDataMap();
        Long jobExecutionId = jobDataMap.getLongValue("jobExecutionId");
        try {
            jobService.restartPreparationJob(jobExecutionId);
        } catch (Exception e) {
            // Any failure from the restart is wrapped so Quartz sees the execution as failed.
            throw new JobExecutionException(e);
        }
    }
}
