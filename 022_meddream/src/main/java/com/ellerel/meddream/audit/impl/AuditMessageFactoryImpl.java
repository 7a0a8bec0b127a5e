/*
 * Builds DICOM audit messages for four events: instances accessed, query, begin transferring and
 * instances transferred. Each is built as objects from the generated ObjectFactory. Every builder
 * fills event identification, active participants, participant objects and audit source in a fixed
 * order, then reads the entries back by list index. Each public builder first checks the inherited
 * auditConfiguration and yields null, or an empty list for search, when auditing is off. Input is
 * a study structure, a search result with its query, or a DICOM attribute set, plus the session's
 * remote address. No state is kept between calls: every call makes its own factory, process ID
 * holder and message.
 */
package com.ellerel.meddream.audit.impl;

import com.ellerel.meddream.Constants;
import com.ellerel.meddream.api.resource.MessageResource;
import com.ellerel.meddream.api.resource.SearchResource;
import com.ellerel.meddream.api.resource.StudyResource;
import com.ellerel.meddream.api.resource.StudyStructureResource;
import com.ellerel.meddream.audit.model.generated.dicom.AuditMessage;
import com.ellerel.meddream.audit.model.generated.dicom.ObjectFactory;
import com.ellerel.meddream.configuration.audit.AuditConfiguration;
import com.ellerel.meddream.md.auth.token.SessionDetails;
import com.ellerel.pacs.gateway.sdk.SearchAPI;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.datatype.DatatypeConfigurationException;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.springframework.boot.system.ApplicationPid;
import org.springframework.util.Base64Utils;

/**
 * Stateless apart from the configuration held by the base class, so one instance can serve any
 * number of calls.
 */
public class AuditMessageFactoryImpl extends BaseAuditMessageFactoryImpl {

    /**
     * The configuration is passed up unchanged and read again on every call, so switching auditing
     * on or off takes effect on the next message built.
     */
    public AuditMessageFactoryImpl(AuditConfiguration auditConfiguration) {
        super(auditConfiguration);
    }

