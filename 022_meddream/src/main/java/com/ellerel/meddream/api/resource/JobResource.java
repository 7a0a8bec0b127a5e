/*
 * Wraps one job id, set in the constructor and read through getJobId.
 */
package com.ellerel.meddream.api.resource;

public class JobResource {

    Long jobId;

    public JobResource(Long jobId) {
        this.jobId = jobId;
    }

    public Long getJobId() {
        return jobId;
    }
}
