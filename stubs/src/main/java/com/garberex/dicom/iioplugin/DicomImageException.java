package com.garberex.dicom.iioplugin;

/**
 * Stand-in for the garberex DICOM toolkit's image exception (that toolkit is served nowhere).
 */
public class DicomImageException extends Exception {

    public DicomImageException(String message) {
        super(message);
    }

    public DicomImageException(String message, Throwable cause) {
        super(message, cause);
    }
}
