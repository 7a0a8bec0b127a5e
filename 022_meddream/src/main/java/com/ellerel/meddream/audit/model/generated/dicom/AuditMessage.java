package com.ellerel.meddream.audit.model.generated.dicom;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root of a DICOM audit message: the event, its participants, the audit source and the objects
 * it concerns.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"eventIdentification", "activeParticipant", "auditSourceIdentification",
        "participantObjectIdentification"})
@XmlRootElement(name = "AuditMessage")
public class AuditMessage {

    @XmlElement(name = "EventIdentification", required = true)
    protected EventIdentificationContents eventIdentification;

    @XmlElement(name = "ActiveParticipant", required = true)
    protected List<ActiveParticipantContents> activeParticipant;

    @XmlElement(name = "AuditSourceIdentification", required = true)
    protected AuditSourceIdentificationContents auditSourceIdentification;

    @XmlElement(name = "ParticipantObjectIdentification")
    protected List<ParticipantObjectIdentificationContents> participantObjectIdentification;

    public EventIdentificationContents getEventIdentification() {
        return eventIdentification;
    }

    public void setEventIdentification(EventIdentificationContents value) {
        this.eventIdentification = value;
    }

    /**
     * The live list: callers add participants to it.
     */
    public List<ActiveParticipantContents> getActiveParticipant() {
        if (activeParticipant == null) {
            activeParticipant = new ArrayList<>();
        }
        return this.activeParticipant;
    }

    public AuditSourceIdentificationContents getAuditSourceIdentification() {
        return auditSourceIdentification;
    }

    public void setAuditSourceIdentification(AuditSourceIdentificationContents value) {
        this.auditSourceIdentification = value;
    }

    /**
     * The live list: callers add objects to it.
     */
    public List<ParticipantObjectIdentificationContents> getParticipantObjectIdentification() {
        if (participantObjectIdentification == null) {
            participantObjectIdentification = new ArrayList<>();
        }
        return this.participantObjectIdentification;
    }
}
