package com.ellerel.meddream.service.export;

import com.ellerel.meddream.api.resource.export.ExportResource;
import com.ellerel.meddream.api.resource.export.ExportStudyResource;
import com.ellerel.meddream.configuration.ExportConfiguration;
import com.ellerel.meddream.job.ExportIsoJob;
import com.ellerel.meddream.service.export.types.ExportJobParameters;
import com.ellerel.meddream.service.export.types.ExportResult;
import com.ellerel.meddream.service.export.types.ISOSize;
import com.ellerel.meddream.service.export.types.VolDownloadProgress;

import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.springframework.batch.core.BatchStatus;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.info.BuildProperties;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

@Service
public class ExportService {
    public static final String EXPORT_DIR_PREFIX = "_export";

    private static final List<ISOSize> isoSizes = new ArrayList<>();
    private final BuildProperties buildProperties;
    private final ExportConfiguration configuration;
    private final ExportIsoJob isoJob;
    private final TrackExportJobsService trackJobsService;

    static {
        // Size 0 is treated by Export as no limit.
        isoSizes.add(new ISOSize("unlimited", "Unlimited volume", 0L));
        // Sizes use binary units: 650 * 1048576 = 681574400, 4.7 * 1073741824 and 8.5 *
        // 1073741824, truncated to whole bytes.
        isoSizes.add(new ISOSize("cd", "CD", 681574400L)); // 650mb
        isoSizes.add(new ISOSize("dvd", "DVD", 5046586572L)); // 4.7gb
        isoSizes.add(new ISOSize("dl_dvd", "Dual-Layer DVD", 9126805504L)); // 8.5gb
    }

    @Autowired
    public ExportService(
            ExportConfiguration configuration,
            ExportIsoJob isoJob,
            BuildProperties buildProperties,
            @Qualifier("trackExportIsoJobs")
            TrackExportJobsService trackJobsService) {
        this.configuration = configuration;
        this.buildProperties = buildProperties;
        this.isoJob = isoJob;
        this.trackJobsService = trackJobsService;
    }

    /**
     * Get ISO volume sizes
     *
     * @return Supported volume sizes
     */
    public List<ISOSize> getSizes() {
        // A new list on every call, so callers cannot change the shared built-in list.
        List<ISOSize> sizes = new ArrayList<>();
        if (configuration != null) {
            List<ISOSize> sizesConfig = configuration.getIsoSizes();
            if (!sizesConfig.isEmpty()) {
                // Configured sizes either follow the built-in ones or replace them entirely. An
                // empty configuration keeps only the built-in sizes.
                if (configuration.isAppendIsoSizes()) {
                    sizes.addAll(isoSizes);
                }
                sizes.addAll(sizesConfig);
                return sizes;
            }
        }

        sizes.addAll(isoSizes);
        return sizes;
    }

    private long getSize(String sizeId) {
        // A null id throws NullPointerException here. Empty or unknown ids map to 0, meaning
        // unlimited volumes.
        if (sizeId.isEmpty()) {
            return 0L;
        }

        List<ISOSize> sizes = getSizes();
        if (!sizes.isEmpty()) {
            for (ISOSize item : sizes) {
                // The first match wins, so when appending, a built-in id hides a configured entry
                // with the same id.
                if (item.getId().equals(sizeId)) {
                    return item.getSize();
                }
            }
        }

        return 0L;
    }

    private ExportJobParameters setupJobParams(
            ExportResource exportData,
            String sessionId) {
        // Evaluated when the tracking service invokes the callback, so the time and temporary
        // directory belong to the job run, not to the request.
        String version = buildProperties.getVersion();
        long isoSize = getSize(exportData.getMedia());
        List<ExportStudyResource> studies = exportData.getStudies();
        List<Path> aux = configuration.getAdditionalSoftwarePath();

        ExportJobParameters parameters = new ExportJobParameters();
        parameters.setTime(Instant.now().toEpochMilli());
        parameters.setVersion(version);
        parameters.setIsoSize(isoSize);
        parameters.setDirectory(trackJobsService.getNextTempDir());
        parameters.setSessionId(sessionId);
        // Gives the job its own lists, so changes to the request's lists after this point do not
        // reach it. The elements themselves are shared.
        parameters.setStudies(shallowCopy(studies));
        parameters.setAdditionalSoftwarePath(shallowCopy(aux));

        return parameters;
    }

    /**
     * @param input list to copy
     * @param <T>   type
     * @return new list
     * @throws NullPointerException - input is null
     */
    private static <T> List<T> shallowCopy(List<T> input) {
        return new ArrayList<>(input);
    }

    /**
     * Add export job to run
     *
     * @param exportData - job parameters
     * @param sessionId  - requested session ID
     * @return job ID
     */
    public long addJob(ExportResource exportData, String sessionId) {
        return trackJobsService.addJob((jobId, sharedJobResult) -> {
                    // Current user is passed to the job
                    Authentication currentUser = SecurityContextHolder.getContext().getAuthentication();

                    ExportJobParameters params = setupJobParams(exportData, sessionId);
                    params.setJobId(jobId);

                    return isoJob.execute(sharedJobResult, params, currentUser);
                },
                sessionId);
    }

    /**
     * Check if job results are available for requestor
     *
     * @param jobId     - job ID
     * @param sessionId - requester's session ID
     * @return True if results are available
     */
    public boolean jobAvailable(long jobId, String sessionId) {
        return trackJobsService.jobAvailable(jobId, sessionId);
    }

    /**
     * Get spring batch job status
     *
     * @param jobId - job ID
     * @return job status
     */
    public BatchStatus getJobStatus(long jobId) {
        return trackJobsService.getJobStatus(jobId);
    }

    /**
     * Get execution details
     *
     * @param jobId - job ID
     * @return execution details
     */
    public ExportResult getDetails(long jobId) {
        return trackJobsService.getDetails(jobId);
    }

    /**
     * Update status of specified volume
     *
     * @param jobId    - job ID
     * @param volumeId - volume ID
     * @param status   - status to set
     */
    public void setVolumeStatus(long jobId, String volumeId, VolDownloadProgress status) {
        trackJobsService.setVolumeStatus(jobId, volumeId, status);
    }

    /**
     * Cleanup a single job result
     *
     * @param jobId - job ID
     */
    public void clean(long jobId) {
        trackJobsService.clean(jobId);
    }

    /**
     * Remove old jobs
     */
    public void removeOld() {
        trackJobsService.removeOld();
    }
}
