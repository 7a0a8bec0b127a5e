/*
 * Answers study lookups against the same database through Hibernate and turns the rows into SDK
 * Study objects, along with their series and images. findStudies has SearchBuilder write and bind
 * a query, scrolls up to 1001 rows, and maps each row by the column positions the builder reports.
 * findStudy takes a study UID, either directly or from a Query's filters, loads one StudyEntity,
 * checks access by the study's private flag and physicians unless viewing is allowed, and copies
 * the study, series and instance fields into the result. Config is built from the fields on first
 * use and validated on each use, and getUnicode converts selected text values between the
 * configured encodings.
 */
package com.ellerel.pacs.gateway.plugin.pacsone;

import com.ellerel.pacs.gateway.plugin.pacsone.entities.InstanceEntity;
import com.ellerel.pacs.gateway.plugin.pacsone.entities.PatientEntity;
import com.ellerel.pacs.gateway.plugin.pacsone.entities.SeriesEntity;
import com.ellerel.pacs.gateway.plugin.pacsone.entities.StudyEntity;
import com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil;
import com.ellerel.pacs.gateway.plugin.pacsone.utilities.HibernateUtil;
import com.ellerel.pacs.gateway.sdk.SearchAPI;
import com.ellerel.pacs.gateway.sdk.model.ExtraParameters;
import com.ellerel.pacs.gateway.sdk.model.Series;
import com.ellerel.pacs.gateway.sdk.model.Study;
import com.ellerel.pacs.gateway.sdk.model.Tags;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.persistence.NoResultException;

import lombok.extern.slf4j.Slf4j;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.SessionFactory;

@Slf4j
public class Search implements SearchAPI {
    private String id;
    private String url;
    private String username;
    private String password;
    private String encoding;
    private String encodingTo;
    private Boolean useModalityAggregation;
    private Boolean strictSearchIsEnabled;
    private String defaultStartDate;
    private String defaultEndDate;
    private Config cfg;
    /**
     * Lists the tags whose values from list queries pass through getUnicode. Patient name is
     * handled on its own in scrollableResultToStudy, and entityToStudy converts the same fields
     * explicitly.
     */
    private static final List<Integer> REQUIRES_DECODE = new ArrayList<>();

    static {
        REQUIRES_DECODE.add(Tags.STUDY_DESCRIPTION);
        REQUIRES_DECODE.add(Tags.STUDY_ID);
        REQUIRES_DECODE.add(Tags.ACCESSION_NUMBER);
        REQUIRES_DECODE.add(Tags.SERIES_DESCRIPTION);
        REQUIRES_DECODE.add(Tags.PATIENT_ID);
    }

    public Search() {
    }

    public Search(String id, String url, String username, String password) {
        this.id = id;
        this.url = url;
        this.username = username;
        this.password = password;
    }

    public Collection<Study> findStudies(Query query, ExtraParameters extraParameters) {
        return findStudiesItems(query, CommonUtil.getParameters(extraParameters));
    }

    @Override
    public Collection<Study> findStudies(Query query) {
        return findStudiesItems(query, null);
    }

    @Override
    public Optional<Study> findStudy(String studyUID, Collection<Integer> fields, ExtraParameters extraParameters) {
        return Optional.ofNullable(findStudyItem(studyUID, CommonUtil.getParameters(extraParameters)));
    }

    @Override
    public Optional<Study> findStudy(String studyUID, Collection<Integer> fields) {
        return Optional.ofNullable(findStudyItem(studyUID, null));
    }

    @Override
    public Optional<Study> findStudy(Query query) {
        return Optional.ofNullable(findStudyItem(query, null));
    }

    @Override
    public Optional<Study> findStudy(Query query, ExtraParameters extraParameters) {
        return Optional.ofNullable(findStudyItem(query, CommonUtil.getParameters(extraParameters)));
    }

    /**
     * Default start and end dates are copied into Config only when it is first built, and validate
     * still runs on every call.
     */
    private Config getConfig() {
        if (cfg == null) {
            cfg = new Config(id, url, username, password, encoding, encodingTo, strictSearchIsEnabled);
            cfg.setDefaultStartDate(defaultStartDate);
            cfg.setDefaultEndDate(defaultEndDate);
            cfg.setUseModalityAggregation(useModalityAggregation);
            log.debug("Loaded config {}", cfg);
        }
        cfg.validate();
        return cfg;
    }

    private SessionFactory getSessionFactory() {
        getConfig();
        return HibernateUtil.getSessionFactory(cfg.getId(), cfg.getUrl(), cfg.getUserName(), cfg.getPassword());
    }

