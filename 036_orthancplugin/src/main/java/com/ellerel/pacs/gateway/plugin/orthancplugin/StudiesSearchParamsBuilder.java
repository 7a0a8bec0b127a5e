/*
 * Collects study search criteria into one StudiesSearchQuery and wraps it in a StudiesSearchParams
 * on build. Patient name and description always become wildcard patterns, while patient ID and
 * accession number do so only when their strict flag is off; modality, date and UID pass through
 * unchanged. Call setStrict before setPatientID and setAccessionNumber, because those read the
 * flags when they are called.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin;

import com.ellerel.pacs.gateway.plugin.orthancplugin.parameters.StudiesSearchParams;
import com.ellerel.pacs.gateway.plugin.orthancplugin.parameters.StudiesSearchQuery;
import com.ellerel.pacs.gateway.sdk.model.Tags;

import java.util.Map;

class StudiesSearchParamsBuilder {

    private StudiesSearchQuery query = new StudiesSearchQuery();

    /**
     * Both flags default to false, so without setStrict the ID fields get wildcards.
     */
    private boolean setStrictPatientId;
    private boolean setStrictAccessionNumber;

    public StudiesSearchParamsBuilder setStrict(Boolean strict, Map<Integer, Object> filters) {
        if(strict == null) {
            // With strict null, only the presence of a non-null value under each tag matters, so
            // even a Boolean false value turns strict matching on; filters must then be non-null.
            setStrictPatientId = filters.get(Tags.STRICT_PATIENT_ID) != null;
            setStrictAccessionNumber = filters.get(Tags.STRICT_ACCESSION_NUMBER) != null;
        } else {
            this.setStrictPatientId = strict;
            this.setStrictAccessionNumber = strict;
        }
        return this;
    }

    public StudiesSearchParamsBuilder setModality(String modality) {
        query.setModality(modality);
        return this;
    }

    public StudiesSearchParamsBuilder setDate(String studyDate) {
        query.setStudyDate(studyDate);
        return this;
    }

    public StudiesSearchParamsBuilder setPatientID(String patientID) {
        if(setStrictPatientId) {
            query.setPatientID(patientID);
        } else {
            query.setPatientID(getMultipleWordsStringQuery(patientID));
        }
        return this;
    }

    public StudiesSearchParamsBuilder setAccessionNumber(String accessionNumber) {
        if(setStrictAccessionNumber) {
            query.setAccessionNumber(accessionNumber);
        } else {
            query.setAccessionNumber(getMultipleWordsStringQuery(accessionNumber));
        }
        return this;
    }

    public StudiesSearchParamsBuilder setPatientName(String patientName) {
        query.setPatientName(getMultipleWordsStringQuery(patientName));
        return this;
    }

    public StudiesSearchParamsBuilder setDescription(String studyDescription) {
        query.setStudyDescription(getMultipleWordsStringQuery(studyDescription));
        return this;
    }

    public StudiesSearchParamsBuilder setUID(String uid) {
        query.setStudyInstanceUID(uid);
        return this;
    }
    
    // Turns the text into a wildcard pattern: surrounded by '*', spaces replaced by '*'
    private static String getMultipleWordsStringQuery(String currentString) {
        if(currentString != null) {
            // Example: "John Smith" becomes "*John*Smith*"; each space maps to one '*', so a
            // double space gives "**", and an empty string gives "**".
            return "*" + currentString.replace(" ", "*") + "*";
        } else {
            // Null stays null rather than becoming a pattern.
            return null;
        }
        
    }

    public StudiesSearchParams build() {
        StudiesSearchParams param = new StudiesSearchParams();
        param.setQuery(query);
        return param;
    }
    
}