    /**
     * Builds one message for a study being read. It has two active participants (this application,
     * then the requesting client) and two participant objects (the study, then the patient). The
     * study entry counts instances per SOP class taken from the study structure.
     */
    @Override
    public AuditMessage createInstanceAccessedMessage(
            StudyStructureResource studyStructureResource, SessionDetails sessionDetails
    ) throws DatatypeConfigurationException {
        // Stays null when auditing is disabled; callers must expect a null message in that case.
        AuditMessage auditMessage = null;

        // The check comes before any factory or process ID is created, so a disabled configuration
        // costs only this call.
        if (!auditConfiguration.isEnabled())
            return null;

        // ApplicationPid reads the current process ID. Its text form is used below both as the
        // application's user ID and as the audit source ID, which ties the message to this running
        // process.
        ApplicationPid applicationPid = new ApplicationPid();
        ObjectFactory objectFactory = new ObjectFactory();

        // The generated AuditMessage starts with empty participant lists. Each add below therefore
        // lands at a known index, and the later get(0) and get(1) calls depend on that order of
        // adds.
        auditMessage = objectFactory.createAuditMessage();

        auditMessage.setEventIdentification(objectFactory
                .createEventIdentificationContents());
        auditMessage.getEventIdentification().setEventID(
                objectFactory.createEventID());
        // The event code is paired with the text "DICOM Instances Accessed", and the action code
        // is "R". The transfer builders reuse this pattern with different codes.
        auditMessage.getEventIdentification().getEventID().setCsdCode("110103");
        auditMessage.getEventIdentification().getEventID()
                .setCodeSystemName("DCM");
        auditMessage.getEventIdentification().getEventID()
                .setOriginalText("DICOM Instances Accessed");
        // The timestamp is taken when the message is built, not when the access happened. The
        // declared DatatypeConfigurationException from getDateTime is passed up rather than
        // caught.
        auditMessage.getEventIdentification().setEventDateTime(
                getDateTime(new java.util.Date()));
        auditMessage.getEventIdentification().setEventOutcomeIndicator("0");
        auditMessage.getEventIdentification().setEventActionCode("R");


        // This first participant, at index 0, is this application, not the user. It is marked as
        // not the requestor.
        auditMessage.getActiveParticipant().add(
                objectFactory.createActiveParticipantContents());
        auditMessage.getActiveParticipant().get(0)
                .setUserID(applicationPid.toString());


        // The storage id of the study becomes the alternative user ID, which records which storage
        // the instances were read from.
        auditMessage
                .getActiveParticipant()
                .get(0)
                .setAlternativeUserID(studyStructureResource.getStorageId());

        auditMessage.getActiveParticipant().get(0).setUserName("MedDream");
        auditMessage.getActiveParticipant().get(0).setUserIsRequestor(false);

        // The role code list starts empty and must get an entry before get(0) on it can be set.
        auditMessage.getActiveParticipant().get(0).getRoleIDCode()
                .add(objectFactory.createRoleIDCode());

        // Role is PACS application
        auditMessage.getActiveParticipant().get(0).getRoleIDCode().get(0)
                .setCsdCode("110150");
        auditMessage.getActiveParticipant().get(0).getRoleIDCode().get(0)
                .setCodeSystemName("DCM");
        auditMessage.getActiveParticipant().get(0).getRoleIDCode().get(0)
                .setOriginalText("Application");

        // Requesting IP address
        auditMessage.getActiveParticipant().add(
                objectFactory.createActiveParticipantContents());
        // Second participant, at index 1: the client side, identified by a fixed user ID and the
        // session's remote address, and flagged as the requestor.
        auditMessage.getActiveParticipant().get(1).setUserID("login@domain");
        auditMessage.getActiveParticipant().get(1)
                .setNetworkAccessPointTypeCode("3");
        auditMessage
                .getActiveParticipant()
                .get(1)
                .setNetworkAccessPointID(sessionDetails.getRemoteAddress());
        auditMessage.getActiveParticipant().get(1).setUserIsRequestor(true);


        // First participant object, at index 0: the study, keyed by its Study Instance UID. The
        // patient entry is appended later at index 1.
        auditMessage.getParticipantObjectIdentification().add(
                objectFactory.createParticipantObjectIdentificationContents());

        auditMessage.getParticipantObjectIdentification().get(0)
                .setParticipantObjectID(studyStructureResource.getStudyInstanceUID());

        auditMessage.getParticipantObjectIdentification().get(0)
                .setParticipantObjectTypeCode("2");
        auditMessage.getParticipantObjectIdentification().get(0)
                .setParticipantObjectTypeCodeRole("3");
        auditMessage.getParticipantObjectIdentification().get(0)
                .setParticipantObjectDataLifeCycle("6");

        // The patient name is used as the object name for both the study entry and the patient
        // entry.
        auditMessage
                .getParticipantObjectIdentification()
                .get(0)
                .setParticipantObjectName(studyStructureResource.getPatientName());

        // The ID type code object must be created and attached before its fields are set through
        // the getter chain below.
        auditMessage.getParticipantObjectIdentification().get(0)
                .setParticipantObjectIDTypeCode(
                        objectFactory.createParticipantObjectIDTypeCode());
        auditMessage.getParticipantObjectIdentification().get(0)
                .getParticipantObjectIDTypeCode().setCsdCode("110180");
        auditMessage.getParticipantObjectIdentification().get(0)
                .getParticipantObjectIDTypeCode()
                .setCodeSystemName("DCM");
        auditMessage.getParticipantObjectIdentification().get(0)
                .getParticipantObjectIDTypeCode()
                .setOriginalText("Study Instance UID");

        // One description entry is added to the study object. All SOP class counts go into this
        // single entry at index 0.
        auditMessage.getParticipantObjectIdentification().get(0)
                .getParticipantObjectDescription()
                .add(objectFactory.createDICOMObjectDescriptionContents());

        // Counts instances per SOP class UID across all series. For example, a study with one
        // series of three CT instances and another of two MR instances gives a map with CT mapped
        // to 3 and MR mapped to 2. A study with no series or instances leaves the map empty, and
        // then no SOP class entries are written.
        Map<String, Integer> soapClassCountMap = new HashMap<>();
        for (StudyStructureResource.Series series : studyStructureResource.getSeries()) {
            for (StudyStructureResource.Instance instance : series.getInstances()) {
                if (!soapClassCountMap.containsKey(
                        instance.getSopClassUID())) {
                    soapClassCountMap.put(
                            instance.getSopClassUID(), 0
                    );
                }

                // The first sighting of a UID stores 0 just above and is then raised to 1 here.
                // Later sightings add one to the stored count.
                soapClassCountMap.put(
                        instance.getSopClassUID(),
                        soapClassCountMap.get(
                                instance.getSopClassUID()
                        ) + 1
                );
            }
        }

        // HashMap iteration order is not defined, so the order of SOP class entries in the message
        // can differ between runs for the same study.
        for (Map.Entry<String, Integer> soapClassCountEntry : soapClassCountMap.entrySet()) {
            // The size is read before the add, so idx is the index the new entry will take. With
            // two UIDs, the first pass gets idx 0 and the second gets idx 1.
            int idx =
                    auditMessage
                            .getParticipantObjectIdentification()
                            .get(0)
                            .getParticipantObjectDescription()
                            .get(0)
                            .getSOPClass().size();
            // A new empty SOP class element is appended, then filled in through index idx in the
            // next two steps.
            auditMessage
                    .getParticipantObjectIdentification()
                    .get(0)
                    .getParticipantObjectDescription()
                    .get(0)
                    .getSOPClass().add(objectFactory.createSOPClass());


            auditMessage
                    .getParticipantObjectIdentification()
                    .get(0)
                    .getParticipantObjectDescription()
                    .get(0)
                    .getSOPClass().get(idx)
                    .setUID(soapClassCountEntry.getKey());


            // The Integer count goes to BigInteger through its decimal string, because the
            // generated field is a BigInteger.
            auditMessage
                    .getParticipantObjectIdentification()
                    .get(0)
                    .getParticipantObjectDescription()
                    .get(0)
                    .getSOPClass().get(idx)
                    .setNumberOfInstances(new BigInteger(soapClassCountEntry.getValue().toString()));
        }

        // Second participant object, at index 1: the patient, keyed by Patient ID and tagged with
        // an RFC-3881 ID type code.
        auditMessage.getParticipantObjectIdentification().add(
                objectFactory.createParticipantObjectIdentificationContents());

        auditMessage.getParticipantObjectIdentification().get(1)
                .setParticipantObjectID(studyStructureResource.getPatientID());

        auditMessage.getParticipantObjectIdentification().get(1)
                .setParticipantObjectTypeCode("1");
        auditMessage.getParticipantObjectIdentification().get(1)
                .setParticipantObjectTypeCodeRole("1");
        auditMessage.getParticipantObjectIdentification().get(1)
                .setParticipantObjectDataLifeCycle("6");

        auditMessage
                .getParticipantObjectIdentification()
                .get(1)
                .setParticipantObjectName(studyStructureResource.getPatientName());

        auditMessage.getParticipantObjectIdentification().get(1)
                .setParticipantObjectIDTypeCode(
                        objectFactory.createParticipantObjectIDTypeCode());

        // Here the ID type code is "2" under RFC-3881, not the DCM code used for the study UID
        // above.
        auditMessage.getParticipantObjectIdentification().get(1)
                .getParticipantObjectIDTypeCode().setCsdCode("2");
        auditMessage.getParticipantObjectIdentification().get(1)
                .getParticipantObjectIDTypeCode()
                .setCodeSystemName("RFC-3881");
        auditMessage.getParticipantObjectIdentification().get(1)
                .getParticipantObjectIDTypeCode()
                .setOriginalText("Patient Number");

        // The audit source is the same process ID string used as the first participant's user ID.
        auditMessage.setAuditSourceIdentification(objectFactory
                .createAuditSourceIdentificationContents());
        auditMessage.getAuditSourceIdentification().setAuditSourceID(
                applicationPid.toString());

        return auditMessage;
    }

