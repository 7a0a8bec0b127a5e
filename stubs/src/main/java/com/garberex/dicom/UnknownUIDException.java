package com.garberex.dicom;

/**
 * Stand-in for the garberex DICOM toolkit's exception for a UID its registry doesn't know (that
 * toolkit is served nowhere).
 */
public class UnknownUIDException extends IllegalValueException {

    public UnknownUIDException(String message) {
        super(message);
    }
}
