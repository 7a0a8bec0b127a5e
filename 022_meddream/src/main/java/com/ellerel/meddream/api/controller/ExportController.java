/*
 * Exposes ISO export over HTTP under /export: clients list the available sizes, start an export
 * job tied to their HTTP session, poll its status, download each synchronized volume, and clean
 * the job. The status, clean and download endpoints each first ask the export service whether the
 * job id is available for the caller's session, and answer 404 otherwise. Status maps the job
 * state onto PREPARING, PROCESSING, FINISHED or an error message. A download streams the volume
 * file and marks the volume as in progress, and the stream's close hook marks it completed. Every
 * endpoint requires the export role.
 */
package com.ellerel.meddream.api.controller;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import com.ellerel.meddream.MedDreamException;
import com.ellerel.meddream.api.resource.InputStreamCloseResource;
import com.ellerel.meddream.api.resource.JobResource;
import com.ellerel.meddream.api.resource.export.ExportJobStatusResource;
import com.ellerel.meddream.api.resource.export.ExportMessageResource;
import com.ellerel.meddream.api.resource.export.ExportResource;
import com.ellerel.meddream.md.auth.condition.ExportControllerCondition;
import com.ellerel.meddream.service.JobService;
import com.ellerel.meddream.service.export.ExportService;
import com.ellerel.meddream.service.export.types.ExportResult;
import com.ellerel.meddream.service.export.types.ISOSize;
import com.ellerel.meddream.service.export.types.ISOVol;
import com.ellerel.meddream.service.export.types.VolDownloadProgress;
import com.ellerel.meddream.util.PathUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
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
 * Registered only when ExportControllerCondition matches, so the /export endpoints can be absent
 * from a running application.
 */
@RestController
@RequestMapping("/export")
@Conditional(ExportControllerCondition.class)
public class ExportController {
    @Autowired
    JobService jobService;
    @Autowired
    ExportService exportService;
    @Secured("ROLE_EXPORT_ISO")
    @GetMapping(value = "/sizes", produces = APPLICATION_JSON_VALUE)
    public ResponseEntity<List<ISOSize>> sizes() {
        return new ResponseEntity(exportService.getSizes(), HttpStatus.OK);
    }

    @Secured("ROLE_EXPORT_ISO")
    @PostMapping(value = "/begin", produces = APPLICATION_JSON_VALUE, consumes = APPLICATION_JSON_VALUE)
    public ResponseEntity<JobResource> export(@RequestBody ExportResource parameters) {
        try {
            // The job is registered together with the current session id, and that same id is
            // checked by later calls for the job; 202 Accepted returns the job id that the status,
            // clean and download paths take as their path variable.
            return new ResponseEntity<>(new JobResource(exportService.addJob(parameters, getSessionId())), HttpStatus.ACCEPTED);
        } catch (Exception e) {
            // Any failure, checked or unchecked, is rethrown as the application exception with the
            // same message and the original as its cause.
            throw new MedDreamException(e.getMessage(), e);
        }
    }

    /**
     * Reads the id of the session bound to the current request thread; currentRequestAttributes
     * throws IllegalStateException outside a request, so this is meant for use from handler
     * methods only.
     */
    private static String getSessionId() {
        return RequestContextHolder.currentRequestAttributes().getSessionId();
    }

    @Secured("ROLE_EXPORT_ISO")
    @GetMapping(value = "/status/{jobId:.*}", produces = APPLICATION_JSON_VALUE)
    public ResponseEntity<Object> status(@PathVariable("jobId") Long jobId) {
        // A job the service does not report as available for this session yields 404 before any
        // status or details are read.
        if (!exportService.jobAvailable(jobId, getSessionId())) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        ResponseEntity<Object> response;
        // STARTING maps to PREPARING with no detail, since there is nothing to report yet.
        switch (exportService.getJobStatus(jobId)) {
            case STARTING: {
                response = new ResponseEntity<>(
                        new ExportJobStatusResource(
                                ExportJobStatusResource.Status.PREPARING,
                                null
                        ),
                        HttpStatus.OK
                );
            }
            break;
            // STOPPING still counts as processing, and the detail text from the service's result
            // is passed straight to the client.
            case STARTED:
            case STOPPING: {
                response = new ResponseEntity<>(
                        new ExportJobStatusResource(
                                ExportJobStatusResource.Status.PROCESSING,
                                exportService.getDetails(jobId).getDetails()
                        ),
                        HttpStatus.OK
                );
            }
            break;
            // Stopped and completed jobs both report FINISHED, with the detail carrying the number
            // of synchronized volumes as text; for example, three volumes give "3".
            case STOPPED:
            case COMPLETED: {
                response = new ResponseEntity<>(
                        new ExportJobStatusResource(
                                ExportJobStatusResource.Status.FINISHED,
                                Integer.toString(exportService.getDetails(jobId).getSynchonizedVolumes().size())
                        ),
                        HttpStatus.OK
                );
            }
            break;
            // Any other status value lands here and is answered with 422, carrying the job's
            // message as an error entry.
            default: {
                response = new ResponseEntity<>(
                        new ExportMessageResource(
                                ExportMessageResource.MessageType.ERROR,
                                exportService.getDetails(jobId).getMessage()
                        ),
                        HttpStatus.UNPROCESSABLE_ENTITY
                );
            }
            break;
        }
        return response;
    }

