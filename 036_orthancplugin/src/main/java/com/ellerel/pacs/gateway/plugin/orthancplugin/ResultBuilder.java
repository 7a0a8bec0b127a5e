/*
 * Turns DICOM attribute data returned by the server into SDK Study, Series and Image results, and
 * sets only those tags whose numbers appear in the caller's requested fields. Study search results
 * are read from a map keyed by "gggg,eeee" tag strings, while formatStudy, formatSeries and
 * formatImage read getters of a single DicomElement. Missing values become empty strings, selected
 * text tags such as modality, dates and descriptions are trimmed, and person names are split on
 * their '^' and '=' separators and rejoined with spaces.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin;

import com.ellerel.pacs.gateway.plugin.orthancplugin.elements.AttributeElement;
import com.ellerel.pacs.gateway.plugin.orthancplugin.elements.DicomElement;
import com.ellerel.pacs.gateway.sdk.model.Image;
import com.ellerel.pacs.gateway.sdk.model.Series;
import com.ellerel.pacs.gateway.sdk.model.Study;
import com.ellerel.pacs.gateway.sdk.model.Tags;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public final class ResultBuilder {

    /**
     * Matches either separator character of a person-name value; parseNameFrom splits on it.
     */
    private static final Pattern personNameReplacer = Pattern.compile("[\\^=]");

    private ResultBuilder() {
    }

    /**
     * A null value sets nothing, and a container that is not a Study, Series or Image is ignored
     * without error.
     */
    private static void addAttribute(int tag, Object item, String value, boolean trimValue) {
        if (value != null) {
            if (trimValue) {
                value = value.trim();
            }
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
     * A tag missing from the map still sets "" when requested, because getValue maps a null
     * element to an empty string.
     */
    private static void addTagStringValue(int tag, String tagName, Map<String, AttributeElement> studyEntry,
                                          Study study, Collection<Integer> fields, boolean trimValue) {
        if (fields.contains(tag)) {
            addAttribute(tag, study, getValue(studyEntry.get(tagName)), trimValue);
        }
    }

    private static void addTagPersonNameValue(int tag, String tagName, Map<String, AttributeElement> studyEntry,
                                              Study study, Collection<Integer> fields) {
        //tags with type PN (person name) are transformed to first last
        if (fields.contains(tag)) {
            addAttribute(tag, study, parseNameFrom(getValue(studyEntry.get(tagName))), false);
        }
    }

    /**
     * Sets an empty string for a requested tag that has no source data.
     */
    private static void addTagEmpty(int tag, Study study, Collection<Integer> fields) {
        if (fields.contains(tag)) {
            study.setAttribute(tag, "");
        }
    }

    public static Study buildStudySearchResult(Map<String, AttributeElement> studyEntry, Collection<Integer> fields) {
        // A study whose UID key is absent still gets built, with "" as its UID.
        Study study = new Study(getValue(studyEntry.get("0020,000d")));

        addTagStringValue(Tags.PATIENT_ID, "0010,0020", studyEntry, study, fields, false);

        // person names are transformed to remove ^ and = characters
        addTagPersonNameValue(Tags.PATIENT_NAME, "0010,0010", studyEntry, study, fields);

        addTagStringValue(Tags.ACCESSION_NUMBER, "0008,0050", studyEntry, study, fields, false);
        addTagStringValue(Tags.MODALITY, "0008,0060", studyEntry, study, fields, true);
        addTagStringValue(Tags.STUDY_DESCRIPTION, "0008,1030", studyEntry, study, fields, true);
        addTagStringValue(Tags.STUDY_DATE, "0008,0020", studyEntry, study, fields, true);
        addTagStringValue(Tags.STUDY_TIME, "0008,0030", studyEntry, study, fields, true);
        addTagStringValue(Tags.STUDY_ID, "0020,0010", studyEntry, study, fields, false);

        // person names are transformed to remove ^ and = characters
        addTagPersonNameValue(Tags.REFERRING_PHYSICIAN_NAME, "0008,0090", studyEntry, study, fields);

        // these two are always left empty
        addTagEmpty(Tags.SOURCE_AE_TITLE, study, fields);
        addTagEmpty(Tags.STUDY_RECEIVED_DATE, study, fields);

        return study;
    }

    private static String getValue(AttributeElement attribute) {
        if (attribute == null) {
            return "";
        }
        return CommonUtils.getString(attribute.getValue());
    }

    /**
     * Blank input gives "". Empty pieces between adjacent separators are dropped and the order is
     * kept, e.g. "LAST^FIRST^^^=ALT" splits into LAST, FIRST, "", "", "", ALT and returns "LAST
     * FIRST ALT".
     */
    private static String parseNameFrom(String name) {
        if (CommonUtils.isEmpty(name)) {
            return "";
        }

        List<String> result = new ArrayList<>();
        String[] items = personNameReplacer.split(name);
        for (String value : items) {
            if (!value.isEmpty()) {
                result.add(value);
            }
        }
        return String.join(" ", result);
    }

    public static Image formatImage(DicomElement image, Collection<Integer> fields) {
        Image result = new Image(CommonUtils.getString(image.getSopInstanceUID()));
        // The transfer syntax UID is never read from the element; when it is requested it is set
        // to "".
        addTagStringValue(Tags.TRANSFER_SYNTAX_UID, "", result, fields, false);
        addTagStringValue(Tags.SOP_CLASS_UID, image.getSopClassUID(), result, fields, false);
        if (fields.contains(Tags.NUMBER_OF_FRAMES)) {
            // The frame count is stored as an int; a missing or non-numeric value becomes -1
            // through getInt.
            result.setAttribute(Tags.NUMBER_OF_FRAMES, CommonUtils.getInt(image.getNumberOfFrames()));
        }
        return result;
    }

    public static Series formatSeries(DicomElement image, Collection<Integer> fields) {
        Series result = new Series(image.getSeriesInstanceUID());
        addTagStringValue(Tags.MODALITY, image.getModality(), result, fields, true);
        addTagStringValue(Tags.SERIES_DESCRIPTION, image.getSeriesDescription(), result, fields, true);
        return result;
    }

    public static Study formatStudy(DicomElement image, Collection<Integer> fields) {
        // Sets the same study tags as buildStudySearchResult, but reads them from the element's
        // getters instead of a tag map.
        Study result = new Study(CommonUtils.getString(image.getStudyInstanceUID()));
        addTagStringValue(Tags.STUDY_DATE, image.getStudyDate(), result, fields, true);
        addTagStringValue(Tags.STUDY_TIME, image.getStudyTime(), result, fields, true);
        addTagStringValue(Tags.PATIENT_ID, image.getPatientID(), result, fields, false);
        addTagPersonNameValue(Tags.PATIENT_NAME, image.getPatientName(), result, fields);
        addTagStringValue(Tags.ACCESSION_NUMBER, image.getAccessionNumber(), result, fields, false);
        addTagStringValue(Tags.STUDY_ID, image.getStudyID(), result, fields, false);

        // these two are always left empty
        addTagStringValue(Tags.SOURCE_AE_TITLE, "", result, fields, false);
        addTagStringValue(Tags.STUDY_RECEIVED_DATE, "", result, fields, false);

        addTagStringValue(Tags.STUDY_DESCRIPTION, image.getStudyDescription(), result, fields, true);
        addTagPersonNameValue(Tags.REFERRING_PHYSICIAN_NAME, image.getReferringPhysicianName(), result, fields);
        return result;
    }

    private static void addTagStringValue(int tag, String value, Object container, Collection<Integer> fields, boolean trimValue) {
        if (fields.contains(tag)) {
            // A null value becomes "" through getString, so a requested tag is always set;
            // addAttribute's null check never applies on this path.
            addAttribute(tag, container, CommonUtils.getString(value), trimValue);
        }
    }

    private static void addTagPersonNameValue(int tag, String value, Object container, Collection<Integer> fields) {
        //tags with type PN (person name) are transformed to first last
        if (fields.contains(tag)) {
            // The same name parsing as the map-based overload, applied to a value read directly
            // from an element getter.
            addAttribute(tag, container, parseNameFrom(CommonUtils.getString(value)), false);
        }
    }
}
