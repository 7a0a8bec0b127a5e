/*
 * Translates a map of DICOM tag filters into a study search query for the /tools/find request that
 * SearchImp sends. The caller sets the filter map first and rejects it if hasNotImplemented
 * reports a tag outside the supported list. It then fixes strictness with setStrict, chains the
 * add methods and calls build. Each add method copies one filter into the shared query only when
 * its value is non-empty, turning non-strict text into wildcard patterns.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin;

import com.ellerel.pacs.gateway.plugin.orthancplugin.parameters.StudiesSearchParams;
import com.ellerel.pacs.gateway.plugin.orthancplugin.parameters.StudiesSearchQuery;
import com.ellerel.pacs.gateway.sdk.model.Tags;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class SearchBuilder {

    private final static Logger log = LoggerFactory.getLogger(SearchBuilder.class);
    /**
     * Filter tags the builder can translate; any other key in the filter map makes
     * hasNotImplemented return true.
     */
    private static List<Integer> supportedTags = Arrays.asList(Tags.STUDY_INSTANCE_UID,
            Tags.STUDY_DATE,
            Tags.PATIENT_ID,
            Tags.STRICT_PATIENT_ID,
            Tags.PATIENT_NAME,
            Tags.ACCESSION_NUMBER,
            Tags.STRICT_ACCESSION_NUMBER,
            Tags.STUDY_DESCRIPTION,
            Tags.MODALITY);
    private StudiesSearchQuery query;
    private Map<Integer, Object> filters;
    /**
     * Set by setStrict; when false, the patient ID or accession number is sent as a wildcard
     * pattern instead of the exact value.
     */
    private boolean setStrictPatientId;
    private boolean setStrictAccessionNumber;

    public SearchBuilder() {
        query = new StudiesSearchQuery();
    }

    public void setFilters(Map<Integer, Object> filters) {
        this.filters = filters;
    }

    /**
     * When strict is null this reads the filter map, so setFilters must come first; any non-null
     * value under a strict tag turns exact matching on for that field.
     */
    public SearchBuilder setStrict(Boolean strict) {
        // no explicit strict mode: derive it from the strict filter tags
        if (strict == null) {
            this.setStrictPatientId = (filters.get(Tags.STRICT_PATIENT_ID) != null);
            this.setStrictAccessionNumber = (filters.get(Tags.STRICT_ACCESSION_NUMBER) != null);
        } else {
            // explicit strict mode applies to both fields
            this.setStrictPatientId = strict;
            this.setStrictAccessionNumber = strict;
        }
        return this;
    }

    /**
     * Checks every key instead of stopping at the first unsupported one so each unknown tag gets
     * logged; a tag of 255 is logged as 000000FF.
     */
    public boolean hasNotImplemented() {
        boolean notImplemented = false;
        for (Integer tag : filters.keySet()) {
            if (!supportedTags.contains(tag)) {
                if (log.isWarnEnabled()) {
                    log.warn("Filter tag={} is not implemented.", String.format("%08X", tag));
                }
                notImplemented = true;
            }
        }
        return notImplemented;
    }

    public SearchBuilder addModality(){
        String value = CommonUtils.getString(filters.get(Tags.MODALITY));
        if(!value.isEmpty()) {
            query.setModality(value);
        }
        return this;
    }

    public SearchBuilder addDate() {
        String value = CommonUtils.getString(filters.get(Tags.STUDY_DATE));
        if (!value.isEmpty()) {
            query.setStudyDate(value);
        }
        return this;
    }

    /**
     * The strict flag only chooses the form of the value, e.g. '12 34' is sent as-is when strict
     * and as '*12*34*' otherwise.
     */
    public SearchBuilder addPatientID() {
        String value = CommonUtils.getString(filters.get(Tags.PATIENT_ID));
        if (!value.isEmpty()) {
            if (setStrictPatientId) {
                query.setPatientID(value);
            } else {
                query.setPatientID(getMultipleWordsStringQuery(value));
            }
        }
        return this;
    }

    public SearchBuilder addAccessionNumber() {
        String value = CommonUtils.getString(filters.get(Tags.ACCESSION_NUMBER));
        if (!value.isEmpty()) {
            if (setStrictAccessionNumber) {
                query.setAccessionNumber(value);
            } else {
                query.setAccessionNumber(getMultipleWordsStringQuery(value));
            }
        }
        return this;
    }

    /**
     * Patient name and description always use the wildcard form, whatever the strict flags say.
     */
    public SearchBuilder addPatientName() {
        String value = CommonUtils.getString(filters.get(Tags.PATIENT_NAME));
        if (!value.isEmpty()) {
            query.setPatientName(getMultipleWordsStringQuery(value));
        }
        return this;
    }

    public SearchBuilder addDescription() {
        String value = CommonUtils.getString(filters.get(Tags.STUDY_DESCRIPTION));
        if (!value.isEmpty()) {
            query.setStudyDescription(getMultipleWordsStringQuery(value));
        }
        return this;
    }

    public SearchBuilder addUID(){
        return setUID(CommonUtils.getString(filters.get(Tags.STUDY_INSTANCE_UID)));
    }

    /**
     * Public so the UID can be set with no filter map, as getStudy does; an empty value leaves the
     * query without a UID constraint.
     */
    public SearchBuilder setUID(String value){
        if (!CommonUtils.isEmpty(value)) {
            query.setStudyInstanceUID(value);
        }
        return this;
    }

    /**
     * Wraps the value in asterisks and replaces each space with one, so 'John Smith' becomes
     * '*John*Smith*' and matches both words in that order with anything around or between them.
     */
    private static String getMultipleWordsStringQuery(String value) {
        if (value != null) {
            return "*" + value.replace(" ", "*") + "*";
        } else {
            return null;
        }

    }
    public StudiesSearchParams build(){
        StudiesSearchParams param = new StudiesSearchParams();
        param.setQuery(query);
        return param;
    }

}
