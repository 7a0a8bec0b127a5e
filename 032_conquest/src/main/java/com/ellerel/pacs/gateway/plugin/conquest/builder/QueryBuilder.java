/*
 * Builds the HQL strings run against the study, patient, series and image entities: a filtered
 * study search, one study by UID, the series of a study, and the instances of a series. Each query
 * method calls clear(), then gives filters to a FilterBuilder, which yields the WHERE text and
 * named parameters, and requested tags to a FieldBuilder, which yields the SELECT and GROUP BY
 * columns. Both builders keep that state until the next query method runs, so apply setParameters
 * and read getFieldIndex before building another query.
 */
package com.ellerel.pacs.gateway.plugin.conquest.builder;

import com.ellerel.pacs.gateway.plugin.conquest.Config;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueryBuilder {
    private static final Logger log = LoggerFactory.getLogger(QueryBuilder.class);
    private static final String WHERE = "WHERE ";
    public static final String SELECT = "SELECT ";
    private FilterBuilder builder = new FilterBuilder();
    private FieldBuilder fieldBuilder = new FieldBuilder();

    /**
     * True when either the filters or the selected fields refer to series data; addJoins reads
     * this to add the series join.
     */
    public boolean isNeedSeries() {
        return builder.isNeedSeries() || fieldBuilder.isNeedSeries();
    }

    public boolean isNeedPatient() {
        return builder.isNeedPatient() || fieldBuilder.isNeedPatient();
    }

    public Map<Integer, Integer> getFieldIndex() {
        return fieldBuilder.getFieldIndex();
    }

    /**
     * Binds every named parameter collected for the last built query; does nothing when there are
     * none or requestQuery is null.
     */
    public void setParameters(Query<?> requestQuery) {
        Map<String, Object> parameters = builder.getParameters();
        if (parameters.isEmpty() || requestQuery == null) {
            return;
        }
        for (final Map.Entry<String, Object> item : parameters.entrySet()) {
            requestQuery.setParameter(item.getKey(), item.getValue());
        }
    }

    public void clear() {
        builder.clear();
        fieldBuilder.clear();
    }

    /**
     * Returns an empty string, not SQL, when the filter builder reports an unimplemented tag, so
     * callers must check for that before running the result.
     */
    public String searchQuery(Map<Integer, Object> filters, List<Integer> fields, Config cfg) {
        clear();
        this.builder.setFilterTags(filters);
        if (this.builder.hasNotImplemented()) {
            return "";
        }
        // The builder's source encoding comes from cfg.getEncodingTo() and its target from
        // cfg.getEncoding(); studyQuery and seriesQuery use the same pairing.
        this.builder.setEncodeFrom(cfg.getEncodingTo());
        this.builder.setEncodeTo(cfg.getEncoding());
        this.builder.setStrict(cfg.getStrictSearchIsEnabled());
        // Encoding and strict settings are applied before this chain so they are in place while
        // the conditions are built.
        this.builder.setStudyUID()
                .setStudyId()
                .setSeriesUID()
                .setDate()
                .setModality()
                .setPatientName()
                .setPatientId()
                .setStudyDescription()
                .setSeriesDescription()
                .setAccessionNumber()
                .setReferringPhysician();

        boolean modalityAggregate = cfg.getUseModalityAggregation();
        fieldBuilder.setFieldTags(fields);
        String url = cfg.getUrl();
        // HibernateUtil registers GROUP_CONCAT_DISTINCT only for MySQL and PostgreSQL URLs; for
        // SQL Server and DBF URLs aggregation is turned off whatever the config says.
        if (url.contains("jdbc:sqlserver") || url.contains("jdbc:dbf")) {
            modalityAggregate = false;
        }
        fieldBuilder.setModalityAggregate(modalityAggregate);
        fieldBuilder.addStudyUID()
                .addStudyDate()
                .addStudyTime()
                .addStudyDescription()
                .addPatientName()
                .addPatientID()
                .addAccessionNumber()
                .addReceived()
                .addSourceAE()
                .addStudyID()
                .addModality()
                .addReferringPhysician()
                .noticeNotImplemented();

        // addJoins must run after both builders are filled, since it asks them which tables are
        // needed; e.g. if only isNeedPatient() is true, FROM StudyEntity AS study is followed by
        // the patient join and then any WHERE text.
        String sql = SELECT + String.join(", ", fieldBuilder.getSelectFields()) + " FROM StudyEntity AS study " + addJoins();
        String where = this.builder.build();
        if (!where.isEmpty()) {
            sql += WHERE + where;
        }
        // GROUP BY is left out for DBF URLs; for all other URLs the group columns come from the
        // field builder.
        if (!url.contains("jdbc:dbf")) {
            sql += " GROUP BY " + String.join(", ", fieldBuilder.getGroupFields());
        }
        sql += " ORDER BY study.studyDate DESC, study.studyTime DESC";
        log.debug("Search studies sql {} parameters {}", sql, this.builder.getParameters());
        return sql;
    }

    /**
     * Each join ends in a space so text appended after it stays separate; with neither flag set
     * the result is empty.
     */
    private String addJoins() {
        String sql = "";
        if (isNeedPatient()) {
            sql += "INNER JOIN PatientEntity AS patient on patient.patientID=study.patientID ";
        }
        if (isNeedSeries()) {
            sql += "INNER JOIN SeriesEntity AS series on series.studyUID=study.studyUID ";
        }
        return sql;
    }

    /**
     * Unlike searchQuery, this adds no modality field, no GROUP BY or ORDER BY, skips the
     * not-implemented check and appends WHERE without an emptiness check.
     */
    public String studyQuery(String studyUID, Collection<Integer> fields, Config cfg) {
        clear();
        this.builder.setEncodeFrom(cfg.getEncodingTo());
        this.builder.setEncodeTo(cfg.getEncoding());
        this.builder.setStudyUID(studyUID);
        fieldBuilder.setFieldTags(fields);
        fieldBuilder.addStudyUID()
                .addStudyDate()
                .addStudyTime()
                .addStudyDescription()
                .addPatientName()
                .addPatientID()
                .addAccessionNumber()
                .addReceived()
                .addSourceAE()
                .addStudyID()
                .addReferringPhysician();

        List<String> selectFields = fieldBuilder.getSelectFields();
        String sql = SELECT + String.join(", ", selectFields) + " FROM StudyEntity AS study " + addJoins();
        sql += WHERE + this.builder.build();
        log.debug("Search study sql {} parameters {}", sql, this.builder.getParameters());
        return sql;
    }

    public String seriesQuery(String studyUID, Collection<Integer> fields,  Config cfg) {
        clear();
        this.builder.setEncodeFrom(cfg.getEncodingTo());
        this.builder.setEncodeTo(cfg.getEncoding());
        this.builder.setSeriesStudyUID(studyUID);
        fieldBuilder.setFieldTags(fields);
        // Aggregation is always off for the series query, whatever the config flag.
        fieldBuilder.setModalityAggregate(false);
        fieldBuilder.addSeriesUID()
                .addSeriesDescription()
                .addSeriesNumber()
                .addModality()
                .addSourceAE();

        String selectFields = String.join(", ", fieldBuilder.getSelectFields());
        String sql = SELECT + String.join(", ", selectFields) + " FROM SeriesEntity AS series ";
        sql += WHERE + this.builder.build();
        log.debug("Search series sql {} parameters {}", sql, this.builder.getParameters());
        return sql;
    }

    /**
     * Takes no Config, so no encoding conversion is set on the filter builder for the series UID.
     */
    public String instancesQuery(String seriesUID, List<Integer> fields) {
        clear();
        this.builder.setInstanceSeriesUID(seriesUID);
        fieldBuilder.setFieldTags(fields);
        fieldBuilder.addSOPClassUID()
                .addInstanceUID()
                .addNumberOfFrames()
                .addInstanceNumber()
                .addBitsStored()
                .addTransferSyntaxUID();

        String selectedFields = String.join(", ", fieldBuilder.getSelectFields());
        String sql = SELECT + selectedFields + " FROM ImageEntity as instance " +
                WHERE + this.builder.build();
        log.debug("Search instances sql {} parameters {}", sql, this.builder.getParameters());
        return sql;
    }
}
