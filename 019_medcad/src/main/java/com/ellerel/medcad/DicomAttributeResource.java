package com.ellerel.medcad;

/**
 * DicomAttributeResource representation.
 */
public interface DicomAttributeResource {

    /**
     * DICOM attribute VR.
     */
    String getVr();

    /**
     * DICOM attribute name.
     */
    String getName();

    /**
     * DICOM attribute value.
     */
    Object getValue();

}
