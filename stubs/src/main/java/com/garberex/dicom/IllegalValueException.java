package com.garberex.dicom;

/**
 * Stand-in for the garberex DICOM toolkit's exception for a value outside what a field allows
 * (that toolkit is served nowhere).
 */
public class IllegalValueException extends DicomException {

    public IllegalValueException(String message) {
        super(message);
    }
}
