package com.ellerel.meddream.audit.model.generated.dicom;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The system that detected the event and wrote the message.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AuditSourceIdentificationContents", propOrder = {"auditSourceTypeCode"})
public class AuditSourceIdentificationContents {

    @XmlElement(name = "AuditSourceTypeCode")
    protected List<AuditSourceTypeCode> auditSourceTypeCode;

    @XmlAttribute(name = "AuditEnterpriseSiteID")
    protected String auditEnterpriseSiteID;

    @XmlAttribute(name = "AuditSourceID", required = true)
    protected String auditSourceID;

    public List<AuditSourceTypeCode> getAuditSourceTypeCode() {
        if (auditSourceTypeCode == null) {
            auditSourceTypeCode = new ArrayList<>();
        }
        return this.auditSourceTypeCode;
    }

    public String getAuditEnterpriseSiteID() {
        return auditEnterpriseSiteID;
    }

    public void setAuditEnterpriseSiteID(String value) {
        this.auditEnterpriseSiteID = value;
    }

    public String getAuditSourceID() {
        return auditSourceID;
    }

    public void setAuditSourceID(String value) {
        this.auditSourceID = value;
    }
}
