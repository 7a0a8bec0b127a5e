package com.ellerel.pacs.gateway.plugin.dicomweb;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.QueryParamsBuilder;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.Request;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.RequestBuilder;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.AttributesUtils;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.DicomDateAndTime;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.TagUtils;
import com.ellerel.pacs.gateway.sdk.SearchAPI;
import com.ellerel.pacs.gateway.sdk.model.Study;
import com.ellerel.pacs.gateway.sdk.model.Tags;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * QIDO 'QIDO-RS Search Service Transaction'. Search for studies.
 */
class Qido {
    /**
     * Logs timing and counts per search; filter and field tags go to the log in hex form.
     */
    private static final Logger LOG = LoggerFactory.getLogger(Qido.class);
    private static final String QIDO_PARAM_INCLUDEFIELD = "includefield";

    /**
     * YES sends the value as an exact match, NO sends it through the non-strict form, and
     * BY_CONTEXT matches exactly only when the paired *-strict filter is also in the query.
     */
    enum IsStrictFilter {YES, NO, BY_CONTEXT}

    /**
     * Chooses how formatStudy converts the returned value of a field.
     */
    enum FieldType { DATE, TIME, DATETIME, PATIENT_NAME, SIMPLE_STRING }
    /**
     * Keyed by the tag the caller asks for. The FieldSpec tag is the one requested from and read
     * in the QIDO response, so Modality is served from Modalities In Study.
     */
    private final Map<Integer, FieldSpec> supportedFields = new HashMap<>();
    /**
     * These tags only steer BY_CONTEXT filters. They are never sent, and they never raise the
     * unknown-filter error.
     */
    private final Set<Integer> ignoredFilters = new HashSet<>();
    private final Map<Integer, FilterSpec> supportedFilters = new HashMap<>();

    private final RequestBuilder requestBuilder;
    private final String storageId;
    private final int sourceAetTag;
    private final int studyReceivedDateTag;

