package com.ellerel.meddream.audit.model.generated.dicom;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A SOP class of the object and how many of its instances the event touched.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
public class SOPClass {

    @XmlAttribute(name = "UID", required = true)
    protected String uid;

    @XmlAttribute(name = "NumberOfInstances", required = true)
    protected BigInteger numberOfInstances;

    public String getUID() {
        return uid;
    }

    public void setUID(String value) {
        this.uid = value;
    }

    public BigInteger getNumberOfInstances() {
        return numberOfInstances;
    }

    public void setNumberOfInstances(BigInteger value) {
        this.numberOfInstances = value;
    }
}
