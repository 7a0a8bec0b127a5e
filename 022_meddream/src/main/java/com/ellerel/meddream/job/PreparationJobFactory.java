/*
 * Builds the Spring Batch job that makes sure one DICOM instance in the local cache matches its
 * source, the parameters for that job, and the retry of failed runs through Quartz.
 * createJobParameters fills in the instance UIDs, the algorithm version and a restart count of 0.
 * The job from createPreparationJob runs one step, AddFilesToDicomCacheTasklet, which re-prepares
 * the instance when it is missing from the cache or older than the source. After each run,
 * FailedPreparationJobReschedule schedules a Quartz RestartPrepareFilesJob for a FAILED execution,
 * with a delay that grows with each attempt. RestartAttemptIncrementer raises the restart count
 * when the job is run through its incrementer.
 */
package com.ellerel.meddream.job;

import com.ellerel.meddream.configuration.CachePreparationProperties;
import com.ellerel.meddream.content.PacsGatewayWrapper;
import com.ellerel.meddream.content.cache.ignite.CachedFileAttributes;
import com.ellerel.meddream.content.model.CacheFile;
import com.ellerel.meddream.content.model.InstanceId;
import com.ellerel.meddream.content.provider.impl.InstanceMetadataProvider;
import com.ellerel.meddream.service.preparation.RestartPrepareFilesJob;

import java.io.File;
import java.io.IOException;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobInterruptedException;
import org.springframework.batch.core.JobParameter;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.JobParametersIncrementer;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.configuration.annotation.JobBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepBuilderFactory;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.batch.core.repository.JobRepository;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.quartz.SchedulerFactoryBean;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;

@Service
public class PreparationJobFactory {

	private static final Logger					log							= LoggerFactory
	        .getLogger(PreparationJobFactory.class);

	/**
	 * The number of times a job has been restarted.
	 */
	public static final String					RESTARTED_TIMES_PARAM		= "restartedTimes";

	private static final String					STUDY_UID_PARAM				= "studyUid";

	private static final String					SERIES_UID_PARAM			= "seriesUid";

	private static final String					INSTANCE_UID_PARAM			= "instanceUid";

	private static final String					STORAGE_ID_PARAM			= "storageId";

	public static final String					LOG_FILENAME_PARAM			= "logFileName";

	public static final String					PREPARATION_ALGORITHM_VERSION_PARAM	= "preparationAlgorithmVersion";

	/**
	 * Flag indicating if a failed job should not be rescheduled.
	 */
	public static final String					DISABLE_RESCHEDULING_PARAM	= "disableRescheduling";

	/**
	 * Stored as an identifying job parameter, so raising this value makes new job instances
	 * instead of reusing ones prepared under the old value.
	 */
	public static final Long					CURRENT_PREPARATION_ALGORITHM_VERSION	= 1L;

	/**
	 * Attempts time offset per restart for failed job [seconds].
	 */
	@Value("${com.ellerel.preparation.failedJobRestartIntervalSeconds}")
	private long								failedJobRestartIntervalSeconds	= 1;

	/**
	 * Maximum restart attempts per failed job.
	 */
	@Value("${com.ellerel.preparation.maxRetriesOnFail}")
	private long								maxRetriesOnFail;

	@Autowired
	InstanceMetadataProvider					instanceMetadataProvider;

	@Autowired
	PacsGatewayWrapper							pacsGatewayWrapper;

	@Autowired
	SchedulerFactoryBean						schedulerFactoryBean;

	@Autowired
	JobBuilderFactory							jobBuilderFactory;

	@Autowired
	StepBuilderFactory							stepBuilderFactory;

	@Autowired
	JobRepository								jobRepository;

	@Autowired
	PlatformTransactionManager					transactionManager;

	@Autowired
	CompletedJobsRemover						completedJobsRemover;

	@Autowired
	CachePreparationProperties					cachePreparationProperties;

