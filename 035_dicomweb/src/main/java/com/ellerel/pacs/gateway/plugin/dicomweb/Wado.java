/*
 * Builds a Study model for one study UID from the DICOMweb "/studies/{uid}/metadata" response,
 * which holds one tag-to-element map per instance. findStudy fetches these maps, sorts them by
 * series number and then instance number, reduces the requested tags with getSupportedFields, and
 * passes both to formatStudyFromImages. That method builds the Study from the first instance, then
 * groups instances into Series by Series Instance UID and adds an Image for each instance when
 * image fields are requested. The supported field set alone decides which attributes are copied at
 * each level.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb;

import static com.ellerel.pacs.gateway.plugin.dicomweb.network.FieldVerifier.getSupportedFields;
import static com.ellerel.pacs.gateway.plugin.dicomweb.utils.AttributesUtils.getElementValueAsInteger;
import static com.ellerel.pacs.gateway.plugin.dicomweb.utils.AttributesUtils.getElementValueAsString;
import static com.ellerel.pacs.gateway.plugin.dicomweb.utils.AttributesUtils.getParsePatientName;
import static com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils.fieldsToHex;
import static com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils.getDump;
import static com.ellerel.pacs.gateway.plugin.dicomweb.utils.TagUtils.getTagAsString;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.Request;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.RequestBuilder;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.DicomDateAndTime;
import com.ellerel.pacs.gateway.sdk.model.Series;
import com.ellerel.pacs.gateway.sdk.model.Study;
import com.ellerel.pacs.gateway.sdk.model.Tags;

import java.time.Duration;
import java.time.Instant;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Wado {

    private static final Logger LOG = LoggerFactory.getLogger(Wado.class);

    private final RequestBuilder requestBuilder;

    private final String storageId;

    /**
     * Tag whose value is copied into SOURCE_AE_TITLE on the study; 0 means none is configured, and
     * formatStudy then skips that attribute even when it is requested.
     */
    private final int sourceAetTag;

    Wado(RequestBuilder requestBuilder, String storageId, int tagOfSourceAet) {
        this.requestBuilder = requestBuilder;
        this.storageId = storageId;
        this.sourceAetTag = tagOfSourceAet;
    }

    /**
     * Returns empty when the server answers 204, because Request then yields null, or when the
     * metadata list is empty. Any status other than 200 or 204 throws from Request instead.
     */
    Optional<Study> findStudy(String uid, Collection<Integer> fields) {

        Instant startTime = Instant.now();
        LOG.debug("findStudy started for storageId={}, studyUid={}, fields={}", getDump(storageId), uid, fieldsToHex(fields));


        // The query string is empty, so only the metadata path is added to the API address.
        // try-with-resources disconnects the connection on every exit path.
        try (Request request = requestBuilder.buildRequest("/studies/" + uid + "/metadata", "")) {
            // The anonymous subclass keeps the full generic type at runtime, so Jackson can build
            // a LinkedList of tag-to-element maps.
            TypeReference<LinkedList<Map<String, AttributeElement>>> typeRef = new TypeReference<LinkedList<Map<String, AttributeElement>>>() {
            };
            List<Map<String, AttributeElement>> instances = request.getSuccessResponse(typeRef);
            if (instances != null) {
                // Order matters later: study attributes come only from the first instance in this
                // order, and series and images are added in this order.
                instances = instances.stream()
                        .sorted(Comparator
                                .comparing(Wado::getSeriesNumber)
                                .thenComparing(Wado::getImageNumber))
                        .collect(Collectors.toList());

                // The supported set also gains the parent UIDs. For example, asking only for
                // MODALITY also brings in SERIES_INSTANCE_UID, so series can be created.
                Study study = formatStudyFromImages(uid, instances, getSupportedFields(fields));

                LOG.debug("findStudy finished for storageId={} studyUid={}, done in {} ms", getDump(storageId), uid, Duration.between(startTime, Instant.now()).toMillis());
                // formatStudyFromImages returns null only for an empty instance list.
                if (study != null) {
                    return Optional.of(study);
                }
            }
        }
        return Optional.empty();

    }

    private static Integer getSeriesNumber(Map<String, AttributeElement> image) {
        // (0020,0011) Series Number
        return getElementValueAsInteger(image, 0x00200011);
    }

    private static Integer getImageNumber(Map<String, AttributeElement> image) {
        // (0020,0013) Instance Number
        return getElementValueAsInteger(image, 0x00200013);
    }

    /**
     * Merges the sorted instances into one Study. Example: A in series S1, B in S1, C in S2 gives
     * a Study built from A, then S1 created with A, then B added to S1, then S2 created with C.
     * Each series' own attributes come from its first instance.
     */
    private Study formatStudyFromImages(String uid, List<Map<String, AttributeElement>> images, Collection<Integer> fields) {

        Study study = null;

        for (Map<String, AttributeElement> image : images) {

            com.ellerel.pacs.gateway.sdk.model.Image imageInstance = formatImage(image, fields);
            String seriesUid = getElementValueAsString(image, getTagAsString(Tags.SERIES_INSTANCE_UID));
            if (study == null) {
                // The study is created lazily from the first instance, so an empty list returns
                // null instead of an empty Study.
                study = formatStudy(uid, image, fields);
            }
            if (study.hasSeries(seriesUid)) {
                if (imageInstance != null) {
                    study.getSeries(seriesUid).addImage(imageInstance);
                }
            } else {
                // When SERIES_INSTANCE_UID is not requested, formatSeries returns null and the
                // instance is skipped. A study-only request therefore yields a Study with no
                // series.
                Series seriesInstance = formatSeries(seriesUid, image, fields);
                if (seriesInstance == null) {
                    continue;
                }
                if (imageInstance != null) {
                    seriesInstance.addImage(imageInstance);
                }
                study.addSeries(seriesInstance);
            }
        }

        return study;

    }

    /**
     * Returns null unless SOP_INSTANCE_UID was requested. getSupportedFields adds that tag
     * whenever any image-level tag is requested, so image attributes never arrive without an image
     * to hold them.
     */
    private static com.ellerel.pacs.gateway.sdk.model.Image formatImage(Map<String, AttributeElement> image, Collection<Integer> fields) {
        if (!fields.contains(Tags.SOP_INSTANCE_UID)) {
            return null;
        }

        String instanceUid = getElementValueAsString(image, getTagAsString(Tags.SOP_INSTANCE_UID));
        com.ellerel.pacs.gateway.sdk.model.Image result = new com.ellerel.pacs.gateway.sdk.model.Image(instanceUid);
        if (fields.contains(Tags.TRANSFER_SYNTAX_UID)) {
            result.setAttribute(Tags.TRANSFER_SYNTAX_UID, getElementValueAsString(image, Tags.TRANSFER_SYNTAX_UID));
        }
        if (fields.contains(Tags.SOP_CLASS_UID)) {
            result.setAttribute(Tags.SOP_CLASS_UID, getElementValueAsString(image, Tags.SOP_CLASS_UID));
        }
        if (fields.contains(Tags.NUMBER_OF_FRAMES)) {
            result.setAttribute(Tags.NUMBER_OF_FRAMES, getElementValueAsString(image, Tags.NUMBER_OF_FRAMES));
        }
        return result;
    }

    /**
     * Returns null unless SERIES_INSTANCE_UID was requested. Modality and description are each
     * copied only when requested.
     */
    private static Series formatSeries(String seriesUid, Map<String, AttributeElement> image, Collection<Integer> fields) {
        if (!fields.contains(Tags.SERIES_INSTANCE_UID)) {
            return null;
        }
        Series result = new Series(seriesUid);
        if (fields.contains(Tags.MODALITY)) {
            result.setAttribute(Tags.MODALITY, getElementValueAsString(image, Tags.MODALITY));
        }
        if (fields.contains(Tags.SERIES_DESCRIPTION)) {
            result.setAttribute(Tags.SERIES_DESCRIPTION, getElementValueAsString(image, Tags.SERIES_DESCRIPTION));
        }
        return result;
    }

    /**
     * All study attributes are read from a single instance. Date and time are reformatted with
     * DicomDateAndTime, and the patient name goes through getParsePatientName.
     */
    private Study formatStudy(String uid, Map<String, AttributeElement> image, Collection<Integer> fields) {

        Study result = new Study(uid);

        if (fields.contains(Tags.STUDY_DATE)) {
            result.setAttribute(Tags.STUDY_DATE, DicomDateAndTime.formatDicomDate(getElementValueAsString(image, Tags.STUDY_DATE)));
        }
        if (fields.contains(Tags.STUDY_TIME)) {
            result.setAttribute(Tags.STUDY_TIME, DicomDateAndTime.formatDicomTime(getElementValueAsString(image, Tags.STUDY_TIME)));
        }
        if (fields.contains(Tags.STUDY_DESCRIPTION)) {
            result.setAttribute(Tags.STUDY_DESCRIPTION, getElementValueAsString(image, Tags.STUDY_DESCRIPTION));
        }
        // The value is read from the configured tag, not from SOURCE_AE_TITLE itself.
        if (sourceAetTag != 0 && fields.contains(Tags.SOURCE_AE_TITLE)) {
            result.setAttribute(Tags.SOURCE_AE_TITLE, getElementValueAsString(image, sourceAetTag));
        }
        if (fields.contains(Tags.PATIENT_ID)) {
            result.setAttribute(Tags.PATIENT_ID, getElementValueAsString(image, Tags.PATIENT_ID));
        }
        if (fields.contains(Tags.PATIENT_NAME)) {
            result.setAttribute(Tags.PATIENT_NAME, getParsePatientName(image));
        }

        return result;
    }

}
