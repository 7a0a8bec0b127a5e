/*
 * Assembles HQL query strings over StudyEntity, SeriesEntity and InstanceEntity by pairing a
 * FilterBuilder for WHERE conditions with a FieldBuilder for select columns. Every build method
 * first clears both builders and then runs their add chains. The join flags raised by either
 * builder decide which LEFT JOINs are emitted. The search query uses named parameters, bound
 * afterwards through setParameters, while the study, series and instance queries use positional
 * ?0. The instance holds the state of its last build, so a build and its parameter binding or row
 * reading must not interleave with another build.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.builder;

import com.ellerel.pacs.gateway.plugin.dcm4chee5.config.Config;
import com.ellerel.pacs.gateway.sdk.model.Tags;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueryBuilder {
    private final static Logger log = LoggerFactory.getLogger(QueryBuilder.class);

    private Config cfg;
    private FilterBuilder filterBuilder = new FilterBuilder();
    private FieldBuilder fieldBuilder = new FieldBuilder();

    private static final String SELECT = "select ";

    public QueryBuilder(Config cfg) {
        this.cfg = cfg;
    }

    public Map<String, Object> getParameters() {
        return filterBuilder.getParameters();
    }

    /**
     * Binds every collected named parameter to the query. It reflects only the most recent build,
     * and only buildSearchQuery collects any; a null query or empty map does nothing.
     */
    public void setParameters(Query<?> query) {
        Map<String, Object> parameters = getParameters();
        if (parameters.isEmpty() || (query == null))
            return;

        for (Map.Entry<String, Object> param : parameters.entrySet()) {
            query.setParameter(param.getKey(), param.getValue());
        }
    }

    /**
     * Exposes the FieldBuilder's mapping for the columns of the last build, for reading result
     * rows.
     */
    public Map<Integer, Object> getFieldIndex() {
        return fieldBuilder.getFieldIndex();
    }

    private void clear() {
        filterBuilder.clear();
        fieldBuilder.clear();
    }

    /**
     * A join is needed when either the filters or the selected fields touch that entity; the other
     * isNeed methods follow the same rule.
     */
    private boolean isNeedSeries() {
        return filterBuilder.isNeedSeries() || fieldBuilder.isNeedSeries();
    }

    private boolean isNeedInstance() {
        return filterBuilder.isNeedInstance() || fieldBuilder.isNeedInstance();
    }

    private boolean isNeedLocation() {
        return filterBuilder.isNeedLocation() || fieldBuilder.isNeedLocation();
    }

    private boolean isNeedPatient() {
        return filterBuilder.isNeedPatient() || fieldBuilder.isNeedPatient();
    }

    private boolean isNeedPatientID() {
        return filterBuilder.isNeedPatientID() || fieldBuilder.isNeedPatientID();
    }

    private boolean isNeedReferringPhysician() {
        return filterBuilder.isNeedReferringPhysician() || fieldBuilder.isNeedReferringPhysician();
    }

    public String buildSearchQuery(Map<Integer, Object> filters, List<Integer> fields) {
        // Clearing first stops conditions, parameters and join flags of an earlier build from
        // leaking into this one.
        clear();

        // Filters and fields are both processed before any JOIN is written, because the join
        // decisions read flags from both builders.
        String filerData = parseSearchFilter(filters);
        fieldBuilder.setFields(fields, cfg)
            .addStudyInstanceUID()
            .addStudyDate()
            .addAccessionNumber()
            .addStudyTime()
            .addStudyDescription()
            .addStudyID()
            .addReceivedDate()
            .addPatientName()
            .addPatientID()
            .addReferringPhysician()
            .addModalityCombined()
            .addModalityInStudy()
            .addSourceAETCombine()
            .addStudyPk();

        StringBuilder sql = new StringBuilder();
        sql.append(SELECT).append(String.join(", ", fieldBuilder.getSelectFields()))
            .append(" FROM StudyEntity AS study ");

        addJoin(sql);

        // Instance and location are reached through series, so any of the three flags pulls in the
        // series join.
        if (isNeedSeries() || isNeedInstance() || isNeedLocation())
            sql.append("LEFT JOIN study.series as series ");
        if (isNeedInstance() || isNeedLocation()) {
            sql.append("LEFT JOIN series.instance as instance ");

            if (isNeedLocation())
                sql.append("LEFT JOIN instance.location as location ");
        }

        if (!filerData.isEmpty())
            sql.append(" WHERE ")
                .append(filerData);

        // GROUP BY must precede ORDER BY, so it is appended here when aggregation is done by the
        // database.
        if (cfg.isAggregateDataByDatabase())
            sql.append(getGroup());

        // Newest study first, with pk as the final tie-breaker so rows sharing a date and time
        // keep a fixed order.
        sql.append(" ORDER BY study.studyDate DESC, study.studyTime DESC, study.pk DESC");

        String collectedSql = sql.toString();
        log.debug("Search sql:{}", collectedSql);
        return collectedSql;
    }

    private void addJoin(StringBuilder sql) {
        if (isNeedReferringPhysician())
            sql.append("LEFT JOIN study.referringPhysician AS refPhysician ");

        // Patient IDs and person names both hang off the patient entity, so either need adds the
        // patients join.
        if (isNeedPatient() || isNeedPatientID())
            sql.append("LEFT JOIN study.patient AS patients ");

        if (isNeedPatientID())
            sql.append("LEFT JOIN patients.patientId as patientIds ");

        if (isNeedPatient())
            sql.append("LEFT JOIN patients.personName as patientName ");
    }

    /**
     * Groups by study pk. When the configured URL contains "postgresql", the pk of each joined
     * patient ID, patient name and referring physician table is added as well.
     */
    private String getGroup() {
        String result = " GROUP BY study.pk";
        if (cfg.getUrl().toLowerCase(Locale.getDefault()).contains("postgresql")) {
            if (isNeedPatientID())
                result += ", patientIds.pk";

            if (isNeedPatient())
                result += ", patientName.pk";
            if (isNeedReferringPhysician())
                result += ", refPhysician.pk";
        }

        return result;
    }

    private String parseSearchFilter(Map<Integer, Object> filters) {
        // The order of the add calls sets the order of the AND-joined conditions. Bits stored and
        // number of frames are only logged and never filtered on.
        filterBuilder.setFilter(filters, cfg.getEncoding(), cfg.getEncodingTo());
        filterBuilder.addSOPClassUID()
            .addSOPInstanceUID()
            .addTransferSyntaxUID()
            .addStudyUID()
            .addSeriesUID()
            .addPatientID()
            .addAccessionNumber()
            .addStudyID()
            .addStudyReceivedDate()
            .addStudyDate()
            .addStudyTime()
            .addSourceAE()
            .addModality()
            .addPatientName()
            .addReferringPhysicianName()
            .addStudyDescription()
            .addSeriesDescription();

        if (filters.containsKey(Tags.BITS_STORED))
            log.info("BITS_STORED is not supported as a search parameter");
        if (filters.containsKey(Tags.NUMBER_OF_FRAMES))
            log.info("NUMBER_OF_FRAMES is not supported as a search parameter");

        String sql = filterBuilder.build();
        log.debug("Collected filters:{}, parameters:{}", sql, filterBuilder.getParameters());
        return sql;
    }

    /**
     * Looks up a single study with its UID bound to ?0. Only the patient and referring physician
     * joins from addJoin are emitted here.
     */
    public String buildStudyQuery(List<Integer> fields) {
        clear();

        fieldBuilder.setFields(fields, cfg)
            .addStudyInstanceUID()
            .addStudyDate()
            .addAccessionNumber()
            .addStudyTime()
            .addStudyDescription()
            .addStudyID()
            .addReceivedDate()
            .addPatientName()
            .addPatientID()
            .addReferringPhysician()
            .addModalityInStudy()
            .addStudyPk();

        StringBuilder sql = new StringBuilder();
        sql.append(SELECT).append(String.join(", ", fieldBuilder.getSelectFields()))
            .append(" FROM StudyEntity AS study ");

        addJoin(sql);

        sql.append("WHERE study.studyUID = ?0");

        String collectedSql = sql.toString();
        log.debug("Study sql:{}", collectedSql);

        return collectedSql;
    }

    /**
     * Lists the series of one study through the study foreign key bound to ?0, in series-number
     * order, without any joins.
     */
    public String buildSeriesByStudyQuery(List<Integer> fields) {
        clear();

        fieldBuilder.setFields(fields, cfg)
            .addModality()
            .addModalityInStudy()
            .addSeriesDescription()
            .addSourceAET()
            .addSeriesInstanceUID()
            .addSeriesPk();

        String collectedSql = SELECT + String.join(", ", fieldBuilder.getSelectFields()) +
                " FROM SeriesEntity AS series WHERE series.studyFk = ?0" +
            " ORDER BY series.seriesNumber";

        log.debug("Series sql:{}", collectedSql);

        return collectedSql;
    }

    /**
     * Lists the instances of one series through ?0. The location join is added only when a
     * selected field needs it, for example the transfer syntax.
     */
    public String buildInstancesBySeriesQuery(List<Integer> fields) {
        clear();

        fieldBuilder.setFields(fields, cfg)
            .addTransferSyntax()
            .addSOPClassUID()
            .addSOPInstanceUID()
            .addNumberOfFrames();

        StringBuilder sql = new StringBuilder();
        sql.append(SELECT).append(String.join(", ", fieldBuilder.getSelectFields()))
            .append(" FROM InstanceEntity AS instance ");

        if (isNeedLocation())
            sql.append("LEFT JOIN instance.location as location ");

        sql.append("WHERE instance.seriesFk = ?0 ORDER BY instance.instanceNumber");

        String collectedSql = sql.toString();
        log.debug("Instances sql:{}", collectedSql);

        return collectedSql;
    }
}
