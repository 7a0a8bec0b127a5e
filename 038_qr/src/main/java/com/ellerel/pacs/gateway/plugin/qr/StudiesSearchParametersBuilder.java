package com.ellerel.pacs.gateway.plugin.qr;

import com.ellerel.pacs.gateway.sdk.model.Tags;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dcm4che2.data.Tag;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provided method to search filter creation by user provided parms
 */
public class StudiesSearchParametersBuilder {

    private static final Logger LOG = LoggerFactory.getLogger(StudiesSearchParametersBuilder.class);

    /**
     * Supported filter attributes, while do not exists some of them - query must be rejected.
     */
    private static List<Integer> supportedTags = Arrays.asList(
            Tags.STUDY_INSTANCE_UID, Tags.MODALITY, Tags.STUDY_DATE,
            Tags.PATIENT_NAME, Tags.PATIENT_ID, Tags.ACCESSION_NUMBER, Tags.STUDY_DESCRIPTION, Tags.SOURCE_AE_TITLE,
            Tags.STRICT_PATIENT_ID, Tags.STRICT_ACCESSION_NUMBER
    );
    /**
     * Query parameters
     */
    private Map<Integer, Object> params = new HashMap<>();
    /**
     * Whether search with strict patient ID
     */
    private boolean strictPatientId;
    /**
     * Whether search with strict accession number
     */
    private boolean strictAccessionNumber;

    private Level level;

    private Map<Integer, Object> filters;
    private Config config;


    public StudiesSearchParametersBuilder(Level level, Config config) {
        this.level = level;
        this.config = config;
    }


    /**
     * Set user provided filter values
     *
     * @param filters provided filters
     */
    public void setFilters(Map<Integer, Object> filters) {
        this.filters = filters;
    }


    public StudiesSearchParametersBuilder setStrict() {
        // A non-null config setting overrides the request for both fields. Otherwise any non-null
        // STRICT_* value, even "false", turns strict matching on.
        Boolean strictSearch = config.getStrictSearchIsEnabled();
        if (strictSearch == null) {
            strictPatientId = filters.get(Tags.STRICT_PATIENT_ID) != null;
            strictAccessionNumber = filters.get(Tags.STRICT_ACCESSION_NUMBER) != null;
        } else {
            strictPatientId = strictSearch;
            strictAccessionNumber = strictSearch;
        }
        return this;
    }


    /**
     * Add modality search filter if present in user filters
     *
     * @return this instance
     */
    public StudiesSearchParametersBuilder addModality() {
        String value = CommonUtil.getString(filters.get(Tags.MODALITY));
        if (value.isEmpty()) {
            return this;
        }
        // Modalities are separated by one backslash, e.g. "CT\MR" splits into 2 parts.
        if (!config.isMultipleModalitySupport() && value.split("\\\\").length > 1) {
            throw new QRPluginException("Pacs search do not supports multiple modalities.");
        }
        // Study-level queries match on ModalitiesInStudy; other levels match on Modality.
        if (level == Level.STUDY) {
            params.put(Tag.ModalitiesInStudy, value);
        } else {
            params.put(Tag.Modality, value);
        }
        return this;
    }

    /**
     * Add study date filter if present in user filters
     *
     * @return this instance
     */
    public StudiesSearchParametersBuilder addDate() {
        String value = CommonUtil.getString(filters.get(Tags.STUDY_DATE));
        if (!value.isEmpty()) {
            // value is non-empty here, so the config defaults are used only when value is
            // whitespace. In that case null may be stored when both defaults are empty.
            params.put(Tag.StudyDate, CommonUtil.getFormattedDate(value, config.getDefaultStartDate(), config.getDefaultEndDate()));
        }
        return this;
    }

    /**
     * Add patient ID filter if present in user filters
     *
     * @return this instance
     */
    public StudiesSearchParametersBuilder addPatientID() {
        String value = CommonUtil.getString(filters.get(Tags.PATIENT_ID));
        if (value.isEmpty()) {
            return this;
        }
        if (strictPatientId) {
            params.put(Tag.PatientID, value);
        } else {
            params.put(Tag.PatientID, getMultipleWordsStringQuery(value));
        }
        return this;
    }

    /**
     * add Accession number filter if present in user filters
     *
     * @return this instance
     */
    public StudiesSearchParametersBuilder addAccessionNumber() {
        String value = CommonUtil.getString(filters.get(Tags.ACCESSION_NUMBER));
        if (value.isEmpty()) {
            return this;
        }
        if (strictAccessionNumber) {
            params.put(Tag.AccessionNumber, value);
        } else {
            params.put(Tag.AccessionNumber, getMultipleWordsStringQuery(value));
        }
        return this;
    }

    /**
     * add patient name filter if present in user filters
     *
     * @return this instance
     */
    public StudiesSearchParametersBuilder addPatientName() {
        String value = CommonUtil.getString(filters.get(Tags.PATIENT_NAME));
        if (!value.isEmpty()) {
            params.put(Tag.PatientName, getMultipleWordsStringQuery(value));
        }
        return this;
    }

    /**
     * add study/series description filter if present in user filters
     *
     * @return this instance
     */
    public StudiesSearchParametersBuilder addDescription() {
        String value = CommonUtil.getString(filters.get(Tags.STUDY_DESCRIPTION));
        if (!value.isEmpty()) {
            params.put(Tag.StudyDescription, getMultipleWordsStringQuery(value));
        }
        return this;
    }

    /**
     * add study/series UID filter if present in user filters
     *
     * @return this instance
     */
    public StudiesSearchParametersBuilder addStudyUid() {
        String value = CommonUtil.getString(filters.get(Tags.STUDY_INSTANCE_UID));
        if (!value.isEmpty()) {
            params.put(Tag.StudyInstanceUID, value);
        }
        return this;
    }

    /**
     * add source AE
     *
     * @return this instance
     */
    public StudiesSearchParametersBuilder addSourceAET() {
        String value = CommonUtil.getString(filters.get(Tags.SOURCE_AE_TITLE));
        if (!value.isEmpty()) {
            params.put(Tag.SourceApplicationEntityTitle, value);
        }
        return this;
    }

    /**
     * "John Smith" becomes "*John*Smith*", matching the words in order with anything between.
     */
    private static String getMultipleWordsStringQuery(String currentString) {
        return "*" + currentString.replace(" ", "*") + "*";
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<Integer, Object> getParams() {
        return params;
    }

    /**
     * Check user provided filters (tags) are it implemented.
     *
     * @return if it exists at least one not implemented filter return true
     */
    public boolean hasNotImplemented() {
        // Stops at the first unsupported tag. Empty filters give false.
        for (Integer tag: filters.keySet()) {
            if (!supportedTags.contains(tag)) {
                LOG.error("Search filter field to tag: {} is not implemented.", CommonUtil.getFormedTag(tag));
                return true;
            }
        }
        return false;
    }
}
