/*
 * Answers study searches and single-study lookups against a remote DICOM archive through C-FIND
 * queries. Searches open one association, build an identifier at study or series level from the
 * query's filters and requested fields, and fold the matches into Study objects. Patient
 * restrictions drop any match whose Patient ID allallowStudy rejects. A single study is fetched
 * with a separate DcmQR query for every instance of the study UID, sorted by series and instance
 * number, and grouped into series and images. Connection settings come from getConfig() on every
 * call, and each association is released in a finally block.
 */
package com.ellerel.pacs.gateway.plugin.qr;

import com.garberex.dicom.DDict;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.scu.AssociationResult;
import com.garberex.dicom.scu.CFindItemResult;
import com.garberex.dicom.scu.CFindSCUFactory;
import com.garberex.dicom.scu.MultiCFindResult;
import com.garberex.dicom.scu.MultiCFindSCU;
import com.garberex.dicom.scu.SCUException;
import com.ellerel.pacs.gateway.sdk.SearchAPI;
import com.ellerel.pacs.gateway.sdk.model.ExtraParameters;
import com.ellerel.pacs.gateway.sdk.model.Image;
import com.ellerel.pacs.gateway.sdk.model.Series;
import com.ellerel.pacs.gateway.sdk.model.Study;
import com.ellerel.pacs.gateway.sdk.model.Tags;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.dcm4che2.tool.dcmqr.DcmQR;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CFind extends CBasic implements SearchAPI {

    private static final Logger LOG = LoggerFactory.getLogger(CFind.class);
    /**
     * Public so callers can match the message of the exception thrown when a lookup has no usable
     * study UID.
     */
    public static final String MISSING_STUDY_UID = "Missing study UID";
    /**
     * Splits a stored modality list on the same ", " separator that getModality and
     * getMultipartAttributes use to join one.
     */
    private static final Pattern REGEX = Pattern.compile(", ");

    /**
     * Settings that getConfig() uses only when getCfgData() returns null; the Boolean ones are
     * passed to Config unchanged, so they may be null.
     */
    private String id;
    private String localAET;
    private String remoteAET;
    private String remoteHost;
    private int remotePort;
    private Boolean studyLevelRequest;
    private String defaultStartDate;
    private String defaultEndDate;
    private Boolean strictSearchIsEnabled;
    private Boolean multipleModalitySupport;

    public CFind()
    {
        setLogger();
    }

    private Config getConfig()
    {
        // The Config built here is not stored, so while getCfgData() returns null every call
        // rebuilds and validates it.
        Config cfgData = getCfgData();
        if (cfgData == null) {
            cfgData = new Config(id, localAET, remoteAET, remoteHost, remotePort);
            cfgData.setStudyLevelRequest(studyLevelRequest);
            cfgData.setDefaultEndDate(defaultEndDate);
            cfgData.setDefaultStartDate(defaultStartDate);
            cfgData.setStrictSearchIsEnabled(strictSearchIsEnabled);
            cfgData.setMultipleModalitySupport(multipleModalitySupport);

            LOG.debug("Loaded config: {}", cfgData);
            cfgData.validate();
        }

        return cfgData;
    }

    /**
     * Takes the value of the first filter keyed by the Study Instance UID tag as a string; a query
     * without that filter fails here, before any network call.
     */
    private static String getStudyUid(Query query) {
        Map<Integer, Object> filters = query.getFilters();
        for (Map.Entry<Integer, Object> item : filters.entrySet()) {
            if (item.getKey().intValue() == Tags.STUDY_INSTANCE_UID) {
                return item.getValue().toString();
            }
        }

        LOG.error(MISSING_STUDY_UID);
        throw new QRPluginException(MISSING_STUDY_UID);
    }

    @Override
    public Collection<Study> findStudies(Query query, ExtraParameters extraParameters) {
        // Both findStudies overloads share one path; an empty restriction list is used when no
        // extra parameters are given.
        return findStudies(query, getRestrictedPatientIds(extraParameters));
    }

    @Override
    public Collection<Study> findStudies(Query query) {
        return findStudies(query, new ArrayList<>());
    }

    @Override
    public Optional<Study> findStudy(String uid, Collection<Integer> fields, ExtraParameters extraParameters) {
        return Optional.ofNullable(getStudy(uid, fields, getRestrictedPatientIds(extraParameters)));
    }

    @Override
    public Optional<Study> findStudy(String uid, Collection<Integer> fields) {
        return Optional.ofNullable(getStudy(uid, fields, new ArrayList<>()));
    }

    @Override
    public Optional<Study> findStudy(Query query, ExtraParameters extraParameters) {
        return Optional.ofNullable(getStudy(getStudyUid(query), query.getFields(), getRestrictedPatientIds(extraParameters)));
    }

    @Override
    public Optional<Study> findStudy(Query query) {
        // getStudy either returns a study or throws, so Optional.of never receives null here.
        return Optional.of(getStudy(getStudyUid(query), query.getFields(), new ArrayList<>()));
    }

    /**
     * Opens one association, runs one search at the configured level, and releases the association
     * on every exit path.
     */
    private Collection<Study> findStudies(Query query, List<String> patientIds) {

        Config cfg = getConfig();
        if (LOG.isDebugEnabled()) {
            LOG.debug("Find studies in storageID: {} by filters:{}, fields:{}, RESTRICTIONS_PATIENTS:{}",
                    id, CommonUtil.filtersToHex(query.getFilters()), CommonUtil.fieldsToHex(query.getFields()), patientIds);
        }

        MultiCFindSCU scu = CFindSCUFactory.createMultiCFindSCU(
                cfg.getRemoteHost(),
                cfg.getRemotePort(),
                cfg.getRemoteAET(),
                cfg.getLocalAET()
        );

        try {
            // The association request must be created before associate() is called.
            scu.createAssociationRequest();
            AssociationResult associationResult = scu.associate();

            if (!associationResult.isAccepted()) {
                LOG.error("Association not accepted for storageID: {} by filters:{}, fields:{}, config:{}",
                        id, CommonUtil.filtersToHex(query.getFilters()), CommonUtil.fieldsToHex(query.getFields()), cfg);
                // This exception is thrown inside the try, so the catch below wraps it as "Failed
                // to find studies" with this one as its cause.
                throw new QRPluginException("Association not accepted");
            }

            if (cfg.isStudyLevelRequest()) {
                return findStudiesByLevel(scu, query, patientIds, Level.STUDY, cfg);
            } else {
                return findStudiesByLevel(scu, query, patientIds, Level.SERIES, cfg);
            }

        } catch (Exception e) {
            LOG.error("Failed to find studies for storageID: {} by filters:{}, fields:{}, config:{}",
                    id, CommonUtil.filtersToHex(query.getFilters()), CommonUtil.fieldsToHex(query.getFields()), cfg);
            throw new QRPluginException("Failed to find studies", e);
        } finally {
            scuRelease(scu);
        }
    }

    /**
     * Release errors are only logged, so they neither replace the search result nor hide the
     * exception that ended the search.
     */
    private static void scuRelease(MultiCFindSCU scu) {
        try {
            scu.release();
        } catch (Exception e) {
            LOG.error("MultiCFindSCU release failed with error", e);
        }
    }

    /**
     * Converts the caller's filters into C-FIND matching keys for the given level; a filter the
     * builder reports as not implemented fails the whole search.
     */
    private static Map<Integer, Object> getFilters(Config cfg, Level level, Map<Integer, Object> filters) {
        StudiesSearchParametersBuilder requestBuilder = new StudiesSearchParametersBuilder(level, cfg);
        requestBuilder.setFilters(filters);

        if (requestBuilder.hasNotImplemented()) {
            throw new QRPluginException("Failed to find studies");
        }

        return requestBuilder
                .setStrict()
                .addStudyUid()
                .addModality()
                .addDate()
                .addPatientName()
                .addPatientID()
                .addAccessionNumber()
                .addDescription()
                .addSourceAET()
                .getParams();
    }

    /**
     * Builds the C-FIND identifier: level, character set, matching keys from the filters, then
     * empty return keys for everything the result must carry. A key already set by a filter keeps
     * its matching value, because requested fields are only added when absent.
     */
    private static DicomObject getDicomObjectWithFiltersAndFields(
            Map<Integer, Object> filters,
            List<Integer> fields,
            List<String> patientIds,
            Level level,
            Config cfg) throws DicomException {

        DicomObject identifier = new DicomObject();
        // (0008,0052) Query/Retrieve Level
        identifier.setString(524370, level.toString(), 0);
        // (0008,0005) Specific Character Set
        identifier.set(524293, null);

        Map<Integer, Object> params = getFilters(cfg, level, filters);
        // The Study Instance UID is always requested because setMappedStudy groups results by it.
        addStudyUIDField(params);

        // Field tags unknown to the data dictionary are dropped here and logged by isValidTag.
        Collection<Integer> fieldList = fields.stream().filter(CFind::isValidTag).collect(Collectors.toList());
        addModalitiesInStudyField(params, fieldList, level);

        for (int tag : fieldList) {
            if (!params.containsKey(tag)) {
                params.put(tag, null);
            }
        }

        // (0010,0020) Patient ID
        if (patientIds != null && !params.containsKey(1048608)) {
            params.put(1048608, null);
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("Collected tags for query:{}", CommonUtil.filtersToHex(params));
        }

        for (Map.Entry<Integer, Object> entry : params.entrySet()) {
            identifier.set(entry.getKey(), entry.getValue());
        }

        return identifier;
    }

    private static void addStudyUIDField(Map<Integer, Object> params) {
        if (! params.containsKey(Tags.STUDY_INSTANCE_UID)) {
            // (0020,000D) Study Instance UID
            params.put(2097165, null);
        }
    }

    /**
     * Only study-level queries ask for Modalities in Study; series-level queries get each series'
     * Modality, which updateModality merges.
     */
    private static void addModalitiesInStudyField(Map<Integer, Object> params, Collection<Integer> fieldList, Level level) {
        // (0008,0061) Modalities in Study
        if ((fieldList.contains(Tags.MODALITIES_IN_STUDY) || fieldList.contains(Tags.MODALITY)) &&
                level == Level.STUDY && !params.containsKey(524385)) {
            params.put(524385, null);
        }
    }

    /**
     * Linear search by UID; an empty UID never matches, so each result without a UID becomes its
     * own Study.
     */
    private static Study getExistingStudy(String uid, Collection<Study> studies) {
        if (!CommonUtil.isEmpty(uid)) {
            for (Study existingStudy : studies) {
                if (existingStudy.getUid().equals(uid)) {
                    return existingStudy;
                }
            }
        }

        return null;
    }

    /**
     * Merges one C-FIND match into the study list. At series level several matches share one study
     * UID: the first creates the Study with its attributes, and later ones only add to its
     * modality list. Any failure, including the extra modality query, is rethrown as a
     * QRPluginException.
     */
    private static void setMappedStudy(DicomObject dataset, List<Integer> fields, MultiCFindSCU scu, Level level, Collection<Study> studies) {

        try {
            String uid = dataset.getString(2097165, 0);
            Study study = getExistingStudy(uid, studies);

            if (study == null) {
                study = new Study(uid);
                for (int tag : fields) {
                    study.setAttribute(tag, AttributeResolver.resolve(tag, dataset));
                }
                studies.add(study);
            }

            if (fields.contains(Tags.MODALITIES_IN_STUDY) || fields.contains(Tags.MODALITY)) {
                updateModality(dataset, scu, level, study);
            }
        } catch (Exception e) {
            LOG.error("Failed to map result ");
            throw new QRPluginException("Failed to map result", e);
        }
    }

    /**
     * Appends a modality to a comma-separated list without duplicates, for example "CT, MR" plus
     * "PT" gives "CT, MR, PT", while "CT, MR" plus "MR" stays "CT, MR".
     */
    private static String getModality(String oldModalities, String newModality)
    {
        if (oldModalities.isEmpty()) {
            return newModality;
        }

        List<String> modalities = new ArrayList<>(Arrays.asList(REGEX.split(oldModalities)));
        if (!modalities.contains(newModality)) {
            modalities.add(newModality);
        }

        return String.join(", ", modalities);
    }

    /**
     * The modality result is always stored under Tags.MODALITY, whichever level supplied it.
     */
    private static void updateModality(DicomObject data, MultiCFindSCU scu, Level level, Study study) throws IOException, SCUException, DicomException {
        if (level == Level.SERIES) {
            // (0008,0060) Modality
            String newModality = CommonUtil.getString(data.get(524384));
            // Series without a Modality value are skipped so they do not add an empty entry.
            if (!newModality.isEmpty()) {
                String modalities = CommonUtil.getString(study.getAttribute(Tags.MODALITY));
                study.setAttribute(Tags.MODALITY, getModality(modalities, newModality));
            }
        } else {
            Object modalities = data.get(524385);
            // When the archive leaves Modalities in Study empty, a second series-level query on
            // the same association collects the modalities.
            if (modalities == null || modalities.toString().isEmpty()) {
                study.setAttribute(Tags.MODALITY, findStudyModality(scu, study.getUid()));
            } else {
                study.setAttribute(Tags.MODALITY, getMultipartAttributes(data, 524385));
            }
        }
    }

    /**
     * Reads every value of a multi-valued attribute in order and joins them, for example the
     * values CT and PT give "CT, PT"; a null dataset gives an empty string.
     */
    private static String getMultipartAttributes(DicomObject data, int key) throws DicomException {

        if (data == null) {
            return "";
        }

        // getSize gives the number of values stored for the key, which bounds the index passed to
        // getString.
        int size = data.getSize(key);
        List<String> items = new ArrayList<String>();

        for (int i = 0; i < size; i++) {
            items.add(data.getString(key, i));
        }

        return String.join(", ", items);
    }

    private static Collection<Study> findStudiesByLevel(MultiCFindSCU scu, Query query, List<String> patientIds, Level level, Config cfg) throws DicomException, IOException, SCUException {

        Map<Integer, Object> filters = query.getFilters();
        DicomObject identifier = getDicomObjectWithFiltersAndFields(filters, query.getFields(), patientIds, level, cfg);

        MultiCFindResult result = scu.executeFind(identifier);
        CFindItemResult[] results = result.getResults();
        LOG.debug("Find studiesCount: {} in level: {}", results.length, level);

        // Only study-level attributes are copied onto each Study; series and instance fields in
        // the query are not mapped on this path.
        List<Integer> fields = AttributeResolver.getStudyAttributes(query.getFields());
        Collection<Study> studies = new ArrayList<>();

        // Matches keep the archive's order; allowStudy sees each match's Patient ID as a string
        // before it is mapped.
        Arrays.stream(results)
                .map(CFindItemResult::getDataset)
                .filter(dataset -> allowStudy(patientIds, AttributeResolver.resolve(1048608, dataset).toString()) )
                .forEach(dataset -> setMappedStudy(dataset, fields, scu, level, studies));

        LOG.debug("Find studiesCount: {} in level: {} after restrictions apply and map", studies.size(), level );
        return studies;
    }

    /**
     * Runs a series-level query on the open association for one study and returns its distinct
     * Modality values joined with ", ". Collecting into a set removes duplicates, but the order of
     * the joined values is not guaranteed.
     */
    private static String findStudyModality(MultiCFindSCU scu, String studyUid) throws IOException, SCUException, DicomException {
        DicomObject identifier = new DicomObject();
        identifier.setString(524370, Level.SERIES.toString(), 0);
        identifier.set(2097165, studyUid);
        identifier.set(524384, null);
        // (0002,0016) Source Application Entity Title
        identifier.set(131094, null);

        MultiCFindResult result = scu.executeFind(identifier);
        CFindItemResult[] results = result.getResults();

        return String.join(", ",
                Arrays.stream(results).map(CFindItemResult::getDataset)
                        .map(data -> CommonUtil.getString(data.get(524384))).collect(Collectors.toSet())
        );
    }

    /**
     * Fetches every instance of one study in a single DcmQR query and builds the study, series and
     * image tree from it. An empty UID, a failed query, no matches, or a failed restriction check
     * all end in a QRPluginException.
     */
    private Study getStudy(String uid, Collection<Integer> fields, List<String> patientIds)
    {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Find study in storageID: {} by study UID: {}, fields:{}, RESTRICTIONS_PATIENTS:{}", id, uid, CommonUtil.fieldsToHex(new ArrayList<>(fields)), patientIds);
        }

        if (CommonUtil.isEmpty(uid)) {
            throw new QRPluginException(MISSING_STUDY_UID);
        }

        // Study Date, Series Number, Instance Number, Series Instance UID, SOP Instance UID
        List<Integer> params = new ArrayList<>();
        // These keys are always requested: sorting needs Series Number and Instance Number, and
        // grouping needs the series and SOP instance UIDs.
        params.add(524320);
        params.add(2097169);
        params.add(2097171);
        params.add(2097166);
        params.add(524312);

        for (Integer attribute: fields ) {
            // Requested fields are added after the fixed keys and skipped when already present or
            // unknown to the dictionary.
            if (! params.contains(attribute) && isValidTag(attribute)) {
                params.add(attribute);
            }
        }

        // (0010,0020) Patient ID is needed to check the patient restriction.
        if (! patientIds.isEmpty() && ! params.contains(1048608)) {
            params.add(1048608);
        }

        DcmQR qr = getImageQR(getConfig(), params);

        // The study UID is the only matching key added here.
        qr.addMatchingKey(toPath(2097165), uid);
        if (LOG.isDebugEnabled()) {
            LOG.debug("Formed keys:{}, final query keys:{}", CommonUtil.fieldsToHex(params), qr.getKeys());
        }

        List<org.dcm4che2.data.DicomObject> results;
        try {
            qr.open();
            // Sorting by series number, then instance number, fixes the order in which
            // collectResults adds series and images.
            results = qr.query().stream().sorted(
                    Comparator
                            .comparing(CFind::getSeriesNumber)
                            .thenComparing(CFind::getImageNumber))
                    .collect(Collectors.toList()
            );
        } catch (Exception e) {
            LOG.error("Failed to find study in storageID: {} by study UID: {}, fields:{}, RESTRICTIONS_PATIENTS:{}", id, uid, CommonUtil.fieldsToHex(new ArrayList<>(fields)), patientIds );
            throw new QRPluginException("Failed to find study", e);
        } finally {
            // The query is closed whether it succeeded or threw.
            closeQr(qr);
        }
        LOG.debug("QR query results: {} ", results.size());

        if (!results.isEmpty()) {
            return collectResults(results, fields, patientIds);
        }

        LOG.error("Study not found in storageID: {} by study UID: {}, fields:{}, RESTRICTIONS_PATIENTS:{}", id, uid, CommonUtil.fieldsToHex(new ArrayList<>(fields)), patientIds);
        throw new QRPluginException("Study not found");
    }

    /**
     * The first sorted result supplies the study UID and every study-level attribute, on the
     * assumption that all results belong to one study.
     */
    private Study collectResults(List<org.dcm4che2.data.DicomObject> results, Collection<Integer> fields, List<String> patientIds)
    {
        org.dcm4che2.data.DicomObject first = results.get(0);
        Study study = new Study(first.getString(2097165));

        List<Integer> fieldList = new ArrayList<>(fields);

        AttributeResolver.getStudyAttributes(fieldList).forEach(tag -> study.setAttribute(tag, AttributeResolver.resolve(tag, first)));

        // The restriction check reads the Patient ID of the first result only; a missing ID is
        // refused whenever restrictions exist.
        if (! patientIds.isEmpty() )
        {
            String patientId = CommonUtil.getString(AttributeResolver.resolve(1048608, first));
            if ( patientId.isEmpty() || !patientIds.contains(patientId)) {
                LOG.error("Do not have permission to access study UID: {}, patient ID: {}, with RESTRICTIONS_PATIENTS:{} in storageId: {}",
                        study.getUid(), patientId, patientIds, id);
                // A refused study gives the same "Study not found" message as a study that does
                // not exist.
                throw new QRPluginException("Study not found");
            }
        }

        Collection<Integer> seriesFields = AttributeResolver.getSeriesAttributes(fieldList);
        Collection<Integer> instanceFields = AttributeResolver.getInstanceAttributes(fieldList);

        // Images are grouped by Series Instance UID. Series attributes come from the first image
        // of each series, so later images of that series only add an Image.
        for (org.dcm4che2.data.DicomObject dicom : results)
        {
            String seriesUid = dicom.getString(2097166);
            String imageUid = dicom.getString(524312);

            Series series;
            if (study.hasSeries(seriesUid)) {
                series = study.getSeries(seriesUid);
            } else {
                series = new Series(seriesUid);
                seriesFields.forEach(tag -> series.setAttribute(tag, AttributeResolver.resolveSeries(tag, dicom)));
                study.addSeries(series);
            }

            Image image = new Image(imageUid);
            instanceFields.forEach(tag -> image.setAttribute(tag, AttributeResolver.resolveInstance(tag, dicom)));

            series.addImage(image);
        }

        return study;
    }

    /**
     * Used as the primary sort key; the existing comment on the fixed query keys identifies this
     * tag as Series Number.
     */
    private static Integer getSeriesNumber(org.dcm4che2.data.DicomObject image)
    {
        return image.getInt(2097169);
    }

    private static Integer getImageNumber(org.dcm4che2.data.DicomObject image)
    {
        return image.getInt(2097171);
    }

    /**
     * Splits the tag into group and element, for example 1048608 (0x00100020) gives group 0x0010
     * and element 0x0020, and treats a -1 result from the dictionary lookup as an unknown tag.
     */
    private static boolean isValidTag(int tag) {
        if (DDict.lookupDDict(tag >> 16, tag & 0xFFFF) == -1) {
            LOG.error("Skipping invalid tag: {}", tag);
            return false;
        }

        return true;
    }
}
