/*
 * Unchecked runtime exception, so throwing methods need no throws clause; its constructors pass
 * message and cause straight to RuntimeException.
 */
package com.ellerel.medcad;

/**
 * MedCad general exception definitions.
 */
public class MedCadException extends RuntimeException {
    public MedCadException(String message) {
        super(message);
    }

    public MedCadException(String message, Throwable cause) {
        super(message, cause);
    }

    public MedCadException(Throwable cause) {
        super(cause);
    }
}
