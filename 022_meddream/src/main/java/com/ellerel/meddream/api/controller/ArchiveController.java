package com.ellerel.meddream.api.controller;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import com.ellerel.meddream.api.resource.InputStreamCloseResource;
import com.ellerel.meddream.api.resource.JobResource;
import com.ellerel.meddream.api.resource.archive.StudiesRequestBody;
import com.ellerel.meddream.api.resource.export.ExportJobStatusResource;
import com.ellerel.meddream.api.resource.export.ExportMessageResource;
import com.ellerel.meddream.md.auth.condition.ArchiveControllerCondition;
import com.ellerel.meddream.service.ArchiveService;
import com.ellerel.meddream.service.export.types.ExportResult;
import com.ellerel.meddream.service.export.types.ISOVol;
import com.ellerel.meddream.service.export.types.VolDownloadProgress;

import java.io.IOException;
import java.nio.file.Files;

import org.springframework.context.annotation.Conditional;
import org.springframework.core.io.InputStreamResource;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * Archive (zip) export of studies, a series or one instance: started as a job of the session,
 * followed by its status, downloaded as its single volume and cleaned, as the ISO export is.
 */
@RestController
@RequestMapping("/archive")
@Conditional(ArchiveControllerCondition.class)
@Secured("ROLE_EXPORT_ARCH")
public class ArchiveController {
    private final ArchiveService archiveService;

    public ArchiveController(ArchiveService archiveService) {
        this.archiveService = archiveService;
    }

    @PostMapping(value = "/studies", produces = APPLICATION_JSON_VALUE, consumes = APPLICATION_JSON_VALUE)
    public ResponseEntity<JobResource> studies(@RequestBody StudiesRequestBody body) {
        return accepted(archiveService.addArchiveStudiesJob(body.getFormat(), body.getPartialStudies(), sessionId()));
    }

    @PostMapping(value = "/series", produces = APPLICATION_JSON_VALUE)
    public ResponseEntity<JobResource> series(@RequestParam String storageId, @RequestParam String studyUid,
                                              @RequestParam String seriesUid, @RequestParam String format) {
        return accepted(archiveService.addArchiveSeriesJob(storageId, studyUid, seriesUid, format, sessionId()));
    }

    @PostMapping(value = "/instance", produces = APPLICATION_JSON_VALUE)
    public ResponseEntity<JobResource> instance(@RequestParam String storageId, @RequestParam String studyUid,
                                                @RequestParam String seriesUid, @RequestParam String imageUid,
                                                @RequestParam String format) {
        return accepted(archiveService.addArchiveInstanceJob(storageId, studyUid, seriesUid, imageUid, format, sessionId()));
    }

    @GetMapping(value = "/status/{jobId}", produces = APPLICATION_JSON_VALUE)
    public ResponseEntity<Object> status(@PathVariable Long jobId) {
        if (!archiveService.jobAvailable(jobId, sessionId())) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }
        switch (archiveService.getJobStatus(jobId)) {
            case STARTING:
                return ResponseEntity.ok(new ExportJobStatusResource(ExportJobStatusResource.Status.PREPARING, null));
            case STARTED:
            case STOPPING:
                return ResponseEntity.ok(new ExportJobStatusResource(ExportJobStatusResource.Status.PROCESSING,
                        archiveService.getDetails(jobId).getDetails()));
            case STOPPED:
            case COMPLETED:
                return ResponseEntity.ok(new ExportJobStatusResource(ExportJobStatusResource.Status.FINISHED,
                        ArchiveService.ARCHIVE_VOLUME_ID));
            default:
                return new ResponseEntity<>(new ExportMessageResource(ExportMessageResource.MessageType.ERROR,
                        archiveService.getDetails(jobId).getMessage()), HttpStatus.UNPROCESSABLE_ENTITY);
        }
    }

    @PostMapping("/clean/{jobId}")
    public ResponseEntity<Void> clean(@PathVariable Long jobId) {
        if (!archiveService.jobAvailable(jobId, sessionId())) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }
        archiveService.clean(jobId);
        return new ResponseEntity<>(HttpStatus.NO_CONTENT);
    }

    @GetMapping("/download/{jobId}")
    public ResponseEntity<Resource> download(@PathVariable Long jobId) throws IOException {
        if (!archiveService.jobAvailable(jobId, sessionId())) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }
        ExportResult result = archiveService.getDetails(jobId);
        ISOVol volume = result.getSynchonizedVolumes().stream()
                .filter(v -> ArchiveService.ARCHIVE_VOLUME_ID.equals(v.getId())).findFirst().orElse(null);
        if (volume == null || volume.getFilePath() == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }
        InputStreamResource resource = new InputStreamResource(new InputStreamCloseResource(Files.newInputStream(volume.getFilePath())) {
            @Override
            public void onClose() {
                archiveService.setVolumeStatus(jobId, volume.getId(), VolDownloadProgress.COMPLETED);
            }
        });
        archiveService.setVolumeStatus(jobId, volume.getId(), VolDownloadProgress.PROGRESS);
        return ResponseEntity.ok()
                .header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=" + volume.getName())
                .contentType(MediaType.APPLICATION_OCTET_STREAM)
                .contentLength(Files.size(volume.getFilePath()))
                .body(resource);
    }

    private static ResponseEntity<JobResource> accepted(Long jobId) {
        return new ResponseEntity<>(new JobResource(jobId), HttpStatus.ACCEPTED);
    }

    private static String sessionId() {
        return RequestContextHolder.currentRequestAttributes().getSessionId();
    }
}
