package com.ellerel.meddream.api.controller;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import com.ellerel.meddream.MedDreamException;
import com.ellerel.meddream.api.resource.JobResource;
import com.ellerel.meddream.md.auth.aspect.UploadDicomLibraryAccessControl;
import com.ellerel.meddream.md.auth.condition.ShareControllerCondition;
import com.ellerel.meddream.service.JobService;
import com.ellerel.meddream.service.dicomlibrary.SendToDLService;

import org.springframework.context.annotation.Conditional;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Sends images to the DICOM library: starts the upload job. Present when system.json names a
 * dicomLibraryConfiguration sender; each send passes the upload access control first.
 */
@RestController
@RequestMapping("/share")
@Conditional(ShareControllerCondition.class)
public class ShareController {

    private final JobService jobService;

    public ShareController(JobService jobService) {
        this.jobService = jobService;
    }

    @UploadDicomLibraryAccessControl
    @PostMapping(produces = APPLICATION_JSON_VALUE, consumes = APPLICATION_JSON_VALUE)
    public ResponseEntity<JobResource> send(@RequestBody SendToDLService.ImagesToSend imagesToSend) {
        try {
            return new ResponseEntity<>(new JobResource(jobService.addSendToDLJob(imagesToSend).getId()), HttpStatus.ACCEPTED);
        } catch (Exception e) {
            throw new MedDreamException(e.getMessage(), e);
        }
    }
}
