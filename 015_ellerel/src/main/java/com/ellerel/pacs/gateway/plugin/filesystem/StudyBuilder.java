/*
 * Splits the requested tags into study, series and image sets once, at construction, by testing
 * them against fixed lists of supported tags. buildFrom then makes new Study, Series and Image
 * objects that carry the source UIDs plus only those tags. A tag can belong to more than one
 * level, as MODALITY does to study and series. Series are copied only when SERIES_INSTANCE_UID is
 * requested, and images only when SOP_INSTANCE_UID is also requested.
 */
package com.ellerel.pacs.gateway.plugin.filesystem;

import com.ellerel.pacs.gateway.plugin.filesystem.util.CommonUtil;
import com.ellerel.pacs.gateway.sdk.model.Image;
import com.ellerel.pacs.gateway.sdk.model.Series;
import com.ellerel.pacs.gateway.sdk.model.Study;
import com.ellerel.pacs.gateway.sdk.model.Tags;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds a copy of a {@link Study} instance from SDK that holds only the
 * requested tags at study, series and image level.
 */
public class StudyBuilder {
    private static final Logger log
            = LoggerFactory.getLogger(StudyBuilder.class);

    /**
     * These three sets are the only tags that can ever be copied; any other requested tag is
     * dropped.
     */
    private static final Set<Integer> knownStudyLevelTags = new HashSet<>(Arrays.asList(
            Tags.STUDY_INSTANCE_UID,
            Tags.STUDY_DATE,
            Tags.STUDY_TIME,
            Tags.STUDY_DESCRIPTION,
            Tags.STUDY_ID,
            Tags.ACCESSION_NUMBER,
            Tags.SOURCE_AE_TITLE,
            Tags.STUDY_RECEIVED_DATE,
            Tags.PATIENT_NAME,
            Tags.PATIENT_ID,
            1048624, // (0010,0030) Patient's Birth Date
            1048640, // (0010,0040) Patient's Sex
            Tags.MODALITY));
    private static final Set<Integer> knownSeriesLevelTags = new HashSet<>(Arrays.asList(
            Tags.SERIES_INSTANCE_UID,
            Tags.SERIES_DESCRIPTION,
            Tags.MODALITY,
            2097169)); // (0020,0011) Series Number
    private static final Set<Integer> knownImageLevelTags = new HashSet<>(Arrays.asList(
            Tags.SOP_INSTANCE_UID,
            Tags.SOP_CLASS_UID,
            Tags.NUMBER_OF_FRAMES,
            Tags.BITS_STORED,
            Tags.TRANSFER_SYNTAX_UID,
            2097171, // (0020,0013) Instance Number
            2097170)); // (0020,0012) Acquisition Number
    private final Set<Integer> studyLevelTags;
    private final Set<Integer> seriesLevelTags;
    private final Set<Integer> imageLevelTags;

    /**
     * allTags must not be null, and duplicate tags collapse into the sets. For example,
     * STUDY_DATE, MODALITY and SOP_INSTANCE_UID give a study set of STUDY_DATE and MODALITY, a
     * series set of MODALITY, and an image set of SOP_INSTANCE_UID.
     */
    StudyBuilder(Collection<Integer> allTags) {
        studyLevelTags = allTags.stream()
                .filter(knownStudyLevelTags::contains)
                .collect(Collectors.toSet());
        seriesLevelTags = allTags.stream()
                .filter(knownSeriesLevelTags::contains)
                .collect(Collectors.toSet());
        imageLevelTags = allTags.stream()
                .filter(knownImageLevelTags::contains)
                .collect(Collectors.toSet());

        // A tag counts as unknown only when it is in none of the three lists; it is logged in hex
        // at debug level and otherwise ignored.
        Set<Integer> unknownTags = allTags.stream()
                .filter(item -> !knownStudyLevelTags.contains(item)
                        && !knownSeriesLevelTags.contains(item)
                        && !knownImageLevelTags.contains(item)
                ).collect(Collectors.toSet());
        if (!unknownTags.isEmpty()) {
            log.debug("Unsupported field(s): {}", CommonUtil.fieldsToHex(unknownTags));
        }
    }

    Study buildFrom(Study entity) {
        Study result = getMappedStudy(entity);

        // Without SERIES_INSTANCE_UID the result has no series at all, even when other series tags
        // such as SERIES_DESCRIPTION were requested.
        if (seriesLevelTags.contains(Tags.SERIES_INSTANCE_UID)) {
            entity.getSeries().forEach(seriesEntity -> {
                Series series = getMappedSeries(seriesEntity);

                // Because this test is nested inside the series check, images appear only when
                // both UID tags are requested.
                if (imageLevelTags.contains(Tags.SOP_INSTANCE_UID)) {
                    seriesEntity.getImages().forEach(imageEntity ->
                            series.addImage(getMappedImage(imageEntity)));
                }
                result.addSeries(series);
            });
        }

        return result;
    }

    private Study getMappedStudy(Study entity) {
        Study result = new Study(entity.getUid());
        // The UID is always copied through the constructor, and each requested tag is then set
        // from the source without checking whether the source holds a value.
        studyLevelTags.forEach(item -> result.setAttribute(item, entity.getAttribute(item)));

        return result;
    }

    private Series getMappedSeries(Series entity) {
        Series result = new Series(entity.getUid());
        seriesLevelTags.forEach(item -> result.setAttribute(item, entity.getAttribute(item)));

        return result;
    }

    private Image getMappedImage(Image entity) {
        Image result = new Image(entity.getUid());
        imageLevelTags.forEach(item -> result.setAttribute(item, entity.getAttribute(item)));

        return result;
    }
}
