package com.ellerel.meddream.audit.model.generated.dicom;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An object the event concerns: a study, a patient or a query.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ParticipantObjectIdentificationContents", propOrder = {"participantObjectIDTypeCode",
        "participantObjectName", "participantObjectQuery", "participantObjectDetail", "participantObjectDescription"})
public class ParticipantObjectIdentificationContents {

    @XmlElement(name = "ParticipantObjectIDTypeCode", required = true)
    protected ParticipantObjectIDTypeCode participantObjectIDTypeCode;

    @XmlElement(name = "ParticipantObjectName")
    protected String participantObjectName;

    @XmlElement(name = "ParticipantObjectQuery")
    protected byte[] participantObjectQuery;

    @XmlElement(name = "ParticipantObjectDetail")
    protected List<ParticipantObjectDetail> participantObjectDetail;

    @XmlElement(name = "ParticipantObjectDescription")
    protected List<DICOMObjectDescriptionContents> participantObjectDescription;

    @XmlAttribute(name = "ParticipantObjectID", required = true)
    protected String participantObjectID;

    @XmlAttribute(name = "ParticipantObjectTypeCode")
    protected String participantObjectTypeCode;

    @XmlAttribute(name = "ParticipantObjectTypeCodeRole")
    protected String participantObjectTypeCodeRole;

    @XmlAttribute(name = "ParticipantObjectDataLifeCycle")
    protected String participantObjectDataLifeCycle;

    public ParticipantObjectIDTypeCode getParticipantObjectIDTypeCode() {
        return participantObjectIDTypeCode;
    }

    public void setParticipantObjectIDTypeCode(ParticipantObjectIDTypeCode value) {
        this.participantObjectIDTypeCode = value;
    }

    public String getParticipantObjectName() {
        return participantObjectName;
    }

    public void setParticipantObjectName(String value) {
        this.participantObjectName = value;
    }

    public byte[] getParticipantObjectQuery() {
        return participantObjectQuery;
    }

    public void setParticipantObjectQuery(byte[] value) {
        this.participantObjectQuery = value;
    }

    public List<ParticipantObjectDetail> getParticipantObjectDetail() {
        if (participantObjectDetail == null) {
            participantObjectDetail = new ArrayList<>();
        }
        return this.participantObjectDetail;
    }

    public List<DICOMObjectDescriptionContents> getParticipantObjectDescription() {
        if (participantObjectDescription == null) {
            participantObjectDescription = new ArrayList<>();
        }
        return this.participantObjectDescription;
    }

    public String getParticipantObjectID() {
        return participantObjectID;
    }

    public void setParticipantObjectID(String value) {
        this.participantObjectID = value;
    }

    public String getParticipantObjectTypeCode() {
        return participantObjectTypeCode;
    }

    public void setParticipantObjectTypeCode(String value) {
        this.participantObjectTypeCode = value;
    }

    public String getParticipantObjectTypeCodeRole() {
        return participantObjectTypeCodeRole;
    }

    public void setParticipantObjectTypeCodeRole(String value) {
        this.participantObjectTypeCodeRole = value;
    }

    public String getParticipantObjectDataLifeCycle() {
        return participantObjectDataLifeCycle;
    }

    public void setParticipantObjectDataLifeCycle(String value) {
        this.participantObjectDataLifeCycle = value;
    }
}
