/*
 * Tracks background export jobs in a concurrent map keyed by random numeric IDs; each entry holds
 * the owning session, an ExportResult shared with the running work, and the CompletableFuture that
 * reports success. addJob reserves an ID with a placeholder entry, lets the producer start the
 * work with that ID and result, then stores the real entry. Status calls read the future. clean
 * and the periodic removeOld remove finished jobs, but removal is postponed while a download is in
 * progress; setVolumeStatus then retries it for jobs the user already closed. Temp directories end
 * in trackedDirPrefix, so a sweep over an empty map can match leftover directories by that suffix.
 */
package com.ellerel.meddream.service.export;

import com.ellerel.meddream.configuration.ExportConfiguration;
import com.ellerel.meddream.configuration.MedDreamProperties;
import com.ellerel.meddream.service.export.types.ExportResult;
import com.ellerel.meddream.service.export.types.JobWithOwnership;
import com.ellerel.meddream.service.export.types.VolDownloadProgress;
import com.ellerel.meddream.util.PathUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BiFunction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.BatchStatus;

public class TrackExportJobsService {
    private static final Logger log = LoggerFactory.getLogger(TrackExportJobsService.class);

    private final MedDreamProperties medDreamProperties;
    private final ExportConfiguration configuration;
    private final String trackedDirPrefix;

    private final SecureRandom idGenerator = new SecureRandom();
    /**
     * Entries stay here after a job finishes, until removeJobData deletes the job's directory.
     */
    private final ConcurrentHashMap<Long, JobWithOwnership> results = new ConcurrentHashMap<>();

    public TrackExportJobsService(MedDreamProperties medDreamProperties, ExportConfiguration configuration, String trackedDirPrefix) {
        this.medDreamProperties = medDreamProperties;
        this.configuration = configuration;
        this.trackedDirPrefix = trackedDirPrefix;
    }

    private long provideJobId() {
        while (true) {
            // The bound makes the ID range 0 to Integer.MAX_VALUE - 2.
            long jobId = Math.abs(idGenerator.nextInt(Integer.MAX_VALUE - 1));
            // Locking makes the check and the reserving put one step among concurrent callers, so
            // two jobs cannot draw the same free ID. The placeholder has no session and no handle,
            // so until addJob replaces it, jobAvailable returns false for it and getJobStatus
            // returns UNKNOWN.
            synchronized (results) {
                if (results.containsKey(jobId)) {
                    continue;
                }
                results.put(jobId, new JobWithOwnership(null, jobId, new ExportResult(), null));
            }
            return jobId;
        }
    }

    /**
     * Stores or overwrites the entry directly, without the ID reservation done by provideJobId.
     */
    public void put(Long jobId, JobWithOwnership job) {
        results.put(jobId, job);
    }

    private Path getRootDirectory() {
        Path tempDir = configuration.getTempDir();
        // The configured export directory is used only if it already exists; otherwise the
        // MedDream temp directory is used and created when missing. A creation failure becomes an
        // IllegalArgumentException.
        if (!PathUtils.existPath(tempDir)) {
            tempDir = medDreamProperties.getTempDir();
        }
        if (!PathUtils.existPath(tempDir)) {
            try {
                Files.createDirectories(tempDir);
            } catch (IOException ex) {
                log.error("Export directory not found:{}", tempDir);
                throw new IllegalArgumentException("Export directory not found and could not be created!", ex);
            }
        }
        return tempDir;
    }

    public Path getNextTempDir() {
        Path tempDir = getRootDirectory();
        // The name is a 14-digit timestamp, then a random number below 100000 without padding,
        // then trackedDirPrefix; the directory itself is not created here.
        tempDir = tempDir.resolve(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                + new SecureRandom().nextInt(100000)
                + trackedDirPrefix);
        return tempDir;
    }

    public boolean jobAvailable(long jobId, String sessionId) {
        JobWithOwnership job = results.get(jobId);

        if (job == null) {
            return false;
        }

        // String.valueOf turns a null session into the text "null", so a null caller never matches
        // a placeholder entry, whose session is null.
        if (!String.valueOf(sessionId).equals(job.getSessionId())) {
            log.error("Tried to access export job {} from a different session. Not allowed.", jobId);
            return false;
        }

        return true;
    }

    public BatchStatus getJobStatus(long jobId) {
        JobWithOwnership job = results.get(jobId);
        try {
            if (job == null) {
                return BatchStatus.UNKNOWN;
            }

            CompletableFuture<Boolean> handle = job.getHandle();
            if (handle == null) {
                return BatchStatus.UNKNOWN;
            }

            // Mapping: cancelled or exceptional gives FAILED, done with false gives FAILED, done
            // with true gives STOPPED, and still pending gives STARTED.
            if (handle.isCancelled() || handle.isCompletedExceptionally()) {
                log.error("Job {} was either cancelled or completed with an error", jobId);
                return BatchStatus.FAILED;
            }

            if (handle.isDone()) {
                // The future is already done here, so get returns at once instead of blocking.
                boolean result = handle.get();
                if (!result) {
                    return BatchStatus.FAILED;
                }

                return BatchStatus.STOPPED;
            }

            return BatchStatus.STARTED;
        } catch (ExecutionException | InterruptedException e) {
            log.error("Getting value from CompletableFuture resulted in an exception.", e);
            Thread.currentThread().interrupt();
            return BatchStatus.FAILED;
        }
    }