    @Secured("ROLE_EXPORT_ISO")
    @PostMapping(value = "/clean/{jobId:.*}", produces = APPLICATION_JSON_VALUE)
    public ResponseEntity<Void> cleanJob(@PathVariable("jobId") Long jobId) {
        if (!exportService.jobAvailable(jobId, getSessionId())) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        try {

            // Cleaning is delegated to the service; success answers 204 with no body, and any
            // failure becomes the application exception.
            exportService.clean(jobId);
            return new ResponseEntity<>(HttpStatus.NO_CONTENT);
        } catch (Exception e) {
            throw new MedDreamException(e.getMessage(), e);
        }
    }

    @Secured("ROLE_EXPORT_ISO")
    @GetMapping(value = "/download/{jobId:.*}/volume/{volId:.*}", produces = APPLICATION_JSON_VALUE)
    public ResponseEntity<Resource> volDownload(
            @PathVariable("volId") String volId
            , @PathVariable("jobId") Long jobId
            , @RequestParam("extension") String extension
    ) {
        if (!exportService.jobAvailable(jobId, getSessionId())) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        // The volume is looked up by id among the job's synchronized volumes; a missing volume, or
        // one without a file path, falls through to the final 404.
        ISOVol volume = getVolume(exportService.getDetails(jobId), volId);
        Path filePath = null;
        if (volume != null) {
            filePath = volume.getFilePath();
        }
        if (filePath != null) {
            try {
                // Overrides onClose of the stream wrapper so that the volume is marked COMPLETED
                // in the service when the wrapper runs its close hook.
                InputStreamResource resource = new InputStreamResource(new InputStreamCloseResource(Files.newInputStream(filePath)) {
                    @Override
                    public void onClose() {
                        exportService.setVolumeStatus(jobId, volId, VolDownloadProgress.COMPLETED);
                    }
                });
                String name = PathUtils.getFileName(filePath);
                // With extension=burn the file is offered under a .burn name instead of .iso, so
                // vol1.iso becomes vol1.burn; replace changes every occurrence of .iso in the
                // name, and any other extension value keeps the name unchanged.
                if ("burn".equals(extension)) {
                    name = name.replace(".iso", ".burn");
                }
                HttpHeaders header = new HttpHeaders();
                header.add("Content-Disposition", "attachment; filename=" + name);
                // These three headers tell browsers and proxies not to cache the download.
                header.add("Cache-Control", "no-cache, no-store, must-revalidate");
                header.add("Pragma", "no-cache");
                header.add("Expires", "0");
                // The volume is marked PROGRESS only after the file stream opened successfully, so
                // a failure to open the file leaves the status unchanged.
                exportService.setVolumeStatus(jobId, volId, VolDownloadProgress.PROGRESS);
                return ResponseEntity.ok()
                        .headers(header)
                        .contentType(MediaType.parseMediaType("application/octet-stream"))
                        .contentLength(Files.size(volume.getFilePath()))
                        .body(resource);
            } catch (Exception e) {
                throw new MedDreamException(e.getMessage(), e);
            }

        }

        return new ResponseEntity<>(HttpStatus.NOT_FOUND);
    }

    /**
     * Scans the list linearly and returns the first volume whose id equals volId exactly; an empty
     * list or no match gives null.
     */
    private static ISOVol getVolume(ExportResult result, String volId) {
        List<ISOVol> volumes = result.getSynchonizedVolumes();
        if (!volumes.isEmpty()) {
            for (ISOVol volume : volumes) {
                if (volume.getId().equals(volId)) {
                    return volume;
                }
            }
        }
        return null;
    }

}
