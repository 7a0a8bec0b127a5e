package com.ellerel.meddream.audit.model.generated.dicom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A coded value of the audit message: code, code system and text, written as attributes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlTransient
public class CodedValueType {

    @XmlAttribute(name = "csd-code", required = true)
    protected String csdCode;

    @XmlAttribute(name = "codeSystemName")
    protected String codeSystemName;

    @XmlAttribute(name = "originalText")
    protected String originalText;

    public String getCsdCode() {
        return csdCode;
    }

    public void setCsdCode(String value) {
        this.csdCode = value;
    }

    public String getCodeSystemName() {
        return codeSystemName;
    }

    public void setCodeSystemName(String value) {
        this.codeSystemName = value;
    }

    public String getOriginalText() {
        return originalText;
    }

    public void setOriginalText(String value) {
        this.originalText = value;
    }
}
