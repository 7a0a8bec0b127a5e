/*
 * Builds a DICOM audit record for a study being opened in the viewer, filling a generated message
 * model with fixed codes and with values pulled by string key from the session's additional info
 * map. A study structure resource, when present, adds a per-SOP-class instance count. Returns null
 * when the configuration says auditing is off. The search, transfer and begin-transfer methods
 * produce no message at all: an empty list or null. Repeated elements (participants, object
 * entries, details) are appended and then addressed by position, so each block depends on the
 * order of the adds before it.
 */
package com.ellerel.meddream.audit.impl;

import com.ellerel.meddream.Constants;
import com.ellerel.meddream.api.resource.SearchResource;
import com.ellerel.meddream.api.resource.StudyStructureResource;
import com.ellerel.meddream.audit.model.generated.dicom.AuditMessage;
import com.ellerel.meddream.audit.model.generated.dicom.DICOMObjectDescriptionContents;
import com.ellerel.meddream.audit.model.generated.dicom.EventIdentificationContents;
import com.ellerel.meddream.audit.model.generated.dicom.EventTypeCode;
import com.ellerel.meddream.audit.model.generated.dicom.ObjectFactory;
import com.ellerel.meddream.audit.model.generated.dicom.ParticipantObjectDetail;
import com.ellerel.meddream.configuration.audit.AuditConfiguration;
import com.ellerel.meddream.md.auth.token.SessionDetails;
import com.ellerel.pacs.gateway.sdk.SearchAPI;

import java.math.BigInteger;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.DatatypeConfigurationException;

import org.apache.commons.lang3.StringUtils;
import org.dcm4che3.data.Attributes;

public class SwisscomAuditMessageFactoryImpl extends BaseAuditMessageFactoryImpl {

    public SwisscomAuditMessageFactoryImpl(AuditConfiguration auditConfiguration) {
        super(auditConfiguration);
    }

