/*
 * Answers study searches and single-study detail requests by reading through the PacsDao and
 * converting the results into SDK Study, Series and Image models. findStudies passes the query's
 * tag filters to the DAO and reads the returned rows by fixed column position. findStudy loads one
 * StudyEntity and walks its series and instances to build a nested tree. Text values go through
 * DataUtil conversion and are decoded with the configured charset. Settings come from a
 * constructor Config or from the private fields through createContext.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee2;

import com.ellerel.pacs.gateway.plugin.dcm4chee2.entity.FileEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.entity.InstanceEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.entity.SeriesEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.entity.StudyEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.exception.Dcm4chee2PluginException;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.util.DataUtil;
import com.ellerel.pacs.gateway.sdk.SearchAPI;
import com.ellerel.pacs.gateway.sdk.model.ExtraParameters;
import com.ellerel.pacs.gateway.sdk.model.Series;
import com.ellerel.pacs.gateway.sdk.model.Study;
import com.ellerel.pacs.gateway.sdk.model.Tags;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Study search and detail retrieval API.
 */
public class Search extends BaseAPI implements SearchAPI {
    private final static Logger LOG = LoggerFactory.getLogger(Search.class);

    /**
     * These settings are read only by createContext, so they matter only when no Config was passed
     * to the constructor.
     */
    private String id;
    private String url;
    private String username;
    private String password;
    private String defaultStoragePath;
    private String charset;
    private boolean enableStatistics;
    private String mappedStorageLocations;
    private Integer idleConnectionTestPeriod;


    public Search() {
    }

    public Search(Config config) {
        context = new Context(config);
    }


    @Override
    protected Context createContext() {
        return new Context(
                new Config.Builder()
                        .setStorageId(id)
                        .setUrl(url)
                        .setUsername(username)
                        .setPassword(password)
                        .setDefaultStoragePath(defaultStoragePath)
                        .setCharset(charset)
                        .setEnableStatistics(enableStatistics)
                        .setMappedStorageLocations(mappedStorageLocations)
                        .setIdleConnectionTestPeriod(idleConnectionTestPeriod)
                        .build()
        );
    }


    /*
        Search studies
     */

    @Override
    public Collection<Study> findStudies(Query query) {
        return findStudies(query, null);
    }

    @Override
    public Collection<Study> findStudies(Query query, ExtraParameters extraParams) {
        // A null query means no filters, so the DAO receives an empty map.
        Map<Integer, Object> filters = (query == null ? Collections.emptyMap() : query.getFilters());
        return collectStudiesList(getPacsDao().findStudies(filters));
    }

    /**
     * Rows are read by position, and each index is written to the matching tag below; if the DAO
     * query's select list is reordered, values land in the wrong tags without any error.
     */
    private Collection<Study> collectStudiesList(final List<Object[]> data) {
        List<Study> studiesList = new ArrayList<>();

        for (Object[] row : data) {
            Study study = new Study(row[0].toString());
            // The single date-time in column 1 is formatted twice, once with the date formatter
            // and once with the time formatter, to fill two separate tags.
            study.setAttribute(Tags.STUDY_DATE, DataUtil.convertLocalDateTimeToString(DataUtil.DB_VALUE_DATE_FORMATTER, (LocalDateTime) row[1]));
            study.setAttribute(Tags.STUDY_TIME, DataUtil.convertLocalDateTimeToString(DataUtil.DB_VALUE_TIME_FORMATTER, (LocalDateTime) row[1]));
            study.setAttribute(Tags.STUDY_DESCRIPTION, DataUtil.getUnicode(DataUtil.convertDbValue(row[2]), getConfig().getCharset()));
            study.setAttribute(Tags.ACCESSION_NUMBER, DataUtil.getUnicode(DataUtil.convertDbValue(row[3]), getConfig().getCharset()));
            study.setAttribute(Tags.STUDY_RECEIVED_DATE, DataUtil.convertDbValue(row[4]));
            // Backslash separators become a comma and a space, so CT\MR is shown as "CT, MR"; the
            // same string fills both the modalities-in-study and modality tags.
            study.setAttribute(Tags.MODALITIES_IN_STUDY, DataUtil.convertDbValue(row[5]).replace("\\", ", "));
            study.setAttribute(Tags.MODALITY, DataUtil.convertDbValue(row[5]).replace("\\", ", "));
            // Patient ID uses the conversion that drops leading and trailing spaces, and patient
            // name its own name conversion, before charset decoding.
            study.setAttribute(Tags.PATIENT_ID,DataUtil.getUnicode(DataUtil.convertDbValueNoLeadingTrailingSpaces(row[6]), getConfig().getCharset()));
            study.setAttribute(Tags.PATIENT_NAME, DataUtil.getUnicode(DataUtil.convertPatientNameDbValue(row[7]), getConfig().getCharset()));
            study.setAttribute(Tags.SOURCE_AE_TITLE, DataUtil.convertDbValue(row[8]));
            studiesList.add(study);
        }

        return studiesList;
    }


