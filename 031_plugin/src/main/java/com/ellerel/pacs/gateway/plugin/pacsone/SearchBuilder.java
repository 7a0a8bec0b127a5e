/*
 * Builds HQL query strings for a multi-study search and for a single-study lookup, then binds
 * their named parameters. Each search first clears two builders: a FilterBuilder that turns filter
 * tags into a WHERE clause with named parameters, and a FieldBuilder that turns requested field
 * tags into SELECT and GROUP BY lists. Both builders stay filled after the call. So setParameters
 * and getFieldIndex must run on the same instance after a search and before the next one, which
 * resets them.
 */
package com.ellerel.pacs.gateway.plugin.pacsone;

import com.ellerel.pacs.gateway.sdk.model.Tags;

import java.util.List;
import java.util.Map;

import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchBuilder {
    private static final Logger log = LoggerFactory.getLogger(SearchBuilder.class);

    private FilterBuilder builder;
    private FieldBuilder fieldBuilder;

    {
        builder = new FilterBuilder();
        fieldBuilder = new FieldBuilder();
    }

    /**
     * Comes from the field builder state left by the last search, so read it before starting
     * another search, because clear() resets that state.
     */
    public Map<Integer, Integer> getFieldIndex() {
        return fieldBuilder.getFieldIndex();
    }

    /**
     * Binds each named parameter the filter builder collected for the last built query. It does
     * nothing when there are none or the query is null, so call it only after studiesSearch or
     * studySearch.
     */
    public void setParameters(Query requestQuery) {
        Map<String, Object> parameters = builder.getParameters();
        if (parameters.isEmpty() || requestQuery == null) return;

        for (Map.Entry<String, Object> item : parameters.entrySet()) {
            requestQuery.setParameter(item.getKey(), item.getValue());
        }
    }

    public String studiesSearch(Map<Integer, Object> filters, List<Integer> fields,
                                PluginExtraParameters extraParameters,
                                Config cfg) {
        clear();

        this.builder.setFilterTags(filters);
        // An empty string means a filter tag cannot be served and no SQL is built, so callers must
        // check for it before running a query.
        if (this.builder.hasNotImplemented()) return "";

        this.builder.addExtraParameters(extraParameters);
        this.builder.setDefaultStartDate(cfg.getDefaultStartDate());
        this.builder.setDefaultEndDate(cfg.getDefaultEndDate());
        this.builder.setEncodeFrom(cfg.getEncodingTo());
        this.builder.setEncodeTo(cfg.getEncoding());
        this.builder.setStrict(cfg.getStrictSearchIsEnabled());
        this.builder.setTransferSyntax()
                .setStudyInstanceUid()
                .setStudyId()
                .setSOPInstanceUid()
                .setSeriesInstanceUid()
                .setDate()
                .setModality()
                .setPatientName()
                .setPatientId()
                .setStudyDescription()
                .setSeriesDescription()
                .setSourceAETitle()
                .setAccessionNumber();

        boolean modalityAggregate = cfg.getUseModalityAggregation();
        fieldBuilder.setFieldTags(fields);
        fieldBuilder.setModalityAggregate(modalityAggregate);
        fieldBuilder.setStudyUID()
                .setStudyDate()
                .setStudyTime()
                .setStudyDescription()
                .setPatientName()
                .setPatientId()
                .setAccessionNumber()
                .setReceived()
                .setSourceAE()
                .setStudyId()
                .setModality()
                .noticeNotImplemented();

        boolean needSeries = this.builder.isNeedSeries();
        boolean needPatient = this.builder.isNeedPatient();

        // Requested fields can need a join even when no filter does: patient name or ID needs the
        // patient join, and modality or modalities-in-study needs the series join.
        needPatient = needPatient(needPatient, fields);
        needSeries = needSeries(needSeries, fields);
        List<String> groupFields = fieldBuilder.getGroupFields();
        List<String> selectFields = fieldBuilder.getSelectFields();

        String sql = "SELECT " + String.join(", ", selectFields) + " FROM StudyEntity AS study ";
        sql += addSearchJoins(needPatient, needSeries, this.builder.isNeedInstance());

        // An empty WHERE from the builder leaves the query unfiltered.
        String where = this.builder.build();
        if (!where.isEmpty()) sql += "WHERE " + where;

        // Without aggregation, rows group by study UID alone, which gives one row per study even
        // though the series and instance joins multiply rows.
        if (modalityAggregate) sql += " GROUP BY " + String.join(", ", groupFields);
        else sql += " GROUP BY study.studyUID";

        sql += " ORDER BY study.studyDate DESC, study.studyTime DESC";

        log.debug("Search sql {} parameters {}", sql, this.builder.getParameters());
        return sql;
    }

    /**
     * Instances are reached only through the series alias, so the series join is added whenever
     * instances are needed. For example, (false, false, true) yields the series join followed by
     * the instance join, with no patient join.
     */
    private static String addSearchJoins(boolean needPatient, boolean needSeries, boolean needInstance) {
        String sql = "";
        if (needPatient) sql += "LEFT JOIN study.patient AS patient ";
        if (needSeries || needInstance) {
            sql += "LEFT JOIN study.series AS series ";
            if (needInstance) sql += "LEFT JOIN series.instances AS instance ";
        }
        return sql;
    }

    private static boolean needPatient(boolean needPatient, List<Integer> fields){
        return needPatient || fields.contains(Tags.PATIENT_NAME) || fields.contains(Tags.PATIENT_ID);
    }

    private static boolean needSeries(boolean needSeries, List<Integer> fields){
        return needSeries || fields.contains(Tags.MODALITY) || fields.contains(Tags.MODALITIES_IN_STUDY);
    }

    /**
     * Returns an entity query with no SELECT, so each result is a StudyEntity whose patient and
     * series are fetch-joined and loaded in the same query. Only the encoding and the UID filter
     * are set here, and WHERE is always appended.
     */
    public String studySearch(String studyUID, Config cfg) {
        clear();
        this.builder.setEncodeFrom(cfg.getEncodingTo());
        this.builder.setEncodeTo(cfg.getEncoding());
        this.builder.setStudyInstanceUid(studyUID);

        fieldBuilder.setStudyUID();

        String sql = "FROM StudyEntity AS study ";
        sql += "LEFT JOIN FETCH study.patient AS patient ";
        sql += "LEFT JOIN FETCH study.series AS series ";

        sql += "WHERE " + this.builder.build();
        log.debug("Search sql {} parameters {}", sql, this.builder.getParameters());
        return sql;
    }

    /**
     * Resets both builders so that no filter, parameter or field from an earlier search carries
     * into the new one.
     */
    private void clear() {
        this.builder.clear();
        this.fieldBuilder.clear();
    }
}
