/*
 * Builds, step by step, the select list and the group-by list of a study query, together with a
 * map from each tag to the position of its value in a result row. Each add method appends a column
 * to selectFields and, in most cases, to groupFields. It then records the counter i as that tag's
 * index and advances it. Optional columns are added only when setFieldTags supplied the tag. The
 * order of add calls therefore fixes the column positions. Methods that touch patient or series
 * columns raise the inherited flags, and clear() resets lists, map, counter and flags between
 * queries.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.builder;

import static com.ellerel.pacs.gateway.sdk.model.Tags.ACCESSION_NUMBER;
import static com.ellerel.pacs.gateway.sdk.model.Tags.MODALITIES_IN_STUDY;
import static com.ellerel.pacs.gateway.sdk.model.Tags.MODALITY;
import static com.ellerel.pacs.gateway.sdk.model.Tags.PATIENT_ID;
import static com.ellerel.pacs.gateway.sdk.model.Tags.PATIENT_NAME;
import static com.ellerel.pacs.gateway.sdk.model.Tags.REFERRING_PHYSICIAN_NAME;
import static com.ellerel.pacs.gateway.sdk.model.Tags.SOURCE_AE_TITLE;
import static com.ellerel.pacs.gateway.sdk.model.Tags.STUDY_DATE;
import static com.ellerel.pacs.gateway.sdk.model.Tags.STUDY_DESCRIPTION;
import static com.ellerel.pacs.gateway.sdk.model.Tags.STUDY_ID;
import static com.ellerel.pacs.gateway.sdk.model.Tags.STUDY_INSTANCE_UID;
import static com.ellerel.pacs.gateway.sdk.model.Tags.STUDY_RECEIVED_DATE;
import static com.ellerel.pacs.gateway.sdk.model.Tags.STUDY_TIME;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FieldBuilder extends BaseBuilder {

    private static final Logger log = LoggerFactory.getLogger(FieldBuilder.class);
    /**
     * Negative keys put into fieldIndex for the reading-physician and private-flag columns, which
     * have no entry among the imported tags.
     */
    public static final int READING_PHYSICIAN_NAME = -1;
    public static final int PRIVATE_RECORD = -2;
    /**
     * Tags this builder knows how to select; noticeNotImplemented warns about any requested tag
     * outside this list.
     */
    private static List<Integer> supportedTags = Arrays.asList(
                    STUDY_INSTANCE_UID,
                    STUDY_ID,
                    STUDY_DATE,
                    STUDY_TIME,
                    MODALITY,
                    MODALITIES_IN_STUDY,
                    PATIENT_NAME,
                    PATIENT_ID,
                    STUDY_DESCRIPTION,
                    ACCESSION_NUMBER,
                    SOURCE_AE_TITLE,
                    STUDY_RECEIVED_DATE);

    /**
     * When true, addModality selects an aggregate of series modalities instead of adding the
     * modality to the group fields.
     */
    private boolean modalityAggregate;
    private List<String> selectFields = new LinkedList<>();
    /**
     * Tag to zero-based column position, in insertion order; for example addStudyUID,
     * addPatientName, addPatientId gives 0, 1 and 4, because the name occupies positions 1 to 3.
     */
    private Map<Integer, Integer> fieldIndex = new LinkedHashMap<>();
    private Collection<Integer> fieldTags = new ArrayList<>();
    private List<String> groupFields = new ArrayList<>();
    /**
     * Next free column position; each add advances it by one, and the patient name advances it by
     * three.
     */
    private int i;

    /**
     * Requested tags that the optional add methods check; clear() does not reset this, nor
     * modalityAggregate.
     */
    public void setFieldTags(Collection<Integer> fieldTags) {
        this.fieldTags = fieldTags;
    }

    public Map<Integer, Integer> getFieldIndex() {
        return fieldIndex;
    }

    public List<String> getSelectFields() {
        return selectFields;
    }

    public void setModalityAggregate(boolean modalityAggregate) {
        this.modalityAggregate = modalityAggregate;
    }

    public List<String> getGroupFields() {
        return groupFields;
    }

    private void addGroup(String value) {
        groupFields.add(value);
    }

    @Override
    public void clear() {
        super.clear();
        selectFields.clear();
        fieldIndex.clear();
        groupFields.clear();
        i = 0;
    }

    /**
     * Always added, whatever fieldTags holds; it writes to groupFields directly, with the same
     * effect as addGroup.
     */
    public FieldBuilder addStudyUID() {
        fieldIndex.put(STUDY_INSTANCE_UID, i++);
        selectFields.add("study.studyUID");
        groupFields.add("study.studyUID");
        return this;
    }

    public FieldBuilder addStudyDate() {
        fieldIndex.put(STUDY_DATE, i++);
        selectFields.add("study.studyDate");
        addGroup("study.studyDate");
        return this;
    }

    public FieldBuilder addStudyTime() {
        fieldIndex.put(STUDY_TIME, i++);
        selectFields.add("study.studyTime");
        addGroup("study.studyTime");
        return this;
    }

    public FieldBuilder addStudyDescription() {
        if (fieldTags.contains(STUDY_DESCRIPTION)) {
            fieldIndex.put(STUDY_DESCRIPTION, i++);
            selectFields.add("study.studyDescription");
            addGroup("study.studyDescription");
        }
        return this;
    }

    public FieldBuilder addPatientName() {
        if (fieldTags.contains(PATIENT_NAME)) {
            fieldIndex.put(PATIENT_NAME, i++);
            // One select entry that yields three columns, so a reader of the row takes
            // PATIENT_NAME's index and the two positions after it.
            selectFields.add("patient.lastName, patient.firstName, patient.middleName");
            addGroup("patient.lastName, patient.firstName, patient.middleName");
            i += 2; // There are three values used for name
            setNeedPatient(true);
        }
        return this;
    }

    public FieldBuilder addPatientId() {
        if (fieldTags.contains(PATIENT_ID)) {
            fieldIndex.put(PATIENT_ID, i++);
            selectFields.add("patient.patientId");
            addGroup("patient.patientId");
            setNeedPatient(true);
        }
        return this;
    }

    public FieldBuilder addAccessionNumber() {
        if (fieldTags.contains(ACCESSION_NUMBER)) {
            fieldIndex.put(ACCESSION_NUMBER, i++);
            selectFields.add("study.accessionNumber");
            addGroup("study.accessionNumber");
        }
        return this;
    }

    public FieldBuilder addReceived() {
        if (fieldTags.contains(STUDY_RECEIVED_DATE)) {
            fieldIndex.put(STUDY_RECEIVED_DATE, i++);
            selectFields.add("study.studyReceivedDate");
            addGroup("study.studyReceivedDate");
        }
        return this;
    }

    public FieldBuilder addSourceAE() {
        if (fieldTags.contains(SOURCE_AE_TITLE)) {
            fieldIndex.put(SOURCE_AE_TITLE, i++);
            selectFields.add("study.sourceAE");
            addGroup("study.sourceAE");
        }
        return this;
    }

    public FieldBuilder addStudyId() {
        if (fieldTags.contains(STUDY_ID)) {
            fieldIndex.put(STUDY_ID, i++);
            selectFields.add("study.studyID");
            addGroup("study.studyID");
        }
        return this;
    }

    /**
     * Adds the referring physician only when requested, while addMustReferringPhysician adds it
     * unconditionally.
     */
    public FieldBuilder addReferringPhysician() {
        if (fieldTags.contains(REFERRING_PHYSICIAN_NAME)) {
            addMustReferringPhysician();
        }
        return this;
    }

    public FieldBuilder addMustReferringPhysician() {
        fieldIndex.put(REFERRING_PHYSICIAN_NAME, i++);
        selectFields.add("study.referringPhysician");
        addGroup("study.referringPhysician");
        return this;
    }

    public FieldBuilder addReadingPhysician() {
        fieldIndex.put(READING_PHYSICIAN_NAME, i++);
        selectFields.add("study.readingPhysician");
        addGroup("study.readingPhysician");
        return this;
    }

    public FieldBuilder addPrivate() {
        fieldIndex.put(PRIVATE_RECORD, i++);
        selectFields.add("study.isPrivate");
        addGroup("study.isPrivate");
        return this;
    }

    public FieldBuilder addModality() {
        // Either tag triggers the column, but it is indexed only under MODALITY, so a lookup for
        // MODALITIES_IN_STUDY must use the MODALITY key.
        if (fieldTags.contains(MODALITY) || fieldTags.contains(MODALITIES_IN_STUDY)) {
            fieldIndex.put(MODALITY, i++);
            if (modalityAggregate) {
                // The aggregate column is not added to groupFields, unlike the plain modality
                // column.
                selectFields.add("GROUP_CONCAT_DISTINCT(series.modality)");
            } else {
                selectFields.add("series.modality");
                addGroup("series.modality");
            }
            setNeedSeries(true);
        }
        return this;
    }

    /**
     * Only logs; the select and group lists are left unchanged, and each unsupported tag is
     * printed as eight upper-case hex digits, so 0x00100010 shows as 00100010.
     */
    public void noticeNotImplemented() {
        for (Integer tag : fieldTags) {
            if (log.isWarnEnabled() && !supportedTags.contains(tag)) {
                log.warn("Skip unsupported field {}", String.format("%08X", tag));
            }
        }
    }

}
