package com.ellerel.meddream.api.exception.storage;

/**
 * No content exception in storage level.
 */
public class NoContentException extends BaseStorageException {

    /**
     * Callers must pass a cause, which may be null.
     */
    public NoContentException(String message, Throwable cause) {
        super(message, cause);
    }
}
