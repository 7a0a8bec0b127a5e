/*
 * Immutable record that ties an export job to the session that started it. It holds the session
 * id, the job id, the shared ExportResult that reports progress and the CompletableFuture that
 * completes with the job's Boolean outcome.
 */
package com.ellerel.meddream.service.export.types;

import java.util.concurrent.CompletableFuture;

public class JobWithOwnership {
    private final String sessionId;
    private final long jobId;
    /**
     * The reference is final, but the ExportResult it points to is mutable and is updated as the
     * job runs.
     */
    private final ExportResult jobResult;
    private final CompletableFuture<Boolean> handle;

    public JobWithOwnership(String sessionId, long jobId, ExportResult jobResult, CompletableFuture<Boolean> handle) {
        this.sessionId = sessionId;
        this.jobId = jobId;
        this.handle = handle;
        this.jobResult = jobResult;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getJobId() {
        return jobId;
    }

    public CompletableFuture<Boolean> getHandle() {
        return handle;
    }

    public ExportResult getJobResult() {
        return jobResult;
    }
}
