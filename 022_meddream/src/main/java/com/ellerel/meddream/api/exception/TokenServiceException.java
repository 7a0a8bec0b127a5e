/*
 * Unchecked error for token service failures that keeps both a message and its cause.
 */
package com.ellerel.meddream.api.exception;

public class TokenServiceException extends RuntimeException {

    public TokenServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