    /**
     * Turns one search result into a list of query audit messages: one per study found and one per
     * returned message resource. All of them share the same query and remote address.
     */
    @Override
    public List<AuditMessage> createSearchMessage(
            SearchResource searchResource,
            SearchAPI.Query query,
            SessionDetails sessionDetails
    ) throws DatatypeConfigurationException {
        // An empty list is returned, not null, when auditing is off. This differs from the
        // single-message builders.
        List<AuditMessage> auditMessages = new ArrayList<>();

        // Disabled auditing returns the empty list before any study or message resource is read.
        if (!auditConfiguration.isEnabled())
            return auditMessages;

        // Studies come first in the list, each marked with outcome "0". For two studies and one
        // message resource, the result is three messages: the first two with "0" and the last with
        // "8".
        for (StudyResource studyResource : searchResource.getStudies()) {
            auditMessages.add(
                    createSearchMessage(
                            studyResource.getStorageId(),
                            query,
                            sessionDetails.getRemoteAddress(),
                            "0" // Success
                    )
            );
        }

        // Each message resource in the result is logged as a failed query for its storage. A
        // result with neither studies nor messages yields an empty list.
        for (MessageResource messageResource : searchResource.getMessages()) {
            auditMessages.add(
                    createSearchMessage(
                            messageResource.getStorageId(),
                            query,
                            sessionDetails.getRemoteAddress(),
                            "8" // Serious failure
                    )
            );
        }

        // The list is in the order studies then messages. It may be empty even while auditing is
        // enabled.
        return auditMessages;
    }

