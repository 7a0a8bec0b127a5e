/*
 * A MedDream error that carries only a caller-supplied message about missing pixel data.
 */
package com.ellerel.meddream.api.exception;

import com.ellerel.meddream.MedDreamException;

public class NoPixelsFoundException extends MedDreamException {

    public NoPixelsFoundException(String message) {
        super(message);
    }
}