    /**
     * An empty SQL string from SearchBuilder means there is nothing to query, so an empty list is
     * returned without opening a session. setParameters and getFieldIndex take no search
     * arguments, so they rely on state left by studiesSearch on the same builder; these calls must
     * keep this order and use one builder.
     */
    private Collection<Study> findStudiesItems(Query query, PluginExtraParameters extraParameters) {
        Map<Integer, Object> filters = query.getFilters();
        List<Integer> fields = query.getFields();
        if (log.isDebugEnabled()) {
            log.debug("Find studies in storageID:{} by filters:{}, fields:{}, extra:{}",
                    id, CommonUtil.filtersToHex(filters), CommonUtil.fieldsToHex(query.getFields()), extraParameters);
        }
        SearchBuilder search = new SearchBuilder();
        String sql = search.studiesSearch(filters, fields, extraParameters, getConfig());
        final List<Study> results = new ArrayList<>();
        if (sql.isEmpty()) {
            return results;
        }
        try (Session session = getSessionFactory().openSession()) {
            session.getTransaction().begin();
            org.hibernate.query.Query requestQuery = session.createQuery(sql);
            search.setParameters(requestQuery);
            try (ScrollableResults queryResults = requestQuery.setReadOnly(true)
                    .setMaxResults(1001)
                    .scroll(ScrollMode.FORWARD_ONLY);) {
                while (queryResults.next()) {
                    results.add(scrollableResultToStudy(search.getFieldIndex(), queryResults));
                }
            }
            session.getTransaction().commit();
        } catch (Exception e) {
            log.error("Failed to find studies in storageID:{} with filters:{}, fields:{}",
                    id, CommonUtil.filtersToHex(filters), CommonUtil.fieldsToHex(fields));
            throw new PacsOnePluginException("Failed to find studies", e);
        }
        return results;
    }

    /**
     * indexs maps each tag to its column position in the row. STUDY_INSTANCE_UID has to be among
     * them because it becomes the Study's identity.
     */
    private Study scrollableResultToStudy(Map<Integer, Integer> indexs, ScrollableResults entity) {
        Study study = new Study(CommonUtil.getData(entity, indexs.get(Tags.STUDY_INSTANCE_UID)));
        for (Map.Entry<Integer, Integer> index : indexs.entrySet()) {
            int key = index.getKey();
            if (key == Tags.PATIENT_NAME) {
                // Patient name spans three consecutive columns starting at its index, in the last,
                // first, middle order that getFullName takes. For example, an index of 4 reads
                // columns 4, 5 and 6.
                int i = index.getValue();
                study.setAttribute(Tags.PATIENT_NAME, getUnicode(CommonUtil.getFullName(CommonUtil.getData(entity, i),
                        CommonUtil.getData(entity, i + 1), CommonUtil.getData(entity, i + 2))));
            } else {
                String value = CommonUtil.getData(entity, index.getValue());
                if (REQUIRES_DECODE.contains(key)) {
                    value = getUnicode(value);
                }
                study.setAttribute(index.getKey(), value);
            }
        }
        return study;
    }

    /**
     * Uses the first STUDY_INSTANCE_UID filter found. If there is none, the empty default goes on
     * to validateStudyUid.
     */
    private Study findStudyItem(Query query, PluginExtraParameters extraParameters) {
        String studyUID = "";
        Map<Integer, Object> filters = query.getFilters();
        for (Map.Entry<Integer, Object> item : filters.entrySet()) {
            if (item.getKey() == Tags.STUDY_INSTANCE_UID) {
                studyUID = CommonUtil.getString(item.getValue());
                break;
            }
        }
        return findStudyItem(studyUID, extraParameters);
    }

    private static void validateStudyUid(String studyUID) {
        if (CommonUtil.isEmpty(studyUID)) {
            log.error("Empty study UID");
            throw new PacsOnePluginException("Empty study UID");
        }
    }