    /**
     * Builds one query message with three active participants (the gateway, the queried store and
     * the requesting client) and one participant object that carries the encoded query. It does
     * not check the configuration itself; only the public createSearchMessage calls it, after that
     * check.
     */
    private AuditMessage createSearchMessage(
            String storageId,
            SearchAPI.Query query,
            String remoteAddress,
            String eventOutcomeIndicator
    ) throws DatatypeConfigurationException {
        // A fresh process ID holder and factory are made for each study or message, so no message
        // shares element objects with another.
        ApplicationPid applicationPid = new ApplicationPid();
        ObjectFactory objectFactory = new ObjectFactory();

        AuditMessage auditMessage = objectFactory.createAuditMessage();

        auditMessage.setEventIdentification(objectFactory
                .createEventIdentificationContents());
        auditMessage.getEventIdentification().setEventID(
                objectFactory.createEventID());
        // The query event is paired with action code "E". Its outcome comes from the caller, not
        // from a fixed value.
        auditMessage.getEventIdentification().getEventID().setCsdCode("110112");
        auditMessage.getEventIdentification().getEventID()
                .setCodeSystemName("DCM");
        auditMessage.getEventIdentification().getEventID()
                .setOriginalText("Query");
        auditMessage.getEventIdentification().setEventDateTime(
                getDateTime(new Date()));
        // The outcome indicator is copied as given: "0" for studies and "8" for message resources
        // in the caller above.
        auditMessage.getEventIdentification().setEventOutcomeIndicator(eventOutcomeIndicator);
        auditMessage.getEventIdentification().setEventActionCode("E");


        // First participant, at index 0: the gateway process, with the storage id that was queried
        // as its alternative user ID.
        auditMessage.getActiveParticipant().add(objectFactory.createActiveParticipantContents());
        auditMessage.getActiveParticipant().get(0).setUserID(applicationPid.toString());
        auditMessage
                .getActiveParticipant()
                .get(0)
                .setAlternativeUserID(storageId);
        // The user name here is "PACS Gateway", while the other builders use "MedDream".
        auditMessage.getActiveParticipant().get(0).setUserName("PACS Gateway");
        auditMessage.getActiveParticipant().get(0).setUserIsRequestor(false);

        auditMessage.getActiveParticipant().get(0).getRoleIDCode()
                .add(objectFactory.createRoleIDCode());

        // Role is PACS application - source
        auditMessage.getActiveParticipant().get(0).getRoleIDCode().get(0)
                .setCsdCode("110153");
        auditMessage.getActiveParticipant().get(0).getRoleIDCode().get(0)
                .setCodeSystemName("DCM");
        auditMessage.getActiveParticipant().get(0).getRoleIDCode().get(0)
                .setOriginalText("Source Role ID");

        // Second participant, at index 1: the queried store. Its role code is the destination
        // code.
        auditMessage.getActiveParticipant().add(objectFactory.createActiveParticipantContents());
        // The user ID comes from getJdbcUrl, which returns a fixed label and no real connection
        // string.
        auditMessage.getActiveParticipant().get(1).setUserID(getJdbcUrl());
        auditMessage.getActiveParticipant().get(1).setNetworkAccessPointTypeCode("3");
        // This participant is given the requesting client's remote address, the same as the third
        // participant.
        auditMessage.getActiveParticipant().get(1).setNetworkAccessPointID(remoteAddress);
        auditMessage.getActiveParticipant().get(1).setUserIsRequestor(false);

        auditMessage.getActiveParticipant().get(1).getRoleIDCode().add(objectFactory.createRoleIDCode());

        // Role is PACS database - query destination
        auditMessage.getActiveParticipant().get(1).getRoleIDCode().get(0).setCsdCode("110152");
        auditMessage.getActiveParticipant().get(1).getRoleIDCode().get(0).setCodeSystemName("DCM");
        auditMessage.getActiveParticipant().get(1).getRoleIDCode().get(0).setOriginalText("Destination Role ID");


        // The third participant is reached through size() - 1. After three adds that is index 2,
        // so the result matches a fixed get(2).
        auditMessage.getActiveParticipant().add(objectFactory.createActiveParticipantContents());
        // The client participant uses the fixed user ID "login@domain", as in the other builders.
        auditMessage.getActiveParticipant().get(auditMessage.getActiveParticipant().size() - 1).setUserID(
                "login@domain");
        auditMessage.getActiveParticipant().get(auditMessage.getActiveParticipant().size() - 1).setNetworkAccessPointTypeCode(
                "3");

        auditMessage.getActiveParticipant().get(auditMessage.getActiveParticipant().size() - 1).setNetworkAccessPointID(
                remoteAddress);
        auditMessage.getActiveParticipant().get(auditMessage.getActiveParticipant().size() - 1).setUserIsRequestor(true);


        // Single participant object, at index 0: the query itself, with the literal "Query" as its
        // ID and no data life cycle set.
        auditMessage.getParticipantObjectIdentification().add(
                objectFactory.createParticipantObjectIdentificationContents());

        // No study or patient identifier goes into the query message. Only the storage id on the
        // first participant ties it to a result.
        auditMessage.getParticipantObjectIdentification().get(0)
                .setParticipantObjectID("Query");
        auditMessage.getParticipantObjectIdentification().get(0)
                .setParticipantObjectTypeCode("2");
        auditMessage.getParticipantObjectIdentification().get(0)
                .setParticipantObjectTypeCodeRole("3");
        auditMessage.getParticipantObjectIdentification().get(0)
                .setParticipantObjectIDTypeCode(
                        objectFactory.createParticipantObjectIDTypeCode());
        auditMessage.getParticipantObjectIdentification().get(0)
                .getParticipantObjectIDTypeCode().setCsdCode("2");
        auditMessage.getParticipantObjectIdentification().get(0)
                .getParticipantObjectIDTypeCode()
                .setCodeSystemName("RFC-3881");
        auditMessage.getParticipantObjectIdentification().get(0)
                .getParticipantObjectIDTypeCode()
                .setOriginalText("Search Criteria");
        // queryToString already returns Base64 text. Those characters are turned into bytes with
        // the default charset and stored as the query field.
        auditMessage
                .getParticipantObjectIdentification()
                .get(0)
                .setParticipantObjectQuery(
                        queryToString(
                                query
                        ).getBytes(
                                Constants.DEFAULT_CHARSET
                        )
                );


        // The audit source, like the first participant's user ID, is the process ID string.
        auditMessage.setAuditSourceIdentification(objectFactory
                .createAuditSourceIdentificationContents());
        auditMessage.getAuditSourceIdentification().setAuditSourceID(
                applicationPid.toString());

        return auditMessage;
    }

