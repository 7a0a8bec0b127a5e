/*
 * Carries an export job's state and a free-text detail for the API, storing the state as its
 * lowercase enum name, e.g. PROCESSING becomes "processing".
 */
package com.ellerel.meddream.api.resource.export;

public class ExportJobStatusResource {

    public enum Status {
        IDLE, PREPARING, PROCESSING, FINISHED, ERROR
    }

    private String status;
    private String details;

    public ExportJobStatusResource(Status status, String details) {
        this.status = status.toString().toLowerCase();
        this.details = details;
    }

    public String getStatus() {
        return status;
    }

    public String getDetails() {
        return details;
    }

}
