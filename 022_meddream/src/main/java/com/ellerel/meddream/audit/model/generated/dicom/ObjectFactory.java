package com.ellerel.meddream.audit.model.generated.dicom;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the parts of an audit message.
 */
@XmlRegistry
public class ObjectFactory {

    public AuditMessage createAuditMessage() {
        return new AuditMessage();
    }

    public EventIdentificationContents createEventIdentificationContents() {
        return new EventIdentificationContents();
    }

    public EventIdentificationContents.PurposeOfUse createEventIdentificationContentsPurposeOfUse() {
        return new EventIdentificationContents.PurposeOfUse();
    }

    public EventID createEventID() {
        return new EventID();
    }

    public EventTypeCode createEventTypeCode() {
        return new EventTypeCode();
    }

    public ActiveParticipantContents createActiveParticipantContents() {
        return new ActiveParticipantContents();
    }

    public RoleIDCode createRoleIDCode() {
        return new RoleIDCode();
    }

    public AuditSourceIdentificationContents createAuditSourceIdentificationContents() {
        return new AuditSourceIdentificationContents();
    }

    public AuditSourceTypeCode createAuditSourceTypeCode() {
        return new AuditSourceTypeCode();
    }

    public ParticipantObjectIdentificationContents createParticipantObjectIdentificationContents() {
        return new ParticipantObjectIdentificationContents();
    }

    public ParticipantObjectIDTypeCode createParticipantObjectIDTypeCode() {
        return new ParticipantObjectIDTypeCode();
    }

    public ParticipantObjectDetail createParticipantObjectDetail() {
        return new ParticipantObjectDetail();
    }

    public DICOMObjectDescriptionContents createDICOMObjectDescriptionContents() {
        return new DICOMObjectDescriptionContents();
    }

    public SOPClass createSOPClass() {
        return new SOPClass();
    }
}