    /**
     * Builds the message for a finished transfer of one DICOM object to a target storage. The
     * study UID, patient ID and patient name are read from the given attributes. Its layout
     * matches the begin-transferring builder; only the event code, text and action code differ.
     */
    @Override
    public AuditMessage createInstancesTransferredMessage(
            String storageId,
            Attributes dicom,
            SessionDetails sessionDetails,
            String eventOutcomeIndicator
    ) throws DatatypeConfigurationException {
        // Stays null when auditing is disabled, so callers must handle a null return.
        AuditMessage auditMessage = null;

        // No attribute from the dicom set is read when auditing is off.
        if (!auditConfiguration.isEnabled())
            return null;

        ApplicationPid applicationPid = new ApplicationPid();
        ObjectFactory objectFactory = new ObjectFactory();

        auditMessage = objectFactory.createAuditMessage();

        auditMessage.setEventIdentification(objectFactory
                .createEventIdentificationContents());
        auditMessage.getEventIdentification().setEventID(
                objectFactory.createEventID());
        // The transferred event is paired with action code "R". The begin-transfer builder uses
        // "E".
        auditMessage.getEventIdentification().getEventID().setCsdCode("110104");
        auditMessage.getEventIdentification().getEventID()
                .setCodeSystemName("DCM");
        auditMessage.getEventIdentification().getEventID()
                .setOriginalText("DICOM Instances Transferred");
        auditMessage.getEventIdentification().setEventDateTime(
                getDateTime(new java.util.Date()));
        // The outcome indicator is passed through unchanged from the caller; no default is applied
        // here.
        auditMessage.getEventIdentification().setEventOutcomeIndicator(eventOutcomeIndicator);
        auditMessage.getEventIdentification().setEventActionCode("R");


        auditMessage.getActiveParticipant().add(
                objectFactory.createActiveParticipantContents());
        auditMessage.getActiveParticipant().get(0)
                .setUserID(applicationPid.toString());
        auditMessage.getActiveParticipant().get(0).setUserName("MedDream");
        auditMessage.getActiveParticipant().get(0).setUserIsRequestor(false);

        auditMessage.getActiveParticipant().get(0).getRoleIDCode()
                .add(objectFactory.createRoleIDCode());

        // Role is PACS application - source
        auditMessage.getActiveParticipant().get(0).getRoleIDCode().get(0)
                .setCsdCode("110153");
        auditMessage.getActiveParticipant().get(0).getRoleIDCode().get(0)
                .setCodeSystemName("DCM");
        auditMessage.getActiveParticipant().get(0).getRoleIDCode().get(0)
                .setOriginalText("Source Role ID");

        // Second participant, at index 1: the target storage. The storage id fills its user ID and
        // alternative user ID, and forms its name.
        auditMessage.getActiveParticipant().add(
                objectFactory.createActiveParticipantContents());
        // The same storage id appears as both user ID and alternative user ID.
        auditMessage.getActiveParticipant().get(1).setUserID(storageId);


        auditMessage
                .getActiveParticipant()
                .get(1)
                .setAlternativeUserID(storageId);


        // For example, a storage id "S1" gives the user name "S1 target PACS".
        auditMessage.getActiveParticipant().get(1)
                .setUserName(storageId + " target PACS");
        auditMessage.getActiveParticipant().get(1).setUserIsRequestor(false);

        auditMessage.getActiveParticipant().get(1).getRoleIDCode()
                .add(objectFactory.createRoleIDCode());

        // Role is PACS application(?) (destination).
        auditMessage.getActiveParticipant().get(1).getRoleIDCode().get(0)
                .setCsdCode("110152");
        auditMessage.getActiveParticipant().get(1).getRoleIDCode().get(0)
                .setCodeSystemName("DCM");
        auditMessage.getActiveParticipant().get(1).getRoleIDCode().get(0)
                .setOriginalText("Destination Role ID");

        // Third participant, at index 2: the requesting client with its remote address. It is the
        // only participant flagged as requestor.
        auditMessage.getActiveParticipant().add(
                objectFactory.createActiveParticipantContents());
        auditMessage.getActiveParticipant().get(2).setUserID("login@domain");
        auditMessage.getActiveParticipant().get(2).setNetworkAccessPointTypeCode("3");
        auditMessage.getActiveParticipant().get(2)
                .setNetworkAccessPointID(sessionDetails.getRemoteAddress());
        auditMessage.getActiveParticipant().get(2).setUserIsRequestor(true);


        // The study object is built from the DICOM attributes, not from a study structure. No SOP
        // class counts are added here.
        auditMessage.getParticipantObjectIdentification().add(
                objectFactory.createParticipantObjectIdentificationContents());
        // If the attribute set lacks the tag, getString yields null and the field is left null.
        auditMessage.getParticipantObjectIdentification().get(0)
                .setParticipantObjectID(dicom.getString(Tag.StudyInstanceUID));
        auditMessage.getParticipantObjectIdentification().get(0)
                .setParticipantObjectTypeCode("2");
        auditMessage.getParticipantObjectIdentification().get(0)
                .setParticipantObjectTypeCodeRole("3");
        // The data life cycle code is "10" in both transfer builders and "6" in the
        // instances-accessed builder.
        auditMessage.getParticipantObjectIdentification().get(0)
                .setParticipantObjectDataLifeCycle("10");
        auditMessage.getParticipantObjectIdentification().get(0)
                .setParticipantObjectName(dicom.getString(Tag.PatientName));
        auditMessage.getParticipantObjectIdentification().get(0)
                .setParticipantObjectIDTypeCode(
                        objectFactory.createParticipantObjectIDTypeCode());
        auditMessage.getParticipantObjectIdentification().get(0)
                .getParticipantObjectIDTypeCode().setCsdCode("110180");
        auditMessage.getParticipantObjectIdentification().get(0)
                .getParticipantObjectIDTypeCode()
                .setCodeSystemName("DCM");
        auditMessage.getParticipantObjectIdentification().get(0)
                .getParticipantObjectIDTypeCode()
                .setOriginalText("Study Instance UID");
        // One description entry is added only so that its anonymized flag can be set.
        auditMessage.getParticipantObjectIdentification().get(0)
                .getParticipantObjectDescription()
                .add(objectFactory.createDICOMObjectDescriptionContents());

        // The instances are recorded as not anonymized, because the attributes are used as given.
        auditMessage.getParticipantObjectIdentification().get(0)
                .getParticipantObjectDescription().get(0)
                .setAnonymized(false);

        // Patient object, at index 1, keyed by the Patient ID from the attributes, with the same
        // patient name as the study entry.
        auditMessage.getParticipantObjectIdentification().add(
                objectFactory.createParticipantObjectIdentificationContents());
        auditMessage.getParticipantObjectIdentification().get(1)
                .setParticipantObjectID(dicom.getString(Tag.PatientID));
        auditMessage.getParticipantObjectIdentification().get(1)
                .setParticipantObjectTypeCode("1");
        auditMessage.getParticipantObjectIdentification().get(1)
                .setParticipantObjectTypeCodeRole("1");
        // The patient entry carries the same life cycle code as the study entry above.
        auditMessage.getParticipantObjectIdentification().get(1)
                .setParticipantObjectDataLifeCycle("10");
        auditMessage.getParticipantObjectIdentification().get(1)
                .setParticipantObjectName(dicom.getString(Tag.PatientName));
        auditMessage.getParticipantObjectIdentification().get(1)
                .setParticipantObjectIDTypeCode(
                        objectFactory.createParticipantObjectIDTypeCode());
        auditMessage.getParticipantObjectIdentification().get(1)
                .getParticipantObjectIDTypeCode().setCsdCode("2");
        auditMessage.getParticipantObjectIdentification().get(1)
                .getParticipantObjectIDTypeCode()
                .setCodeSystemName("RFC-3881");
        auditMessage.getParticipantObjectIdentification().get(1)
                .getParticipantObjectIDTypeCode()
                .setOriginalText("Patient Number");

        // The audit source is again this process's ID.
        auditMessage.setAuditSourceIdentification(objectFactory
                .createAuditSourceIdentificationContents());
        auditMessage.getAuditSourceIdentification().setAuditSourceID(
                applicationPid.toString());
        return auditMessage;
    }

