/*
 * A Spring application event that reports a status for one cacheable instance, which it also hands
 * to ApplicationEvent as the event source. The constructors differ only in how much of the message
 * and HTTP status they fill in. Every field is set at construction and read through the getters.
 */
package com.ellerel.meddream.content.model;

import org.springframework.context.ApplicationEvent;
import org.springframework.http.HttpStatus;

public class CacheEvent extends ApplicationEvent {
    private static final long serialVersionUID = 9178750912860799566L;
    /**
     * Transient, so Java serialization drops it and a deserialized event returns null here, while
     * the status, message and HTTP status are kept.
     */
    transient CacheableInstance cacheableInstance;
    Status status;
    String message;
    HttpStatus httpStatus;

    /**
     * Message and HTTP status stay null with this form.
     */
    public CacheEvent(CacheableInstance cacheableInstance, Status status) {
        super(cacheableInstance);
        this.cacheableInstance = cacheableInstance;
        this.status = status;
    }

    /**
     * When only a message is given, the HTTP status defaults to 422 Unprocessable Entity.
     */
    public CacheEvent(CacheableInstance cacheableInstance, Status status, String message) {
        super(cacheableInstance);
        this.cacheableInstance = cacheableInstance;
        this.status = status;
        this.message = message;
        this.httpStatus = HttpStatus.UNPROCESSABLE_ENTITY;
    }

    public CacheEvent(CacheableInstance cacheableInstance, Status status, String message, HttpStatus httpStatus) {
        super(cacheableInstance);
        this.cacheableInstance = cacheableInstance;
        this.status = status;
        this.message = message;
        this.httpStatus = httpStatus;
    }

    public CacheableInstance getCacheableInstance() {
        return cacheableInstance;
    }

    public Status getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public HttpStatus getHttpStatus() {
        return httpStatus;
    }

    public enum Status {
        SUCCESS,
        FAILED,
        INITIALIZATION
    }
}
