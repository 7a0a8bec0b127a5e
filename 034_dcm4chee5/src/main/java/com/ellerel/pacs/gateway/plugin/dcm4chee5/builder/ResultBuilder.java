/*
 * Turns one Hibernate scroll row at a time into SDK Study, Series or Image objects. It uses a map
 * from DICOM tag to a column position, which is an Integer for most tags and a PersonNameIndex of
 * several positions for person-name tags. Each get*Data method first reads the entity's UID and
 * returns null when it is empty, then copies each mapped column through addAttribute, which skips
 * absent values and can re-encode and trim them. Text re-encoding uses the source and target
 * encodings from the Config given at construction. combineStudyData is static and separate: it
 * folds modality and source AE title from further rows into the study last added to a result list.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.builder;

import com.ellerel.pacs.gateway.plugin.dcm4chee5.config.Config;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity.PersonNameEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.types.PersonNameIndex;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.utils.CommonUtil;
import com.ellerel.pacs.gateway.sdk.model.Image;
import com.ellerel.pacs.gateway.sdk.model.Series;
import com.ellerel.pacs.gateway.sdk.model.Study;
import com.ellerel.pacs.gateway.sdk.model.Tags;

import java.util.List;
import java.util.Map;

import org.hibernate.ScrollableResults;

/*
 *Receives database result rows together with a map of column indexes and shapes these fields into study, series and image objects.
 *
 */
public class ResultBuilder {
    /**
     * Supplies the source and target encodings for getUnicode; they are read on every decode, so
     * later changes to this Config take effect on the next row built.
     */
    private Config cfg;

    public ResultBuilder(Config cfg) {
        this.cfg = cfg;
    }

    /**
     * Re-encodes text from cfg.getEncoding() to cfg.getEncodingTo() through CommonUtil.getEncoded;
     * it is used for names, accession number, descriptions and IDs, but not for dates, times or
     * UIDs.
     */
    private String getUnicode(String data) {
        return CommonUtil.getEncoded(data, cfg.getEncoding(), cfg.getEncodingTo());
    }

    private void addAttribute(int tag, Object item, String value) {
        addAttribute(tag, item, value, false, false);
    }

    /**
     * Dispatches on the runtime type because Study, Series and Image are set separately here; a
     * null value or any other item type leaves the item unchanged, so a tag missing from the index
     * map produces no attribute at all.
     */
    private void addAttribute(int tag, Object item, String value, boolean decodeValue, boolean trimValue) {
        if (value != null) {
            value = updateValue(value, decodeValue, trimValue);
            if (item instanceof Study) {
                ((Study) item).setAttribute(tag, value);
            } else if (item instanceof Series) {
                ((Series) item).setAttribute(tag, value);
            } else if (item instanceof Image) {
                ((Image) item).setAttribute(tag, value);
            }
        }
    }

    /**
     * Returns null when the tag has no column in the map, which addAttribute treats as "set
     * nothing"; the cast requires the map entry for the tag to be an Integer, and a
     * PersonNameIndex there would throw ClassCastException.
     */
    private static String getIndexValue(int tag, Map<Integer, Object> indexs, ScrollableResults dataMap) {
        Integer index = (Integer) indexs.get(tag);
        if (index != null) {
            return CommonUtil.getData(dataMap, index);
        }
        return null;
    }

    /**
     * Unlike getIndexValue, returns an empty string instead of null when the row is null, the map
     * is empty or the tag is unmapped, so each caller can reject a row with one isEmpty test.
     */
    private static String getUIDValue(ScrollableResults dataMap, Map<Integer, Object> indexs, int tag) {
        if (dataMap != null && !indexs.isEmpty() && indexs.containsKey(tag)) {
            return CommonUtil.getData(dataMap, (Integer) indexs.get(tag));
        }
        return "";
    }

    /**
     * Decoding runs before trimming, so whitespace that remains after re-encoding is also removed;
     * for example, decode false and trim true turns " CT " into "CT".
     */
    private String updateValue(String value, boolean decodeValue, boolean trimValue) {
        if (decodeValue) {
            value = getUnicode(value);
        }
        if (trimValue) {
            value = value.trim();
        }
        return value;
    }

    //This method builds a study object from the current row, reading each property at its column index  
    