    /**
     * sessionDetails and its additional info map are read with no null checks, so both must be
     * present. resource may be null, in which case the outcome becomes "8" and no SOP class
     * description is added. Every looked-up value is cast to String, so a non-String value under
     * one of these keys throws ClassCastException.
     */
    @Override
    public AuditMessage createInstanceAccessedMessage(final StudyStructureResource resource,
                                                      final SessionDetails sessionDetails)
            throws DatatypeConfigurationException {
        // if auditing is disabled, return
        if (!this.auditConfiguration.isEnabled())
            return null;

        // A new ObjectFactory per call; the message shares no state with other calls.
        ObjectFactory auditObjectFactory = new ObjectFactory();

        // AuditMessage
        final AuditMessage auditMessage = auditObjectFactory.createAuditMessage();

        // AuditMessage:EventIdentification
        auditMessage.setEventIdentification(auditObjectFactory.createEventIdentificationContents());
        // The EventID object has to be attached before the getEventID() chains below, which would
        // otherwise hit a null.
        auditMessage.getEventIdentification().setEventID(auditObjectFactory.createEventID());
        auditMessage.getEventIdentification().getEventID().setCsdCode("110103");

        auditMessage.getEventIdentification().getEventID().setCodeSystemName("DCM");
        auditMessage.getEventIdentification().getEventID().setOriginalText("DICOM Instances Accessed");
        auditMessage.getEventIdentification().setEventDateTime(getDateTime(new Date()));
        // The outcome depends only on whether a study structure was supplied: "0" with a resource,
        // "8" without.
        auditMessage.getEventIdentification().setEventOutcomeIndicator((resource != null ? "0" : "8"));
        auditMessage.getEventIdentification().setEventActionCode("R");

        // The event type list is expected to start empty, so after one add the new code sits at
        // index 0, and get(0) depends on that.
        List<EventTypeCode> tmpEventTypeCode = auditMessage.getEventIdentification().getEventTypeCode();
        tmpEventTypeCode.add(auditObjectFactory.createEventTypeCode());
        tmpEventTypeCode.get(0).setCsdCode("RAD-69");
        tmpEventTypeCode.get(0).setCodeSystemName("IHE Transactions");
        tmpEventTypeCode.get(0).setOriginalText("Retrieve Imaging Document Set");

        List<EventIdentificationContents.PurposeOfUse> tmpPurposeOfUse = auditMessage.getEventIdentification().getPurposeOfUse();
        tmpPurposeOfUse.add(auditObjectFactory.createEventIdentificationContentsPurposeOfUse());
        // Purpose of use comes straight from the session map; a missing key leaves the field null,
        // with no "UNKNOWN" fallback as used further down.
        tmpPurposeOfUse.get(0).setCsdCode((String)sessionDetails.getAdditionalInfo().get("purposeCode"));
        tmpPurposeOfUse.get(0).setCodeSystemName((String)sessionDetails.getAdditionalInfo().get("purposeOfUse"));
        tmpPurposeOfUse.get(0).setOriginalText((String)sessionDetails.getAdditionalInfo().get("purposeText"));

        // AuditMessage:ActiveParticipant for Source
        auditMessage.getActiveParticipant().add(auditObjectFactory.createActiveParticipantContents());
        // Participant index 0 is the viewer application itself, with a fixed user id; it is never
        // the requestor.
        auditMessage.getActiveParticipant().get(0).setUserID("medream_dicom-viewer");
        auditMessage.getActiveParticipant().get(0).setUserIsRequestor(false);
        auditMessage.getActiveParticipant().get(0).getRoleIDCode().add(auditObjectFactory.createRoleIDCode());
        auditMessage.getActiveParticipant().get(0).getRoleIDCode().get(0).setCsdCode("110150");
        auditMessage.getActiveParticipant().get(0).getRoleIDCode().get(0).setCodeSystemName("DCM");
        auditMessage.getActiveParticipant().get(0).getRoleIDCode().get(0).setOriginalText("Application");

        // AuditMessage:ActiveParticipant for the person; requestor unless an assistant acts
        auditMessage.getActiveParticipant().add(auditObjectFactory.createActiveParticipantContents());
        // Participant index 1 is the signed-in person, whose id, name and role code all come from
        // the session map.
        auditMessage.getActiveParticipant().get(1).setUserID((String)sessionDetails.getAdditionalInfo().get("personId"));
        auditMessage.getActiveParticipant().get(1).setUserName((String)sessionDetails.getAdditionalInfo().get("personName"));
        // The test uses containsKey, so an "assistantId" key mapped to null still marks the person
        // as not being the requestor.
        auditMessage.getActiveParticipant().get(1).setUserIsRequestor(!sessionDetails.getAdditionalInfo().containsKey("assistantId"));
        auditMessage.getActiveParticipant().get(1).getRoleIDCode().add(auditObjectFactory.createRoleIDCode());
        auditMessage.getActiveParticipant().get(1).getRoleIDCode().get(0).setCsdCode((String)sessionDetails.getAdditionalInfo().get("personRoleCode"));
        auditMessage.getActiveParticipant().get(1).getRoleIDCode().get(0).setCodeSystemName((String)sessionDetails.getAdditionalInfo().get("personRoleName"));
        auditMessage.getActiveParticipant().get(1).getRoleIDCode().get(0).setOriginalText((String)sessionDetails.getAdditionalInfo().get("personRoleText"));

        // Same containsKey test as above, so the two decisions always agree and exactly one
        // participant is flagged as requestor.
        if (sessionDetails.getAdditionalInfo().containsKey("assistantId")) {
            // AuditMessage:ActiveParticipant for the assistant
            auditMessage.getActiveParticipant().add(auditObjectFactory.createActiveParticipantContents());
            // Index 2 exists only inside this branch; the assistant's role code and text are
            // fixed, and only the code system name comes from the session.
            auditMessage.getActiveParticipant().get(2).setUserID((String)sessionDetails.getAdditionalInfo().get("assistantId"));
            auditMessage.getActiveParticipant().get(2).setUserName((String)sessionDetails.getAdditionalInfo().get("assistantName"));
            auditMessage.getActiveParticipant().get(2).setUserIsRequestor(true);
            auditMessage.getActiveParticipant().get(2).getRoleIDCode().add(auditObjectFactory.createRoleIDCode());
            auditMessage.getActiveParticipant().get(2).getRoleIDCode().get(0).setCsdCode("ASS");
            auditMessage.getActiveParticipant().get(2).getRoleIDCode().get(0).setCodeSystemName((String)sessionDetails.getAdditionalInfo().get("assistantRoleName"));
            auditMessage.getActiveParticipant().get(2).getRoleIDCode().get(0).setOriginalText("Assistant");
        }
        // AuditMessage:ParticipantObjectIdentification
        auditMessage.getParticipantObjectIdentification().add(auditObjectFactory.createParticipantObjectIdentificationContents());
        // Object entry index 0 is the patient; a missing "patientId" key leaves the ID null.
        auditMessage.getParticipantObjectIdentification().get(0).setParticipantObjectID((String)sessionDetails.getAdditionalInfo().get("patientId"));
        auditMessage.getParticipantObjectIdentification().get(0).setParticipantObjectTypeCode("1");
        auditMessage.getParticipantObjectIdentification().get(0).setParticipantObjectTypeCodeRole("1");
        auditMessage.getParticipantObjectIdentification().get(0).setParticipantObjectIDTypeCode(auditObjectFactory.createParticipantObjectIDTypeCode());
        auditMessage.getParticipantObjectIdentification().get(0).getParticipantObjectIDTypeCode().setCsdCode("2");
        auditMessage.getParticipantObjectIdentification().get(0).getParticipantObjectIDTypeCode().setCodeSystemName(RFC_3881);
        auditMessage.getParticipantObjectIdentification().get(0).getParticipantObjectIDTypeCode().setOriginalText(PATIENT_NUMBER);

        // Here only null falls back to "UNKNOWN"; an empty string is stored as is, unlike the
        // isEmpty checks used for the detail values.
        final String studyInstanceUid = (String)sessionDetails.getAdditionalInfo().get("studyInstanceUid");

        // Object entry index 1 is the study; it is added whether or not the UID is known.
        auditMessage.getParticipantObjectIdentification().add(auditObjectFactory.createParticipantObjectIdentificationContents());
        if (studyInstanceUid != null) {
           auditMessage.getParticipantObjectIdentification().get(1).setParticipantObjectID(studyInstanceUid);
        }
        else {
           auditMessage.getParticipantObjectIdentification().get(1).setParticipantObjectID("UNKNOWN");
        }

        auditMessage.getParticipantObjectIdentification().get(1).setParticipantObjectTypeCode("2");
        auditMessage.getParticipantObjectIdentification().get(1).setParticipantObjectTypeCodeRole("3");
        auditMessage.getParticipantObjectIdentification().get(1).setParticipantObjectDataLifeCycle("6");
        auditMessage.getParticipantObjectIdentification().get(1).setParticipantObjectIDTypeCode(auditObjectFactory.createParticipantObjectIDTypeCode());
        auditMessage.getParticipantObjectIdentification().get(1).getParticipantObjectIDTypeCode().setCsdCode("110180");
        auditMessage.getParticipantObjectIdentification().get(1).getParticipantObjectIDTypeCode().setCodeSystemName("DCM");
        auditMessage.getParticipantObjectIdentification().get(1).getParticipantObjectIDTypeCode().setOriginalText(STUDY_INSTANCE_UID);
        // Two details are appended in order, so index 0 is the repository id and index 1 is the
        // home community id.
        List<ParticipantObjectDetail> tmpParticipantObjectDetail = auditMessage.getParticipantObjectIdentification().get(1).getParticipantObjectDetail();
        tmpParticipantObjectDetail.add(auditObjectFactory.createParticipantObjectDetail());
        tmpParticipantObjectDetail.get(0).setType("Repository Unique Id");
        final String repositoryUniqueId = (String)sessionDetails.getAdditionalInfo().get("repositoryUniqueId");
        // StringUtils.isEmpty treats null and "" alike, so either one becomes "UNKNOWN". Detail
        // values are stored as bytes encoded with Constants.DEFAULT_CHARSET.
        tmpParticipantObjectDetail.get(0).setValue(StringUtils.isEmpty(repositoryUniqueId) ? "UNKNOWN".getBytes(Constants.DEFAULT_CHARSET) : repositoryUniqueId.getBytes(Constants.DEFAULT_CHARSET));
        tmpParticipantObjectDetail.add(auditObjectFactory.createParticipantObjectDetail());
        tmpParticipantObjectDetail.get(1).setType("ihe:homeCommunityID");
        final String homeCommunityId = (String)sessionDetails.getAdditionalInfo().get("homeCommunityId");
        tmpParticipantObjectDetail.get(1).setValue(StringUtils.isEmpty(homeCommunityId) ? "UNKNOWN".getBytes(Constants.DEFAULT_CHARSET) : homeCommunityId.getBytes(Constants.DEFAULT_CHARSET));

        // The SOP class description is only added when a study structure was passed in, matching
        // the "0" outcome set earlier.
        if (resource != null) {
            List<DICOMObjectDescriptionContents> tmpDICOMObjectDescription = auditMessage.getParticipantObjectIdentification().get(1).getParticipantObjectDescription();
            tmpDICOMObjectDescription.add(auditObjectFactory.createDICOMObjectDescriptionContents());

            // count instances per SOP class UID
            Map<String, Integer> soapClassUids = new HashMap<>();

            for (final StudyStructureResource.Series serie : resource.getSeries()) {
                for (final StudyStructureResource.Instance instance : serie.getInstances()) {
                    // The first time a UID is seen it is seeded with 0, and the line below then
                    // adds 1. A null UID is accepted as a HashMap key.
                    if (!soapClassUids.containsKey(instance.getSopClassUID())) {
                        soapClassUids.put(instance.getSopClassUID(), 0);
                    }
                    soapClassUids.put(instance.getSopClassUID(), soapClassUids.get(instance.getSopClassUID()) + 1);
                }
            }

            // HashMap order is unspecified, so the order of SOP class entries in the message can
            // vary between runs.
            for (Map.Entry<String, Integer> entry : soapClassUids.entrySet()) {
                // The size taken before the add equals the index of the element appended next, so
                // idx addresses the new SOPClass.
                final int idx = auditMessage.getParticipantObjectIdentification().get(1).getParticipantObjectDescription().get(0).getSOPClass().size();
                auditMessage.getParticipantObjectIdentification().get(
                    1).getParticipantObjectDescription().get(0).getSOPClass().add(
                        auditObjectFactory.createSOPClass());
                auditMessage.getParticipantObjectIdentification().get(
                    1).getParticipantObjectDescription().get(0).getSOPClass().get(
                        idx).setUID(entry.getKey());
                auditMessage.getParticipantObjectIdentification().get(
                    1).getParticipantObjectDescription().get(0).getSOPClass().get(
                        idx).setNumberOfInstances(BigInteger.valueOf(Integer.parseInt(entry.getValue().toString())));
            }
        }

        // AuditMessage:AuditSourceIdentification
        auditMessage.setAuditSourceIdentification(auditObjectFactory.createAuditSourceIdentificationContents());
        auditMessage.getAuditSourceIdentification().setAuditSourceID("medream_dicom-viewer");
        // A null or empty site id becomes "UNKNOWN", so this field is never left blank.
        final String auditEnterpriseSiteID = (String)sessionDetails.getAdditionalInfo().get("auditEnterpriseSiteID");

        auditMessage.getAuditSourceIdentification().setAuditEnterpriseSiteID(StringUtils.isEmpty(auditEnterpriseSiteID) ? "UNKNOWN" : auditEnterpriseSiteID);
        // The source type list is expected to start empty, so the code added here is the one read
        // back at index 0.
        auditMessage.getAuditSourceIdentification().getAuditSourceTypeCode().add(auditObjectFactory.createAuditSourceTypeCode());
        auditMessage.getAuditSourceIdentification().getAuditSourceTypeCode().get(0).setCsdCode("9");
        auditMessage.getAuditSourceIdentification().getAuditSourceTypeCode().get(0).setCodeSystemName("DCM");
        auditMessage.getAuditSourceIdentification().getAuditSourceTypeCode().get(0).setOriginalText("Other");

        return auditMessage;
    }

    /**
     * Returns an empty list for any input, so searches produce no audit records from this factory.
     */
    @Override
    public List<AuditMessage> createSearchMessage(final SearchResource resource,
                                                  final SearchAPI.Query query, final SessionDetails sessionDetails) {
        return Collections.emptyList();
    }

    /**
     * Returns null for any input, the same result the instance-accessed method gives when auditing
     * is disabled.
     */
    @Override
    public AuditMessage createInstancesTransferredMessage(final String storageId, final Attributes dicom,
                                                          final SessionDetails sessionDetails, final String eventOutcomeIndicator) {
        return null;
    }

    /**
     * Returns null for any input; no begin-transfer record is built here.
     */
    @Override
    public AuditMessage createBeginTransferringInstancesMessage(final String storageId, final Attributes dicom,
                                                                final SessionDetails sessionDetails, final String eventOutcomeIndicator) {
        return null;
    }
}