    /**
     * Check if one of job steps is still in progress and executor job is running
     * @param jobId job token
     * @return true - if job is still in progress
     */
    boolean jobIsRunning(long jobId) {
        JobWithOwnership job = results.get(jobId);
        if (job == null) {
            return false; // job finished and removed from the map
        }

        CompletableFuture<Boolean> handle = job.getHandle();
        if (handle == null) {
            return false; // job was not created yet
        }

        // For a CompletableFuture, isDone is already true after cancellation or exceptional
        // completion, so this is true only while the handle is still pending.
        boolean isFinished =
                handle.isDone() || handle.isCancelled() || handle.isCompletedExceptionally();
        return !isFinished;
    }

    /**
     * An unknown ID yields a new empty ExportResult rather than null.
     */
    public synchronized ExportResult getDetails(long jobId) {
        JobWithOwnership job = results.get(jobId);
        if (job == null) {
            return new ExportResult(); // job finished and removed from the map
        }

        return job.getJobResult();
    }

    /**
     * Stop the job if its running, remove directory & data.
     * @param jobId job token
     */
    public void clean(long jobId) {
        JobWithOwnership job = results.get(jobId);
        if (job == null) {
            return; // job unknown or already removed
        }

        ExportResult details = job.getJobResult();
        log.debug("Clean phase, job {} was bound to folder {}", jobId, details.getTempDir());

        if (jobIsRunning(jobId)) {
            // The exit flag is set on the result object shared with the running work; the method
            // then waits on the handle, and a timeout or failure is only logged before cleanup
            // goes on.
            details.setExit(true);
            try {
                job.getHandle().get(20000, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                log.warn("Failed to wait export job stop:{}", jobId, e);
                Thread.currentThread().interrupt();
            } catch (ExecutionException | TimeoutException e) {
                log.warn("Failed to wait export job stop:{}", jobId, e);
            }
        }

        // Marking the job as closed by the user lets setVolumeStatus finish the removal later if a
        // download keeps it alive now.
        details.setUserClose(true);
        removeJob(jobId, details);
    }

    private void removeJob(long jobId, ExportResult details) {
        // A job with a download in progress keeps its files and map entry; removal is retried by
        // setVolumeStatus or by a later sweep.
        if (details.downloadInProgress()) {
            // Remove when download is completed by completion status of files download
            log.warn("Can not remove export:{} download in progress:{}", jobId, details);
            return;
        }
        // Remove job files & metadata
        removeJobData(jobId, details);
    }

    private void removeJobData(long jobId, ExportResult details) {
        Path tempDir = null;
        if (details.getTempDir() != null) {
            tempDir = Paths.get(details.getTempDir());
        }
        // The map entry is dropped only when the directory deletion reports success, so a failed
        // deletion leaves the job to be retried.
        if (PathUtils.deleteDirectory(tempDir, true)) {
            results.remove(jobId);
            log.debug("Remove export:{} details:{}", jobId, details);
        }
    }

    /**
     * Background routine that checks all current jobs and
     * removes those that are not running and have reached the cleanup timeout.
     */
    public void removeOld() {
        long duration = configuration.getTmpCleanAfterMilliSec();
        log.debug("On schedule to remove export jobs older than:{} (directory suffix {})", duration, trackedDirPrefix);
        // Iterating the key set of a ConcurrentHashMap tolerates entries being removed during the
        // loop.
        results.keySet().forEach(jobId -> removeOld(jobId, duration));
        if (results.isEmpty()) {
            // Only when no job is tracked are directories ending in trackedDirPrefix removed by
            // age, with the millisecond limit divided by 1000; for example, 3600000 becomes 3600.
            PathUtils.deleteDirectories(getRootDirectory(),
                "*" + trackedDirPrefix,
                    duration / 1000, true);
        }
    }

    private void removeOld(long jobId, long duration) {
        if (jobIsRunning(jobId)) {
            log.debug("Can not remove export:{} job in progress", jobId);
            return;
        }

        ExportResult details = getDetails(jobId);
        // A finished job is eligible once more than the cleanup duration has passed since its end
        // time; placeholder entries have no handle, so they are never treated as running.
        if (System.currentTimeMillis() - details.getEndTime() > duration) {
            removeJob(jobId, details);
        }
    }

    public Long addJob(BiFunction<Long, ExportResult, CompletableFuture<Boolean>> producer, String sessionId) {
        long jobId = provideJobId();
        ExportResult sharedJobResult = new ExportResult();

        try {
            // The producer gets the ID and the same ExportResult that status and cleanup calls
            // read later, so progress it records is visible through getDetails. The stored entry
            // then replaces the placeholder from provideJobId.
            CompletableFuture<Boolean> resultHandle = producer.apply(jobId, sharedJobResult);
            results.put(jobId, new JobWithOwnership(sessionId, jobId, sharedJobResult, resultHandle));
        } catch (Exception e) {
            throw new ExportException("Failed to create export job", e);
        }

        return jobId;
    }

    public void setVolumeStatus(long jobId, String volumeId, VolDownloadProgress status) {
        log.debug("Export:{} volume:{}, download status:{}", jobId, volumeId, status);
        JobWithOwnership job = results.get(jobId);
        if (job == null) {
            return;
        }

        ExportResult details = job.getJobResult();
        details.setStatus(volumeId, status);
        // If the user closed the job while a download was running, this status update retries the
        // removal that clean had to postpone.
        if (details.isUserClose()) {
            // The user already closed the job, remove its data
            removeJob(jobId, details);
        }
    }
}