    public Study getStudyData(ScrollableResults dataMap, Map<Integer, Object> indexs) {
    	 //new study object with studyInstanceUID
        String uid = getUIDValue(dataMap, indexs, Tags.STUDY_INSTANCE_UID);
        // A row without a study UID yields null instead of a Study, so callers must be ready to
        // skip null results.
        if (CommonUtil.isEmpty(uid)) {
            return null;
        }
        Study study = new Study(uid);

        
        // Date and time are only trimmed, not re-encoded, whereas the free-text fields below pass
        // decodeValue true.
        addAttribute(Tags.STUDY_DATE, study, getIndexValue(Tags.STUDY_DATE, indexs, dataMap), false, true);
        addAttribute(Tags.STUDY_TIME, study, getIndexValue(Tags.STUDY_TIME, indexs, dataMap), false, true);
        addAttribute(Tags.ACCESSION_NUMBER, study, getIndexValue(Tags.ACCESSION_NUMBER, indexs, dataMap), true, false);
        addAttribute(Tags.STUDY_DESCRIPTION, study, getIndexValue(Tags.STUDY_DESCRIPTION, indexs, dataMap), true, true);
        //Combine first name, middle name, last name, prefix and suffix name info
        if (indexs.containsKey(Tags.PATIENT_NAME)) {
            // The person-name entry maps to a PersonNameIndex rather than an Integer, so it cannot
            // go through addAttribute; the assembled name is re-encoded and trimmed here instead.
            study.setAttribute(Tags.PATIENT_NAME, 
            		getUnicode(getPersonData(dataMap, (PersonNameIndex) indexs.get(Tags.PATIENT_NAME))).trim());
        }
        addAttribute(Tags.PATIENT_ID, study, getIndexValue(Tags.PATIENT_ID, indexs, dataMap), true, false);
        addAttribute(Tags.STUDY_ID, study, getIndexValue(Tags.STUDY_ID, indexs, dataMap), true, false);
        // The received timestamp is trimmed and passed through
        // CommonUtil.removeDateTimeMilliseconds before it is stored; no re-encoding is applied.
        if (indexs.containsKey(Tags.STUDY_RECEIVED_DATE)) {
            study.setAttribute(Tags.STUDY_RECEIVED_DATE,
                    CommonUtil.removeDateTimeMilliseconds(
                            CommonUtil.getData(dataMap, (Integer) indexs.get(Tags.STUDY_RECEIVED_DATE)).trim()));
        }
        if (indexs.containsKey(Tags.REFERRING_PHYSICIAN_NAME)) {
            study.setAttribute(Tags.REFERRING_PHYSICIAN_NAME,
                    getUnicode(getPersonData(dataMap,
                            (PersonNameIndex) indexs.get(Tags.REFERRING_PHYSICIAN_NAME))).trim());
        }
        // Sets modality and source AE title on the study itself; this must run before the next
        // step, which copies the modality just set into MODALITIES_IN_STUDY.
        addSeriesAttributes(study, dataMap, indexs);
        if (indexs.containsKey(Tags.MODALITIES_IN_STUDY)) {
            study.setAttribute(Tags.MODALITIES_IN_STUDY, study.getAttribute(Tags.MODALITY));
        }
        return study;
    }
    
//This method combines the data of a study with the provided indexes and adds the updated data to the last item in a list of results
    public static void combineStudyData(ScrollableResults dataMap, Map<Integer, Object> indexs, List<Study> result) {
    	//the last study in the result receives the updated data 
        Study item = result.get(result.size() - 1);
        
        // The study updated is the last element of result, so result must be non-empty, because
        // get(-1) throws, and the rows for one study must arrive after that study was added; the
        // flag records whether modalities-in-study should mirror the merged modality.
        boolean modInStudy = indexs.containsKey(Tags.MODALITIES_IN_STUDY);
        //Extraction of modality and source AET titles from the database
        Integer modalityIndex = (Integer) indexs.get(Tags.MODALITY);
        // The modality from each additional row is merged through CommonUtil.combineItems into the
        // value already stored on the study.
        if (modalityIndex != null || modInStudy) {
            String modality = CommonUtil.getStringVal(item.getAttribute(Tags.MODALITY));
            modality = CommonUtil.combineItems(modality, CommonUtil.getData(dataMap, modalityIndex));
            item.setAttribute(Tags.MODALITY, modality);
            // Keeps MODALITIES_IN_STUDY equal to the merged modality, just as getStudyData set it
            // from the first row.
            if (modInStudy) {
                item.setAttribute(Tags.MODALITIES_IN_STUDY, modality);
            }
        }
        Integer sourceAETIndex = (Integer) indexs.get(Tags.SOURCE_AE_TITLE);
        if (sourceAETIndex != null) {
            String source = CommonUtil.getStringVal(item.getAttribute(Tags.SOURCE_AE_TITLE));
            source = CommonUtil.combineItems(source, CommonUtil.getData(dataMap, sourceAETIndex));
            item.setAttribute(Tags.SOURCE_AE_TITLE, source);
        }
    }
    
//This method takes in a ScrollableResults object and a Map of indexes and returns a Series object with only the necessary metadata (specifically, series description, series instance uid, modality code, and source ae title) populated
    public Series getSeriesData(ScrollableResults dataMap, 
    		Map<Integer, Object> indexs) {
    	// Uses the same UID gate as getStudyData, so an empty series UID gives null.
    	String uid = getUIDValue(dataMap, indexs, Tags.SERIES_INSTANCE_UID);
        if (CommonUtil.isEmpty(uid)) {
            return null;
        }
        Series series = new Series(uid);

        addAttribute(Tags.SERIES_DESCRIPTION, series,
                getIndexValue(Tags.SERIES_DESCRIPTION, indexs, dataMap), true, true);

        // Shares the modality and source AE title handling with studies; modality is trimmed,
        // while source AE title is stored unchanged.
        addSeriesAttributes(series, dataMap, indexs);
        return series;
    }

