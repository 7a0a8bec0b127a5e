/*
 * Builds the column list for a select statement and a map from each DICOM tag to the place where
 * its value will appear in a result row. Call setFields first to supply the requested tags and the
 * config. Each add method can then be chained: it checks whether its tag was requested, appends
 * one or more column expressions, records the current position under that tag and raises the join
 * flags inherited from BaseBuilder. The shared index counter advances with every appended column,
 * which keeps fieldIndex positions aligned with selectFields. Calling clear resets the counter,
 * the list, the map and the flags, so one builder can be reused.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.builder;

import com.ellerel.pacs.gateway.plugin.dcm4chee5.config.Config;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.types.PersonNameIndex;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.utils.CommonUtil;
import com.ellerel.pacs.gateway.sdk.model.Tags;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FieldBuilder extends BaseBuilder {
    private static final Logger log = LoggerFactory.getLogger(FieldBuilder.class);
    /*
    Fields for select statement
     */
    private List<String> selectFields =new ArrayList<>();
    /*
    Maps a tag to the index of its column in the select,
    to a PersonNameIndex for person names,
    or to -1 when the value is not selected
    */
    private Map<Integer,Object> fieldIndex = new LinkedHashMap<>();
    private Config config;
    /**
     * Zero-based position of the next select column. Every add method that appends a column also
     * increments this counter, so each recorded position equals that column's place in
     * selectFields.
     */
    private int index;
    private List<Integer> fields = new ArrayList<>();
    /**
     * A null list becomes an empty one, so every conditional add method finds no tags instead of
     * failing. The config must be set before addModalityCombined, addSourceAETCombine or
     * addNumberOfFrames runs with its tag requested, because those methods read it.
     */
    public FieldBuilder setFields( List<Integer> fields, Config config) {
        if (fields == null) {
            fields = new ArrayList<>();
        }
        this.fields = fields;
        this.config = config;
        return this;
    }
    public List<String> getSelectFields() {
        return selectFields;
    }

    public Map<Integer, Object> getFieldIndex() {
        return fieldIndex;
    }

    /**
     * The transfer syntax column comes from location, so both the instance flag and the location
     * flag are raised.
     */
    public FieldBuilder addTransferSyntax(){
        if (fields.contains(Tags.TRANSFER_SYNTAX_UID)) {
            fieldIndex.put(Tags.TRANSFER_SYNTAX_UID,index++);
            selectFields.add("location.transferSyntaxUID");
            setNeedInstance(true);
            setNeedLocation(true);
        }
        return this;
    }
    public FieldBuilder addSOPClassUID(){
        if (fields.contains(Tags.SOP_CLASS_UID)) {
            fieldIndex.put(Tags.SOP_CLASS_UID,index++);
            selectFields.add("instance.sopClassUID");
            setNeedInstance(true);
        }
        return this;
    }
    /**
     * Unlike the conditional adders, this method always selects the SOP instance UID, whatever
     * tags were requested.
     */
    public FieldBuilder addSOPInstanceUID(){
        fieldIndex.put(Tags.SOP_INSTANCE_UID,index++);
        selectFields.add("instance.sopInstanceUID");
        setNeedInstance(true);
        return this;
    }
    public FieldBuilder addStudyDate(){
        if (fields.contains(Tags.STUDY_DATE)){
            fieldIndex.put(Tags.STUDY_DATE,index++);
            selectFields.add("study.studyDate");
        }
        return this;
    }
    public FieldBuilder addStudyTime(){
        if (fields.contains(Tags.STUDY_TIME)){
            fieldIndex.put(Tags.STUDY_TIME,index++);
            selectFields.add("study.studyTime");
        }
        return this;
    }
    public FieldBuilder addAccessionNumber(){
        if (fields.contains(Tags.ACCESSION_NUMBER)){
            fieldIndex.put(Tags.ACCESSION_NUMBER, index++);
            selectFields.add("study.accessionNumber");
        }
        return this;
    }
    // modality is also selected when modalities in study are requested
    public FieldBuilder addModality(){
        // When only MODALITIES_IN_STUDY is requested, the column is still stored under
        // Tags.MODALITY, because addModalityInStudy adds no column of its own.
        if (fields.contains(Tags.MODALITY)||fields.contains(Tags.MODALITIES_IN_STUDY) ){
            fieldIndex.put(Tags.MODALITY,index++);
            selectFields.add("series.modality");
            setNeedSeries(true);
        }
        return this;
    }
    public FieldBuilder addModalityInStudy(){
        if (fields.contains(Tags.MODALITIES_IN_STUDY) ){
            // The value -1 records the tag without a column. The modality values themselves are
            // selected under Tags.MODALITY.
            fieldIndex.put(Tags.MODALITIES_IN_STUDY,-1);
        }
        return this;
    }
    /**
     * This method uses the same condition as addModality. With aggregation by database it selects
     * GROUP_CONCAT_DISTINCT(series.modality), which gives one combined value for each group;
     * otherwise it selects the plain column. If both this method and addModality run, two columns
     * are added and the later position replaces the earlier one under Tags.MODALITY.
     */
    public FieldBuilder addModalityCombined(){
        if (fields.contains(Tags.MODALITY) || fields.contains(Tags.MODALITIES_IN_STUDY) ){
            if (config.isAggregateDataByDatabase()) {
                selectFields.add("GROUP_CONCAT_DISTINCT(series.modality)" );
            } else {
                selectFields.add("series.modality");
            }
            fieldIndex.put(Tags.MODALITY,index++);
            setNeedSeries(true);
        }
        return this;
    }
    public FieldBuilder addStudyDescription(){
        if (fields.contains(Tags.STUDY_DESCRIPTION) ){
            fieldIndex.put(Tags.STUDY_DESCRIPTION,index++);
            selectFields.add("study.studyDescription");
        }
        return this;
    }
    public FieldBuilder addSeriesDescription(){
        if (fields.contains(Tags.SERIES_DESCRIPTION) ){
            fieldIndex.put(Tags.SERIES_DESCRIPTION,index++);
            selectFields.add("series.seriesDescription");
            setNeedSeries(true);
        }
        return this;
    }
    /**
     * A person name takes fifteen consecutive columns. The helper returns the advanced counter,
     * which must be written back to index. For example, if index is 3, columns 3 to 17 are used
     * and index becomes 18.
     */
    public FieldBuilder addPatientName(){
        if (fields.contains(Tags.PATIENT_NAME)) {
            final PersonNameIndex patientNameIndex = new PersonNameIndex();
            index = addPersonNameFields(selectFields, "patientName", patientNameIndex, index);
            fieldIndex.put(Tags.PATIENT_NAME, patientNameIndex);
            setNeedPatient(true);
        }
        return this;
    }
    public FieldBuilder addPatientID(){
        if (fields.contains(Tags.PATIENT_ID)) {
            fieldIndex.put(Tags.PATIENT_ID, index++);
            selectFields.add("patientIds.patientId");
            setNeedPatientID(true);
        }
        return this;
    }
    public FieldBuilder addStudyInstanceUID(){
        // The study UID is always selected, and no join flag is raised for it.
        fieldIndex.put (Tags.STUDY_INSTANCE_UID, index++);
        selectFields.add("study.studyUID");
        return this;
    }
    public FieldBuilder addSeriesInstanceUID(){
        // The series UID is always selected, so the series flag is always raised too.
        fieldIndex.put ( Tags.SERIES_INSTANCE_UID, index++);
        selectFields.add("series.seriesInstanceUID");
        setNeedSeries(true);

        return this;
    }

    public FieldBuilder addStudyID(){
        if (fields.contains(Tags.STUDY_ID)) {
            selectFields.add("study.studyID"); //STUDY_ID := study.studyID
            fieldIndex.put(Tags.STUDY_ID, index++);
        }
        return this;
    }
    public FieldBuilder addNumberOfFrames(){
        // Frames are selected only when the version check of "5.7" against the configured PACS
        // version passes. Otherwise the tag maps to -1, no column is added and the log notes a
        // default of 0.
        if (fields.contains(Tags.NUMBER_OF_FRAMES)) {
            if (CommonUtil.v2HigherEqualThenV1("5.7", config.getPacsVersion() )) {
                selectFields.add("instance.numberOfFrames");
                fieldIndex.put(Tags.NUMBER_OF_FRAMES, index++);
                setNeedInstance(true);
            }
            else {
                log.info("NUMBER_OF_FRAMES is not supported as a result parameter - default 0");
                fieldIndex.put(Tags.NUMBER_OF_FRAMES, -1);
            }
        }
        return this;
    }
    public FieldBuilder addReceivedDate(){
        // The received date is read from study.createdTime.
        if (fields.contains(Tags.STUDY_RECEIVED_DATE)){
            fieldIndex.put(Tags.STUDY_RECEIVED_DATE,index++);
            selectFields.add("study.createdTime");
        }
        return this;
    }
    public FieldBuilder addSourceAET(){
        if (fields.contains(Tags.SOURCE_AE_TITLE)) {
            fieldIndex.put(Tags.SOURCE_AE_TITLE, index++);
            selectFields.add("series.sourceAE");
            setNeedSeries(true);

        }
        return this;
    }
    /**
     * This method follows the same pattern as addModalityCombined, using GROUP_CONCAT_DISTINCT
     * over series.sourceAE when aggregation by database is on.
     */
    public FieldBuilder addSourceAETCombine(){
        if (fields.contains(Tags.SOURCE_AE_TITLE)) {
            if (config.isAggregateDataByDatabase()) {
                selectFields.add("GROUP_CONCAT_DISTINCT(series.sourceAE)");
            } else {
                selectFields.add("series.sourceAE");
            }
            fieldIndex.put(Tags.SOURCE_AE_TITLE, index++);
            setNeedSeries(true);
        }
        return this;
    }
    public FieldBuilder addReferringPhysician(){
        // The referring physician uses the same fifteen-column name layout with the prefix
        // refPhysician, and it raises its own join flag.
        if (fields.contains(Tags.REFERRING_PHYSICIAN_NAME)) {
            final PersonNameIndex refPhysicianIndex = new PersonNameIndex();
            index = addPersonNameFields (selectFields, "refPhysician", refPhysicianIndex, index);
            fieldIndex.put(Tags.REFERRING_PHYSICIAN_NAME, refPhysicianIndex);
            setNeedReferringPhysician(true);
        }
        return this;
    }

    /**
     * These are pseudo-tag keys for the primary-key columns. Those columns are not requested
     * through fields; addStudyPk and addSeriesPk add them unconditionally.
     */
    public static final int STUDY_PK = -2;
    public static final int SERIES_PK = -3;


    public FieldBuilder addStudyPk(){
        selectFields.add("study.pk");
        fieldIndex.put(STUDY_PK, index++);
        return this;
    }
    public FieldBuilder addSeriesPk(){
        selectFields.add("series.pk");
        fieldIndex.put(SERIES_PK, index++);
        setNeedSeries(true);
        return this;
    }

    /**
     * Appends five name components (family, given, middle, prefix, suffix) three times: first
     * plain, then with the suffix I, then with the suffix P. Each column gets the next position
     * starting at i, that position is stored in personIndex, and the method returns i plus 15.
     */
    private static int addPersonNameFields(List<String> collectedFields, String tableName, PersonNameIndex personIndex, int i ){
        collectedFields.add(tableName + ".familyName");
        personIndex.setFamilyName(i++);

        collectedFields.add(tableName + ".givenName");
        personIndex.setGivenName(i++);


        collectedFields.add(tableName + ".middleName");
        personIndex.setMiddleName(i++);


        collectedFields.add(tableName + ".namePrefix");
        personIndex.setNamePrefix(i++);


        collectedFields.add(tableName + ".nameSuffix");
        personIndex.setNameSuffix(i++);

        collectedFields.add(tableName + ".familyNameI");
        personIndex.setFamilyNameI(i++);


        collectedFields.add(tableName + ".givenNameI");
        personIndex.setGivenNameI(i++);


        collectedFields.add(tableName + ".middleNameI");
        personIndex.setMiddleNameI(i++);


        collectedFields.add(tableName + ".namePrefixI");
        personIndex.setNamePrefixI(i++);


        collectedFields.add(tableName + ".nameSuffixI");
        personIndex.setNameSuffixI(i++);

        collectedFields.add(tableName + ".familyNameP");
        personIndex.setFamilyNameP(i++);


        collectedFields.add(tableName + ".givenNameP");
        personIndex.setGivenNameP(i++);


        collectedFields.add(tableName + ".middleNameP");
        personIndex.setMiddleNameP(i++);


        collectedFields.add(tableName + ".namePrefixP");
        personIndex.setNamePrefixP(i++);


        collectedFields.add(tableName + ".nameSuffixP");
        personIndex.setNameSuffixP(i++);
        return i;
    }








    @Override
    public void clear(){
        // Resetting index together with both collections keeps positions aligned for the next
        // build. The fields and config fields are not reset, so the next build reuses them unless
        // setFields is called again.
        index = 0;
        fieldIndex.clear();
        selectFields.clear();
        super.clear();
    }
}
