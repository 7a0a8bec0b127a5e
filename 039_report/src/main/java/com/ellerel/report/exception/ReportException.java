package com.ellerel.report.exception;

/**
 * Unchecked: the report service and DAOs throw it from lambdas and undeclared methods.
 */
public class ReportException extends RuntimeException {

    public ReportException(String message) {
        super(message);
    }

    public ReportException(String message, Throwable cause) {
        super(message, cause);
    }
}
