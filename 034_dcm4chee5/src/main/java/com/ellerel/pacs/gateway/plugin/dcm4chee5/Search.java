/*
 * Answers study searches and single-study lookups against the database. findAllStudies builds an
 * HQL query with QueryBuilder and reads at most 1001 rows. ResultBuilder turns those rows into
 * Study objects, and rows that repeat the previous study pk are merged or skipped. getStudy
 * fetches one study row, then uses the same open session to fetch its series and each series'
 * instances in later transactions, and finally copies series attributes up to the study. The
 * Config is built from this object's fields on first use, and the ResultBuilder is created once
 * and then reused.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5;

import com.ellerel.pacs.gateway.plugin.dcm4chee5.builder.QueryBuilder;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.builder.ResultBuilder;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.db.DBConnect;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.utils.CommonUtil;
import com.ellerel.pacs.gateway.sdk.SearchAPI;
import com.ellerel.pacs.gateway.sdk.model.ExtraParameters;
import com.ellerel.pacs.gateway.sdk.model.Series;
import com.ellerel.pacs.gateway.sdk.model.Study;
import com.ellerel.pacs.gateway.sdk.model.Tags;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Search extends BaseAPI implements SearchAPI {

    private static final Logger log = LoggerFactory.getLogger(Search.class);

    /**
     * Raw settings that initConfig copies into the Config; id also appears in log messages.
     */
    private String pacsVersion;
    private String id;
    private String url;
    private String username;
    private String password;
    private String storage;
    private String encoding;
    private String encodingTo;
    private Boolean aggregateDataByDatabase;

    /**
     * Created on first use from whatever Config is set at that moment.
     */
    private ResultBuilder resultBuilder;

    @Override
    public Collection<Study> findStudies(Query query, ExtraParameters extraParameters) {
        return findStudies(query);
    }

    @Override
    public Collection<Study> findStudies(Query query) {
        return findAllStudies(query.getFilters(), query.getFields());
    }

    @Override
    public Optional<Study> findStudy(String studyUID, Collection<Integer> fields, ExtraParameters extraParameters) {
        return findStudy(studyUID, fields);
    }

    @Override
    public Optional<Study> findStudy(Query query, ExtraParameters extraParameters) {
        return findStudy(query);
    }

    @Override
    public Optional<Study> findStudy(Query query) {
        // Stays empty when no filter carries the study UID, and is passed on to getStudy as an
        // empty UID.
        String studyUID = "";
        Map<Integer, Object> filters = query.getFilters();
        for (Map.Entry<Integer, Object> item: filters.entrySet()) {
            if (item.getKey() == Tags.STUDY_INSTANCE_UID) {
                studyUID = item.getValue().toString();
                break;
            }
        }
        return findStudy(studyUID, query.getFields());
    }

    @Override
    public Optional<Study> findStudy(String studyUID, Collection<Integer> fields) {
        // getStudy throws rather than returning null when nothing is found, so any Optional
        // returned here holds a study.
        return Optional.ofNullable(getStudy(studyUID, new ArrayList<>(fields)));
    }

    private void initConfig() {
        if (getConfigData() == null) {
            setConfig(pacsVersion, id, url, username, password, storage);
            setConfig(encoding, encodingTo, aggregateDataByDatabase);
            log.debug("Loaded config:{}", getConfigData());
        }
        getConfigData().validate();
    }

    public ResultBuilder getResultBuilder() {
        if (resultBuilder == null) {
            resultBuilder = new ResultBuilder(getConfigData());
        }
        return resultBuilder;
    }

    private SessionFactory getSessionFactory() {
        return DBConnect.getSessionFactory(getConfigData());
    }

    public Collection<Study> findAllStudies(Map<Integer, Object> filters, List<Integer> fields) {
        initConfig();
        if (log.isDebugEnabled()) {
            log.debug("Find studies in storageID:{} by filters:{} and get fields:{}",
                id, CommonUtil.filtersToHex(filters), CommonUtil.fieldsToHex(fields)
            );
        }

        // A new QueryBuilder per call holds the bound parameters and the column index map for this
        // query only.
        QueryBuilder builder = new QueryBuilder(getConfigData());
        String sql = builder.buildSearchQuery(filters, fields);
        log.debug("Build parameters:{}", builder.getParameters());

        List<Study> result = new ArrayList<>();
        // An empty start value means the first row begins a new study, unless that row's pk is
        // itself empty.
        String lastStudyPk = "";

        try (Session session = getSessionFactory().openSession()) {
            session.beginTransaction();
            org.hibernate.query.Query<?> query = session.createQuery(sql);
            builder.setParameters(query);
            // The 1001 limit counts rows, not studies; when several rows belong to one study,
            // fewer studies come back.
            try (ScrollableResults results = query
                .setMaxResults(1001)
                .scroll(ScrollMode.FORWARD_ONLY)) {
                while(results.next()) {
                    // Only the previous row's pk is remembered, so merging works only for rows of
                    // one study that arrive next to each other.
                    lastStudyPk = fillStudySearchData(results, builder.getFieldIndex(), result, lastStudyPk);
                }
            }
            session.getTransaction().commit();

        } catch (Exception e) {
            log.error(
                "Failed to find studies in storageID:{} with filters:{} fields:{}",
                id, CommonUtil.filtersToHex(filters), CommonUtil.fieldsToHex(fields)
            );
            throw new Dcm4chee5PluginException("Failed to find studies", e);
        }

        log.debug("Found studies:{}", result.size());
        return result;
    }

    private String fillStudySearchData(ScrollableResults dataMap, Map<Integer, Object> fieldIndex, List<Study> result, String lastStudyPk) {
        // Index -2 in fieldIndex holds the study pk column.
        String studyPk = CommonUtil.getData(dataMap, (Integer) fieldIndex.get(-2)).trim();

        boolean pkTheSame = lastStudyPk.equals(studyPk);
        // Rows for pks A, A, B give: row 1 adds A; row 2 is merged into the last study when the
        // database does not aggregate, and is skipped when it does; row 3 adds B.
        if (!getConfigData().isAggregateDataByDatabase() && !result.isEmpty() && true == pkTheSame) {
            // aggregate related series and instances into an existing study if property set to false
            ResultBuilder.combineStudyData(dataMap, fieldIndex, result);
        }
        if (false == pkTheSame) {
            Study study = getResultBuilder().getStudyData(dataMap, fieldIndex);
            if (study != null) {
                result.add(study);
            }
        }
        // The returned pk becomes lastStudyPk for the next row.
        return studyPk;
    }

    public Study getStudy(String studyUID, List<Integer> fields) {
        initConfig();
        // Rejects an empty UID before any session is opened.
        if (CommonUtil.isEmpty(studyUID)) {
            log.debug(
                "Missing data storageID:{}, studyUID:{}, fields:{}",
                id, studyUID, CommonUtil.fieldsToHex(fields)
            );
            throw new Dcm4chee5PluginException("Missing study UID");
        }
        if (log.isDebugEnabled()) {
            log.debug(
                "Get study storageID:{}, studyUID:{}, fields:{}",
                id, studyUID, CommonUtil.fieldsToHex(fields)
            );
        }

        Study study = null;

        QueryBuilder builder = new QueryBuilder(getConfigData());
        String sql = builder.buildStudyQuery(fields);
        Map<Integer, Object> index = builder.getFieldIndex();
        try (Session session = getSessionFactory().openSession()) {
            session.beginTransaction();
            Object studyPK = null;
            try (ScrollableResults results = session
                .createQuery(sql)
                .setParameter(0, studyUID)
                .setMaxResults(1)
                .scroll(ScrollMode.FORWARD_ONLY)) {
                if (results.next()) {
                    study = getResultBuilder().getStudyData(results, index);
                    // Reads the study pk from column -2, which the series query needs as its
                    // parameter.
                    studyPK = CommonUtil.getData(results, (Integer) index.get(-2));
                }
            }
            // The first transaction commits before series loading, which begins new transactions
            // on the same session while it is still open.
            session.getTransaction().commit();
            if (study != null) {
                log.debug("Found study:{}", studyUID);
                // studyPK is only read when a row was found, and study is non-null only in that
                // case.
                setSeries(study, CommonUtil.getIntVal(studyPK.toString()), builder, fields, session);
                updateStudyAttributes(study);
            }
        } catch (Exception e) {
            log.error(
                "Failed to find study storageID:{}, studyUID:{}, fields:{}",
                id, studyUID, CommonUtil.fieldsToHex(fields)
            );
            throw new Dcm4chee5PluginException("Failed to find study", e);
        }
        // Kept outside the try, so the not-found error is thrown unwrapped.
        if (null == study) {
            log.error(
                "Study not found for storageID:{}, studyUID:{}, fields:{}",
                id, studyUID, CommonUtil.fieldsToHex(fields)
            );
            throw new Dcm4chee5PluginException("Study not found");
        }
        return study;
    }

    /**
     * Works in two phases: it collects series together with their pks, then fetches instances for
     * each series through the pk map, which is keyed by series UID.
     */
    private void setSeries(Study study, int studyPk, QueryBuilder builder, List<Integer> fields, Session session) {
        // Keyed by UID, so two series with the same UID keep only the later pk.
        Map<String, Integer> seriesPks = new LinkedHashMap<>();
        String sql = builder.buildSeriesByStudyQuery(fields);
        session.beginTransaction();
        try (ScrollableResults results = session
            .createQuery(sql)
            .setParameter(0, studyPk)
            .scroll(ScrollMode.FORWARD_ONLY)) {
            Map<Integer, Object> indexs = builder.getFieldIndex();
            while (results.next()) {
                Series series = getResultBuilder().getSeriesData(results, indexs);
                if (series == null) {
                    continue;
                }
                String seriesUID = series.getUid();
                // Index -3 is the series pk column; without it, instances cannot be looked up, so
                // the series is left out of the study.
                if (indexs.containsKey(-3)) {
                    seriesPks.put(seriesUID, CommonUtil.getIntVal(CommonUtil.getData(results, ((Integer) indexs.get(-3)).intValue())));
                    study.addSeries(series);
                } else {
                    log.error("Series not found:{}", seriesUID);
                }
            }
        }
        session.getTransaction().commit();
        Collection<Series> seriesItems = study.getSeries();
        // The series transaction is already committed, so returning early leaves no transaction
        // open.
        if (seriesItems.isEmpty()) {
            log.warn("No series for study {}", study.getAttribute(Tags.STUDY_INSTANCE_UID));
            return;
        }

        sql = builder.buildInstancesBySeriesQuery(fields);
        session.beginTransaction();
        for (Series series: seriesItems) {
            Integer pk = seriesPks.get(series.getUid());
            if (pk == null) {
                continue;
            }
            // Every instance query for this study runs inside a single transaction, committed
            // after the loop.
            addInstances(builder, session, sql, series, pk);
        }
        session.getTransaction().commit();
    }

    private void addInstances(QueryBuilder builder, Session session, String sql, Series series, Integer pk) {
        try (ScrollableResults results = session
            .createQuery(sql)
            .setParameter(0, pk)
            .scroll(ScrollMode.FORWARD_ONLY)
        ) {
            while (results.next()) {
                com.ellerel.pacs.gateway.sdk.model.Image instance = getResultBuilder().getInstanceData(results, builder.getFieldIndex());
                // A null instance stops reading the rest of this series, not just the current row.
                if (instance == null) {
                    log.warn("No instances for series {}", series.getUid());
                    return;
                }
                series.addImage(instance);
            }
        }
    }

    /**
     * Source AE title is copied from the first series only. Modalities are gathered from all
     * series, without duplicates and in first-seen order, and are written only if the study
     * already has a modalities attribute, e.g. series CT, CT, MR give "CT, MR".
     */
    private static void updateStudyAttributes(Study study) {
        if (study == null) {
            return;
        }
        Collection<Series> seriesItems = study.getSeries();
        if (seriesItems.isEmpty()) {
            return;
        }
        Series seriesItem = seriesItems.iterator().next();
        if (seriesItem.hasAttribute(Tags.SOURCE_AE_TITLE)) {
            study.setAttribute(Tags.SOURCE_AE_TITLE, seriesItem.getAttribute(Tags.SOURCE_AE_TITLE));
        }
        boolean modalities = seriesItem.hasAttribute(Tags.MODALITY);
        boolean modalitiesInStudy = study.hasAttribute(Tags.MODALITIES_IN_STUDY);
        if (modalitiesInStudy || modalities) {
            List<String> modalityList = new ArrayList<>();
            for (Series item: seriesItems) {
                String modality = CommonUtil.getStringVal(item.getAttribute(Tags.MODALITY));
                if (!modality.isEmpty() && !modalityList.contains(modality)) {
                    modalityList.add(modality);
                }
            }
            if (modalitiesInStudy) {
                study.setAttribute(Tags.MODALITIES_IN_STUDY, String.join(", ", modalityList));
            }
        }
    }
}