    /**
     * @param requestBuilder class to perform requests to the DICOM system
     * @param storageId ID of the connection to log in case of diagnostics requirement
     * @param tagOfSourceAet tag used to store calling AET, 0 if not used
     * @param tagOfStudyReceivedDate tag used to store received date, 0 if not used
     * @param multipleModalitySupport false if searching for multiple modalities is not allowed
     * @param strictSearchIsEnabled turns strict search for specific attributes on or off, null to decide by context
     */
    Qido(RequestBuilder requestBuilder, String storageId, int tagOfSourceAet,
         int tagOfStudyReceivedDate, Boolean multipleModalitySupport, Boolean strictSearchIsEnabled) {
        this.requestBuilder = requestBuilder;
        this.storageId = storageId;
        this.sourceAetTag = tagOfSourceAet;
        this.studyReceivedDateTag = tagOfStudyReceivedDate;

        // If this PACS server does not support searching for multiple modalities at once, set the message text
        // reported for such multiple values.
        String multipleModalityMessage = null;
        if (Boolean.FALSE.equals(multipleModalitySupport)) {
            multipleModalityMessage = "This PACS does not support searching for multiple modalities";
        }

        // Fields the plugin can return, mapped to the tags requested from the QIDO server.
        supportedFields.put(Tags.STUDY_DATE, new FieldSpec(FieldType.DATE, Tags.STUDY_DATE));
        supportedFields.put(Tags.STUDY_TIME, new FieldSpec(FieldType.TIME, Tags.STUDY_TIME));
        supportedFields.put(Tags.PATIENT_NAME, new FieldSpec(FieldType.PATIENT_NAME, Tags.PATIENT_NAME));
        supportedFields.put(Tags.PATIENT_ID, new FieldSpec(FieldType.SIMPLE_STRING, Tags.PATIENT_ID));
        supportedFields.put(Tags.ACCESSION_NUMBER, new FieldSpec(FieldType.SIMPLE_STRING, Tags.ACCESSION_NUMBER));
        supportedFields.put(Tags.MODALITY, new FieldSpec(FieldType.SIMPLE_STRING, Tags.MODALITIES_IN_STUDY));
        supportedFields.put(Tags.STUDY_INSTANCE_UID, new FieldSpec(FieldType.SIMPLE_STRING, Tags.STUDY_INSTANCE_UID));
        supportedFields.put(Tags.STUDY_DESCRIPTION, new FieldSpec(FieldType.SIMPLE_STRING, Tags.STUDY_DESCRIPTION));
        // A tag of 0 leaves the field out, so a request for it is dropped with a warning.
        if (sourceAetTag != 0) { // if not default value 0
            supportedFields.put(Tags.SOURCE_AE_TITLE, new FieldSpec(FieldType.SIMPLE_STRING, sourceAetTag));
        }
        if (studyReceivedDateTag != 0) {
            supportedFields.put(Tags.STUDY_RECEIVED_DATE, new FieldSpec(FieldType.DATETIME, studyReceivedDateTag));
        }

        // *-strict fields are to be removed from the QIDO-RS query request.
        ignoredFilters.add(Tags.STRICT_PATIENT_ID);
        ignoredFilters.add(Tags.STRICT_ACCESSION_NUMBER);


        // Filter/search keys configuration in QIDO terms
        supportedFilters.put(Tags.STUDY_INSTANCE_UID, new FilterSpec(IsStrictFilter.YES, null, Tags.STUDY_INSTANCE_UID));
        supportedFilters.put(Tags.STUDY_DATE, new FilterSpec(IsStrictFilter.YES, null, Tags.STUDY_DATE));
        supportedFilters.put(Tags.PATIENT_NAME, new FilterSpec(IsStrictFilter.NO, null, Tags.PATIENT_NAME));
        // Supported search keys without internal keys
        if (Boolean.FALSE.equals(strictSearchIsEnabled)) {
            supportedFilters.put(Tags.PATIENT_ID, new FilterSpec(IsStrictFilter.NO, null, Tags.PATIENT_ID));
            supportedFilters.put(Tags.ACCESSION_NUMBER, new FilterSpec(IsStrictFilter.NO, null, Tags.ACCESSION_NUMBER));
        } else if (Boolean.TRUE.equals(strictSearchIsEnabled)) {
            supportedFilters.put(Tags.PATIENT_ID, new FilterSpec(IsStrictFilter.YES, null, Tags.PATIENT_ID));
            supportedFilters.put(Tags.ACCESSION_NUMBER, new FilterSpec(IsStrictFilter.YES, null, Tags.ACCESSION_NUMBER));
        } else {
            // Supported search keys with internal keys
            supportedFilters.put(Tags.PATIENT_ID, new FilterSpec(IsStrictFilter.BY_CONTEXT, null, Tags.STRICT_PATIENT_ID));
            supportedFilters.put(Tags.ACCESSION_NUMBER, new FilterSpec(IsStrictFilter.BY_CONTEXT, null, Tags.STRICT_ACCESSION_NUMBER ));
        }

        // The message is non-null only when multiple-modality support is explicitly FALSE. A null
        // setting allows multiple values.
        supportedFilters.put(Tags.MODALITY, new FilterSpec(IsStrictFilter.YES,
                multipleModalityMessage, Tags.MODALITIES_IN_STUDY));
        // Supported always search keys which did not defined in QIDO
        supportedFilters.put(Tags.STUDY_DESCRIPTION, new FilterSpec(IsStrictFilter.NO, null, Tags.STUDY_DESCRIPTION));

        if (sourceAetTag != 0) { // if not default value 0
            supportedFilters.put(Tags.SOURCE_AE_TITLE, new FilterSpec(IsStrictFilter.NO, null, sourceAetTag));
        }
        // The studyReceivedDateTag is supported only as a returned field.
    }

