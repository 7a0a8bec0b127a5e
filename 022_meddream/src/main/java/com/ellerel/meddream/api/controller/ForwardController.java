/*
 * Forwards studies to configured PACS recipients through a batch job. Clients list the recipients
 * from the file settings, post the studies along with the AE titles of the chosen recipients, and
 * poll the job status. The recipient list is loaded once, on first use, and kept in the controller
 * for all later requests. Sending matches the requested titles against each recipient's store SCP
 * AE title, rejects a request with no match, and passes the studies and matched recipients to the
 * job service, which returns the job id. Status turns the job's BatchStatus into a processing,
 * finished, error or preparing response.
 */
package com.ellerel.meddream.api.controller;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import com.ellerel.meddream.MedDreamException;
import com.ellerel.meddream.api.resource.JobResource;
import com.ellerel.meddream.api.resource.JobStatusResource;
import com.ellerel.meddream.api.resource.MessageResource;
import com.ellerel.meddream.api.resource.PacsResource;
import com.ellerel.meddream.api.resource.SystemFileSettingsResource;
import com.ellerel.meddream.job.ForwardStudyJob;
import com.ellerel.meddream.md.auth.condition.ForwardControllerCondition;
import com.ellerel.meddream.service.JobService;
import com.ellerel.meddream.settings.SystemSettingsService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.BatchStatus;
import org.springframework.context.annotation.Conditional;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Created only when ForwardControllerCondition matches.
 */
@RestController
@RequestMapping("/forward")
@Conditional(ForwardControllerCondition.class)
public class ForwardController {

    private static final Logger log = LoggerFactory.getLogger(ForwardController.class);
    private final SystemSettingsService systemSettingsService;
    private final JobService jobService;
    private final ForwardStudyJob forwardStudyJob;
    /**
     * Cached recipient list, null until first requested; it is never reloaded, so this instance
     * does not see settings that change after the first load.
     */
    private List<SystemFileSettingsResource.ForwardPacs> forwardPacses;

    public ForwardController(SystemSettingsService systemSettingsService, JobService jobService, ForwardStudyJob forwardStudyJob) {
        this.systemSettingsService = systemSettingsService;
        this.jobService = jobService;
        this.forwardStudyJob = forwardStudyJob;
    }

    @Secured("ROLE_FORWARD")
    @GetMapping(value = "/recipients", produces = APPLICATION_JSON_VALUE)
    public List<PacsResource> pacsResources() {
        // Each configured recipient is wrapped in a PacsResource, keeping the configuration order.
        return getForwardPacses().stream().map(forwardPacs -> new PacsResource(forwardPacs)).collect(Collectors.toList());
    }

    private List<SystemFileSettingsResource.ForwardPacs> getForwardPacses() {
        if (forwardPacses == null) {
            forwardPacses = systemSettingsService.loadFileSettings().getForwardPacs();
        }
        return forwardPacses;
    }

    @Secured("ROLE_FORWARD")
    @PostMapping(value = "/send", produces = APPLICATION_JSON_VALUE, consumes = APPLICATION_JSON_VALUE)
    public ResponseEntity<JobResource> send(
            @RequestBody ForwardParam forwardParam
    ) {
        try {
            List<SystemFileSettingsResource.ForwardPacs> forwardPacs = new ArrayList<>();

            // The nested loops keep configuration order and add a recipient once per matching
            // requested title. Configured A,B with request [B,A] yields [A,B], while a title
            // listed twice in the request adds its recipient twice.
            getForwardPacses().forEach(p -> {
                for (String pacsAet : forwardParam.pacsAet) {
                    if (p.getStoreScpAet().equals(pacsAet)) {
                        forwardPacs.add(p);
                    }
                }
            });
            // Assert.notEmpty throws IllegalArgumentException with this message when no title
            // matched, and the catch below turns it into the application exception.
            Assert.notEmpty(forwardPacs, "Missing target pacs.");
            return new ResponseEntity<>(new JobResource(jobService.forwardStudies(forwardParam.studies, forwardPacs)), HttpStatus.ACCEPTED);
        } catch (Exception e) {
            throw new MedDreamException(e.getMessage(), e);
        }

    }

