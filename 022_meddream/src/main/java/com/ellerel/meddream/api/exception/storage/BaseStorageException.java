/*
 * Abstract unchecked base for storage errors; subclasses pass a message, optionally with its
 * cause.
 */
package com.ellerel.meddream.api.exception.storage;

public abstract class BaseStorageException extends RuntimeException {

    public BaseStorageException(String message, Throwable cause) {
        super(message, cause);
    }

    public BaseStorageException(String message) {
        super(message);
    }
}
