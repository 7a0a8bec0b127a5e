/*
 * Turns a map of DICOM tag values into the WHERE conditions of an HQL-style query, together with
 * the named parameters those conditions refer to. setFilter stores the map and an encoding pair;
 * each add method reads one tag, returns early on an empty value, and otherwise appends a
 * parenthesized condition to filterFields and puts its bound value into parameters. Several add
 * methods also raise BaseBuilder join flags for the entity their column lives on. build then
 * AND-joins every collected condition. setFilter must come before any add method, and clear must
 * run between queries because conditions, parameters and flags accumulate.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.builder;

import com.ellerel.pacs.gateway.plugin.dcm4chee5.utils.CommonUtil;
import com.ellerel.pacs.gateway.sdk.model.Tags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class FilterBuilder extends BaseBuilder {
    /**
     * Splits on runs of commas, whitespace and newlines, so "Smith, John" yields "Smith" and
     * "John"; a leading separator produces an empty first token, which addNames skips.
     */
    private static final Pattern PATIENT_NAME_SPLITER = Pattern.compile("[,\\,\\s\\n]+");

    /**
     * Keyed by tag number and replaced by each setFilter call; clear leaves it untouched.
     */
    private Map<Integer, Object> filters;
    /**
     * Each entry is wrapped in parentheses so that joining them with AND cannot break the OR
     * groups that addNames builds.
     */
    private List<String> filterFields = new LinkedList<>();
    /**
     * Insertion-ordered; every key matches a :name placeholder in filterFields, and putting the
     * same key twice keeps only the last value.
     */
    private Map<String, Object> parameters = new LinkedHashMap<>();
    /**
     * The two encoding names are handed to CommonUtil.getEncoded in swapped order (encodeTo first,
     * then encodeFrom) by getEncoded below.
     */
    private String encodeFrom;
    private String encodeTo;

    public FilterBuilder() {
        super();
    }

    // Set filter data
    public void setFilter(Map<Integer, Object> filters, String encodeFrom, String encodeTo) {
        this.filters = filters;
        this.encodeFrom = encodeFrom;
        this.encodeTo = encodeTo;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    /**
     * Requires setFilter to have run first; otherwise filters is null and the lookup throws a
     * NullPointerException.
     */
    private String getTagValue(int tag) {
        return CommonUtil.getStringVal(filters.get(tag));
    }

    @Override
    public void clear() {
        // Resets the join flags kept in BaseBuilder and drops all collected conditions and
        // parameters, but keeps filters and the encodings.
        super.clear();
        filterFields.clear();
        parameters.clear();
    }

    public FilterBuilder addSOPClassUID() {
        String value = getTagValue(Tags.SOP_CLASS_UID);
        if (value.isEmpty())
            return this;
        filterFields.add("(instance.sopClassUID = :sopClassUID)");
        parameters.put("sopClassUID", value);
        // The SOP class is an instance column, so the instance join must be emitted.
        setNeedInstance(true);
        return this;
    }

    public FilterBuilder addSOPInstanceUID() {
        String value = getTagValue(Tags.SOP_INSTANCE_UID);
        if (value.isEmpty())
            return this;
        filterFields.add("(instance.sopInstanceUID = :sopInstanceUID)");
        parameters.put("sopInstanceUID", value);
        setNeedInstance(true);
        return this;
    }

    public FilterBuilder addTransferSyntaxUID() {
        String value = getTagValue(Tags.TRANSFER_SYNTAX_UID);
        if (value.isEmpty())
            return this;
        filterFields.add("(location.transferSyntaxUID = :transferSyntaxUID)");
        parameters.put("transferSyntaxUID", value);
        // The transfer syntax sits on location, which is reached through instance, so both joins
        // are flagged.
        setNeedInstance(true);
        setNeedLocation(true);
        return this;
    }

    public FilterBuilder addStudyUID() {
        String value = getTagValue(Tags.STUDY_INSTANCE_UID);
        if (value.isEmpty())
            return this;
        // Study is the root entity of the search, so no join flag is needed.
        filterFields.add("(study.studyUID = :studyUID)");
        parameters.put("studyUID", value);
        return this;
    }

    public FilterBuilder addSeriesUID() {
        String value = getTagValue(Tags.SERIES_INSTANCE_UID);
        if (value.isEmpty())
            return this;
        filterFields.add("(series.seriesInstanceUID = :seriesInstanceUID)");
        parameters.put("seriesInstanceUID", value);
        setNeedSeries(true);
        return this;
    }

    public FilterBuilder addPatientID() {
        String value = getTagValue(Tags.PATIENT_ID);
        if (value.isEmpty())
            return this;

        // Only the presence of the STRICT_PATIENT_ID key matters, not its value. Without it the
        // match is a case-insensitive substring: "AB12" binds "%ab12%". Unlike the accession
        // number, this value is not re-encoded.
        if (filters.containsKey(Tags.STRICT_PATIENT_ID)) {
            filterFields.add("(patientIds.patientId = :patientId)");
            parameters.put("patientId", value);
        } else {
            filterFields.add("(lower(patientIds.patientId) LIKE :patientId)");
            parameters.put("patientId", "%" + value.toLowerCase(Locale.getDefault()) + "%");
        }

        setNeedPatientID(true);
        return this;
    }

    public FilterBuilder addAccessionNumber() {
        String value = getTagValue(Tags.ACCESSION_NUMBER);
        if (value.isEmpty())
            return this;

        // Strict mode compares exactly; otherwise the value is lower-cased, re-encoded through
        // getEncoded and wrapped in % for a substring match.
        if (filters.containsKey(Tags.STRICT_ACCESSION_NUMBER)) {
            filterFields.add("(study.accessionNumber = :accessionNumber)");
            parameters.put("accessionNumber", value);
        } else {
            filterFields.add("(lower(study.accessionNumber) LIKE :accessionNumber)");
            parameters.put("accessionNumber", "%" + getEncoded(value.toLowerCase(Locale.getDefault())) + "%");
        }
        return this;
    }

    public FilterBuilder addStudyID() {
        String value = getTagValue(Tags.STUDY_ID);
        if (value.isEmpty())
            return this;

        filterFields.add("(lower(study.studyID) LIKE :studyID)");
        parameters.put("studyID", "%" + getEncoded(value.toLowerCase(Locale.getDefault())) + "%");
        return this;
    }

    public FilterBuilder addStudyReceivedDate() {
        String value = getTagValue(Tags.STUDY_RECEIVED_DATE);
        if (value.isEmpty())
            return this;
        // Received date is compared with a timestamp column, so each bound is converted from
        // yyyyMMdd to yyyy.MM.dd and padded to a full time of day by getDateTimeRange.
        String[] values = getDateTimeRange(value, "yyyyMMdd", "yyyy.MM.dd");
        addRangeItems(values, "study.createdTime", "createdTimeFrom", "createdTimeTo");
        return this;
    }

    public FilterBuilder addStudyDate() {
        String value = getTagValue(Tags.STUDY_DATE);
        if (value.isEmpty())
            return this;
        // Study date keeps the yyyyMMdd format on both sides of the conversion; a value without
        // "-" gives only a lower bound.
        String[] values = getDateRange(value, "yyyyMMdd");
        addRangeItems(values, "study.studyDate", "studyDateFrom", "studyDateTo");
        return this;
    }

    public FilterBuilder addStudyTime() {
        String value = getTagValue(Tags.STUDY_TIME);
        if (value.isEmpty())
            return this;
        // Same range handling as the study date, using HHmmss for the study time.
        String[] values = getTimeRange(value, "HHmmss");
        addRangeItems(values, "study.studyTime", "studyTimeFrom", "studyTimeTo");
        return this;
    }

    public FilterBuilder addSourceAE() {
        String value = getTagValue(Tags.SOURCE_AE_TITLE);
        if (value.isEmpty())
            return this;

        filterFields.add("(lower(series.sourceAE) LIKE :sourceAE)");
        parameters.put("sourceAE", "%" + value.toLowerCase(Locale.getDefault()) + "%");
        // The source AE is a series column, so the series join is flagged.
        setNeedSeries(true);
        return this;
    }

    /**
     * Merges Modality and ModalitiesInStudy into one backslash-separated list. For example "CT"
     * plus "MR\PT" becomes "CT\MR\PT" and then three items, giving an IN condition.
     */
    public FilterBuilder addModality() {
        String value = getTagValue(Tags.MODALITY);
        String valueIn = getTagValue(Tags.MODALITIES_IN_STUDY);
        boolean val1 = value.isEmpty();
        boolean val2 = valueIn.isEmpty();
        if (val1 && val2)
            return this;

        if (!val2) {
            if (!val1)
                value += "\\";
            value += valueIn;
        }

        List<String> items = new ArrayList<>();
        if (value.contains("\\")) {
            // The Java literal "\\\\" is the regex for one literal backslash; empty pieces such as
            // those produced by "CT\\" are dropped.
            items = Arrays.stream(value.split("\\\\"))
                    .filter(item -> !CommonUtil.isEmpty(item))
                    .collect(Collectors.toList());
        } else {
            items.add(value);
        }

        if (!items.isEmpty()) {
            // A list value binds to IN; a single item binds as a plain string under the same
            // parameter name. If every piece was empty, no condition is added, yet the series flag
            // below is still set.
            if (items.size() > 1) {
                filterFields.add("(series.modality IN (:modalities))");
                parameters.put("modalities", items);
            } else {
                filterFields.add("(series.modality = :modalities)");
                parameters.put("modalities", items.get(0));
            }
        }

        setNeedSeries(true);
        return this;
    }

    public FilterBuilder addPatientName() {
        String value = getTagValue(Tags.PATIENT_NAME);
        if (value.isEmpty())
            return this;

        // Builds one OR group per name token across the person-name columns; the joined table
        // alias is patientName.
        addNames(value, "patientName", "patientNamePart");
        setNeedPatient(true);
        return this;
    }

    public FilterBuilder addReferringPhysicianName() {
        String value = getTagValue(Tags.REFERRING_PHYSICIAN_NAME);
        if (value.isEmpty())
            return this;

        addNames(value, "refPhysician", "refPhysicianPart");
        setNeedReferringPhysician(true);
        return this;
    }

    public FilterBuilder addStudyDescription() {
        String value = getTagValue(Tags.STUDY_DESCRIPTION);
        if (value.isEmpty())
            return this;

        filterFields.add("(lower(study.studyDescription) LIKE :studyDescription)");
        parameters.put("studyDescription", "%" + getEncoded(value.toLowerCase(Locale.getDefault())) + "%");
        return this;
    }

    public FilterBuilder addSeriesDescription() {
        String value = getTagValue(Tags.SERIES_DESCRIPTION);
        if (value.isEmpty())
            return this;

        filterFields.add("(lower(series.seriesDescription) LIKE :seriesDescription)");
        parameters.put("seriesDescription", "%" + getEncoded(value.toLowerCase(Locale.getDefault())) + "%");
        setNeedSeries(true);
        return this;
    }

    /**
     * values[0] is the lower bound and values[1] the upper one. With both empty nothing is added;
     * with one side set, an open >= or <= bound is added. Equal bounds give an equality on param1
     * only, and different bounds give a closed range binding both. Example: from "080000", to ""
     * yields "(study.studyTime >= :studyTimeFrom)".
     */
    private void addRangeItems(String[] values, String columnName, String param1, String param2) {
        String itemFrom = values[0];
        String itemTo = values[1];
        if (itemFrom.isEmpty() && itemTo.isEmpty())
            return;

        if (itemFrom.isEmpty() || itemTo.isEmpty()) {
            if (!itemFrom.isEmpty()) {
                filterFields.add("(" + columnName + " >= :" + param1 + ")");
                parameters.put(param1, itemFrom);
            } else {
                filterFields.add("(" + columnName + " <= :" + param2 + ")");
                parameters.put(param2, itemTo);
            }
            return;
        }

        if (!itemFrom.equals(itemTo)) {
            filterFields.add("(" + columnName + " >= :" + param1 + " AND " + columnName + " <= :" + param2 + ")");
            parameters.put(param2, itemTo);
        } else {
            filterFields.add("(" + columnName + " = :" + param1 + ")");
        }
        // param1 is bound in both remaining branches, so it is put once after the if.
        parameters.put(param1, itemFrom);
    }

    private static String[] getDateTimeRange(String value, String formatFrom, String formatTo) {
        String[] result = new String[]{"", ""};
        // "A-B" gives both bounds and "A" gives only the lower one. A trailing "-" is dropped by
        // split, so "A-" also gives only the lower bound.
        String[] dateRange = value.split("-");
        // Parts after the second are ignored.
        int count = Math.min(dateRange.length, 2);
        for (int j = 0; j < count; j++) {
            String dateFormed = CommonUtil.reFormatDate(dateRange[j].trim(), formatFrom, formatTo);
            // A reformatted date such as "yyyy.MM.dd" is 10 characters, so it gains " 00:00:00"
            // (lower bound) or " 23:59:59" (upper bound) to compare against the timestamp column.
            // Longer values are left as they are.
            if (!dateFormed.isEmpty() && dateFormed.length() < 11)
                dateFormed += (j == 0) ? " 00:00:00" : " 23:59:59";
            result[j] = dateFormed;
        }
        return result;
    }

    private static String[] getTimeRange(String value, String format) {
        String[] result = new String[]{"", ""};
        String[] dateRange = value.split("-");
        int count = Math.min(dateRange.length, 2);
        for (int j = 0; j < count; j++) {
            result[j] = CommonUtil.reFormatTime(dateRange[j].trim(), format, format);
        }
        return result;
    }

    private static String[] getDateRange(String value, String format) {
        String[] result = new String[]{"", ""};
        String[] dateRange = value.split("-");
        int count = Math.min(dateRange.length, 2);
        for (int j = 0; j < count; j++) {
            result[j] = CommonUtil.reFormatDate(dateRange[j].trim(), format, format);
        }
        return result;
    }

    private String getEncoded(String value) {
        return CommonUtil.getEncoded(value, encodeTo, encodeFrom);
    }

    private void addNames(String value, String tableName, String valuePart) {
        StringBuilder names = new StringBuilder();

        String[] items = PATIENT_NAME_SPLITER.split(value);
        int index = 0;
        for (String item : items) {
            if (item.isEmpty())
                continue;

            String part = getEncoded(item.toLowerCase(Locale.getDefault()));
            if (names.length() > 0)
                names.append(") AND (");
            // index advances only for tokens that are used, so parameter suffixes run 0, 1, 2
            // without gaps.
            String valueName= valuePart + index++;
            names.append("lower(")
                .append(tableName)
                .append(".familyName) LIKE :" + valueName);

            appendPatientNamePart(names, tableName, "givenName", valueName);
            appendPatientNamePart(names, tableName, "middleName", valueName);
            appendPatientNamePart(names, tableName, "familyNameI", valueName);
            appendPatientNamePart(names, tableName, "givenNameI", valueName);
            appendPatientNamePart(names, tableName, "middleNameI", valueName);
            appendPatientNamePart(names, tableName, "familyNameP", valueName);
            appendPatientNamePart(names, tableName, "givenNameP", valueName);
            appendPatientNamePart(names, tableName, "middleNameP", valueName);
            // The length is tested on the encoded, lower-cased token. Short tokens such as "jr"
            // are also matched against the prefix and suffix columns.
            if (part.length() < 5) {
                appendPatientNamePart(names, tableName, "namePrefix", valueName);
                appendPatientNamePart(names, tableName, "nameSuffix", valueName);
                appendPatientNamePart(names, tableName, "namePrefixI", valueName);
                appendPatientNamePart(names, tableName, "nameSuffixI", valueName);
                appendPatientNamePart(names, tableName, "namePrefixP", valueName);
                appendPatientNamePart(names, tableName, "nameSuffixP", valueName);
            }
            parameters.put(valueName, "%" + part + "%");
        }
        if (names.length() > 0) {
            // Together with the ") AND (" separators, the outer pair of parentheses closes each
            // token group, so every group is bracketed on both sides.
            names.insert(0, "(");
            names.append(")");
            filterFields.add(names.toString());
        }
    }

    private static void appendPatientNamePart(StringBuilder names, String tableName, String columnName, String valueName) {
        names.append(" OR lower(")
            .append(tableName)
            .append(".")
            .append(columnName)
            .append(") LIKE :")
            .append(valueName);
    }

    /**
     * An empty string signals that no condition was collected, and the caller then emits no WHERE
     * clause.
     */
    public String build() {
        if (filterFields.isEmpty())
            return "";
        return String.join(" AND ", filterFields);
    }
}
