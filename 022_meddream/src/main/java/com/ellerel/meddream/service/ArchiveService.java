package com.ellerel.meddream.service;

import com.ellerel.meddream.api.resource.export.ExportStudyResource;
import com.ellerel.meddream.job.ExportArchiveJob;
import com.ellerel.meddream.service.export.TrackExportJobsService;
import com.ellerel.meddream.service.export.types.ExportArchiveJobParameters;
import com.ellerel.meddream.service.export.types.ExportResult;
import com.ellerel.meddream.service.export.types.VolDownloadProgress;

import java.util.List;

import org.springframework.batch.core.BatchStatus;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

@Service
public class ArchiveService {

	/**
	 * The archive constants are not used in this class.
	 */
	public static final String ARCHIVE_VOLUME_ID = "1";
	public static final String ARCHIVE_DIR_PREFIX = "_archive";

	private final ExportArchiveJob exportJob;
	private final TrackExportJobsService trackJobsService;

	/**
	 * The tracker is picked by qualifier, so archive jobs are tracked apart from other exports.
	 */
	public ArchiveService(ExportArchiveJob exportJob,
			@Qualifier("trackExportArchiveJobs") TrackExportJobsService trackJobsService) {

		this.exportJob = exportJob;
		this.trackJobsService = trackJobsService;
	}

	/**
	 * @param partialStudies wrapper for the list of the partial {@link ExportStudyResource} studies
	 * @param format the archive format
	 * @param sessionId the session id
	 * @return the id of the new job to track work
	 *
	 */
	public Long addArchiveStudiesJob(String format, List<ExportStudyResource> partialStudies, String sessionId) {
		// The job body runs when the tracker invokes it, with a jobId the tracker assigns.
		// sessionId binds the job to the caller's session, which jobAvailable later checks.
		return trackJobsService.addJob((jobId, sharedJobResult) -> {
			ExportArchiveJobParameters params = new ExportArchiveJobParameters();
			params.setStudiesList(partialStudies);
			params.setFormatStr(format);
			params.setJobId(jobId);
			// Every job asks the tracker for its own temp directory, so concurrent jobs do not
			// share one.
			params.setTempDir(trackJobsService.getNextTempDir());

			// Authentication is read when the job body runs, not when the job is added. It
			// therefore depends on the security context of the thread running it. The same holds
			// in the series and instance jobs.
			Authentication currentUser = SecurityContextHolder.getContext().getAuthentication();

			return exportJob.exportStudies(sharedJobResult, params, currentUser);
		}, sessionId);
	}

	/**
	 * @param storageId the storage id
	 * @param studyUid the study uid
	 * @param seriesUid the series uid
	 * @param format the file format
	 * @param sessionId the session id
	 * @return the id of the new job to track work
	 *
	 */
	public Long addArchiveSeriesJob(String storageId, String studyUid, String seriesUid, String format, String sessionId) {
		return trackJobsService.addJob((jobId, sharedJobResult) -> {
			ExportArchiveJobParameters params = new ExportArchiveJobParameters();
			params.setStorageId(storageId);
			params.setStudyUid(studyUid);
			params.setSeriesUid(seriesUid);
			params.setFormatStr(format);
			params.setJobId(jobId);
			params.setTempDir(trackJobsService.getNextTempDir());

			Authentication currentUser = SecurityContextHolder.getContext().getAuthentication();

			return exportJob.exportSeries(sharedJobResult, params, currentUser);
		}, sessionId);
	}

	/**
	 * @param storageId the storage id
	 * @param studyUid the study uid
	 * @param seriesUid the series uid
	 * @param imageUid the image uid
	 * @param formatStr the file format
	 * @param sessionId the session id
	 * @return the id of the new job to track work
	 *
	 */
	public Long addArchiveInstanceJob(String storageId, String studyUid, String seriesUid, String imageUid,
			String formatStr, String sessionId) {
		return trackJobsService.addJob((jobId, sharedJobResult) -> {
			ExportArchiveJobParameters params = new ExportArchiveJobParameters();
			params.setStorageId(storageId);
			params.setStudyUid(studyUid);
			params.setSeriesUid(seriesUid);
			params.setImageUid(imageUid);
			params.setFormatStr(formatStr);
			params.setJobId(jobId);
			params.setTempDir(trackJobsService.getNextTempDir());

			Authentication currentUser = SecurityContextHolder.getContext().getAuthentication();

			return exportJob.exportInstance(sharedJobResult, params, currentUser);
		}, sessionId);
	}

	/**
	 * @param jobId the job id to check
	 * @param sessionId the session id
	 * @return true if job is available, false otherwise
	 */
	public boolean jobAvailable(long jobId, String sessionId) {
		// Availability is checked against the session the job was added with.
		return trackJobsService.jobAvailable(jobId, sessionId);
	}

	/**
	 * @param jobId the job id to get the status for
	 * @return the status of the given job
	 */
	public BatchStatus getJobStatus(long jobId) {
		return trackJobsService.getJobStatus(jobId);
	}

	/**
	 * @param jobId the job id
	 * @return the details collection for the given job
	 */
	public synchronized ExportResult getDetails(long jobId) {
		return trackJobsService.getDetails(jobId);
	}
	
	/**
	 * Destroys the job data corresponding to the input job Id
	 * 
	 * @param jobId the job id
	 */
	public void clean(Long jobId) {
		trackJobsService.clean(jobId);
	}

	public void setVolumeStatus(Long jobId, String volId, VolDownloadProgress completed) {
		trackJobsService.setVolumeStatus(jobId, volId, completed);
	}

}