    @Secured("ROLE_FORWARD")
    @GetMapping(value = "/status/{jobId:.*}", produces = APPLICATION_JSON_VALUE)
    public ResponseEntity status(
            @PathVariable("jobId") Long jobId
    ) {
        // STOPPED is reported as still processing rather than finished; only COMPLETED counts as
        // finished.
        BatchStatus batchStatus = jobService.getJobStatus(jobId);

        ResponseEntity ret;
        switch (batchStatus) {
            case STARTED:
            case STOPPING:
            case STOPPED:
                // The job instance's name is the key used to fetch the forward result text from
                // the job bean.
                ret = new ResponseEntity(new JobStatusResource(JobStatusResource.Status.PROCESSING, forwardStudyJob.fetchForwardJobResult(jobService.getJobInstance(jobId).getJobName())), HttpStatus.OK);
                break;
            case COMPLETED:
                ret = new ResponseEntity(new JobStatusResource(JobStatusResource.Status.FINISHED, forwardStudyJob.fetchForwardJobResult(jobService.getJobInstance(jobId).getJobName())), HttpStatus.OK);
                break;
            // Failed, abandoned and unknown jobs become 422, carrying an error message whose text
            // is the forward result.
            case FAILED:
            case ABANDONED:
            case UNKNOWN:
                ret = new ResponseEntity(new MessageResource(null, null, MessageResource.MessageType.error, forwardStudyJob.fetchForwardJobResult(jobService.getJobInstance(jobId).getJobName())), HttpStatus.UNPROCESSABLE_ENTITY);
                break;
            // STARTING is the only BatchStatus value left for this branch; it reports preparing
            // with no detail and 200.
            default:
                ret = new ResponseEntity(new JobStatusResource(JobStatusResource.Status.PREPARING, null), HttpStatus.OK);
                break;
        }

        return ret;
    }

    /**
     * Request body for send: the studies to forward and the AE titles of the chosen recipients,
     * bound through the getters and setters.
     */
    public static class ForwardParam {
        List<ForwardStudy> studies;
        List<String> pacsAet;

        public List<ForwardStudy> getStudies() {
            return studies;
        }

        public void setStudies(List<ForwardStudy> studies) {
            this.studies = studies;
        }

        public List<String> getPacsAet() {
            return pacsAet;
        }

        public void setPacsAet(List<String> pacsAet) {
            this.pacsAet = pacsAet;
        }

        @Override
        public String toString() {
            return "ForwardParam{" +
                    "studies=" + studies +
                    ", pacsAet=" + pacsAet +
                    '}';
        }
    }

    /**
     * Identifies one study by its uid and its storage id; the no-argument constructor and the
     * setters allow binding from JSON.
     */
    public static class ForwardStudy {
        String uid;
        String storageId;

        public ForwardStudy() {}

        public ForwardStudy(String uid, String storageId) {
            this.uid = uid;
            this.storageId = storageId;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getStorageId() {
            return storageId;
        }

        public void setStorageId(String storageId) {
            this.storageId = storageId;
        }

        @Override
        public boolean equals(Object o) {
            // Two studies are equal when both uid and storageId match, and instanceof also accepts
            // subclasses; hashCode hashes the same two fields, so equal studies hash alike.
            if (this == o) return true;
            if (!(o instanceof ForwardStudy)) return false;
            ForwardStudy that = (ForwardStudy) o;
            return uid.equals(that.uid) &&
                    storageId.equals(that.storageId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(uid, storageId);
        }

        @Override
        public String toString() {
            return "ForwardStudy{" +
                    "uid='" + uid + '\'' +
                    ", storageId='" + storageId + '\'' +
                    '}';
        }
    }
}
