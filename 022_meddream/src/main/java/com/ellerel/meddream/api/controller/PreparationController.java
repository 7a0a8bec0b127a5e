/*
 * Runs preparation of image instances, singly or from a CSV body. It also lets clients read and
 * change cache preparation settings at runtime, and inspect, restart or delete preparation jobs.
 * Statistics come from JobService and are wrapped in JobsStatistic, an inner class that reads the
 * controller's Quartz scheduler to attach each failed execution's scheduled restart time. The HTML
 * statistic view calls the JSON method and adds free cache disk space. The controller exists only
 * when the enable-preparation-controller profile is active.
 */
package com.ellerel.meddream.api.controller;

import com.ellerel.meddream.MedDreamException;
import com.ellerel.meddream.configuration.CachePreparationProperties;
import com.ellerel.meddream.content.model.InstanceId;
import com.ellerel.meddream.job.JobRestarter;
import com.ellerel.meddream.job.JobsRemover;
import com.ellerel.meddream.service.JobService;
import com.ellerel.meddream.service.preparation.DiskFreeSpaceCalculator;
import com.ellerel.meddream.service.preparation.PreparationService;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.scheduling.quartz.SchedulerFactoryBean;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.ModelAndView;

@RestController
@RequestMapping("/preparation")
@Profile("enable-preparation-controller")
public class PreparationController {

    /**
     * A non-static inner class, because its constructor reads the enclosing controller's
     * schedulerFactoryBean and log. It can only be built from a controller instance, as
     * getJobStatisticJson does.
     */
    public class JobsStatistic {
        long numberOfFirstTimeStartingJobs;
        long numberOfFailedJobs;
        long numberOfRunningJobs;
        long numberOfStoppedJobs;
        List<JobExecutionShort> failedJobsExecutions;

        public JobsStatistic(long numberOfFirstTimeStartingJobs, long numberOfFailedJobs, long numOfRunningJobs,
                             long numOfStoppedJobs, List<JobExecution> failedJobsExecutions) {
            this.numberOfFirstTimeStartingJobs = numberOfFirstTimeStartingJobs;
            this.numberOfFailedJobs = numberOfFailedJobs;
            this.numberOfRunningJobs = numOfRunningJobs;
            this.numberOfStoppedJobs = numOfStoppedJobs;

            Scheduler scheduler = schedulerFactoryBean.getScheduler();

            // Trigger lookups for the failed executions run on a parallel stream. The list it
            // produces is reordered right after by the sort below.
            this.failedJobsExecutions = failedJobsExecutions.parallelStream().map(
                    jobExecution -> new JobExecutionShort(jobExecution, getJobExecutionRestartScheduledAt(scheduler, jobExecution))
            ).collect(Collectors.toList());

            // Executions without a "restartedTimes" parameter count as 0. When present, the value
            // must be a Long for the cast to succeed.
            Comparator<JobExecutionShort> byRestartedTimes = Comparator.comparingLong(ex -> (Long) (ex.getParameters().getOrDefault("restartedTimes", 0L)));

            // Most-restarted executions come first, and ties go by earliest scheduled restart.
            // Restart counts 3, 1, 1 with restart times 500 and 200 give 3, then 1@200, then
            // 1@500. An execution with no trigger has time 0, so it leads its group.
            this.failedJobsExecutions.sort(
                byRestartedTimes.reversed()
                    .thenComparingLong(JobsStatistic.JobExecutionShort::getRestartScheduledAt)
            );
        }

        /**
         * The Quartz trigger key uses the execution id as its name and the job instance id as its
         * group. The result is the trigger start time in epoch milliseconds, or 0 when there is no
         * trigger or the scheduler fails.
         */
        private long getJobExecutionRestartScheduledAt(Scheduler scheduler, JobExecution jobExecution) {
            try {
                Trigger restartTrigger = scheduler.getTrigger(new TriggerKey(
                        jobExecution.getId().toString(),
                        jobExecution.getJobInstance().getId().toString()));
                if (restartTrigger == null) {
                    return 0;
                }

                return restartTrigger.getStartTime().getTime();
            } catch (SchedulerException e) {
                log.debug("Failed to obtain restart trigger for: {} because of: {}", jobExecution, e.getMessage());
                return 0;
            }
        }

        public long getNumberOfFirstTimeStartingJobs() {
            return numberOfFirstTimeStartingJobs;
        }

