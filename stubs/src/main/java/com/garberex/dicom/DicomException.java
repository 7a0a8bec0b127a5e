package com.garberex.dicom;

/**
 * Stand-in for the garberex DICOM toolkit's checked exception (that toolkit is served nowhere).
 */
public class DicomException extends Exception {

    public DicomException(String message) {
        super(message);
    }

    public DicomException(String message, Throwable cause) {
        super(message, cause);
    }
}
