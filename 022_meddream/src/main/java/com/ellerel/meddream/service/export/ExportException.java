package com.ellerel.meddream.service.export;

/**
 * An ISO export step failed; unchecked, so it ends the export job.
 */
public class ExportException extends RuntimeException {

    public ExportException(String message) {
        super(message);
    }

    public ExportException(String message, Throwable cause) {
        super(message, cause);
    }
}
