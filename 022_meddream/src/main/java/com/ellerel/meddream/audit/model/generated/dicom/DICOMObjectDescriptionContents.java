package com.ellerel.meddream.audit.model.generated.dicom;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * DICOM details of an object: its SOP classes with instance counts and whether it was anonymized.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DICOMObjectDescriptionContents", propOrder = {"sopClass", "anonymized"})
public class DICOMObjectDescriptionContents {

    @XmlElement(name = "SOPClass")
    protected List<SOPClass> sopClass;

    @XmlElement(name = "Anonymized")
    protected Boolean anonymized;

    public List<SOPClass> getSOPClass() {
        if (sopClass == null) {
            sopClass = new ArrayList<>();
        }
        return this.sopClass;
    }

    public Boolean isAnonymized() {
        return anonymized;
    }

    public void setAnonymized(Boolean value) {
        this.anonymized = value;
    }
}
