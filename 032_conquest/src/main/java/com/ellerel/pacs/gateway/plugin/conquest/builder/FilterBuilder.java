/*
 * Builds a WHERE-clause fragment and its named parameter values from tag values supplied in
 * filterTags. Each set method reads one tag's value and returns without changes when it is empty.
 * Otherwise it appends one parenthesized condition to filters and puts the value, often encoded,
 * lowercased and wrapped in '%', into parameters under the placeholder name. build joins the
 * conditions with AND, and the caller fetches the values through getParameters. setFilterTags must
 * come before setStrict and the set methods, and setEncodeFrom/setEncodeTo must come before the
 * text filters that pass them to CommonUtils.getEncoded.
 */
package com.ellerel.pacs.gateway.plugin.conquest.builder;

import com.ellerel.pacs.gateway.plugin.conquest.utils.CommonUtils;
import com.ellerel.pacs.gateway.sdk.model.Tags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilterBuilder extends BaseBuilder {

    private static final Logger log = LoggerFactory.getLogger(FilterBuilder.class);

    /**
     * Tags hasNotImplemented accepts; any other filter tag makes it return true.
     */
    private static List<Integer> supportedTags = Arrays.asList(
            Tags.STUDY_INSTANCE_UID,
            Tags.STUDY_ID,
            Tags.SERIES_INSTANCE_UID,
            Tags.STUDY_DATE,
            Tags.MODALITY,
            Tags.MODALITIES_IN_STUDY,
            Tags.STRICT_ACCESSION_NUMBER,
            Tags.STRICT_PATIENT_ID,
            Tags.PATIENT_NAME,
            Tags.PATIENT_ID,
            Tags.STUDY_DESCRIPTION,
            Tags.ACCESSION_NUMBER,
            Tags.SERIES_DESCRIPTION,
            Tags.REFERRING_PHYSICIAN_NAME
    );

    /**
     * When true, the patient ID filter uses exact equality instead of a case-insensitive substring
     * LIKE.
     */
    private boolean useStrictPatientID;

    private boolean useStrictAccessionNumber;

    /**
     * Passed with encodeTo to CommonUtils.getEncoded for text values; clear sets both to empty
     * strings.
     */
    private String encodeFrom;

    private String encodeTo;

    private List<String> filters = new LinkedList<>();

    /**
     * Values keyed by the placeholder names after ':' in filters; a name written twice keeps only
     * the last value.
     */
    private Map<String, Object> parameters = new LinkedHashMap<>();

    private Map<Integer, Object> filterTags = new LinkedHashMap<>();

    public void setFilterTags(Map<Integer, Object> filterTags) {
        this.filterTags = filterTags;
    }

    public void setEncodeFrom(String encodeFrom) {
        this.encodeFrom = encodeFrom;
    }

    public void setEncodeTo(String encodeTo) {
        this.encodeTo = encodeTo;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    /**
     * With null, each flag is on only when its strict tag maps to a non-null value in filterTags,
     * so this must follow setFilterTags. A non-null argument sets both flags to the same value.
     */
    public void setStrict(Boolean strict) {
        if (strict == null) {
            useStrictPatientID = filterTags.get(Tags.STRICT_PATIENT_ID) != null;
            useStrictAccessionNumber = filterTags.get(Tags.STRICT_ACCESSION_NUMBER) != null;
        } else {
            useStrictPatientID = strict;
            useStrictAccessionNumber = strict;
        }
    }

    public FilterBuilder setDate() {
        String value = getTagString(Tags.STUDY_DATE).trim();
        String dateFrom = "";
        String dateTo = "";
        if (!value.isEmpty()) {
            // "20200101-20201231" gives both bounds. "20200101-" splits to one element, so dateTo
            // stays "". "-20201231" gives an empty first element, which getArrayItem replaces with
            // the default "".
            String[] dates = value.split("-");
            dateFrom = getArrayItem(dates, 0, dateFrom).trim();
            dateTo = getArrayItem(dates, 1, dateTo).trim();
            // A value of just "-" splits into no elements, leaves both bounds empty and adds no
            // filter.
            if (!dateFrom.isEmpty() || !dateTo.isEmpty()) {
                addStudyDate(dateFrom, dateTo);
            }
        }
        return this;
    }

    /**
     * Reached only with at least one non-empty bound, so in the final branch dateTo is non-empty.
     * Equal bounds become a single equality on dateEquals.
     */
    private void addStudyDate(String dateFrom, String dateTo) {
        if (!dateFrom.isEmpty() && !dateTo.isEmpty()) {
            if (dateFrom.equals(dateTo)) {
                filters.add("(study.studyDate=:dateEquals)");
                parameters.put("dateEquals", CommonUtils.validDateString(dateFrom));
            } else {
                filters.add("(study.studyDate>=:dateFrom AND study.studyDate<=:dateTo)");
                parameters.put("dateFrom", CommonUtils.validDateString(dateFrom));
                parameters.put("dateTo", CommonUtils.validDateString(dateTo));
            }
        } else if (!dateFrom.isEmpty()) {
            filters.add("(study.studyDate>=:dateFrom)");
            parameters.put("dateFrom", CommonUtils.validDateString(dateFrom));
        } else {
            filters.add("(study.studyDate<=:dateTo)");
            parameters.put("dateTo", CommonUtils.validDateString(dateTo));
        }
    }

    /**
     * Returns the default when the index is past the end of the array or the element is empty.
     */
    private static String getArrayItem(String[] items, int index, String defaultItem) {
        if (items.length > index && !items[index].isEmpty()) {
            return items[index];
        }
        return defaultItem;
    }

    public FilterBuilder setModality() {
        String value = getTagString(Tags.MODALITY);
        if (value.isEmpty()) {
            return this;
        }
        // A backslash separates several values: "CT\MR" becomes an IN filter with the list [CT,
        // MR]. The regex "\\\\" matches one literal backslash.
        if (value.contains("\\")) {
            filters.add("(series.modality IN (:modalities))");
            parameters.put("modalities", Arrays.asList(value.split("\\\\")));
        } else {
            filters.add("(series.modality = :modalities)");
            // The same parameter name holds a String here but a List in the IN branch.
            parameters.put("modalities", value);
        }
        setNeedSeries(true);
        return this;
    }

    public FilterBuilder setPatientName() {
        String value = getTagString(Tags.PATIENT_NAME);
        if (value.isEmpty()) {
            return this;
        }
        addName(value, "patient.patientName", "patientName");
        setNeedPatient(true);
        return this;
    }

    /**
     * Splits on single spaces; every word must appear as a case-insensitive substring. "DOE JOHN"
     * gives patientName0="%doe%" and patientName1="%john%", joined with AND. A doubled space
     * yields an empty word and the pattern "%%".
     */
    private void addName(String value, String columnName, String valueName) {
        String[] values = value.split(" ");
        if (values.length == 1) {
            filters.add("(lower(" + columnName + ") LIKE :" + valueName + ")");
            String name = CommonUtils.getEncoded(value, encodeFrom, encodeTo).toLowerCase(Locale.getDefault());
            parameters.put(valueName, "%" + name + "%");
        } else {
            List<String> complexFilter = new ArrayList<>();
            for (int i = 0; i < values.length; i++) {
                String valueIndex = valueName + i;
                complexFilter.add("lower(" + columnName + ") LIKE :" + valueIndex);
                String name = CommonUtils.getEncoded(values[i], encodeFrom, encodeTo).toLowerCase(Locale.getDefault());
                parameters.put(valueIndex, "%" + name + "%");
            }
            if (!complexFilter.isEmpty()) {
                filters.add("(" + String.join(" AND ", complexFilter) + ")");
            }
        }
    }

    public FilterBuilder setReferringPhysician() {
        String value = getTagString(Tags.REFERRING_PHYSICIAN_NAME);
        if (value.isEmpty()) {
            return this;
        }
        addName(value, "study.referringPhysician", "refPhyName");
        return this;
    }

    /**
     * Matches a lowercased, encoded substring of the description and marks series columns as used.
     */
    public FilterBuilder setSeriesDescription() {
        String value = getTagString(Tags.SERIES_DESCRIPTION);
        if (value.isEmpty()) {
            return this;
        }
        filters.add("(lower(series.seriesDescription) LIKE :seriesDescription)");
        parameters.put("seriesDescription", "%" + CommonUtils.getEncoded(value, encodeFrom, encodeTo).toLowerCase(Locale.getDefault()) + "%");
        setNeedSeries(true);
        return this;
    }

    public FilterBuilder setStudyDescription() {
        String value = getTagString(Tags.STUDY_DESCRIPTION);
        if (value.isEmpty()) {
            return this;
        }
        filters.add("(lower(study.studyDescription) LIKE :studyDescription)");
        parameters.put("studyDescription", "%" + CommonUtils.getEncoded(value, encodeFrom, encodeTo).toLowerCase(Locale.getDefault()) + "%");
        return this;
    }

    public FilterBuilder setAccessionNumber() {
        String value = getTagString(Tags.ACCESSION_NUMBER);
        if (value.isEmpty()) {
            return this;
        }
        value = CommonUtils.getEncoded(value, encodeFrom, encodeTo);
        // In strict mode, the encoded value is compared as it is, without lowercasing or
        // wildcards.
        if (useStrictAccessionNumber) {
            filters.add("(study.accessionNumber = :accessionNumber)");
            parameters.put("accessionNumber", value);
        } else {
            filters.add("(lower(study.accessionNumber) LIKE :accessionNumber)");
            parameters.put("accessionNumber", "%" + value.toLowerCase(Locale.getDefault()) + "%");
        }
        return this;
    }

    public FilterBuilder setPatientId() {
        String value = getTagString(Tags.PATIENT_ID);
        if (value.isEmpty()) {
            return this;
        }
        value = CommonUtils.getEncoded(value, encodeFrom, encodeTo);
        if (useStrictPatientID) {
            filters.add("(patient.patientID = :patientID)");
            parameters.put("patientID", value);
        } else {
            filters.add("(lower(patient.patientID) LIKE :patientID)");
            parameters.put("patientID", "%" + value.toLowerCase(Locale.getDefault()) + "%");
        }
        setNeedPatient(true);
        return this;
    }

    public FilterBuilder setSeriesUID() {
        String value = getTagString(Tags.SERIES_INSTANCE_UID);
        if (value.isEmpty()) {
            return this;
        }
        // Exact match only; no encoding or lowercasing is applied to UIDs.
        filters.add("(series.seriesUID = :seriesUID)");
        parameters.put("seriesUID", value);
        setNeedSeries(true);
        return this;
    }

    public FilterBuilder setStudyUID() {
        setStudyUID(getTagString(Tags.STUDY_INSTANCE_UID));
        return this;
    }

    public FilterBuilder setStudyUID(String value) {
        // Unlike most set methods, the emptiness check goes through CommonUtils.isEmpty on a
        // caller-supplied value.
        if (CommonUtils.isEmpty(value)) {
            return this;
        }
        filters.add("(study.studyUID = :studyUID)");
        parameters.put("studyUID", value);
        return this;
    }

    /**
     * Filters on the series row's study UID, but it reuses the "studyUID" parameter. If
     * setStudyUID is also called, both conditions share one value, the last one put.
     */
    public FilterBuilder setSeriesStudyUID(String value) {
        if (CommonUtils.isEmpty(value)) {
            return this;
        }
        filters.add("(series.studyUID = :studyUID)");
        parameters.put("studyUID", value);
        return this;
    }

    /**
     * Reuses the "seriesUID" parameter name of setSeriesUID, so using both leaves one shared
     * value.
     */
    public FilterBuilder setInstanceSeriesUID(String value) {
        if (value.isEmpty()) {
            return this;
        }
        filters.add("(instance.seriesUID = :seriesUID)");
        parameters.put("seriesUID", value);
        return this;
    }

    /**
     * Looks up the tag's raw value and converts it with CommonUtils.getString.
     */
    private String getTagString(int i) {
        return CommonUtils.getString(filterTags.get(i));
    }

    /**
     * Always a case-insensitive substring match, since no strict flag applies to study ID.
     */
    public FilterBuilder setStudyId() {
        String value = getTagString(Tags.STUDY_ID);
        if (value.isEmpty()) {
            return this;
        }
        value = CommonUtils.getEncoded(value, encodeFrom, encodeTo);
        filters.add("(lower(study.studyID) LIKE :studyID)");
        parameters.put("studyID", "%" + value.toLowerCase(Locale.getDefault()) + "%");
        return this;
    }

    /**
     * Returns only the joined conditions with no WHERE keyword, e.g. "(a) AND (b)". It returns an
     * empty string when no filter was added.
     */
    public String build() {
        if (filters.isEmpty()) {
            return "";
        }
        return String.join(" AND ", filters);
    }

    @Override
    public void clear() {
        // filterTags is kept; the strict flags return to false, so setStrict must run again before
        // the next build.
        super.clear();
        useStrictPatientID = false;
        useStrictAccessionNumber = false;
        encodeFrom = "";
        encodeTo = "";
        filters.clear();
        parameters.clear();
    }

    /**
     * Stops at the first unsupported tag, so only that one is logged even if several are
     * unsupported.
     */
    public boolean hasNotImplemented() {
        for (Integer tag : filterTags.keySet()) {
            if (!supportedTags.contains(tag)) {
                if (log.isWarnEnabled()) {
                    log.warn("Filter tag={} is not implemented as search parameter", String.format("%08X", tag));
                }
                return true;
            }
        }
        return false;
    }
}
