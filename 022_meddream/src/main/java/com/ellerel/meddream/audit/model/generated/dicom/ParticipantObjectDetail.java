package com.ellerel.meddream.audit.model.generated.dicom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A type and value pair describing an object; the value is written in Base64.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
public class ParticipantObjectDetail {

    @XmlAttribute(name = "type", required = true)
    protected String type;

    @XmlAttribute(name = "value", required = true)
    protected byte[] value;

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public byte[] getValue() {
        return value;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }
}