        public long getNumberOfFailedJobs() {
            return numberOfFailedJobs;
        }

        public long getNumberOfRunningJobs() {
            return numberOfRunningJobs;
        }

        public long getNumberOfStoppedJobs() {
            return numberOfStoppedJobs;
        }

        public List<JobExecutionShort> getFailedJobsExecutions() {
            return failedJobsExecutions;
        }

        public class JobExecutionShort {
            long jobInstanceId;
            Map<String, Object> parameters;
            long restartScheduledAt;

            JobExecutionShort(JobExecution execution, long restartScheduledAt) {
                this.jobInstanceId = execution.getJobInstance().getInstanceId();

                Map<String, JobParameter> params = execution.getJobParameters().getParameters();
                this.parameters = new HashMap<>(params.size());
                // Spring Batch JobParameter wrappers are unwrapped to their raw values, so the
                // JSON shows plain values keyed by parameter name.
                params.forEach((paramName, param) -> parameters.put(paramName, param.getValue()));

                this.restartScheduledAt = restartScheduledAt;
            }

            public long getJobInstanceId() {
                return jobInstanceId;
            }

            public Map<String, Object> getParameters() {
                return parameters;
            }

            public long getRestartScheduledAt() {
                return restartScheduledAt;
            }
        }
    }

    private static final Logger log = LoggerFactory.getLogger(PreparationController.class);

	 @Autowired
	 PreparationService preparationService;

	 @Autowired
	 CachePreparationProperties preparationProperties;

     @Autowired
     JobService jobService;

     @Autowired
     SchedulerFactoryBean schedulerFactoryBean;

    @Autowired
    DiskFreeSpaceCalculator diskFreeSpaceCalculator;

    @Autowired
    JobRestarter jobRestarter;

    @Autowired
    JobsRemover jobsRemover;

	 /**
	  * GET or POST on /preparation with the four UIDs queues one instance and answers 204 with no
	  * body. The "preparation.log" name is passed to the service.
	  */
	 @RequestMapping(method = {RequestMethod.GET, RequestMethod.POST})
	 @ResponseStatus(HttpStatus.NO_CONTENT)
	 public void prepareImageFile(@RequestParam("studyUid") String studyUid,
			 					  @RequestParam("seriesUid") String seriesUid,
		                          @RequestParam("imageUid") String imageUid,
		                          @RequestParam("storageId") String storageId) throws Exception {
	    preparationService.prepare(new InstanceId(studyUid, seriesUid, imageUid, storageId), "preparation.log");
	 }

     @PostMapping(consumes = "text/csv", produces = "text/plain")
     public ResponseEntity prepareImageFilesFromCsv(@RequestBody String csv) throws Exception {

    	StringBuilder errors = new StringBuilder("");
    	// Accepts both LF and CRLF line endings. String.split drops trailing empty strings, so a
    	// final newline adds no extra line.
    	String[] csvLines = csv.split("\\r?\\n");

    	log.debug("Found csv lines: {}", csvLines.length);

        for (String csvLine : csvLines) {
            String[] studyData = csvLine.split(";");

            if (studyData.length == 4) {
            	InstanceId instanceId = new InstanceId(studyData[1].trim(), studyData[2].trim(), studyData[3].trim(), studyData[0].trim());

            	log.debug("Parsed: {}", instanceId);

            	preparationService.prepare(instanceId, "preparation.log");
            } else {
            	String message = "Was not able to split line '" + csvLine + "' to study uids.";
            	log.error(message);
            	errors.append(message).append("\r\n");
            }
        }

        // Valid lines are already queued even when others failed. The 422 body lists one message
        // per bad line, and 204 is returned only when every line parsed.
        if (errors.length() > 0) {
        	return new ResponseEntity(errors.toString(), HttpStatus.UNPROCESSABLE_ENTITY);
        }

        return new ResponseEntity(HttpStatus.NO_CONTENT);
     }

     @GetMapping("/properties")
     public CachePreparationProperties getPreparationProperties() {
    	 // The injected settings bean itself is not returned, only the result of its clone().
    	 return (CachePreparationProperties) preparationProperties.clone();
     }

