/*
 * Static helpers that turn DICOM tag models and objects into plain Java values. Most getters
 * accept a null tag and return an empty string, empty list or null instead. Date and time helpers
 * strip separator characters and then read digits at fixed positions. Color LUT helpers read a
 * descriptor list (length, offset, bits) and merge three channel lists into one interleaved list.
 * Calculated-tag helpers use toMap to open the nested "TAG-CODE-CALCULATED" item and find offset
 * and length entries inside it, keyed by upper-case tag code.
 */
package com.ellerel.toolkit.jdt.tag;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.ellerel.toolkit.jdt.image.RawPixelsUtils;
import com.ellerel.toolkit.jdt.model.DicomTag;
import com.ellerel.toolkit.jdt.model.ListItem;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TagUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(TagUtils.class);

    public static String getTransferSyntax(DicomObject dcm) throws DicomException {
        // Returns null when there is no file meta information; otherwise reads the first value of
        // element 0x00020010 from it.
        return dcm.getFileMetaInformation() != null ?
                dcm.getFileMetaInformation().getString(0x00020010, 0) : null;
    }

    public static Map<String, DicomTag> toMap(DicomTag dicomTag) {
        Map<String, DicomTag> ret = new HashMap<>();
        if (dicomTag != null) {
            // Precondition: the tag's first value must be a ListItem, so an empty value list or a
            // value of another type throws here. Only that first item's child tags are mapped.
            ret = toMap(((ListItem)(dicomTag.getValues().get(0))).getValues());
        }
        return ret;
    }

    public static Map<String, DicomTag> toMap(List<DicomTag> dicomTags) {
        Map<String, DicomTag> ret = new HashMap<>();
        for (DicomTag tag : dicomTags) {
            // Keys are upper-cased so that lookups such as "00283002" match. If two tags share a
            // code, the later one replaces the earlier one.
            ret.put(tag.getTagCode().toUpperCase(), tag);
        }
        return ret;
    }

    public static boolean containsNotEmptyTag(Map<String, DicomTag> map, String tagCode) {
        boolean ret = false;
        // True only if the key is present, its value list is non-empty and the first value is
        // non-null. A tag with an empty value list counts as absent.
        if (map.containsKey(tagCode) && !map.get(tagCode).getValues().isEmpty() && map.get(tagCode).getValues().get(0) != null) {
            ret = true;
        }
        return ret;
    }

    public static String getString(DicomTag dicomTag) {
        return dicomTag != null ? dicomTag.getString() : "";
    }

    public static String getStrings(DicomTag dicomTag) {
        // Joins all values with a backslash, so the values ["A","B"] become "A\B".
        return dicomTag != null ? StringUtils.join(dicomTag.getValues(), "\\") : "";
    }

    public static Double getDouble(DicomTag dicomTag) {
        return dicomTag != null ? dicomTag.getDouble() : null;
    }

    public static Integer getInteger(DicomTag dicomTag) {
        return dicomTag != null ? dicomTag.getInteger() : null;
    }

    public static List<Integer> getIntegers(DicomTag dicomTag) {
        return dicomTag != null ? dicomTag.getIntegers() : new ArrayList<>();
    }

    public static Long getLong(DicomTag dicomTag) {
        return dicomTag != null ? dicomTag.getLong() : null;
    }

    public static List<Double> getDoubles(DicomTag dicomTag) {
        return dicomTag != null ? dicomTag.getDoubles() : new ArrayList<>();
    }

    public static Object getObject(DicomTag dicomTag) {
        return dicomTag != null ? dicomTag.getObject() : null;
    }

    public static List<Object> getObjects(DicomTag dicomTag) {
        // Unlike getIntegers and getDoubles, a null tag gives null here, not an empty list.
        return dicomTag != null ? dicomTag.getValues() : null;
    }

    public static String getDateAsString(DicomTag dicomTag) {
        try {
            LocalDate localDate = getDate(dicomTag.getString());
            // For example "20200131" becomes "2020-01-31". On any parse failure the error is
            // logged at debug level and the raw string is returned unchanged.
            return localDate.format(DateTimeFormatter.ISO_DATE);
        } catch (Exception e) {
            LOGGER.debug(e.getMessage(), e);
            return dicomTag.getString();
        }
    }

    public static LocalDate getDate(String dateTag) {
        // Removes '-', ',' and '.' and then slices fixed positions, so "2020.01.31" becomes
        // "20200131", which gives 2020, 1, 31. Input shorter than 8 characters after stripping
        // throws, and an impossible date throws DateTimeException.
        String tmp = dateTag.replaceAll("[-,.]", "");
        int year = Integer.parseInt(tmp.substring(0, 4));
        int month = Integer.parseInt(tmp.substring(4, 6));
        int day = Integer.parseInt(tmp.substring(6, 8));

        return LocalDate.of(year, month, day);
    }

    public static String getTimeAsString(DicomTag dicomTag) {
        try {
            LocalTime localTime = getTime(dicomTag.getString());
            return localTime.format(DateTimeFormatter.ISO_TIME);
        } catch (Exception e) {
            LOGGER.debug(e.getMessage(), e);
            return dicomTag.getString();
        }
    }

    public static LocalTime getTime(String timeTag) {
        // Colons are removed, so "14:30:15" becomes "143015".
        String tmp = timeTag.replaceAll("[:]", "");
        int hours = Integer.parseInt(tmp.substring(0, 2));
        int minutes = Integer.parseInt(tmp.substring(2, 4));;
        int seconds = 0;
        // The length check uses the original string, not the stripped one. "1430" and "14:30" are
        // both shorter than 6 characters, so they give 14:30:00. Anything after the seconds
        // digits, such as a fraction, is ignored.
        if (timeTag.length() >= 6) {
            seconds = Integer.parseInt(tmp.substring(4, 6));
        }

        return LocalTime.of(hours, minutes, seconds);
    }

    public static String getDateTimeAsString(DicomTag tag) {
        try {
            // could be date only or date time
            String dateTime = tag.getString();
            // A length of exactly 8 is treated as a date only, and a length of 14 or more as a
            // date-time. Any other length, such as 12, falls through and the raw string is
            // returned.
            if (dateTime.length() == 8) {
                // date only
                LocalDate localDate = getDate(tag.getString());
                return localDate.format(DateTimeFormatter.ISO_LOCAL_DATE);
            } else if (dateTime.length() >= 14){
                // date time
                LocalDateTime localDateTime = getDateTime(tag.getString());
                return localDateTime.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
            }
        } catch (Exception e) {
            LOGGER.debug(e.getMessage(), e);
        }
        return tag.getString();
    }

    public static LocalDateTime getDateTime(String dateTimeTag) {
        // The character class removes '-', ',', '.', space, 'T' and ':', so "2020-01-31T14:30:15"
        // becomes "20200131143015" before slicing.
        String tmp = dateTimeTag.replaceAll("[-,., ,T,:]", "");
        int year = Integer.parseInt(tmp.substring(0, 4));
        int month = Integer.parseInt(tmp.substring(4, 6));
        int day = Integer.parseInt(tmp.substring(6, 8));
        int hours = Integer.parseInt(tmp.substring(8, 10));
        int minutes = Integer.parseInt(tmp.substring(10, 12));;
        int seconds = Integer.parseInt(tmp.substring(12, 14));

        return LocalDateTime.of(year, month, day, hours, minutes, seconds);
    }

    public static LocalDateTime getDateTime(String dateTag, String timeTag) {
        String tmpDate = dateTag.replaceAll("[-,.]", "");
        int year = Integer.parseInt(tmpDate.substring(0, 4));
        int month = Integer.parseInt(tmpDate.substring(4, 6));
        int day = Integer.parseInt(tmpDate.substring(6, 8));

        String tmpTime = timeTag.replaceAll("[:]", "");
        int hours = Integer.parseInt(tmpTime.substring(0, 2));
        int minutes = Integer.parseInt(tmpTime.substring(2, 4));
        // Unlike getTime, seconds are required here, so a time of "1430" throws
        // StringIndexOutOfBoundsException.
        int seconds = Integer.parseInt(tmpTime.substring(4, 6));

        return LocalDateTime.of(year, month, day, hours, minutes, seconds);
    }

    // VOI LUT utils
    public static Integer getVoiLutBits(Map<String, DicomTag> tags) {
        // A missing tag gives an empty list, so the get below then throws
        // IndexOutOfBoundsException. The code reads index 2 as bits and index 1 as offset.
        List<Integer> integers = TagUtils.getIntegers(tags.get("00283002"));
        return integers.get(2);
    }

    public static Integer getVoiLutOffset(Map<String, DicomTag> tags) {
        List<Integer> integers = TagUtils.getIntegers(tags.get("00283002"));
        return integers.get(1);
    }

    // Color LUT utils
    public static boolean hasColorLutTags(Map<String, DicomTag> tags) {
        // Only checks that the keys are present, not that the tags hold values.
        return tags.containsKey("00281101") && tags.containsKey("00281201") &&
                tags.containsKey("00281202") && tags.containsKey("00281203");
    }

    public static Integer getColorLutBits(Map<String, DicomTag> tags) {
        List<Integer> integers = TagUtils.getIntegers(tags.get("00281101"));
        return integers.get(2);
    }

    public static Integer getColorLutOffset(Map<String, DicomTag> tags) {
        List<Integer> integers = TagUtils.getIntegers(tags.get("00281101"));
        return integers.get(1);
    }

    public static Integer getColorLutLength(Map<String, DicomTag> tags) {
        List<Integer> integers = TagUtils.getIntegers(tags.get("00281101"));
        // Index 0 of the descriptor is the entry count that getColorLutData compares with 256.
        return integers.get(0);
    }

    public static List<Integer> getColorLutData(Map<String, DicomTag> tags) {
        List<Integer> ret = new ArrayList<>();
        List<Integer> redData = tags.get("00281201").getIntegers();
        List<Integer> greenData = tags.get("00281202").getIntegers();
        List<Integer> blueData = tags.get("00281203").getIntegers();
        // When the descriptor length is 256, each entry is shifted right by 8 bits, so 0xFF00
        // becomes 0xFF. Otherwise the values are copied unchanged.
        if (TagUtils.getColorLutLength(tags) == 256) {
            // The output is interleaved R, G, B, so it is three times the size of the red list.
            // The green and blue lists must be at least as long as the red list.
            for (int cnt = 0; cnt < redData.size(); cnt++) {
                ret.add(redData.get(cnt) >> 8);
                ret.add(greenData.get(cnt) >> 8);
                ret.add(blueData.get(cnt) >> 8);
            }
        } else {
            for (int cnt = 0; cnt < redData.size(); cnt++) {
                ret.add(redData.get(cnt));
                ret.add(greenData.get(cnt));
                ret.add(blueData.get(cnt));
            }
        }

        return ret;
    }

    public static short[] bytesToShorts(byte[] bytes) {
        // An odd final byte is dropped by the division. Little-endian order means the bytes {0x34,
        // 0x12} give 0x1234.
        short[] shorts = new short[bytes.length/2];

        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.asShortBuffer().get(shorts);

        return shorts;
    }

    public static Integer getNumberOfFrames(DicomObject dicomObject) throws DicomException {
        Integer ret = null;
        // Gives null when there is no pixel data. When there is pixel data, a missing or
        // unreadable frame count defaults to 1.
        if (RawPixelsUtils.containsPixelData(dicomObject)) {
            try {
                ret = dicomObject.getInteger(0x00280008, 0);
                if (ret == null) {
                    ret = 1;
                }
            } catch (DicomException e) {
                ret = 1;
            }
        }

        return ret;
    }

    // calculated tags
    public static Long getPixelDataOffsetValue(Map<String, DicomTag> dicomTags) {
        Long ret = null;
        // Both levels must hold values: first the top-level calculated tag, then the offset entry
        // inside its first item. If either is missing, the method returns null.
        if (containsNotEmptyTag(dicomTags, "TAG-CODE-CALCULATED")) {
            DicomTag calculated = dicomTags.get("TAG-CODE-CALCULATED");
            Map<String, DicomTag> map = TagUtils.toMap(calculated);
            if (containsNotEmptyTag(map, "TAG-CODE-PIXEL-DATA-OFFSET")) {
                ret = getLong(map.get("TAG-CODE-PIXEL-DATA-OFFSET"));
            }
        }
        return ret;
    }

    public static Long getPixelDataLengthValue(Map<String, DicomTag> dicomTags) {
        Long ret = null;
        if (containsNotEmptyTag(dicomTags, "TAG-CODE-CALCULATED")) {
            DicomTag calculated = dicomTags.get("TAG-CODE-CALCULATED");
            Map<String, DicomTag> map = TagUtils.toMap(calculated);
            // This follows the same nested lookup as the offset method, but reads the length entry
            // instead.
            if (containsNotEmptyTag(map, "TAG-CODE-PIXEL-DATA-LENGTH")) {
                ret = getLong(map.get("TAG-CODE-PIXEL-DATA-LENGTH"));
            }
        }
        return ret;
    }
}
