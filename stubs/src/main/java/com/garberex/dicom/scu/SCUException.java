package com.garberex.dicom.scu;

/**
 * Stand-in for the garberex DICOM toolkit's service user exception (that toolkit is served
 * nowhere).
 */
public class SCUException extends Exception {

    public SCUException(String message) {
        super(message);
    }

    public SCUException(String message, Throwable cause) {
        super(message, cause);
    }
}
