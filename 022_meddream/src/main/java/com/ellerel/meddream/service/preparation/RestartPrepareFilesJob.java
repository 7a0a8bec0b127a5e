/*
 * Quartz job that restarts one preparation job execution, whose id it reads from the merged job
 * data map under jobExecutionId. Quartz never runs two instances of the same job detail at once,
 * and it stores the job data back after each run.
 */
package com.ellerel.meddream.service.preparation;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class RestartPrepareFilesJob implements Job {

    @Autowired
    private PreparationService preparationService;

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        JobDataMap jobDataMap = context.getMergedJobDataMap();
        Long jobExecutionId = jobDataMap.getLongValue("jobExecutionId");

        try {
            preparationService.restartPreparationJob(jobExecutionId);
        } catch (Exception e) {
            // Any failure of the restart reaches Quartz as a JobExecutionException that wraps the
            // cause.
            throw new JobExecutionException(e);
        }
    }
}
