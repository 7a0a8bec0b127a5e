package com.ellerel.meddream.api.exception;

public class UncheckedException extends RuntimeException {

    public UncheckedException(String message) {
        super(message);
    }
}