    private Study findStudyItem(String studyUID, PluginExtraParameters extraParameters) {
        if (log.isDebugEnabled()) {
            log.debug("Find study in storageID:{} by UID:{}, extra:{}", id, studyUID, extraParameters);
        }
        validateStudyUid(studyUID);
        SearchBuilder search = new SearchBuilder();
        String sql = search.studySearch(studyUID, getConfig());
        // When the caller may view everything, the per-study check on the private flag and
        // physicians is skipped entirely.
        boolean allowAccess = CommonUtil.allowView(extraParameters);
        boolean allowAccessStudy = true;
        Study study = null;
        try (Session session = getSessionFactory().openSession()) {
            session.getTransaction().begin();
            org.hibernate.query.Query<StudyEntity> requestQuery = session.createQuery(sql, StudyEntity.class);
            search.setParameters(requestQuery);
            // getSingleResult throws NoResultException when no study matches, which becomes "Study
            // not found"; any other error, including more than one match, becomes "Failed to find
            // study".
            StudyEntity result = requestQuery.getSingleResult();
            if (!allowAccess && !CommonUtil.allowStudy(result.isPrivate(), result.getReferringPhysician(),
                    result.getReadingPhysician(), extraParameters)) {
                allowAccessStudy = false;
            } else {
                // Conversion runs while the session is still open, so the series and instances
                // linked to the entity are read before it closes.
                study = entityToStudy(result);
            }
            session.getTransaction().commit();
        } catch (NoResultException e) {
            log.error("Study not found in storageID:{} by UID:{}, extra:{}", id, studyUID, extraParameters);
            throw new PacsOnePluginException("Study not found", e);
        } catch (Exception e) {
            log.error("Failed to find study in storageID:{} by UID:{}, extra:{}", id, studyUID, extraParameters);
            throw new PacsOnePluginException("Failed to find study", e);
        }
        // A denied study is reported with the same "Study not found" message as a missing one, but
        // only after the session has closed.
        if (!allowAccessStudy) {
            log.error("Do not have permissions to access study UID:{} in storageID:{} by extra:{}",
                    studyUID, id, extraParameters);
            throw new PacsOnePluginException("Study not found");
        }
        return study;
    }

    private Study entityToStudy(StudyEntity entity) {
        Study study = new Study(entity.getStudyUID());
        study.setAttribute(Tags.STUDY_DATE, entity.getStudyDate());
        study.setAttribute(Tags.STUDY_TIME, entity.getStudyTime());
        study.setAttribute(Tags.STUDY_DESCRIPTION, getUnicode(entity.getStudyDescription()));
        PatientEntity patient = entity.getPatient();
        // A study with no patient gets empty strings for name and ID rather than null.
        if (patient != null) {
            study.setAttribute(Tags.PATIENT_NAME, getUnicode(CommonUtil.getFullName(patient.getLastName(), patient.getFirstName(),
                    patient.getMiddleName())));
            study.setAttribute(Tags.PATIENT_ID, getUnicode(entity.getPatient().getPatientId()));
        } else {
            study.setAttribute(Tags.PATIENT_NAME, "");
            study.setAttribute(Tags.PATIENT_ID, "");
        }
        study.setAttribute(Tags.ACCESSION_NUMBER, getUnicode(entity.getAccessionNumber()));
        study.setAttribute(Tags.SOURCE_AE_TITLE, entity.getSourceAE());
        study.setAttribute(Tags.STUDY_RECEIVED_DATE, entity.getStudyReceivedDate());
        study.setAttribute(Tags.STUDY_ID, getUnicode(entity.getStudyID()));
        collectSeries(study, entity);
        return study;
    }

    private void collectSeries(Study study, StudyEntity entity) {
        Set<SeriesEntity> seriesItems = entity.getSeries();
        if (seriesItems == null || seriesItems.isEmpty()) {
            return;
        }
        for (SeriesEntity seriesItem : seriesItems) {
            // Series already present by UID are skipped. Each new series also overwrites the
            // study's MODALITY, so the study keeps the modality of the last new series in the
            // Set's iteration order.
            if (!study.hasSeries(seriesItem.getSeriesInstanceUID())) {
                study.setAttribute(Tags.MODALITY, seriesItem.getModality());
                Series series = new Series(seriesItem.getSeriesInstanceUID());
                series.setAttribute(Tags.MODALITY, seriesItem.getModality());
                series.setAttribute(Tags.SERIES_DESCRIPTION, getUnicode(seriesItem.getSeriesDescription()));
                study.addSeries(series);
                collectInstances(seriesItem, series);
            }
        }
    }

    private static void collectInstances(SeriesEntity seriesItem, Series series) {
        // getInstances() must be non-null, since isEmpty is called on it directly. Instances whose
        // SOP UID is already in the series are skipped.
        if (seriesItem.getInstances().isEmpty()) {
            return;
        }
        for (InstanceEntity instanceItem : seriesItem.getInstances()) {
            if (!series.hasImage(instanceItem.getSopInstanceUID())) {
                com.ellerel.pacs.gateway.sdk.model.Image image =
                        new com.ellerel.pacs.gateway.sdk.model.Image(instanceItem.getSopInstanceUID());
                image.setAttribute(Tags.SOP_CLASS_UID, instanceItem.getSopClassUID());
                image.setAttribute(Tags.TRANSFER_SYNTAX_UID, instanceItem.getTransferSyntaxUID());
                image.setAttribute(Tags.NUMBER_OF_FRAMES, instanceItem.getNumberOfFrames());
                series.addImage(image);
            }
        }
    }

    private String getUnicode(String data) {
        // Arguments are evaluated left to right, so getConfig() has filled cfg before
        // cfg.getEncodingTo() is read.
        return CommonUtil.getEncoded(data, getConfig().getEncoding(), cfg.getEncodingTo());
    }
}
