/*
 * Reduces a requested tag list to the tags the plugin can fill, and adds the parent identifiers
 * each level needs. The result follows insertion order: study tags first, then series, then image.
 * Tags left over are logged as unrecognized and dropped.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network;

import static com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils.fieldsToHex;

import com.ellerel.pacs.gateway.sdk.model.Tags;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FieldVerifier {

    private static final Logger LOG = LoggerFactory.getLogger(FieldVerifier.class);

    private FieldVerifier() {

    }

    public static Collection<Integer> getSupportedFields(Collection<Integer> fields) {
        // A null request yields an empty list, so Wado copies no attributes and builds no series
        // or images.
        if (fields == null) {
            return Collections.emptyList();
        }
        // The LinkedHashSet drops parent UIDs that are added more than once and keeps insertion
        // order.
        Collection<Integer> result = new LinkedHashSet<>();
        // A copy, so the caller's collection is not changed. A tag listed twice is removed only
        // once, so its second copy stays here and is reported as unrecognized.
        Collection<Integer> remaining = new ArrayList<>(fields);

        move(Tags.STUDY_INSTANCE_UID, remaining, result);
        move(Tags.STUDY_DATE, remaining, result);
        move(Tags.STUDY_TIME, remaining, result);
        move(Tags.STUDY_DESCRIPTION, remaining, result);
        move(Tags.SOURCE_AE_TITLE, remaining, result);
        move(Tags.PATIENT_ID, remaining, result);
        move(Tags.PATIENT_NAME, remaining, result);

        // Example: only MODALITY requested gives [MODALITY, SERIES_INSTANCE_UID].
        moveAtSeriesLevel(Tags.SERIES_INSTANCE_UID, remaining, result);
        moveAtSeriesLevel(Tags.MODALITY, remaining, result);
        moveAtSeriesLevel(Tags.SERIES_DESCRIPTION, remaining, result);

        // Example: only NUMBER_OF_FRAMES requested gives [NUMBER_OF_FRAMES, SERIES_INSTANCE_UID,
        // SOP_INSTANCE_UID]. STUDY_INSTANCE_UID is never added implicitly.
        moveAtImageLevel(Tags.SOP_INSTANCE_UID, remaining, result);
        moveAtImageLevel(Tags.TRANSFER_SYNTAX_UID, remaining, result);
        moveAtImageLevel(Tags.SOP_CLASS_UID, remaining, result);
        moveAtImageLevel(Tags.NUMBER_OF_FRAMES, remaining, result);

        if (!remaining.isEmpty()) {
            LOG.warn("Unrecognized field(s): {}", fieldsToHex(remaining));
        }
        return result;
    }

    private static boolean move(Integer field, Collection<Integer> source, Collection<Integer> destination) {
        if (source.contains(field)) {
            destination.add(field);
            source.remove(field);
            return true;
        }
        return false;
    }

    /**
     * Returns whether the tag moved, so moveAtImageLevel can chain on it.
     */
    private static boolean moveAtSeriesLevel(Integer field, Collection<Integer> source, Collection<Integer> destination) {
        if (move(field, source, destination)) {
            destination.add(Tags.SERIES_INSTANCE_UID);
            return true;
        }
        return false;
    }

    private static void moveAtImageLevel(Integer field, Collection<Integer> source, Collection<Integer> destination) {
        if (moveAtSeriesLevel(field, source, destination)) {
            destination.add(Tags.SOP_INSTANCE_UID);
        }
    }

}