     @PostMapping("/properties")
     public CachePreparationProperties setPreparationProperties(@RequestBody CachePreparationProperties postedProperties) {

    	// Only these five settings are taken from the posted object. Any other field in the body,
    	// such as the cache directory, is ignored.
    	preparationProperties.setEnabled(postedProperties.isEnabled());
     	preparationProperties.setCacheFreeSpaceCleaningEnabled(postedProperties.isCacheFreeSpaceCleaningEnabled());
     	preparationProperties.setCacheFreeSpaceCleaningIntervalSeconds(postedProperties.getCacheFreeSpaceCleaningIntervalSeconds());
     	preparationProperties.setCacheFreeSpaceLowWatermarkMegabytes(postedProperties.getCacheFreeSpaceLowWatermarkMegabytes());
     	preparationProperties.setCacheFreeSpaceHighWatermarkMegabytes(postedProperties.getCacheFreeSpaceHighWatermarkMegabytes());

     	return (CachePreparationProperties) preparationProperties.clone();
     }

     @PostMapping("/restartStoppedJobs")
     public void restartStoppedAndHangedPreparationJobs() {
         // Restarting is refused with a MedDreamException while preparation is disabled.
         if (!preparationProperties.isEnabled()) {
             throw new MedDreamException("Preparation is disabled. Enable it first.");
         }

         jobRestarter.restartStoppedAndHangedPreparationJobs();
     }


    /** Returns jobs statistics */
    @GetMapping(value = "/statistic", produces = "application/json")
     public JobsStatistic getJobStatisticJson(
         @RequestParam(value = "jobName", defaultValue = "Preparation") String jobName,
         @RequestParam(value = "limitRows", required = false, defaultValue = "100") int limitRows) {

        // limitRows is bound from the request parameter of the same name, as in the HTML view.
        List<Long> failedJobsIds = jobService.getFailedJobsExecutionsIds(jobName);
        // All failed execution IDs are fetched, so the reported failed count is the full total.
        // Only the first limitRows are loaded as executions: 250 failures with limitRows 100 give
        // numberOfFailedJobs 250 and 100 detailed entries.
        int stoppedJobsCount = jobService.countStoppedJobsExecutions(jobName);

        List<JobExecution> failedJobsExecutions = jobService.getJobsExecutions(
            failedJobsIds.size() > limitRows ? failedJobsIds.subList(0, limitRows) : failedJobsIds
        );

        return new JobsStatistic(
            jobService.getNumberOfFirstTimeExecutedStartingJobs(jobName),
            failedJobsIds.size(),
            jobService.getNumberOfRunningJobs(jobName),
            stoppedJobsCount,
            failedJobsExecutions);
     }

     /** Returns the same job statistics as the JSON request, rendered as an HTML view */
     @GetMapping(value = "/statistic", produces = "text/html")
     public ModelAndView getJobStatisticHtml(
             @RequestParam(value = "limitrows", required = false, defaultValue = "100") int limitRows,
             Model model) {

        // A non-positive limit means practically no limit
        if (limitRows < 1) {
            // This view reads the lowercase "limitrows" parameter, unlike the JSON endpoint's
            // "limitRows".
            limitRows = 1000000000;
        }

         model.addAttribute("jobName", "Preparation");
         // Free space is measured on the configured cache directory and reported in megabytes.
         model.addAttribute("diskFreeSpace", diskFreeSpaceCalculator.getFreeSpaceInMegaBytes(this.preparationProperties.getCacheDir()));
         // Always reports the "Preparation" job, reusing the JSON method so both views share the
         // same counts and ordering.
         model.addAttribute("statistic", getJobStatisticJson("Preparation", limitRows));
         model.addAttribute("limitrows", limitRows);

         return new ModelAndView("jobStatistic");
     }

    @PostMapping(value = "/jobs/{jobExecutionId}/restart", produces = "application/json")
    public void restartJobExecution(@PathVariable("jobExecutionId") Long jobExecutionId)
            throws Exception {

        // The path id is handed straight to the preparation service, which performs the restart.
        preparationService.restartPreparationJobByInstanceOnce(jobExecutionId);
    }

    @DeleteMapping("/jobs/{jobExecutionId}")
    public void deleteJobExecution(@PathVariable("jobExecutionId") Long jobExecutionId) {
        // The id is resolved to its last execution, and the whole job instance of that execution
        // is then removed through JobsRemover, not just a single execution.
        JobExecution lastJobExecution = jobService.getLastJobExecution(jobExecutionId);
        jobsRemover.remove(lastJobExecution.getJobInstance());
    }

}
