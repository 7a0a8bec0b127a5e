package com.ellerel.toolkit.jdt.model;

import com.garberex.dicom.DicomObject;

import java.nio.file.Path;

/**
 * Container for a {@link DicomObject} together with its pixel data position and a temporary file
 */
public class CustomDicomObject {

    final DicomObject dicomObject;

    /**
     * Pixel data offset
     */
    final long pixelDataOffset;

    /**
     * Length of pixel data
     */
    final long pixelDataLength;

    /**
     * Temporary file
     */
    final Path tempFile;

    /**
     * All four values are kept as given and never change afterwards. Nothing in this class reads
     * or deletes the temporary file.
     */
    public CustomDicomObject(DicomObject dicomObject, long pixelDataOffset, long pixelDataLength, Path tempFile) {
        this.dicomObject = dicomObject;
        this.pixelDataOffset = pixelDataOffset;
        this.pixelDataLength = pixelDataLength;
        this.tempFile = tempFile;
    }

    public DicomObject getDicomObject() {
        return dicomObject;
    }

    public long getPixelDataOffset() {
        return pixelDataOffset;
    }

    public long getPixelDataLength() {
        return pixelDataLength;
    }

    public Path getTempFile() {
        return tempFile;
    }
}