	public static final String					PREPARATION_JOB				= "Preparation";

	/**
	 * The job has one step. allowStartIfComplete(true) lets a later execution of the same job
	 * instance run the step again even if an earlier execution completed it. The rescheduling
	 * listener is attached here, so a failed run reaches the retry logic.
	 */
	public Job createPreparationJob() {
		return jobBuilderFactory.get(PREPARATION_JOB).incrementer(new RestartAttemptIncrementer())
		        .listener(new FailedPreparationJobReschedule()).listener(completedJobsRemover)
		        .repository(jobRepository)
		        .flow(stepBuilderFactory.get("preparationStep")
		                .allowStartIfComplete(true)
		                .transactionManager(transactionManager)
		                .tasklet(new AddFilesToDicomCacheTasklet(cachePreparationProperties))
		                .build())
		        .end().build();
	}

	public JobParameters createJobParameters(InstanceId instanceId, String logFileName) {
		Map<String, JobParameter> parameters = new HashMap<>();
		parameters.put(PREPARATION_ALGORITHM_VERSION_PARAM,
		        new JobParameter(CURRENT_PREPARATION_ALGORITHM_VERSION));
		// Marked non-identifying (false), so executions with different restart counts still belong
		// to the same job instance. The other parameters use the identifying default and decide
		// which instance is meant.
		parameters.put(RESTARTED_TIMES_PARAM, new JobParameter(0L, false));
		parameters.put(STUDY_UID_PARAM, new JobParameter(instanceId.getStudyUid()));
		parameters.put(SERIES_UID_PARAM, new JobParameter(instanceId.getSeriesUid()));
		parameters.put(INSTANCE_UID_PARAM, new JobParameter(instanceId.getInstanceUid()));
		parameters.put(STORAGE_ID_PARAM, new JobParameter(instanceId.getStorageId()));
		// The log file name is left out when it is null or empty, so its lookup finds no value.
		if (StringUtils.isNotEmpty(logFileName))
			parameters.put(LOG_FILENAME_PARAM, new JobParameter(logFileName));
		return new JobParameters(parameters);
	}

	/**
	 * Dicom file preparation job handler.
	 */
	public class AddFilesToDicomCacheTasklet implements Tasklet {

		private final CachePreparationProperties	cachePreparationProperties;

		public AddFilesToDicomCacheTasklet(CachePreparationProperties cachePreparationProperties) {
			this.cachePreparationProperties = cachePreparationProperties;
		}

		@Override
		public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws JobInterruptedException {

			// Thrown before the try block, so it leaves the tasklet as a JobInterruptedException
			// and is not wrapped into the RuntimeException below.
			if (!cachePreparationProperties.isEnabled())
				throw new JobInterruptedException("Preparation Job is stopped as preparation is disabled.");

			Map<String, Object> jobParameters = chunkContext.getStepContext().getJobParameters();
			try {
				String studyUid = (String) jobParameters.get(STUDY_UID_PARAM);
				String seriesUid = (String) jobParameters.get(SERIES_UID_PARAM);
				String instanceUid = (String) jobParameters.get(INSTANCE_UID_PARAM);
				String storageId = (String) jobParameters.get(STORAGE_ID_PARAM);
				InstanceId instanceId = new InstanceId(studyUid, seriesUid, instanceUid, storageId);
				CacheFile cachedInstance = new CacheFile(instanceId.getStudyUid(), instanceId.getSeriesUid(),
				        instanceId.getInstanceUid(), instanceId.getStorageId());

				// Decision example: cached copy modified at 1000 ms and source at 2000 ms, so the
				// cached copy is removed and re-prepared. With the source at 1000 ms or earlier,
				// nothing is done.
				boolean imageCached = instanceMetadataProvider.getStorage().isCached(cachedInstance);

				FileTime imageLastModified = null;
				Long cachedLastModified = null;
				if (imageCached) {
					File cachedFile = instanceMetadataProvider.getStorage().getCacheFile(cachedInstance);
					CachedFileAttributes cachedFileAttributes = instanceMetadataProvider.getStorage()
					        .getCachedFileAttributes(cachedFile);

					cachedLastModified = cachedFileAttributes.getLastModifiedTime();
				}

				// Passes the null from above as the fallback, so the time stays null when the
				// source attributes cannot be read. newerThanCached then treats the image as
				// newer.
				imageLastModified = getFileTime(instanceId, imageLastModified);

				if (imageCached && !newerThanCached(imageLastModified, cachedLastModified)) {
					log.debug("Already cached and up to date: {}.", instanceId);
				} else {
					if (imageCached)
						removeFromCache(instanceId, cachedInstance);

					log.debug("Executing preparation for {}.", instanceId);
					instanceMetadataProvider.prepareContent(instanceId);
				}
			} catch (Exception e) {
				// Any failure, including the class casts of the parameters, is wrapped with the
				// whole parameter map. The step then fails, and FailedPreparationJobReschedule
				// sees a FAILED status.
				throw new RuntimeException("Failed to add files to dicom cache for: " + jobParameters, e);
			}

			return RepeatStatus.FINISHED;
		}

