package com.ellerel.meddream.audit;

import com.ellerel.meddream.api.resource.SearchResource;
import com.ellerel.meddream.api.resource.StudyStructureResource;
import com.ellerel.meddream.audit.model.generated.dicom.AuditMessage;
import com.ellerel.meddream.md.auth.token.SessionDetails;
import com.ellerel.pacs.gateway.sdk.SearchAPI;

import java.util.List;

import javax.xml.datatype.DatatypeConfigurationException;

import org.dcm4che3.data.Attributes;

/**
 * Declares builders that turn a study structure, a search with its query, or one SOP instance's
 * attributes, together with the session details, into DICOM audit messages. Each may throw
 * DatatypeConfigurationException, which signals that an XML datatype factory could not be created.
 */
public interface AuditMessageFactory {

    AuditMessage createInstanceAccessedMessage(StudyStructureResource studyStructureResource, SessionDetails sessionDetails)
            throws DatatypeConfigurationException;

    /**
     * Returns a list, so one search may produce several audit messages.
     */
    List<AuditMessage> createSearchMessage(SearchResource searchResource, SearchAPI.Query query, SessionDetails sessionDetails)
            throws DatatypeConfigurationException;

    AuditMessage createInstancesTransferredMessage(String id, Attributes sopInstanceAttributes,
                                                   SessionDetails sessionDetails, String clientAddress)
            throws DatatypeConfigurationException;

    AuditMessage createBeginTransferringInstancesMessage(String id, Attributes sopInstanceAttributes,
                                                         SessionDetails sessionDetails, String clientAddress)
            throws DatatypeConfigurationException;
}
