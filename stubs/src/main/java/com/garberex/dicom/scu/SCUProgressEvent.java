package com.garberex.dicom.scu;

/**
 * Stand-in for the garberex DICOM toolkit's progress event (that toolkit is served nowhere).
 */
public class SCUProgressEvent {
    private final String message;

    public SCUProgressEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
