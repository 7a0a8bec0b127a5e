/*
 * Turns requested tag values into a condition string joined by AND and a map of named parameter
 * values for it. setFilterTags supplies the values and must come before setStrict and the set
 * methods, which read them. Each set method looks up one tag and returns unchanged when the value
 * is empty. Otherwise it appends a parenthesized condition with named placeholders to filters and
 * puts the matching values into parameters. It also raises the inherited flags when the condition
 * refers to series, patient or instance columns. Encoding settings and studyClass should be set
 * before the text and date filters run, because those filters read them.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.builder;

import static com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil.dateStringToDate;
import static com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil.getEncoded;
import static com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil.getString;
import static com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil.isEmpty;
import static com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil.validDateString;
import static com.ellerel.pacs.gateway.sdk.model.Tags.ACCESSION_NUMBER;
import static com.ellerel.pacs.gateway.sdk.model.Tags.MODALITIES_IN_STUDY;
import static com.ellerel.pacs.gateway.sdk.model.Tags.MODALITY;
import static com.ellerel.pacs.gateway.sdk.model.Tags.PATIENT_ID;
import static com.ellerel.pacs.gateway.sdk.model.Tags.PATIENT_NAME;
import static com.ellerel.pacs.gateway.sdk.model.Tags.SERIES_DESCRIPTION;
import static com.ellerel.pacs.gateway.sdk.model.Tags.SERIES_INSTANCE_UID;
import static com.ellerel.pacs.gateway.sdk.model.Tags.SOP_INSTANCE_UID;
import static com.ellerel.pacs.gateway.sdk.model.Tags.SOURCE_AE_TITLE;
import static com.ellerel.pacs.gateway.sdk.model.Tags.STRICT_ACCESSION_NUMBER;
import static com.ellerel.pacs.gateway.sdk.model.Tags.STRICT_PATIENT_ID;
import static com.ellerel.pacs.gateway.sdk.model.Tags.STUDY_DATE;
import static com.ellerel.pacs.gateway.sdk.model.Tags.STUDY_DESCRIPTION;
import static com.ellerel.pacs.gateway.sdk.model.Tags.STUDY_ID;
import static com.ellerel.pacs.gateway.sdk.model.Tags.STUDY_INSTANCE_UID;
import static com.ellerel.pacs.gateway.sdk.model.Tags.TRANSFER_SYNTAX_UID;

import com.ellerel.pacs.gateway.plugin.pacsone.PluginExtraParameters;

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
     * Tags that some method here handles; hasNotImplemented reports the first filter key outside
     * this list.
     */
    private static List<Integer> supportedTags = Arrays.asList(
                    TRANSFER_SYNTAX_UID,
                    STUDY_INSTANCE_UID,
                    STUDY_ID,
                    SOP_INSTANCE_UID,
                    SERIES_INSTANCE_UID,
                    STUDY_DATE,
                    MODALITY,
                    MODALITIES_IN_STUDY,
                    STRICT_ACCESSION_NUMBER,
                    STRICT_PATIENT_ID,
                    PATIENT_NAME,
                    PATIENT_ID,
                    STUDY_DESCRIPTION,
                    ACCESSION_NUMBER,
                    SOURCE_AE_TITLE,
                    SERIES_DESCRIPTION);

    /**
     * Chooses exact equality over lower-cased substring LIKE for patient ID and accession number;
     * both are set by setStrict.
     */
    private boolean useStrictPatientID;
    private boolean useStrictAccessionNumber;
    /**
     * Fallback bounds for setDate when the STUDY_DATE value is missing or one side of its range is
     * empty.
     */
    private String defaultStartDate;
    private String defaultEndDate;
    /**
     * Passed to getEncoded for patient name, descriptions, AE title and physician names, but not
     * for IDs, accession number or UIDs.
     */
    private String encodeFrom;
    private String encodeTo;
    /**
     * When equal to StudyMySqlEntity, date parameters go through validDateString; any other value,
     * null included, uses dateStringToDate.
     */
    private String studyClass;
    private List<String> filters = new LinkedList<>();
    /**
     * Placeholder name to value. Some names are shared between methods, and a later put overwrites
     * the earlier value.
     */
    private Map<String, Object> parameters = new LinkedHashMap<>();
    private Map<Integer, Object> filterTags = new LinkedHashMap<>();

    public void setFilterTags(Map<Integer, Object> filterTags) {
        this.filterTags = filterTags;
    }

    public void setDefaultStartDate(String defaultStartDate) {
        this.defaultStartDate = defaultStartDate;
    }

    public void setDefaultEndDate(String defaultEndDate) {
        this.defaultEndDate = defaultEndDate;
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

    public void setStudyClass(String studyClass) {
        this.studyClass = studyClass;
    }

    /**
     * A null argument means strictness is inferred from whether filterTags holds a non-null value
     * for each STRICT tag, so call this after setFilterTags; a non-null argument applies to both
     * fields.
     */
    public void setStrict(Boolean strict) {
        if (strict == null) {
            useStrictPatientID = filterTags.get(STRICT_PATIENT_ID) != null;
            useStrictAccessionNumber = filterTags.get(STRICT_ACCESSION_NUMBER) != null;
        } else {
            useStrictPatientID = strict;
            useStrictAccessionNumber = strict;
        }
    }

    /**
     * Reads STUDY_DATE as a from-to range split on '-'; a missing or empty side falls back to the
     * defaults. For example, "-20201231" gives ["", "20201231"], so dateFrom becomes
     * defaultStartDate. A single date "20200101" gives a one-element array, so dateTo becomes
     * defaultEndDate, and an empty default leaves only a lower bound.
     */
    public FilterBuilder setDate() {
        String value = getTagString(STUDY_DATE).trim();
        String dateFrom = getString(defaultStartDate);
        String dateTo = getString(defaultEndDate);

        // No date value and no defaults, so no condition is added.
        if (value.isEmpty() && dateFrom.isEmpty() && dateTo.isEmpty()) {
            return this;
        }

        if (!value.isEmpty()) {
            String[] dates = value.split("-");
            dateFrom = getArrayItem(dates, 0, dateFrom).trim();
            dateTo = getArrayItem(dates, 1, dateTo).trim();
        }

        // Both sides can still be empty, for example for the value "-", and then nothing is added.
        if (dateFrom.isEmpty() && dateTo.isEmpty()) {
            return this;
        } else {
            addStudyDate(dateFrom, dateTo);
        }

        return this;
    }

    /**
     * Expects at least one non-empty bound; the final else assumes dateTo is set, which setDate
     * guarantees by returning early when both are empty.
     */
    private void addStudyDate(String dateFrom, String dateTo) {
        if (!dateFrom.isEmpty() && !dateTo.isEmpty()) {
            // Identical bounds collapse to a single equality condition instead of a range.
            if (dateFrom.equals(dateTo)) {
                filters.add("(study.studyDate=:dateEquals)");
                parameters.put("dateEquals", getDate(dateFrom));
            } else {
                filters.add("(study.studyDate>=:dateFrom AND study.studyDate<=:dateTo)");
                parameters.put("dateFrom", getDate(dateFrom));
                parameters.put("dateTo", getDate(dateTo));
            }
        } else if (!dateFrom.isEmpty()) {
            filters.add("(study.studyDate>=:dateFrom)");
            parameters.put("dateFrom", getDate(dateFrom));
        } else {
            filters.add("(study.studyDate<=:dateTo)");
            parameters.put("dateTo", getDate(dateTo));
        }
    }

    private Object getDate(String value) {
        if ("StudyMySqlEntity".equals(studyClass)) {
            return validDateString(value);
        }
        return dateStringToDate(value);
    }

    /**
     * An element that is missing or empty yields the default, so ranges open on one side work.
     */
    private static String getArrayItem(String[] items, int index, String defaultItem) {
        if (items.length > index && !items[index].isEmpty()) {
            return items[index];
        }
        return defaultItem;
    }

    /**
     * A backslash separates multiple modalities: "CT\MR" becomes an IN list of CT and MR, while a
     * single value becomes an equality. The regex "\\\\" matches one literal backslash.
     */
    public FilterBuilder setModality() {
        String value = getTagString(MODALITY);
        if (value.isEmpty()) {
            return this;
        }

        if (value.contains("\\")) {
            filters.add("(series.modality IN (:modalities))");
            parameters.put("modalities", Arrays.asList(value.split("\\\\")));
        } else {
            filters.add("(series.modality = :modalities)");
            parameters.put("modalities", value);
        }
        setNeedSeries(true);
        return this;
    }

    /**
     * The whole encoded, lower-cased value must occur inside one of the three name parts; for
     * example "john" matches a firstName of John.
     */
    public FilterBuilder setPatientName() {
        String value = getTagString(PATIENT_NAME);
        if (value.isEmpty()) {
            return this;
        }
        filters.add("(lower(patient.firstName) LIKE :patName OR lower(patient.lastName) LIKE :patName OR lower(patient.middleName) LIKE :patName)");
        // Encoding happens before lower-casing, so the LIKE pattern is built from the converted
        // text.
        parameters.put("patName", "%" + getEncoded(value, encodeFrom, encodeTo).toLowerCase(Locale.getDefault()) + "%");
        setNeedPatient(true);
        return this;
    }

    public FilterBuilder setSeriesDescription() {
        String value = getTagString(SERIES_DESCRIPTION);
        if (value.isEmpty()) {
            return this;
        }
        filters.add("(lower(series.seriesDescription) LIKE :seriesDescription)");
        parameters.put("seriesDescription", "%" + getEncoded(value, encodeFrom, encodeTo).toLowerCase(Locale.getDefault()) + "%");
        setNeedSeries(true);
        return this;
    }

    public FilterBuilder setStudyDescription() {
        String value = getTagString(STUDY_DESCRIPTION);
        if (value.isEmpty()) {
            return this;
        }
        filters.add("(lower(study.studyDescription) LIKE :studyDescription)");
        parameters.put("studyDescription", "%" + getEncoded(value, encodeFrom, encodeTo).toLowerCase(Locale.getDefault()) + "%");
        return this;
    }

    public FilterBuilder setSourceAETitle() {
        String value = getTagString(SOURCE_AE_TITLE);
        if (value.isEmpty()) {
            return this;
        }
        filters.add("(lower(study.sourceAE) LIKE :sourceAE)");
        parameters.put("sourceAE", "%" + getEncoded(value, encodeFrom, encodeTo).toLowerCase(Locale.getDefault()) + "%");
        return this;
    }

    public FilterBuilder setAccessionNumber() {
        String value = getTagString(ACCESSION_NUMBER);
        if (value.isEmpty()) {
            return this;
        }
        // The strict match uses the raw value, neither lower-cased nor encoded; the loose match
        // wraps the lower-cased value in % for a substring search.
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
        String value = getTagString(PATIENT_ID);
        if (value.isEmpty()) {
            return this;
        }
        if (useStrictPatientID) {
            filters.add("(patient.patientId = :patientId)");
            parameters.put("patientId", value);
        } else {
            filters.add("(lower(patient.patientId) LIKE :patientId)");
            parameters.put("patientId", "%" + value.toLowerCase(Locale.getDefault()) + "%");
        }
        setNeedPatient(true);
        return this;
    }

    /**
     * Both series and instance flags are set, because the condition refers to instance columns.
     */
    public FilterBuilder setSOPInstanceUid() {
        String value = getTagString(SOP_INSTANCE_UID);
        if (value.isEmpty()) {
            return this;
        }
        filters.add("(instance.sopInstanceUID = :instanceUID)");
        parameters.put("instanceUID", value);

        setNeedSeries(true);
        setNeedInstance(true);

        return this;
    }

    public FilterBuilder setSeriesInstanceUid() {
        String value = getTagString(SERIES_INSTANCE_UID);
        if (value.isEmpty()) {
            return this;
        }
        filters.add("(series.seriesInstanceUID = :seriesUID)");
        parameters.put("seriesUID", value);
        setNeedSeries(true);

        return this;
    }

    public FilterBuilder setStudyInstanceUid() {
        setStudyInstanceUid(getTagString(STUDY_INSTANCE_UID));
        return this;
    }

    /**
     * Also called directly with a UID that does not come from filterTags.
     */
    public FilterBuilder setStudyInstanceUid(String value) {
        if (isEmpty(value)) {
            return this;
        }
        filters.add("(study.studyUID = :studyUID)");
        parameters.put("studyUID", value);

        return this;
    }

    public FilterBuilder setSeriesStudyUid(String value) {
        if (isEmpty(value)) {
            return this;
        }
        // Uses the same studyUID parameter as setStudyInstanceUid, so if both are called, both
        // conditions bind the last value put.
        filters.add("(series.studyUID = :studyUID)");
        parameters.put("studyUID", value);

        return this;
    }

    /**
     * Looks up a filter value by tag and converts it through getString, which every set method
     * relies on before its isEmpty check.
     */
    private String getTagString(int i) {
        return getString(filterTags.get(i));
    }

    public FilterBuilder setTransferSyntax() {
        String value = getTagString(TRANSFER_SYNTAX_UID);
        if (value.isEmpty()) {
            return this;
        }
        filters.add("(instance.transferSyntaxUID = :transferSyntaxUID)");
        parameters.put("transferSyntaxUID", value);

        setNeedSeries(true);
        setNeedInstance(true);
        return this;
    }

    public FilterBuilder setStudyId() {
        String value = getTagString(STUDY_ID);
        if (value.isEmpty()) {
            return this;
        }
        // Always a case-insensitive substring match; the strict flags do not apply to study ID.
        filters.add("(lower(study.studyID) LIKE :studyID)");
        parameters.put("studyID", "%" + value.toLowerCase(Locale.getDefault()) + "%");

        return this;
    }

    /**
     * Unless the user may view private studies, limits results to non-private studies or those
     * where the user's name appears as referring or reading physician; these LIKE patterns are not
     * lower-cased.
     */
    public FilterBuilder addExtraParameters(PluginExtraParameters extraParameters) {
        if (extraParameters != null && !extraParameters.isEmpty()) {
            if (!extraParameters.isViewPrivate()) {
                String userName = extraParameters.getUserFirstName();
                String userLastName = extraParameters.getUserLastName();
                boolean noName = userName.isEmpty();
                boolean noLastName = userLastName.isEmpty();

                // No name at all, so only non-private studies pass.
                if (noName && noLastName) {
                    filters.add("study.isPrivate=0");
                } else if ((!noName && noLastName) || noName) {
                    filters.add("(study.isPrivate=0 OR study.referringPhysician LIKE :physician OR study.readingPhysician LIKE :physician)");
                    parameters.put("physician", "%" + getEncoded(userName + userLastName, encodeFrom, encodeTo) + "%");
                } else {
                    filters.add("(study.isPrivate=0 OR" +
                                    " study.referringPhysician LIKE :physician OR study.referringPhysician LIKE :physician1 OR" +
                                    " study.readingPhysician LIKE :physician OR study.readingPhysician LIKE :physician1)");
                    parameters.put("physician", "%" + getEncoded(userName, encodeFrom, encodeTo) + "%" + getEncoded(userLastName, encodeFrom, encodeTo) + "%");
                    parameters.put("physician1", "%" + getEncoded(userLastName, encodeFrom, encodeTo) + "%" + getEncoded(userName, encodeFrom, encodeTo) + "%");
                }
            }
        }

        return this;
    }

    public String build() {
        if (filters.isEmpty()) {
            return "";
        }

        // Each condition is already parenthesized or atomic, so joining with AND keeps inner OR
        // groups intact.
        return String.join(" AND ", filters);
    }

    @Override
    public void clear() {
        super.clear();
        useStrictPatientID = false;
        useStrictAccessionNumber = false;
        defaultStartDate = "";
        defaultEndDate = "";
        encodeFrom = "";
        encodeTo = "";
        filters.clear();
        parameters.clear();
    }

    /**
     * Returns true at the first unsupported key and logs only that one, so later unsupported keys
     * go unreported; the STRICT tags count as supported.
     */
    public boolean hasNotImplemented() {
        for (Integer tag : filterTags.keySet()) {
            if (!supportedTags.contains(tag)) {
                if (log.isWarnEnabled()) {
                    log.warn("Filter tag={} is not implemented.", String.format("%08X", tag));
                }
                return true;
            }
        }

        return false;
    }

}
