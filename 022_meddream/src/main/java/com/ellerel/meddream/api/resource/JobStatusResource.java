/*
 * Pairs a job status with free-text details; getStatus returns the lowercase enum name, so
 * FINISHED becomes "finished".
 */
package com.ellerel.meddream.api.resource;

public class JobStatusResource {

    public enum Status { IDLE, PREPARING, PROCESSING, FINISHED, ERROR }

    private Status status;
    private String details;

    public JobStatusResource(Status status, String details) {
        this.status = status;
        this.details = details;
    }

    public String getStatus() {
        return status.toString().toLowerCase();
    }

    public String getDetails() {
        return details;
    }
}
