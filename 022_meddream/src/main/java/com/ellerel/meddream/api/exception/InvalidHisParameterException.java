package com.ellerel.meddream.api.exception;

/**
 * Exception thrown when an invalid HIS parameter is provided.
 * This extends RuntimeException to indicate that it's a non-checked exception.
 */
public class InvalidHisParameterException extends RuntimeException {
    public InvalidHisParameterException() {
        // The message is fixed and never includes the rejected parameter value.
        super("Access denied");
    }
}
