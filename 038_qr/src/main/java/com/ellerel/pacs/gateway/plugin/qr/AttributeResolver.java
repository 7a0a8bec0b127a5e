package com.ellerel.pacs.gateway.plugin.qr;

import com.garberex.dicom.DDict;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.ellerel.pacs.gateway.sdk.model.Tags;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Values of query results as the model holds them (dates yyyy-MM-dd, times HH:mm:ss, names with
 * spaces, "" when absent), and the level each requested field belongs to.
 */
public final class AttributeResolver {

    private static final List<Integer> STUDY_ATTRIBUTES = Arrays.asList(
            Tags.STUDY_INSTANCE_UID, Tags.STUDY_DATE, Tags.STUDY_TIME, Tags.STUDY_DESCRIPTION, Tags.STUDY_ID,
            Tags.ACCESSION_NUMBER, Tags.REFERRING_PHYSICIAN_NAME, Tags.SOURCE_AE_TITLE, Tags.PATIENT_NAME,
            Tags.PATIENT_ID,
            1048624, // (0010,0030) Patient's Birth Date
            1048640, // (0010,0040) Patient's Sex
            Tags.MODALITY);
    private static final List<Integer> SERIES_ATTRIBUTES = Arrays.asList(
            Tags.SERIES_INSTANCE_UID, Tags.SERIES_DESCRIPTION, Tags.SERIES_NUMBER, Tags.MODALITY);
    private static final List<Integer> INSTANCE_ATTRIBUTES = Arrays.asList(
            Tags.SOP_INSTANCE_UID, Tags.SOP_CLASS_UID, Tags.INSTANCE_NUMBER, Tags.NUMBER_OF_FRAMES, Tags.BITS_STORED,
            Tags.TRANSFER_SYNTAX_UID);

    private AttributeResolver() {
    }

    public static List<Integer> getStudyAttributes(List<Integer> fields) {
        return fields.stream().filter(STUDY_ATTRIBUTES::contains).collect(Collectors.toList());
    }

    public static Collection<Integer> getSeriesAttributes(List<Integer> fields) {
        return fields.stream().filter(SERIES_ATTRIBUTES::contains).collect(Collectors.toList());
    }

    public static Collection<Integer> getInstanceAttributes(List<Integer> fields) {
        return fields.stream().filter(INSTANCE_ATTRIBUTES::contains).collect(Collectors.toList());
    }

    public static Object resolve(int tag, DicomObject dataset) {
        try {
            return format(tag, dataset.getString(tag, 0));
        } catch (DicomException e) {
            return "";
        }
    }

    public static Object resolve(int tag, org.dcm4che2.data.DicomObject dataset) {
        return format(tag, dataset.getString(tag));
    }

    public static Object resolveSeries(int tag, org.dcm4che2.data.DicomObject dataset) {
        return resolve(tag, dataset);
    }

    public static Object resolveInstance(int tag, org.dcm4che2.data.DicomObject dataset) {
        return resolve(tag, dataset);
    }

    /**
     * A value that doesn't parse as its VR is kept as given.
     */
    private static String format(int tag, String value) {
        String text = CommonUtil.getString(value).trim();
        try {
            switch (DDict.getTypeCode(tag >> 16, tag & 0xFFFF)) {
                case DDict.DA:
                    return text.isEmpty() ? text : LocalDate.parse(text, DateTimeFormatter.BASIC_ISO_DATE).toString();
                case DDict.TM:
                    return text.length() < 2 ? text : LocalTime.parse((text.split("\\.")[0] + "0000").substring(0, 6),
                            DateTimeFormatter.ofPattern("HHmmss")).format(DateTimeFormatter.ofPattern("HH:mm:ss"));
                case DDict.PN:
                    return text.replace('^', ' ').trim();
                default:
                    return text;
            }
        } catch (RuntimeException e) {
            return text;
        }
    }
}