    /**
     * Find studies via QIDO.
     * @param query list of fields to request and filters
     * @return the found studies sorted by study date and time, newest first;
     *     available fields see in {@link #supportedFields}
     */
    Collection<Study> findStudies(SearchAPI.Query query) {
        Instant startTime = Instant.now();
        if (LOG.isDebugEnabled()) {
            LOG.debug("findStudies started for storageId={} and filters={}",
                    CommonUtils.getDump(storageId), CommonUtils.filtersToHex(query.getFilters()));
        }

        Collection<Study> result = Collections.emptyList();
        Map<Integer, FieldSpec> mappingOfAllowedFields = getMappingOfAllowedFields(query.getFields());

        // The query string is built inside the resource clause, so an unknown filter is caught
        // below and gives an empty result. A rejected multi-value filter is a plain
        // DicomWebPluginException and reaches the caller.
        try (Request request = requestBuilder.buildRequest("/studies",
                getQueryParamsForRequest(mappingOfAllowedFields, query.getFilters()))) {
            // The anonymous subclass keeps the generic list type for Jackson at runtime.
            TypeReference<List<Map<String, AttributeElement>>> typeRef =
                    new TypeReference<List<Map<String, AttributeElement>>>() {};
            List<Map<String, AttributeElement>> studies = request.getSuccessResponse(typeRef);
            if (studies != null) {
                // Studies are sorted by the text of the date and time joined with a space. The
                // order is chronological only if the formatted values also sort chronologically as
                // text.
                result = studies.stream().map(s -> formatStudy(mappingOfAllowedFields, s))
                        .sorted(Comparator.comparing(Qido::getStudyDateAndTime).reversed()).collect(Collectors.toList());
            }
        } catch (DicomWebPluginFilterNotExistsException ex) {
            LOG.warn(ex.getMessage());
        }
        LOG.debug("findStudies finished for storageId={}, {} result(s), done in {} ms",
                CommonUtils.getDump(storageId), result.size(), Duration.between(startTime, Instant.now()).toMillis());
        return result;
    }

    private static String getStudyDateAndTime(Study s) {
        return s.getAttribute(Tags.STUDY_DATE) + " " + s.getAttribute(Tags.STUDY_TIME);
    }

    /**
     * @param requestedFields list of the requested fields, see {@link #supportedFields} for the allowed fields
     * @return returns only allowed fields, cannot be null
     */
    private Map<Integer, FieldSpec> getMappingOfAllowedFields(Collection<Integer> requestedFields) {
        // Insertion order keeps includefield parameters and result attributes in the order they
        // were requested. A repeated field appears once.
        Map<Integer, FieldSpec> allowedFields = new LinkedHashMap<>();
        Collection<Integer> unsupportedFields = new ArrayList<>();
        for (Integer field : requestedFields) {
            FieldSpec spec = supportedFields.get(field);
            if (spec == null) {
                unsupportedFields.add(field);
            } else {
                allowedFields.put(field, spec);
            }
        }
        if (!unsupportedFields.isEmpty()) {
            LOG.warn("Ignoring unsupported field(s) {}", CommonUtils.fieldsToHex(unsupportedFields));
        }
        return allowedFields;
    }

    /**
     * Check that search request contains multiple values separated by '\'
     * @param value from search request
     * @param message text of the error if multiple values are not allowed, null if they are allowed
     */
    private static void checkIfMultipleValuesAllowed(String value, String message) {
        // The regex matches one backslash, so "CT\MR" splits into two parts and is rejected.
        // Trailing empty parts are dropped, so "CT\" passes. The value is split only when a
        // message is set.
        if (message != null && value.split("\\\\").length > 1) {
            throw new DicomWebPluginException(message);
        }
    }

    /**
     * Prepare QIDO URL parameters from given parameters
     * @param allowedFields to add to request as parameters
     * @param filters to add to request as parameters
     * @return query string in the URL format
     */
    private String getQueryParamsForRequest(Map<Integer, FieldSpec> allowedFields, Map<Integer, Object> filters) {
        // The server is asked for at most 1000 studies. Any beyond that are not returned.
        QueryParamsBuilder builder = new QueryParamsBuilder().addParamField("limit", "1000");

        for (FieldSpec field : allowedFields.values()) {
            // Uses the QIDO-side tag, which can differ from the requested field key.
            builder.addParamField(QIDO_PARAM_INCLUDEFIELD, TagUtils.getTagAsString(field.getTag()));
        }
        for (Map.Entry<Integer, Object> entry : filters.entrySet()) {
            Integer tag = entry.getKey();

            // This check must come before the supportedFilters lookup, or the *-strict keys would
            // throw as unknown filters.
            if (ignoredFilters.contains(tag)) {
                // Skip fields we decide not to use for filtering:
                continue;
            }

            FilterSpec fs = supportedFilters.get(tag);
            // One unknown filter aborts the whole search.
            if (fs == null) {
                // Return error in case the field is not in supported filter list
                throw new DicomWebPluginFilterNotExistsException("Search filter " + String.format("%08X",
                        tag) + " is not implemented or configured.");
            }

            // Filter values must be Strings. Any other type fails this cast.
            String value = (String) entry.getValue();
            checkIfMultipleValuesAllowed(value, fs.getMultipleValuesMessage());
            if (fs.getType() == IsStrictFilter.YES) {
                builder.addParamField(TagUtils.getTagAsString(fs.getTag()), value);
            } else if (fs.getType() == IsStrictFilter.NO) {
                builder.addParamFieldWithNotStrictValue(TagUtils.getTagAsString(fs.getTag()), value);
            } else {
                // Exact match only if the corresponding *-strict filter is present
                if (filters.get(fs.getTag()) != null) {
                    builder.addParamField(TagUtils.getTagAsString(tag), value);
                } else {
                    builder.addParamFieldWithNotStrictValue(TagUtils.getTagAsString(tag), value);
                }
            }
        }
        return builder.build();
    }

