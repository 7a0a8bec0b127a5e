/*
 * Unchecked exception for general failures, built from a message, a cause, or both, so callers
 * need not declare it.
 */
package com.ellerel.meddream;

public class MedDreamException extends RuntimeException {


    public MedDreamException(Throwable cause) {
        super(cause);
    }

    public MedDreamException(String message) {
        super(message);
    }

    public MedDreamException(String message, Throwable e) {
        super(message, e);
    }
}