		/**
		 * Returns the source's last-modified time from the PACS gateway. It returns the passed
		 * value when the gateway gives no attributes or throws an IOException, which is only
		 * logged. Other exceptions reach the caller's catch.
		 */
		private FileTime getFileTime(InstanceId instanceId, FileTime imageLastModified) {
			try {
				BasicFileAttributes attr = pacsGatewayWrapper.getImageAttributes(instanceId.getStorageId(),
				        instanceId.getStudyUid(), instanceId.getSeriesUid(), instanceId.getInstanceUid());
				if (attr != null) {
					imageLastModified = attr.lastModifiedTime();
				}
			} catch (IOException e) {
				log.warn("Failed to get attributes for {}: {}", instanceId, e.toString(), e);
			}
			return imageLastModified;
		}

		/**
		 * A removal that leaves the file cached is only logged. The caller still goes on to
		 * prepareContent.
		 */
		private void removeFromCache(InstanceId instanceId, CacheFile cachedInstance) throws IOException {
			log.debug("{} is cached and will be removed from cache.", instanceId);
			instanceMetadataProvider.getStorage().remove(cachedInstance);
			if (instanceMetadataProvider.getStorage().isCached(cachedInstance)) {
				log.error("{} was not removed from cache.", instanceId);
			}
		}

		/**
		 * True when either time is unknown or the source is strictly newer in milliseconds. Equal
		 * times count as up to date.
		 */
		private boolean newerThanCached(FileTime imageLastModified, Long cachedLastModified) {
			return cachedLastModified == null || imageLastModified == null
			        || imageLastModified.to(TimeUnit.MILLISECONDS) > cachedLastModified;
		}

	}


	/**
	 * Upon failed job status, reschedules the job to be reattempted in the future.
	 */
	public class FailedPreparationJobReschedule extends JobExecutionListenerSupport {

		/**
		 * Key under which the failed execution's id is put into the Quartz job data for
		 * RestartPrepareFilesJob.
		 */
		public static final String	JOB_EXECUTION_ID_PARAM	= "jobExecutionId";