    /**
     * Builds the message for the start of a transfer. Participants and objects are the same as in
     * createInstancesTransferredMessage, so a change to one layout usually belongs in both.
     */
    @Override
    public AuditMessage createBeginTransferringInstancesMessage(
            String storageId,
            Attributes dicom,
            SessionDetails sessionDetails,
            String eventOutcomeIndicator
    ) throws DatatypeConfigurationException {
        // Stays null when auditing is disabled, so callers must handle a null return.
        AuditMessage auditMessage = null;

        if (!auditConfiguration.isEnabled())
            return null;

        ApplicationPid applicationPid = new ApplicationPid();
        ObjectFactory objectFactory = new ObjectFactory();

        auditMessage = objectFactory.createAuditMessage();

        auditMessage.setEventIdentification(objectFactory
                .createEventIdentificationContents());
        auditMessage.getEventIdentification().setEventID(
                objectFactory.createEventID());
        // The begin-transfer event is paired with its own text and action code "E". The outcome is
        // again supplied by the caller.
        auditMessage.getEventIdentification().getEventID().setCsdCode("110102");
        auditMessage.getEventIdentification().getEventID()
                .setCodeSystemName("DCM");
        auditMessage.getEventIdentification().getEventID()
                .setOriginalText("Begin Transferring DICOM Instances");
        auditMessage.getEventIdentification().setEventDateTime(
                getDateTime(new java.util.Date()));
        // The outcome indicator is stored as given, so the caller decides whether the start is
        // recorded as a success or a failure.
        auditMessage.getEventIdentification().setEventOutcomeIndicator(eventOutcomeIndicator);
        auditMessage.getEventIdentification().setEventActionCode("E");

        auditMessage.getActiveParticipant().add(
                objectFactory.createActiveParticipantContents());
        auditMessage.getActiveParticipant().get(0)
                .setUserID(applicationPid.toString());
        auditMessage.getActiveParticipant().get(0).setUserName("MedDream");
        auditMessage.getActiveParticipant().get(0).setUserIsRequestor(false);

        auditMessage.getActiveParticipant().get(0).getRoleIDCode()
                .add(objectFactory.createRoleIDCode());

        // Role is PACS application - source
        auditMessage.getActiveParticipant().get(0).getRoleIDCode().get(0)
                .setCsdCode("110153");
        auditMessage.getActiveParticipant().get(0).getRoleIDCode().get(0)
                .setCodeSystemName("DCM");
        auditMessage.getActiveParticipant().get(0).getRoleIDCode().get(0)
                .setOriginalText("Source Role ID");

        // Second participant, at index 1: the target storage, set up exactly as in the transferred
        // builder.
        auditMessage.getActiveParticipant().add(
                objectFactory.createActiveParticipantContents());
        auditMessage.getActiveParticipant().get(1).setUserID(storageId);


        auditMessage
                .getActiveParticipant()
                .get(1)
                .setAlternativeUserID(storageId);


        auditMessage.getActiveParticipant().get(1)
                .setUserName(storageId + " target PACS");
        auditMessage.getActiveParticipant().get(1).setUserIsRequestor(false);

        auditMessage.getActiveParticipant().get(1).getRoleIDCode()
                .add(objectFactory.createRoleIDCode());

        // Role is PACS application(?) (destination).
        auditMessage.getActiveParticipant().get(1).getRoleIDCode().get(0)
                .setCsdCode("110152");
        auditMessage.getActiveParticipant().get(1).getRoleIDCode().get(0)
                .setCodeSystemName("DCM");
        auditMessage.getActiveParticipant().get(1).getRoleIDCode().get(0)
                .setOriginalText("Destination Role ID");


        // Third participant, at index 2: the requesting client, the only requestor.
        auditMessage.getActiveParticipant().add(
                objectFactory.createActiveParticipantContents());
        auditMessage.getActiveParticipant().get(2).setUserID("login@domain");
        auditMessage.getActiveParticipant().get(2).setNetworkAccessPointTypeCode("3");
        auditMessage.getActiveParticipant().get(2)
                .setNetworkAccessPointID(sessionDetails.getRemoteAddress());
        auditMessage.getActiveParticipant().get(2).setUserIsRequestor(true);


        // The study object is keyed by the Study Instance UID from the attributes, as in the
        // transferred builder.
        auditMessage.getParticipantObjectIdentification().add(
                objectFactory.createParticipantObjectIdentificationContents());
        auditMessage.getParticipantObjectIdentification().get(0)
                .setParticipantObjectID(dicom.getString(Tag.StudyInstanceUID));
        auditMessage.getParticipantObjectIdentification().get(0)
                .setParticipantObjectTypeCode("2");
        auditMessage.getParticipantObjectIdentification().get(0)
                .setParticipantObjectTypeCodeRole("3");
        // The same life cycle code "10" is used as in the transferred message.
        auditMessage.getParticipantObjectIdentification().get(0)
                .setParticipantObjectDataLifeCycle("10");
        auditMessage.getParticipantObjectIdentification().get(0)
                .setParticipantObjectName(dicom.getString(Tag.PatientName));
        auditMessage.getParticipantObjectIdentification().get(0)
                .setParticipantObjectIDTypeCode(
                        objectFactory.createParticipantObjectIDTypeCode());
        auditMessage.getParticipantObjectIdentification().get(0)
                .getParticipantObjectIDTypeCode().setCsdCode("110180");
        auditMessage.getParticipantObjectIdentification().get(0)
                .getParticipantObjectIDTypeCode()
                .setCodeSystemName("DCM");
        auditMessage.getParticipantObjectIdentification().get(0)
                .getParticipantObjectIDTypeCode()
                .setOriginalText("Study Instance UID");
        auditMessage.getParticipantObjectIdentification().get(0)
                .getParticipantObjectDescription()
                .add(objectFactory.createDICOMObjectDescriptionContents());

        auditMessage.getParticipantObjectIdentification().get(0)
                .getParticipantObjectDescription().get(0)
                .setAnonymized(false);

        // Patient object, at index 1, built from the Patient ID and Patient Name attributes.
        auditMessage.getParticipantObjectIdentification().add(
                objectFactory.createParticipantObjectIdentificationContents());
        auditMessage.getParticipantObjectIdentification().get(1)
                .setParticipantObjectID(dicom.getString(Tag.PatientID));
        auditMessage.getParticipantObjectIdentification().get(1)
                .setParticipantObjectTypeCode("1");
        auditMessage.getParticipantObjectIdentification().get(1)
                .setParticipantObjectTypeCodeRole("1");
        auditMessage.getParticipantObjectIdentification().get(1)
                .setParticipantObjectDataLifeCycle("10");
        auditMessage.getParticipantObjectIdentification().get(1)
                .setParticipantObjectName(dicom.getString(Tag.PatientName));
        auditMessage.getParticipantObjectIdentification().get(1)
                .setParticipantObjectIDTypeCode(
                        objectFactory.createParticipantObjectIDTypeCode());
        auditMessage.getParticipantObjectIdentification().get(1)
                .getParticipantObjectIDTypeCode().setCsdCode("2");
        auditMessage.getParticipantObjectIdentification().get(1)
                .getParticipantObjectIDTypeCode()
                .setCodeSystemName("RFC-3881");
        auditMessage.getParticipantObjectIdentification().get(1)
                .getParticipantObjectIDTypeCode()
                .setOriginalText("Patient Number");

        // The audit source ID closes the message with the same process ID string.
        auditMessage.setAuditSourceIdentification(objectFactory
                .createAuditSourceIdentificationContents());
        auditMessage.getAuditSourceIdentification().setAuditSourceID(
                applicationPid.toString());

        return auditMessage;
    }

    /**
     * Returns a constant label, used only as the user ID of the queried store in search messages.
     */
    private String getJdbcUrl() {
        return "Direct DB query";
    }

    /**
     * Joins each filter as "key=value" with ", " between pairs and encodes the result as Base64
     * with the default charset. For example, filters mapping 1 to "A" and 2 to "B" become "1=A,
     * 2=B" before encoding. Empty filters give an empty string, which encodes to an empty string.
     */
    private String queryToString(SearchAPI.Query q) {
        List<String> strings = new ArrayList<>();

        // The pair order follows the filter map's own iteration order. Each value must be
        // non-null, since toString is called on it.
        for (Map.Entry<Integer, Object> entry : q.getFilters().entrySet()) {
            strings.add(entry.getKey().toString() + "=" + entry.getValue().toString());
        }

        // The strings are already text, so the map(Object::toString) step leaves them unchanged
        // before they are joined.
        return Base64Utils.encodeToString(
                strings.stream()
                        .map(Object::toString)
                        .collect(
                                Collectors.joining(", "))
                        .getBytes(
                                Constants.DEFAULT_CHARSET
                        )
        );
    }
}
