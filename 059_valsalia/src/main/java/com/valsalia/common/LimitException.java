package com.valsalia.common;

/**
 * Thrown when an evaluation limit is reached; its message is shown as it is.
 */
public class LimitException extends Exception {

    public LimitException(String message) {
        super(message);
    }
}
