/*
 * Unchecked exception built from a message alone; callers need not declare or catch it.
 */
package com.ellerel.meddream;

public class MedDreamRoutesException extends RuntimeException {

    public MedDreamRoutesException(String message) {
        super(message);
    }
}