    private void addSeriesAttributes(Object item, 
    		ScrollableResults dataMap, Map<Integer, Object> indexs) {
        addAttribute(Tags.MODALITY, item, getIndexValue(Tags.MODALITY, indexs, dataMap), false, true);
        addAttribute(Tags.SOURCE_AE_TITLE, item, getIndexValue(Tags.SOURCE_AE_TITLE, indexs, dataMap));
    }

//Combine instance data 
    public Image getInstanceData(ScrollableResults dataMap, Map<Integer, Object> indexs) {
        // Rows without a SOP instance UID give null; the transfer syntax and SOP class UIDs below
        // are copied without decoding or trimming.
        String uid = getUIDValue(dataMap, indexs, Tags.SOP_INSTANCE_UID);
        if (CommonUtil.isEmpty(uid)) {
            return null;
        }
        Image instance = new Image(uid);
        addAttribute(Tags.TRANSFER_SYNTAX_UID, instance,
                getIndexValue(Tags.TRANSFER_SYNTAX_UID, indexs, dataMap));
        addAttribute(Tags.SOP_CLASS_UID, instance, getIndexValue(Tags.SOP_CLASS_UID, indexs, dataMap));
        //An index of -1 sets the number of frames to 0, otherwise the value is read from the row
        Integer index = (Integer) indexs.get(Tags.NUMBER_OF_FRAMES);
        if (index != null) {
            // An index of -1 in the map marks that no frames column exists; any other index is
            // read, trimmed and converted with CommonUtil.getIntVal.
            if (index == -1) {
                instance.setAttribute(Tags.NUMBER_OF_FRAMES, 0);
            } else {
                instance.setAttribute(Tags.NUMBER_OF_FRAMES, CommonUtil.getIntVal(
                        CommonUtil.getData(dataMap, index).trim()));
            }
        }

        return instance;
    }
    //Gets person data by setting the family name, given name, middle name, name prefix, and name suffix
    private static String getPersonData(ScrollableResults dataMap, 
    		PersonNameIndex fieldIndex) {
        PersonNameEntity personNameTmp = new PersonNameEntity();
        personNameTmp.setFamilyName(CommonUtil.getData(dataMap, fieldIndex.getFamilyName()));
        personNameTmp.setGivenName(CommonUtil.getData(dataMap, fieldIndex.getGivenName()));
        personNameTmp.setMiddleName(CommonUtil.getData(dataMap, fieldIndex.getMiddleName()));
        personNameTmp.setNamePrefix(CommonUtil.getData(dataMap, fieldIndex.getNamePrefix()));
        personNameTmp.setNameSuffix(CommonUtil.getData(dataMap, fieldIndex.getNameSuffix()));
        personNameTmp.setFamilyNameI(CommonUtil.getData(dataMap, fieldIndex.getFamilyNameI()));
        personNameTmp.setGivenNameI(CommonUtil.getData(dataMap, fieldIndex.getGivenNameI()));
        personNameTmp.setMiddleNameI(CommonUtil.getData(dataMap, fieldIndex.getMiddleNameI()));
        personNameTmp.setNamePrefixI(CommonUtil.getData(dataMap, fieldIndex.getNamePrefixI()));
        personNameTmp.setNameSuffixI(CommonUtil.getData(dataMap, fieldIndex.getNameSuffixI()));
        personNameTmp.setFamilyNameP(CommonUtil.getData(dataMap, fieldIndex.getFamilyNameP()));
        personNameTmp.setGivenNameP(CommonUtil.getData(dataMap, fieldIndex.getGivenNameP()));
        personNameTmp.setMiddleNameP(CommonUtil.getData(dataMap, fieldIndex.getMiddleNameP()));
        personNameTmp.setNamePrefixP(CommonUtil.getData(dataMap, fieldIndex.getNamePrefixP()));
        personNameTmp.setNameSuffixP(CommonUtil.getData(dataMap, fieldIndex.getNameSuffixP()));
        return personNameTmp.getName();
    }
}
