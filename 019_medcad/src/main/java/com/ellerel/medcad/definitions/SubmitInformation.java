/*
 * Carries what a plugin gets on submit: the image locator IDs inherited from Image, a DICOM
 * attribute map and the form groups.
 */
package com.ellerel.medcad.definitions;

import com.ellerel.medcad.DicomAttributeResource;
import com.ellerel.medcad.definitions.modal.FormGroup;

import java.util.Map;

/**
 * Information that plugin must include to the each sent submit form
 */
public class SubmitInformation extends Image {
    private Map<String, DicomAttributeResource> measurementAttributes;
    /**
     * Starts as an empty array rather than null, so a builder that never calls setFormGroups still
     * yields iterable groups.
     */
    private FormGroup[] formGroups = new FormGroup[]{};

    public Map<String, DicomAttributeResource> getMeasurementAttributes() {
        return measurementAttributes;
    }

    /**
     * Package-private setters are filled through SubmitInformationBuilder in the same package.
     */
    void setMeasurementAttributes(Map<String, DicomAttributeResource> measurementAttributes) {
        this.measurementAttributes = measurementAttributes;
    }

    public FormGroup[] getFormGroups() {
        return formGroups;
    }

    void setFormGroups(FormGroup[] formGroups) {
        this.formGroups = formGroups;
    }
}
