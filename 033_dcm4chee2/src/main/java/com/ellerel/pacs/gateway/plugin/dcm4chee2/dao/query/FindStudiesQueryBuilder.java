package com.ellerel.pacs.gateway.plugin.dcm4chee2.dao.query;

import com.ellerel.pacs.gateway.plugin.dcm4chee2.util.DataUtil;
import com.ellerel.pacs.gateway.sdk.model.Tags;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the study search from a tag-to-value filter map. The select list is the one that
 * Search.collectStudiesList reads by position: UID, date-time, description, accession number,
 * received date, modalities, patient ID, patient name, source AE title. Filters are ANDed; text
 * filters match a case-insensitive part of the value unless their STRICT tag is present.
 */
public class FindStudiesQueryBuilder {

    private final Map<Integer, Object> filters;
    private final List<String> conditions = new ArrayList<>();
    private final Map<String, Object> parameters = new LinkedHashMap<>();

    public FindStudiesQueryBuilder(Map<Integer, Object> filters) {
        this.filters = filters;
    }

    public FindStudiesQuery build() {
        addEqual(Tags.STUDY_INSTANCE_UID, "s.uid", "studyUid");
        addText(Tags.PATIENT_ID, Tags.STRICT_PATIENT_ID, "p.id", "patientId");
        addText(Tags.ACCESSION_NUMBER, Tags.STRICT_ACCESSION_NUMBER, "s.accessionNumber", "accessionNumber");
        addText(Tags.STUDY_DESCRIPTION, null, "s.description", "studyDescription");
        addPatientName();
        addStudyDate();
        addModality();
        if (!value(Tags.SOURCE_AE_TITLE).isEmpty()) {
            conditions.add("exists (select sr.pk from SeriesEntity sr where sr.study = s and lower(sr.sourceAet) like :sourceAet)");
            parameters.put("sourceAet", like(value(Tags.SOURCE_AE_TITLE)));
        }
        if (!value(Tags.SERIES_INSTANCE_UID).isEmpty()) {
            conditions.add("exists (select sr.pk from SeriesEntity sr where sr.study = s and sr.uid = :seriesUid)");
            parameters.put("seriesUid", value(Tags.SERIES_INSTANCE_UID));
        }
        if (!value(Tags.SOP_INSTANCE_UID).isEmpty()) {
            conditions.add("exists (select i.pk from InstanceEntity i where i.series.study = s and i.sopInstanceUID = :sopInstanceUid)");
            parameters.put("sopInstanceUid", value(Tags.SOP_INSTANCE_UID));
        }

        StringBuilder jpql = new StringBuilder("select s.uid, s.dateTime, s.description, s.accessionNumber, str(s.createdTime),")
                .append(" s.modalities, p.id, p.name,")
                .append(" (select max(sr.sourceAet) from SeriesEntity sr where sr.study = s)")
                .append(" from StudyEntity s left join s.patient p");
        if (!conditions.isEmpty()) {
            jpql.append(" where ").append(String.join(" and ", conditions));
        }
        jpql.append(" order by s.dateTime desc, s.pk desc");
        return new FindStudiesQuery(jpql.toString(), parameters);
    }

    private String value(int tag) {
        Object value = filters.get(tag);
        return value == null ? "" : value.toString().trim();
    }

    private static String like(String value) {
        return "%" + value.toLowerCase(Locale.ROOT) + "%";
    }

    private void addEqual(int tag, String column, String parameter) {
        if (!value(tag).isEmpty()) {
            conditions.add(column + " = :" + parameter);
            parameters.put(parameter, value(tag));
        }
    }

    private void addText(int tag, Integer strictTag, String column, String parameter) {
        if (strictTag != null && filters.containsKey(strictTag)) {
            addEqual(tag, column, parameter);
        } else if (!value(tag).isEmpty()) {
            conditions.add("lower(" + column + ") like :" + parameter);
            parameters.put(parameter, like(value(tag)));
        }
    }

    /**
     * Each word of the name, split at spaces, commas and '^', must be part of the stored name.
     */
    private void addPatientName() {
        int index = 0;
        for (String word : value(Tags.PATIENT_NAME).split("[\\s,^]+")) {
            if (!word.isEmpty()) {
                conditions.add("lower(p.name) like :patientName" + index);
                parameters.put("patientName" + index++, like(word));
            }
        }
    }

    /**
     * "yyyyMMdd" is that whole day, "from-to" a range of whole days, and "from-" or "-to" a range
     * open at one end. A date that does not parse sets no bound.
     */
    private void addStudyDate() {
        String[] range = value(Tags.STUDY_DATE).split("-", -1);
        String from = range[0].trim();
        String to = (range.length > 1 ? range[1] : range[0]).trim();
        LocalDateTime start = DataUtil.convertStringToLocalDateTime(DataUtil.FILTER_DB_DATETIME_FORMATTER, from + "000000");
        LocalDateTime end = DataUtil.convertStringToLocalDateTime(DataUtil.FILTER_DB_DATETIME_FORMATTER, to + "235959");
        if (!from.isEmpty() && start != null) {
            conditions.add("s.dateTime >= :studyDateFrom");
            parameters.put("studyDateFrom", start);
        }
        if (!to.isEmpty() && end != null) {
            conditions.add("s.dateTime <= :studyDateTo");
            parameters.put("studyDateTo", end);
        }
    }

    /**
     * Modalities are stored backslash-separated per study; a study matches when it has any of the
     * wanted ones, for example "CT\MR".
     */
    private void addModality() {
        List<String> any = new ArrayList<>();
        for (String modality : value(Tags.MODALITY).split("\\\\")) {
            if (!modality.trim().isEmpty()) {
                String parameter = "modality" + any.size();
                any.add("s.modalities like :" + parameter);
                parameters.put(parameter, "%" + modality.trim() + "%");
            }
        }
        if (!any.isEmpty()) {
            conditions.add("(" + String.join(" or ", any) + ")");
        }
    }
}
