/*
 * Creates restartable batch jobs whose single tasklet uploads a set of images to the dicom
 * library. Recipients, subject, message, anonymize flag and a JSON list of image ids are passed as
 * job parameters. The upload service turns these into upload tasks, which run in parallel on a
 * thread pool shared by all jobs. The pool is built in init after injection and shut down in
 * destroy. The first failed upload fails the job and cancels the other uploads.
 */
package com.ellerel.meddream.job;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.ellerel.meddream.configuration.SendToDLJobProperties;
import com.ellerel.meddream.service.dicomlibrary.SendToDLService;
import com.ellerel.meddream.service.dicomlibrary.SendToDLService.ImageInstanceId;
import com.ellerel.meddream.service.dicomlibrary.SendToDLService.ImagesToSend;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.job.SimpleJob;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SendToDLJobFactory extends AbstractJob<Object> {

	@Autowired
	SendToDLJobProperties		jobProperties;

	@Autowired
	SendToDLService				sendToDLService;

	@Autowired
	CompletedJobsRemover		jobsRemover;

	/**
	 * Shared by every job this factory creates. Its threads are named to-dl-0, to-dl-1 and so on.
	 */
	private ExecutorService		selfReducibleThreadPool;

	@PostConstruct
	public void init() {
		// Sizes come from the job properties. The keep-alive time applies to threads above the
		// core size. Tasks wait in an unbounded queue.
		selfReducibleThreadPool = new ThreadPoolExecutor(jobProperties.getCorePoolSize(),
				jobProperties.getMaxPoolSize(), jobProperties.getKeepIdleForSeconds(), TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(),
				new ThreadFactoryBuilder().setNameFormat("to-dl-%d").build());
	}

	@PreDestroy
	public void destroy() {
		// Lets already queued uploads finish but rejects new submissions, so jobs started after
		// destroy fail when they submit.
		selfReducibleThreadPool.shutdown();
	}

	/**
	 * The second argument is ignored. Every job gets a new SendToDLTasklet and the completed-jobs
	 * remover as a listener.
	 */
	@Override
	public Job createJob(String jobName, Object notUsed) {

		SimpleJob simpleJob = createSimpleJob(jobName, new SendToDLTasklet());
		simpleJob.registerJobExecutionListener(jobsRemover);
		// Allows a failed execution to be restarted with the same parameters.
		simpleJob.setRestartable(true);
		return simpleJob;
	}


	/**
	 * Uploads the images given in the job parameters to the dicom library.
	 */
	public class SendToDLTasklet implements Tasklet {

		@Override
		public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) {
			try {
				JobParameters jobParameters = chunkContext.getStepContext().getStepExecution().getJobParameters();
				String mailSendTo = jobParameters.getString("mailSendTo");
				String mailReplyTo = jobParameters.getString("mailReplyTo");
				// The images parameter is a JSON array read into a set, so duplicate ids are
				// uploaded once.
				Set<ImageInstanceId> images = new ObjectMapper().readValue(jobParameters.getString("images"),
						new TypeReference<Set<ImageInstanceId>>() {
						});
				ImagesToSend imagesToSend = new ImagesToSend(images, mailSendTo, mailReplyTo);
				imagesToSend.setSubject(jobParameters.getString("subject"));
				imagesToSend.setMessage(jobParameters.getString("message"));
				// A missing or non-"true" value gives false, so anonymizing is off by default.
				imagesToSend.setAnonymize(Boolean.valueOf(jobParameters.getString("anonymize")));

				List<Callable<ImageInstanceId>> uploadTasks = sendToDLService.createUploadTasks(imagesToSend);
				// All tasks are submitted before any result is awaited, so they run concurrently
				// up to the pool's thread count.
				List<Future<ImageInstanceId>> results = new ArrayList<>(uploadTasks.size());
				for (Callable<ImageInstanceId> uploadTask : uploadTasks) {
					results.add(selfReducibleThreadPool.submit(uploadTask));
				}
				for (Future<ImageInstanceId> result : results) {
					// The first failed upload throws here, and the remaining uploads are
					// cancelled.
					try {
						result.get();
					} catch (Exception e) {
						for (Future<ImageInstanceId> other : results) {
							// Cancels every future, including finished ones, where cancel has no
							// effect. Running uploads are interrupted.
							other.cancel(true);
						}
						throw e;
					}
				}
			} catch (Exception e) {
				// Any failure, including bad JSON, is wrapped so the step fails and the job can be
				// restarted.
				throw new RuntimeException("Failed to send file to dicom library", e);
			}
			return RepeatStatus.FINISHED;
		}

	}
}
