/*
 * Builds the column list, the group-by list and a tag-to-column-position map for a query over
 * study, series, instance and patient columns. Each add method either always adds its column or
 * adds it only when its tag is in fieldTags; it stores the current counter in fieldIndex, appends
 * the column to selectFields (and usually groupFields), then increments the counter. The order of
 * add calls therefore fixes the column order, and each stored index matches its column's position
 * in selectFields. setFieldTags and setModalityAggregate must be called before the add methods
 * that read them, and clear resets the built lists so the builder can be reused.
 */
package com.ellerel.pacs.gateway.plugin.conquest.builder;

import com.ellerel.pacs.gateway.sdk.model.Tags;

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
     * Keys used in fieldIndex by addSeriesNumber and addInstanceNumber, alongside the Tags
     * constants used by the other methods.
     */
    public static final int SERIES_NUMBER = 0x00200011;

    public static final int INSTANCE_NUMBER = 0x00200013;

    /**
     * Read only by noticeNotImplemented; any requested tag outside this list is logged there.
     */
    private static List<Integer> supportedSearchTags = Arrays.asList(
            Tags.STUDY_INSTANCE_UID,
            Tags.STUDY_ID,
            Tags.STUDY_DATE,
            Tags.STUDY_TIME,
            Tags.MODALITY,
            Tags.MODALITIES_IN_STUDY,
            Tags.PATIENT_NAME,
            Tags.PATIENT_ID,
            Tags.STUDY_DESCRIPTION,
            Tags.ACCESSION_NUMBER,
            Tags.SOURCE_AE_TITLE,
            Tags.STUDY_RECEIVED_DATE,
            Tags.REFERRING_PHYSICIAN_NAME
    );

    /**
     * When true, addModality selects one aggregate modality expression that is left out of
     * groupFields.
     */
    private boolean modalityAggregate;

    /**
     * Select expressions in call order; an expression's position here equals the index stored for
     * its tag in fieldIndex.
     */
    private List<String> selectFields = new LinkedList<>();

    /**
     * Tag to result-column position, kept in insertion order; a value of -10 marks a requested tag
     * that has no column.
     */
    private Map<Integer, Integer> fieldIndex = new LinkedHashMap<>();

    /**
     * Tags the caller requested; the conditional add methods add their column only when their tag
     * is here.
     */
    private Collection<Integer> fieldTags = new ArrayList<>();

    /**
     * Group-by columns; identical to selectFields except when the aggregated modality expression
     * is used.
     */
    private List<String> groupFields = new ArrayList<>();

    /**
     * Next column position, incremented once per column appended to selectFields and reset to 0 by
     * clear.
     */
    private int i;

    /**
     * Stores the caller's collection itself, so later changes to that collection affect which
     * columns are added.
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
        // Only the per-query output and the counter are reset; fieldTags and modalityAggregate
        // keep their values for the next build.
        selectFields.clear();
        fieldIndex.clear();
        groupFields.clear();
        i = 0;
        super.clear();
    }

    /**
     * Added whatever fieldTags holds; on a fresh builder, addStudyUID then addStudyDate store
     * indexes 0 and 1.
     */
    public FieldBuilder addStudyUID() {
        fieldIndex.put(Tags.STUDY_INSTANCE_UID, i++);
        selectFields.add("study.studyUID");
        addGroup("study.studyUID");
        return this;
    }

    public FieldBuilder addStudyDate() {
        fieldIndex.put(Tags.STUDY_DATE, i++);
        selectFields.add("study.studyDate");
        addGroup("study.studyDate");
        return this;
    }

    public FieldBuilder addStudyTime() {
        fieldIndex.put(Tags.STUDY_TIME, i++);
        selectFields.add("study.studyTime");
        addGroup("study.studyTime");
        return this;
    }

    public FieldBuilder addStudyDescription() {
        // A tag that was not requested adds nothing and leaves the counter unchanged, so later
        // columns keep consecutive positions.
        if (fieldTags.contains(Tags.STUDY_DESCRIPTION)) {
            fieldIndex.put(Tags.STUDY_DESCRIPTION, i++);
            selectFields.add("study.studyDescription");
            addGroup("study.studyDescription");
        }
        return this;
    }

    public FieldBuilder addPatientName() {
        if (fieldTags.contains(Tags.PATIENT_NAME)) {
            fieldIndex.put(Tags.PATIENT_NAME, i++);
            selectFields.add("patient.patientName");
            addGroup("patient.patientName");
            // Marks in the base builder that a patient column is used.
            setNeedPatient(true);
        }
        return this;
    }

    public FieldBuilder addPatientID() {
        if (fieldTags.contains(Tags.PATIENT_ID)) {
            fieldIndex.put(Tags.PATIENT_ID, i++);
            selectFields.add("patient.patientID");
            addGroup("patient.patientID");
            setNeedPatient(true);
        }
        return this;
    }

    public FieldBuilder addAccessionNumber() {
        if (fieldTags.contains(Tags.ACCESSION_NUMBER)) {
            fieldIndex.put(Tags.ACCESSION_NUMBER, i++);
            selectFields.add("study.accessionNumber");
            addGroup("study.accessionNumber");
        }
        return this;
    }

    public FieldBuilder addReceived() {
        if (fieldTags.contains(Tags.STUDY_RECEIVED_DATE)) {
            // The counter is not incremented here, so the next added column still gets the
            // position matching selectFields.
            fieldIndex.put(Tags.STUDY_RECEIVED_DATE, -10);// Not implemented
        }
        return this;
    }

    public FieldBuilder addSourceAE() {
        if (fieldTags.contains(Tags.SOURCE_AE_TITLE)) {
            fieldIndex.put(Tags.SOURCE_AE_TITLE, -10);// Not implemented
        }
        return this;
    }

    public FieldBuilder addStudyID() {
        if (fieldTags.contains(Tags.STUDY_ID)) {
            fieldIndex.put(Tags.STUDY_ID, i++);
            selectFields.add("study.studyID");
            addGroup("study.studyID");
        }
        return this;
    }

    public FieldBuilder addReferringPhysician() {
        if (fieldTags.contains(Tags.REFERRING_PHYSICIAN_NAME)) {
            fieldIndex.put(Tags.REFERRING_PHYSICIAN_NAME, i++);
            selectFields.add("study.referringPhysician");
            addGroup("study.referringPhysician");
        }
        return this;
    }

    public FieldBuilder addSeriesUID() {
        // Always added, and marks series columns as used, like every other series-level add
        // method.
        fieldIndex.put(Tags.SERIES_INSTANCE_UID, i++);
        selectFields.add("series.seriesUID");
        addGroup("series.seriesUID");
        setNeedSeries(true);
        return this;
    }

    public FieldBuilder addSeriesDescription() {
        if (fieldTags.contains(Tags.SERIES_DESCRIPTION)) {
            fieldIndex.put(Tags.SERIES_DESCRIPTION, i++);
            selectFields.add("series.seriesDescription");
            addGroup("series.seriesDescription");
            setNeedSeries(true);
        }
        return this;
    }

    public FieldBuilder addSeriesNumber() {
        fieldIndex.put(SERIES_NUMBER, i++);
        selectFields.add("series.seriesNumber");
        addGroup("series.seriesNumber");
        setNeedSeries(true);
        return this;
    }

    public FieldBuilder addModality() {
        // A request for either modality tag yields one column, keyed under MODALITY.
        if (fieldTags.contains(Tags.MODALITY) || fieldTags.contains(Tags.MODALITIES_IN_STUDY)) {
            fieldIndex.put(Tags.MODALITY, i++);
            if (modalityAggregate) {
                // The aggregate expression is not added to groupFields, unlike the plain column in
                // the else branch.
                selectFields.add("GROUP_CONCAT_DISTINCT(series.modality)");
            } else {
                selectFields.add("series.modality");
                addGroup("series.modality");
            }
            setNeedSeries(true);
        }
        return this;
    }

    public FieldBuilder addTransferSyntaxUID() {
        if (fieldTags.contains(Tags.TRANSFER_SYNTAX_UID)) {
            fieldIndex.put(Tags.TRANSFER_SYNTAX_UID, -10); // Not implemented
        }
        return this;
    }

    public FieldBuilder addSOPClassUID() {
        if (fieldTags.contains(Tags.SOP_CLASS_UID)) {
            // Instance-level add methods set neither the patient flag nor the series flag.
            fieldIndex.put(Tags.SOP_CLASS_UID, i++);
            selectFields.add("instance.sopClassUID");
            addGroup("instance.sopClassUID");
        }
        return this;
    }

    public FieldBuilder addInstanceUID() {
        fieldIndex.put(Tags.SOP_INSTANCE_UID, i++);
        selectFields.add("instance.instanceUID");
        addGroup("instance.instanceUID");
        return this;
    }

    public FieldBuilder addNumberOfFrames() {
        if (fieldTags.contains(Tags.NUMBER_OF_FRAMES)) {
            fieldIndex.put(Tags.NUMBER_OF_FRAMES, i++);
            selectFields.add("instance.numberOfFrames");
            addGroup("instance.numberOfFrames");
        }
        return this;
    }

    public FieldBuilder addInstanceNumber() {
        // Keyed by the class's own INSTANCE_NUMBER constant rather than a Tags constant.
        fieldIndex.put(INSTANCE_NUMBER, i++);
        selectFields.add("instance.instanceNumber");
        addGroup("instance.instanceNumber");
        return this;
    }

    public FieldBuilder addBitsStored() {
        if (fieldTags.contains(Tags.BITS_STORED)) {
            fieldIndex.put(Tags.BITS_STORED, i++);
            selectFields.add("instance.bitsStored");
            addGroup("instance.bitsStored");
        }
        return this;
    }

    /**
     * Reads fieldTags only and changes no state; it returns before the loop when warnings would
     * not be logged anyway.
     */
    public void noticeNotImplemented() {
        if (!log.isWarnEnabled()) {
            return;
        }
        for (Integer tag : fieldTags) {
            if (!supportedSearchTags.contains(tag)) {
                // The tag is printed as eight uppercase hex digits, e.g. 0x0020000D as "0020000D".
                log.warn("Skip unsupported search field {}", String.format("%08X", tag));
            }
        }
    }
}