		@Override
		public void afterJob(JobExecution jobExecution) {
			JobParameters failedJobParameters = jobExecution.getJobParameters();
			long restartedTimes = failedJobParameters.getLong(RESTARTED_TIMES_PARAM);
			String disableRescheduling = failedJobParameters.getString(DISABLE_RESCHEDULING_PARAM);
			// Checked before the status. Only a value that Boolean.parseBoolean reads as true,
			// ignoring case, stops rescheduling. A missing value parses as false.
			if (Boolean.parseBoolean(disableRescheduling))
				return;

			if (jobExecution.getStatus() == BatchStatus.FAILED) {
				if (restartedTimes < maxRetriesOnFail) {
					// The next attempt number, used only for the delay and the log. The stored
					// restart count is raised by RestartAttemptIncrementer.
					long restartAttempt = restartedTimes + 1;
					String jobName = jobExecution.getJobInstance().getJobName();
					log.info("Schedule failed job:{} execution id:{} restart for attempt: {}", jobName,
					        jobExecution.getId(), restartAttempt);
					JobDataMap quartzFutureJobParams = new JobDataMap();
					quartzFutureJobParams.put(JOB_EXECUTION_ID_PARAM, jobExecution.getId());
					Scheduler scheduler = schedulerFactoryBean.getScheduler();
					// The Quartz job is keyed by the batch job instance id in the Preparation
					// group, so all retries of one instance share it. Each trigger is keyed by the
					// failed execution id inside that instance's group, so every failed execution
					// gets its own trigger.
					String jobInstanceId = jobExecution.getJobInstance().getId().toString();
					JobKey jobKey = new JobKey(jobInstanceId, PREPARATION_JOB);
					TriggerKey triggerKey = new TriggerKey(jobExecution.getId().toString(), jobInstanceId);
					try {
						// If a JobDetail for this instance already exists from an earlier retry,
						// only a new trigger pointing at it is added. Otherwise the job and the
						// trigger are stored together.
						JobDetail job = scheduler.getJobDetail(jobKey);
						if (job == null) {
							job = org.quartz.JobBuilder.newJob(RestartPrepareFilesJob.class).withIdentity(jobKey)
							        .usingJobData(quartzFutureJobParams).build();
							Trigger trigger = createFailedJobRestartTrigger(restartAttempt, job, triggerKey,
							        quartzFutureJobParams);
							scheduler.scheduleJob(job, trigger);
						} else {
							Trigger trigger = createFailedJobRestartTrigger(restartAttempt, job, triggerKey,
							        quartzFutureJobParams);
							scheduler.scheduleJob(trigger);
						}
					} catch (Exception e) {
						// A scheduling failure is only logged, and no retry is scheduled for this
						// execution.
						log.error("Failed to schedule job restart: " + jobName, e);
					}
				}
			}
		}

		private Trigger createFailedJobRestartTrigger(long restartAttempt, JobDetail job, TriggerKey triggerKey,
		        JobDataMap params) {
			// Delay is linear in the attempt number. With an interval of 10 seconds, attempt 1
			// fires 10 seconds from now and attempt 4 fires 40 seconds from now.
			Instant restartInterval = Instant.now()
			        .plusSeconds(failedJobRestartIntervalSeconds * restartAttempt);
			return TriggerBuilder.newTrigger().withIdentity(triggerKey).usingJobData(params)
			        .startAt(Date.from(restartInterval)).forJob(job).build();
		}
	}


	/**
	 * Copies every parameter and adds one to restartedTimes while keeping it non-identifying, so 2
	 * becomes 3. When the count is absent, the parameters are returned unchanged.
	 */
	private static class RestartAttemptIncrementer implements JobParametersIncrementer {

		@Override
		public JobParameters getNext(JobParameters parameters) {

			Map<String, JobParameter> incrementedParameters = new HashMap<>(
			        parameters.getParameters());

			Long restartedTimes = parameters.getLong(RESTARTED_TIMES_PARAM);
			if (restartedTimes != null) {
				incrementedParameters.put(RESTARTED_TIMES_PARAM,
				        new JobParameter(restartedTimes + 1, false));
			}

			return new JobParameters(incrementedParameters);
		}
	}


	public void setFailedJobRestartIntervalSeconds(long failedJobRestartIntervalSeconds) {
		this.failedJobRestartIntervalSeconds = failedJobRestartIntervalSeconds;
	}


	public long getMaxRetriesOnFail() {
		return maxRetriesOnFail;
	}
}
