/*
 * Builds HQL query strings for three lookups: a filtered study list, a single study by UID, and
 * the series of a study. FilterBuilder turns filter tags into the WHERE text and named parameters.
 * FieldBuilder turns requested tags into SELECT and GROUP BY columns. Both report which of the
 * patient, series and instance tables they touch, and addJoins uses that to add LEFT JOINs. Each
 * search method begins with clear(), so the builders hold the state of one search at a time. After
 * a search, setParameters copies that search's parameters into the Query created from the returned
 * string.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.builder;

import com.ellerel.pacs.gateway.plugin.pacsone.Config;
import com.ellerel.pacs.gateway.plugin.pacsone.PluginExtraParameters;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchBuilder
{
    private static final Logger log = LoggerFactory.getLogger(SearchBuilder.class);

    /**
     * The trailing space lets the condition text be appended directly after the keyword.
     */
    private static final String WHERE = "WHERE ";
    /**
     * Both builders are created once and reused across searches; clear() resets them, so calls on
     * one instance must not interleave.
     */
    private FilterBuilder builder;
    private FieldBuilder fieldBuilder;

    public SearchBuilder()
    {
        this.builder = new FilterBuilder();
        this.fieldBuilder = new FieldBuilder();
    }

    /**
     * A table is joined when either the filters or the selected fields need it, so a filter on a
     * column that is not selected still gets its join.
     */
    public boolean isNeedSeries()
    {
        return builder.isNeedSeries() || fieldBuilder.isNeedSeries();
    }

    public boolean isNeedPatient()
    {
        return builder.isNeedPatient() || fieldBuilder.isNeedPatient();
    }

    public boolean isNeedInstance()
    {
        return builder.isNeedInstance() || fieldBuilder.isNeedInstance();
    }

    public Map<Integer, Integer> getFieldIndex()
    {
        return fieldBuilder.getFieldIndex();
    }

    /**
     * Binds every named parameter the filter builder holds, so it must be called with the query
     * created from the string of the most recent search. A null query or an empty parameter map
     * does nothing.
     */
    public void setParameters(Query<?> requestQuery)
    {
        Map<String, Object> parameters = builder.getParameters();
        if (parameters.isEmpty() || requestQuery == null)
        {
            return;
        }
        for (Map.Entry<String, Object> item : parameters.entrySet())
        {
            requestQuery.setParameter(item.getKey(), item.getValue());
        }
    }

    public String studiesSearch(Map<Integer, Object> filters,
                                List<Integer> fields,
                                PluginExtraParameters extraParameters,
                                Config cfg)
    {
        // Resetting first keeps the filters, fields and parameters of an earlier search out of
        // this query.
        clear();

        this.builder.setFilterTags(filters);
        // An empty string signals a filter the plugin cannot express, so callers must check for it
        // before creating a query.
        if (this.builder.hasNotImplemented())
        {
            return "";
        }
        // The entity's simple name is the HQL entity name, for example StudyMySqlEntity or
        // StudyPostgreSqlEntity, depending on which class the configuration returns.
        String studyClass = cfg.getStudyClass().getSimpleName();
        this.builder.addExtraParameters(extraParameters);
        this.builder.setStudyClass(studyClass);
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
        this.fieldBuilder.setFieldTags(fields);
        this.fieldBuilder.setModalityAggregate(modalityAggregate);
        this.fieldBuilder.addStudyUID()
                         .addStudyDate()
                         .addStudyTime()
                         .addStudyDescription()
                         .addPatientName()
                         .addPatientId()
                         .addAccessionNumber()
                         .addReceived()
                         .addSourceAE()
                         .addStudyId()
                         .addModality()
                         .addReferringPhysician()
                         .noticeNotImplemented();
        // The result has the form "SELECT a, b FROM <Entity> AS study LEFT JOIN ... WHERE ...
        // GROUP BY ... ORDER BY ...". The space after "study" keeps the join text separate from
        // the alias.
        String sql = "SELECT " + String.join(", ", this.fieldBuilder.getSelectFields()) +
                     " FROM " + studyClass + " AS study " +
                     addJoins();
        String where = this.builder.build();
        // With no conditions the WHERE keyword is left out entirely rather than being followed by
        // empty text.
        if(!where.isEmpty())
        {
            sql += WHERE + where;
        }
        sql += " GROUP BY " + String.join(", ", this.fieldBuilder.getGroupFields());
        // Newest studies come first: by date, and by time within the same date.
        sql += " ORDER BY study.studyDate DESC, study.studyTime DESC";
        log.debug("Search studies sql {} parameters {}", sql, this.builder.getParameters());
        return sql;
    }

    /**
     * Each fragment ends with a space so that WHERE can follow it. The instance join comes after
     * the series join because its ON clause refers to the series alias.
     */
    private String addJoins()
    {
        String sql = "";
         if(isNeedPatient())
        {
            sql +="LEFT JOIN PatientEntity AS patient on study.patientId=patient.patientId ";
        }
        if(isNeedSeries())
        {
            sql +="LEFT JOIN SeriesEntity AS series on series.studyUID=study.studyUID ";
        }
        if(isNeedInstance())
        {
            sql +="LEFT JOIN InstanceEntity AS instance on instance.seriesUID=series.seriesInstanceUID ";
        }
        return sql;
    }

    /**
     * Looks up one study by UID with a wider column set that adds reading physician and private
     * fields. Unlike the list search it has no GROUP BY or ORDER BY, and it adds WHERE without
     * checking, relying on the UID condition set below.
     */
    public String studySearch(String studyUID, Collection<Integer> fields, Config cfg)
    {
        clear();

        this.builder.setEncodeFrom(cfg.getEncodingTo());
        this.builder.setEncodeTo(cfg.getEncoding());
        this.builder.setStudyInstanceUid(studyUID);

        this.fieldBuilder.setFieldTags(fields);
        this.fieldBuilder.addStudyUID()
                         .addStudyDate()
                         .addStudyTime()
                         .addStudyDescription()
                         .addPatientName()
                         .addPatientId()
                         .addAccessionNumber()
                         .addReceived()
                         .addSourceAE()
                         .addStudyId()
                         .addMustReferringPhysician()
                         .addReadingPhysician()
                         .addPrivate();
        List<String> selectFields = fieldBuilder.getSelectFields();

        String sql = "SELECT " + String.join(", ", selectFields) +
                     " FROM " + cfg.getStudyClass().getSimpleName() + " AS study " +
                     addJoins();

        sql += WHERE + this.builder.build();
        log.debug("Search study sql {} parameters {}", sql, this.builder.getParameters());
        return sql;
    }

    /**
     * With no SELECT clause, the HQL returns whole SeriesEntity objects. The field builder is not
     * used, so no joins are added.
     */
    public String seriesSearch(String studyUID)
    {
        clear();
        this.builder.setSeriesStudyUid(studyUID);
        String sql = "FROM SeriesEntity AS series ";
        sql += WHERE + this.builder.build();
        log.debug("Search series sql {} parameters {}", sql, this.builder.getParameters());
        return sql;
    }

    private void clear()
    {
        this.builder.clear();
        this.fieldBuilder.clear();
    }
}
