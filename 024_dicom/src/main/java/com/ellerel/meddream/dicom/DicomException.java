/*
 * Unchecked exception wrapping a checked failure, kept as its cause.
 */
package com.ellerel.meddream.dicom;

class DicomException extends RuntimeException {
    DicomException(Throwable cause) {
        super(cause);
    }
}
