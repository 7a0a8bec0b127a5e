package com.ellerel.meddream.api.exception.storage;

import org.springframework.http.HttpStatus;

/**
 * A cache file could not be prepared; carries the HTTP status to answer with.
 */
public class FileCacheException extends BaseStorageException {
    private final HttpStatus httpStatus;

    public FileCacheException(String message, HttpStatus httpStatus) {
        super(message);
        this.httpStatus = httpStatus;
    }

    public HttpStatus getHttpStatus() {
        return httpStatus;
    }
}