    /**
     * Adjust the format of values in the QIDO result and return filtered Study
     * @param fieldMapping to extract from study
     * @param study is the map of attribute values returned by QIDO
     * @return a {@link Study} with formatted attribute values
     */
    private static Study formatStudy(Map<Integer, FieldSpec> fieldMapping, Map<String, AttributeElement> study) {
        // Every response entry is expected to carry a Study Instance UID. The Study is keyed by
        // it.
        String studyInstanceUid = study.get(TagUtils.getTagAsString(Tags.STUDY_INSTANCE_UID)).getValuesAsString();
        Study result = new Study(studyInstanceUid);

        // Values are read under the spec tag but stored under the caller's field key.
        for (Map.Entry<Integer, FieldSpec> field : fieldMapping.entrySet()) {
            FieldSpec spec = field.getValue();
            String tagValue;
            switch (spec.getType()) {
                case DATE:
                    tagValue = DicomDateAndTime.formatDicomDate(AttributesUtils.getElementValueAsString(study, spec.getTag()));
                    break;
                case TIME:
                    tagValue = DicomDateAndTime.formatDicomTime(AttributesUtils.getElementValueAsString(study, spec.getTag()));
                    break;
                case DATETIME:
                    tagValue = DicomDateAndTime.formatDicomDatetime(AttributesUtils.getElementValueAsString(study, spec.getTag()));
                    break;
                case PATIENT_NAME:
                    // The patient name is parsed from the whole response entry rather than from
                    // the spec tag.
                    tagValue = AttributesUtils.getParsePatientName(study);
                    break;
                case SIMPLE_STRING: // fall through
                default:
                    tagValue = AttributesUtils.getElementValueAsString(study, spec.getTag());
                    break;
            }
            result.setAttribute(field.getKey(), tagValue);
        }
        return result;
    }

    /**
     * Pairs the formatting type with the tag to request from and read in the QIDO response.
     */
    private static class FieldSpec {
        private final FieldType type;
        private final int tag;

        FieldSpec(FieldType type, int tagToExpect) {
            this.type = type;
            this.tag = tagToExpect;
        }

        FieldType getType() {
            return type;
        }

        int getTag() {
            return tag;
        }
    }

    /**
     * Describes how one caller filter is turned into a QIDO query parameter.
     */
    private static class FilterSpec {
        private final IsStrictFilter type; // How the filter value is matched
        private final String messageIfMultipleValues; // not null if we do not support multiple values, error text
        private final int tag; // Tag to send, or for BY_CONTEXT the *-strict tag to look for in the filters

        FilterSpec(IsStrictFilter type, String messageIfMultipleValues, int tagToVerifyOrSend) {
            this.type = type;
            this.messageIfMultipleValues = messageIfMultipleValues;
            this.tag = tagToVerifyOrSend;
        }

        IsStrictFilter getType() {
            return type;
        }

        String getMultipleValuesMessage() {
            return messageIfMultipleValues;
        }

        int getTag() {
            return tag;
        }
    }

    /**
     * A separate type lets findStudies turn only the unknown-filter case into an empty result.
     */
    private static class DicomWebPluginFilterNotExistsException extends DicomWebPluginException {
        DicomWebPluginFilterNotExistsException(String message) {
            super(message);
        }
    }
}