    /*
        Get study details
     */

    @Override
    public Optional<Study> findStudy(String studyUID, Collection<Integer> fields) {
        return findStudy(studyUID, fields, null);
    }

    @Override
    public Optional<Study> findStudy(String studyUID, Collection<Integer> fields, ExtraParameters extraParams) {
        // A null or empty UID is rejected before any database call.
        if (studyUID == null || studyUID.isEmpty()) {
            LOG.error("Missing study UID [{}]", studyUID);
            throw new Dcm4chee2PluginException("Missing study UID");
        }

        StudyEntity studyEntity = getPacsDao().findStudy(studyUID);

        return Optional.ofNullable(collectStudy(studyEntity));
    }

    private Study collectStudy(StudyEntity studyEntity) {
        Study study = new Study(studyEntity.getUid());
        study.setAttribute(Tags.STUDY_DATE, DataUtil.convertLocalDateTimeToString(DataUtil.DB_VALUE_DATE_FORMATTER, studyEntity.getDateTime()));
        study.setAttribute(Tags.STUDY_TIME, DataUtil.convertLocalDateTimeToString(DataUtil.DB_VALUE_TIME_FORMATTER, studyEntity.getDateTime()));
        study.setAttribute(Tags.STUDY_DESCRIPTION, DataUtil.getUnicode(DataUtil.convertDbValue(studyEntity.getDescription()), getConfig().getCharset()));
        study.setAttribute(Tags.PATIENT_NAME, DataUtil.getUnicode(DataUtil.convertPatientNameDbValue(studyEntity.getPatient().getName()), getConfig().getCharset()));
        study.setAttribute(Tags.PATIENT_ID, DataUtil.getUnicode(DataUtil.convertDbValueNoLeadingTrailingSpaces(studyEntity.getPatient().getId()), getConfig().getCharset()));
        study.setAttribute(Tags.ACCESSION_NUMBER, DataUtil.getUnicode(DataUtil.convertDbValue(studyEntity.getAccessionNumber()), getConfig().getCharset()));
        // Unlike the search path, which passes the received value through convertDbValue, this
        // formats the creation time with the full date-time formatter.
        study.setAttribute(Tags.STUDY_RECEIVED_DATE, DataUtil.convertLocalDateTimeToString(DataUtil.DB_VALUE_DATETIME_FORMATTER, studyEntity.getCreatedTime()));
        study.setAttribute(Tags.STUDY_ID, DataUtil.getUnicode(DataUtil.convertDbValue(studyEntity.getStudyId()), getConfig().getCharset()));
        // Backslashes are replaced before convertDbValue here, the reverse of the order used in
        // collectStudiesList.
        study.setAttribute(Tags.MODALITY, DataUtil.convertDbValue(studyEntity.getModalities().replace("\\", ", ")));

        // Series and their images are added after the study's own attributes, completing the
        // study, series and image tree in one pass.
        collectSeries(study, studyEntity);

        return study;
    }

    private void collectSeries(Study study, StudyEntity studyEntity) {
        for (SeriesEntity seriesEntity : studyEntity.getSeries()) {
            Series series = new Series(seriesEntity.getUid());
            series.setAttribute(Tags.MODALITY, DataUtil.convertDbValue(seriesEntity.getModality()));
            series.setAttribute(Tags.SERIES_DESCRIPTION, DataUtil.getUnicode(DataUtil.convertDbValue(seriesEntity.getDescription()), getConfig().getCharset()));

            collectInstances(series, seriesEntity);

            study.addSeries(series);
        }
    }

    private void collectInstances(final Series series, final SeriesEntity seriesEntity) {
        for (InstanceEntity instance : seriesEntity.getInstances()) {
            // Logs, without failing, when an instance has several file copies whose MD5 values
            // disagree; the study UID is reached through the series' reference to its study.
            checkMultipleFilesMd5(instance.getFiles(), seriesEntity.getStudy().getUid(), seriesEntity.getUid(), instance.getSopInstanceUID());

            // Fully qualified because this package's own Image API class has the same simple name.
            com.ellerel.pacs.gateway.sdk.model.Image image = new com.ellerel.pacs.gateway.sdk.model.Image(instance.getSopInstanceUID());
            image.setAttribute(Tags.SOP_CLASS_UID, DataUtil.convertDbValue(instance.getSopClassUID()));
            // Transfer syntax is read from the first file copy only, the same copy that
            // Image.getPath resolves to a file.
            image.setAttribute(Tags.TRANSFER_SYNTAX_UID, DataUtil.convertDbValue(instance.getFiles().get(0).getTransferSyntaxUID()));
            // Frame count is set to the constant string 0 rather than read from the database.
            image.setAttribute(Tags.NUMBER_OF_FRAMES, "0");
            series.addImage(image);
        }
    }
}
